/*
 * Decides once whether the device meets the hardware bar for the VB2 feature and caches the
 * verdict in a static field. A device passes only with at least 8 CPU cores, a GPU family and
 * model above fixed thresholds (for some Mali parts, also a recognised chip name), at least 3 GiB
 * of RAM and Android O or newer. Each rejecting branch stores 0 and returns immediately. Branches
 * that pass fall through to the memory check.
 */
package us.zoom.video_effects;

import android.os.Build;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.zoom.internal.UtilWrapper;

public final class DeviceCapabilities {
    private static final String TAG = "ZmDeviceCapabilities";

    /**
     * -1 means not yet computed, 1 means supported, and any other value means unsupported. The
     * field is public, so a value written from outside overrides the computed one.
     */
    public static int cachedSupport = -1;

    public static boolean isChipSupportVB2() {
        // A null GPU version returns false without caching, so a later call can still compute the
        // result once a version is available.
        if (UtilWrapper.getGPUVersion() == null) {
            return false;
        }

        if (cachedSupport == -1) {
            String gpuVersion = UtilWrapper.getGPUVersion();
            int cpuCoreNumber = UtilWrapper.getCPUKernalNumbers();

            UtilWrapper.i(TAG, "gpuVersion=" + UtilWrapper.safeString(gpuVersion));
            UtilWrapper.i(TAG, "cpuCoreNumber=" + cpuCoreNumber);

            int support = 0;
            // With fewer than 8 cores, support stays 0 and is cached at the end without any GPU
            // checks.
            if (cpuCoreNumber >= 8) {
                if (UtilWrapper.isEmptyOrNull(gpuVersion)) {
                    cachedSupport = support;
                    return cachedSupport == 1;
                } else {
                    String gpuVersionLowerCase = gpuVersion.toLowerCase();
                    // An ANGLE GPU string passes with no model check.
                    if (gpuVersionLowerCase.contains("angle")) {
                        UtilWrapper.d(TAG, "isChipSupportVB() return true, GPU is angle");
                    } else if (gpuVersionLowerCase.contains("xclipse")) {
                        int num = UtilWrapper.getFirstNumberInString(gpuVersion);
                        UtilWrapper.d(TAG, "isChipSupportVB() called, GPU is xclipse " + num);
                        // Xclipse needs its first number to be at least 920, so 920 passes and 900
                        // fails.
                        if (num < 920) {
                            cachedSupport = support;
                            return cachedSupport == 1;
                        }
                    } else if (gpuVersionLowerCase.contains("adreno")) {
                        int num = UtilWrapper.getFirstNumberInString(gpuVersion);
                        UtilWrapper.d(TAG, "isChipSupportVB() called, GPU is adreno " + num);
                        // For Adreno, 540 is accepted as an exception; otherwise the model must be
                        // at least 615, so 610 fails and 618 passes.
                        if (num != 540 && num < 615) {
                            cachedSupport = support;
                            return cachedSupport == 1;
                        }
                    } else if (gpuVersionLowerCase.contains("mali")) {
                        // The Mali model comes from the first "G" followed by digits; "Mali-G76
                        // MC4" gives 76. A string without such a token is rejected.
                        Pattern pattern = Pattern.compile("[gG][0-9]+");
                        Matcher matcher = pattern.matcher(gpuVersion);
                        if (matcher.find()) {
                            String maliModel = matcher.group();
                            int num = UtilWrapper.getFirstNumberInString(maliModel);
                            UtilWrapper.d(TAG, "isChipSupportVB() called, GPU is mali G" + num);
                            // Above G76 passes outright, G72 to G76 need a chip-name check, and
                            // anything below G72 is rejected.
                            if (num > 76) {
                                // newer Mali GPUs need no chip check
                            } else if (num >= 72) {

                                // The board name is examined before the hardware name. The first
                                // one that matches a known family decides the outcome and ends the
                                // loop, and if neither matches, targetChip stays false.
                                String[] chipNames = new String[] {Build.BOARD, Build.HARDWARE};
                                boolean targetChip = false;

                                for (String name : chipNames) {
                                    if (name.toLowerCase().contains("exynos")) {
                                        num = UtilWrapper.getFirstNumberInString(name);
                                        // The Exynos threshold depends on the number's range.
                                        // "exynos990" passes at 990, "exynos980" fails, and
                                        // "exynos9820" falls in the 3000+ band, where it needs
                                        // 9810 and passes.
                                        if (num < 1000) {
                                            targetChip = num >= 990;
                                        } else if (num < 2000) {
                                            targetChip = num >= 1080;
                                        } else if (num < 3000) {
                                            targetChip = num >= 2100;
                                        } else {
                                            targetChip = num >= 9810;
                                        }
                                        break;
                                    } else if (name.toLowerCase().contains("kirin")) {
                                        num = UtilWrapper.getFirstNumberInString(name);
                                        if (num >= 980) {
                                            targetChip = true;
                                        }
                                        break;
                                    } else if (name.toLowerCase().startsWith("mt")) {
                                        // Names starting with "mt" can pass only with a number
                                        // from 6000 to 6999 that is at least 6885. Any other
                                        // number leaves targetChip false.
                                        num = UtilWrapper.getFirstNumberInString(name);
                                        if (num >= 6000 && num < 7000) {
                                            targetChip = num >= 6885;
                                        }
                                        break;
                                    } else if (name.toLowerCase().startsWith("oriole") || name.toLowerCase().startsWith("raven")) {
                                        targetChip = true;
                                        break;
                                    }
                                }

                                if (!targetChip) {
                                    cachedSupport = support;
                                    return cachedSupport == 1;
                                }
                            } else {
                                cachedSupport = support;
                                return cachedSupport == 1;
                            }
                        } else {
                            cachedSupport = support;
                            return cachedSupport == 1;
                        }
                    } else {
                        cachedSupport = support;
                        return cachedSupport == 1;
                    }
                }

                int totalMemSize = UtilWrapper.getTotalMemorySizeInKB();
                UtilWrapper.i(TAG, "totalMemSize=" + totalMemSize);
                // The size is in KB, so 3*1024*1024 is 3 GiB. This is the only place support
                // becomes 1.
                if (totalMemSize >= 3 * 1024 * 1024 && UtilWrapper.isAtLeastO()) {
                    support = 1;
                }
            }

            // Stores the verdict for the paths that fall through, whether the memory check passed
            // or failed, and for the low-core-count case.
            cachedSupport = support;
        }
        return cachedSupport == 1;
    }

}
