package com.fenvonix.Master;

final class ClampUtil {
    private ClampUtil() {
    }

    /**
     * Keeps value within 0..max, e.g. clamp(12, 9) gives 9 and clamp(-1, 9) gives 0.
     */
    static int clamp(int value, int max) {
        if (value < 0) {
            return 0;
        }
        return value > max ? max : value;
    }
}
