/*
 * Stand-in for the maker's AppUtil library class (outside code that can't be had): only the
 * member that the effects code calls.
 */
package com.zipow.cmmlib;

import java.io.File;
import java.io.IOException;

public class AppUtil {
    /**
     * Makes a new, empty file of a unique name prefix...ext in dir and returns its path; null when
     * it can't.
     */
    public static String createTempFile(String prefix, String dir, String ext) {
        try {
            return File.createTempFile(prefix, "." + ext, new File(dir)).getAbsolutePath();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
