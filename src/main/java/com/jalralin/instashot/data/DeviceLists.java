package com.jalralin.instashot.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices that need a work-around, as the cloud settings name them.
 */
public class DeviceLists {
    /** Devices whose GPU blurs wrongly without the fix. */
    public static final List<String> blurFixDevices = new ArrayList<>();
}
