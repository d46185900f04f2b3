/*
 * Builds a table from VideoPlatform ordinal to switch case number: YOUTUBE maps to 1, FACEBOOK to
 * 2, TWITCH to 3, and every other constant to 0. Each assignment has its own try, so a constant
 * missing at run time throws NoSuchFieldError. That leaves only its own slot at 0.
 */
package app.telephony.mapping;

import platform.VideoPlatform;

public abstract class PlatformSwitchMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[VideoPlatform.values().length];
        try {
            mapping[VideoPlatform.YOUTUBE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[VideoPlatform.FACEBOOK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[VideoPlatform.TWITCH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
