/**
 * Default handler for devices with no usable sound API. Every method does nothing, and every query
 * reports no support, no playback and volume 0.
 */
class SoundHandler {
    boolean supportsVibration() { return false; }
    boolean supportsFlash() { return false; }
    void pausePlayback() { }
    void resetPlayback() { }
    void resumePlayback() { }
    public boolean isPlaying() { return false; }
    public boolean playTone(long duration, boolean loop) { return false; }
    void setVolume(int volume) { }
    void setBacklight(int level) { }
    public int getVolume() { return 0; }
    public void setMode(int mode) { }
    public void setLevel(int level) { }
    void playNote(int note, int index, long duration) { }
    void setEnabled(boolean enabled) { }
    void initializeHandler() { }
    void releaseHandler() { }
}
