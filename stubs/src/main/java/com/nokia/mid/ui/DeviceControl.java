/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DeviceControl), written for running the
 * MIDlet in MicroEmulator; it is not the maker's code. The emulator has no vibra motor or
 * backlight, so the calls only record the state asked for.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    private static int vibraFrequency = 0;
    private static long vibraEnd = 0;
    private static int lightLevel = 100;

    public static void startVibra(int frequency, long duration) {
        vibraFrequency = frequency;
        vibraEnd = System.currentTimeMillis() + duration;
    }

    public static void stopVibra() {
        vibraFrequency = 0;
        vibraEnd = 0;
    }

    public static void setLights(int light, int level) {
        lightLevel = level;
    }
}
