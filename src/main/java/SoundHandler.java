/**
 * Default handler for devices with no usable sound API. Every method does nothing, and every query
 * reports no support, no playback and frequency 0.
 */
class SoundHandler {
    boolean supportsVibration() { return false; }
    boolean supportsBacklight() { return false; }
    void pausePlayback() { }
    void resetPlayback() { }
    void resumePlayback() { }
    public boolean isPlaying() { return false; }
    public boolean prepareSounds(long tempo, boolean force) { return false; }
    void playAccent(int frequency) { }
    void playBeat(int frequency) { }
    public int getFrequency() { return 0; }
    public void setVolume(int volume) { }
    public void setLoopCount(int loopCount) { }
    void playNote(int note, int octave, long duration) { }
    void setBacklight(boolean enabled) { }
    void vibrateBeat() { }
    void vibrateAccent() { }
}
