/*
 * Lazily created singleton holding the default throttle interval of 250 ms that
 * ActionThrottle.tryAcquireDefault reads.
 */
package com.jalralin.baseutils.utils;

public class ThrottleConfig {

    private static ThrottleConfig instance;

    public static ThrottleConfig getInstance() {
        if (instance == null) {
            instance = new ThrottleConfig();
        }
        return instance;
    }

    private int throttleInterval = 250;

    private ThrottleConfig() {

    }

    public int getThrottleInterval () {
        return throttleInterval;
    }

    private int shortDelay = 750;
    private int longDelay = 1000;

}
