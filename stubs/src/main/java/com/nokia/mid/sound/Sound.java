/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), written for running the
 * MIDlet in MicroEmulator; it is not the maker's code. A tone (frequency and duration) plays
 * through the emulator's MMAPI Manager.playTone; a sound given as ringtone bytes stays silent.
 * Both keep their playing state for as long as they would sound.
 */
package com.nokia.mid.sound;

import javax.microedition.media.Manager;

public class Sound {

    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int SOUND_UNINITIALIZED = 3;

    /** Length given to one play of a ringtone-bytes sound, which the stand-in does not decode. */
    private static final long DATA_DURATION = 200;

    private int frequency = 0;
    private long duration = 0;
    private int gain = 255;
    private long endTime = 0;
    private boolean initialized = false;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public Sound(int freq, long duration) {
        init(freq, duration);
    }

    public void init(byte[] data, int type) {
        frequency = 0;
        duration = DATA_DURATION;
        initialized = true;
    }

    public void init(int freq, long duration) {
        frequency = freq;
        this.duration = duration;
        initialized = true;
    }

    public void play(int loop) {
        if (loop <= 0) {
            loop = 1;
        }
        endTime = System.currentTimeMillis() + duration * loop;
        if (frequency > 0 && gain > 0) {
            try {
                int note = (int) Math.round(69 + 12 * Math.log(frequency / 440.0) / Math.log(2));
                Manager.playTone(Math.max(0, Math.min(127, note)), (int) duration, gain * 100 / 255);
            } catch (Exception e) {
                // no audio device: the tone stays silent but keeps its state
            }
        }
    }

    public void stop() {
        endTime = 0;
    }

    public void setGain(int gain) {
        this.gain = Math.max(0, Math.min(255, gain));
    }

    public int getState() {
        if (!initialized) {
            return SOUND_UNINITIALIZED;
        }
        return System.currentTimeMillis() < endTime ? SOUND_PLAYING : SOUND_STOPPED;
    }
}
