/*
 * Decides once whether the device supports VB, using the CPU core count, the GPU name reported by
 * GpuInfo and, for some Mali GPUs, the Build board and hardware strings. Any positive GPU verdict
 * is then vetoed by total memory or OS level. The final answer is cached in a static int, so later
 * calls skip all checks.
 */
package us.zoom.video_effects;

import android.os.Build;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.zoom.libtools.utils.ZmDeviceUtils;
import us.zoom.libtools.utils.ZmOsUtils;
import us.zoom.video_sdk.GpuInfo;
import us.zoom.video_sdk.SdkLogger;
import us.zoom.video_sdk.SdkStringUtils;

public final class DeviceCapabilities {
    // Cached result: -1 = not checked yet, 0 = not supported, 1 = supported.
    public static int vbSupportState = -1;

    public static boolean isChipSupportVB() {
        // A null GPU name returns false without writing the cache, so a later call can still
        // evaluate once a name is available.
        if (GpuInfo.getGpuName() == null) {
            return false;
        }
        if (vbSupportState == -1) {
            String gpuName = GpuInfo.getGpuName();
            boolean isSupportVB;
            int coreNumber = ZmDeviceUtils.getCPUKernalNumbers();
            SdkLogger.info("ZmDeviceCapabilities", "gpuVersion=" + SdkStringUtils.safeString(gpuName), new Object[0]);
            SdkLogger.info("ZmDeviceCapabilities", "cpuCoreNumber=" + coreNumber, new Object[0]);
            // Fewer than 8 cores, or an empty name, rejects the device before any GPU family is
            // considered.
            if (coreNumber < 8 || SdkStringUtils.isEmptyOrNull(gpuName)) {
                isSupportVB = false;
            } else if (gpuName.toLowerCase().contains("angle")) {
                isSupportVB = true;
                SdkLogger.debug("ZmDeviceCapabilities", "isChipSupportVB() return true, GPU is angle", new Object[0]);
            } else if (gpuName.toLowerCase().contains("xclipse")) {
                int number = SdkStringUtils.parseNumber(gpuName);
                SdkLogger.debug("ZmDeviceCapabilities", "isChipSupportVB() called, GPU is xclipse " + number, new Object[0]);
                // Xclipse passes from 920 upward, so a parsed 920 passes and 900 fails.
                isSupportVB = number >= 920;
            } else if (gpuName.toLowerCase().contains("adreno")) {
                int number = SdkStringUtils.parseNumber(gpuName);
                SdkLogger.debug("ZmDeviceCapabilities", "isChipSupportVB() called, GPU is adreno " + number, new Object[0]);
                // Adreno 540 is allowed as a single exception below the 615 cutoff, so 530 and 612
                // both fail.
                isSupportVB = number == 540 || number >= 615;
            } else if (gpuName.toLowerCase().contains("mali")) {
                int number;
                // Only the first G followed by digits is used, so "Mali-G78" yields G78, and 78 is
                // above 76, which passes.
                Matcher matcher = Pattern.compile("[gG][0-9]+").matcher(gpuName);
                if (matcher.find()) {
                    number = SdkStringUtils.parseNumber(matcher.group());
                    SdkLogger.debug("ZmDeviceCapabilities", "isChipSupportVB() called, GPU is mali G" + number, new Object[0]);
                    if (number > 76) {
                        isSupportVB = true;
                    } else if (number < 72) {
                        isSupportVB = false;
                    } else {
                        // Mali G72-G76: decide by the SoC named in the board or hardware string;
                        // the first recognized SoC family decides.
                        boolean isHigh = false;
                        // BOARD is tried before HARDWARE, and each recognized family breaks the
                        // loop. HARDWARE is consulted only when BOARD names none, and unrecognized
                        // strings leave isHigh false.
                        for (String board : new String[]{Build.BOARD, Build.HARDWARE}) {
                            if (board.toLowerCase().contains("exynos")) {
                                number = SdkStringUtils.parseNumber(board);
                                // Exynos thresholds depend on the number's range: 990 to 999, 1080
                                // to 1999, 2100 to 2999, or 9810 and up count as high. For
                                // example, 980 and 3000 do not.
                                if (number < 1000) {
                                    if (number >= 990) {
                                        isHigh = true;
                                    }
                                } else if (number < 2000) {
                                    if (number >= 1080) {
                                        isHigh = true;
                                    }
                                } else if (number < 3000) {
                                    if (number >= 2100) {
                                        isHigh = true;
                                    }
                                } else if (number >= 9810) {
                                    isHigh = true;
                                }
                                break;
                            } else if (board.toLowerCase().contains("kirin")) {
                                if (SdkStringUtils.parseNumber(board) >= 980) {
                                    isHigh = true;
                                }
                                break;
                            } else if (board.toLowerCase().startsWith("mt")) {
                                number = SdkStringUtils.parseNumber(board);
                                // The combined bounds reduce to 6885 through 6999, so 6885 passes
                                // while 6877 and 7000 fail.
                                if (number >= 6000 && number < 7000 && number >= 6885) {
                                    isHigh = true;
                                }
                                break;
                            } else if (board.toLowerCase().startsWith("oriole") || board.toLowerCase().startsWith("raven")) {
                                isHigh = true;
                                break;
                            }
                        }
                        isSupportVB = isHigh;
                    }
                } else {
                    isSupportVB = false;
                }
            } else {
                isSupportVB = false;
            }
            if (isSupportVB) {
                int totalMemSize = ZmDeviceUtils.getTotalMemorySizeInKB();
                SdkLogger.info("ZmDeviceCapabilities", "totalMemSize=" + totalMemSize, new Object[0]);
                // 3145728 KB is 3 × 1024 × 1024 KB. Less memory than that, or isAtLeastO returning
                // false, turns a supported GPU into unsupported.
                if (totalMemSize < 3145728 || !ZmOsUtils.isAtLeastO()) {
                    isSupportVB = false;
                }
            }
            // Only this line fills the cache, so the work above runs once per process unless the
            // field is reset.
            vbSupportState = isSupportVB ? 1 : 0;
        }
        return vbSupportState == 1;
    }
}
