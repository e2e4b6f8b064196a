/*
 * Plays tones through one lazily created Nokia Sound object and drives vibration and backlight
 * through DeviceControl, answering SoundHandler's calls. Notes, accents and beats all go through
 * playTone, which reads the gain and loop count stored by setVolume and setLoopCount, so those
 * settings apply from the next tone. Pausing stops the current sound and vibration. Exceptions
 * from tones, vibration and lights are caught and dropped.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

class SoundPlayer2 extends SoundHandler {
	private volatile boolean stopThread = true;
	private Sound soundplayer = null;
	private volatile int priority = 0;

	boolean supportsTones() {
		return true;
	}

	boolean supportsVibration() {
		return true;
	}

	boolean supportsBacklight() {
		return true;
	}

	private synchronized void setStopThread(boolean value) {
		stopThread = value;
	}

	void resetPlayback() {
		if (soundplayer != null) {
			soundplayer.stop();
		}
		DeviceControl.stopVibra();
	}

	void pausePlayback() {
		setStopThread(true);
		if (soundplayer != null) {
			soundplayer.stop();
		}
		DeviceControl.stopVibra();
	}

	void resumePlayback() {
		setStopThread(false);
	}

	public boolean isPlaying() {
		if (soundplayer != null) {
			return soundplayer.getState() == Sound.SOUND_PLAYING;
		}
		return false;
	}

	/**
	 * A tone already playing is replaced only by an equal or higher priority; otherwise the Sound
	 * is made once and then set up again for each tone. Gain above zero is doubled minus one, so
	 * 128 becomes 255. Any failure resets priority to 0.
	 */
	private void playTone(int pr, int freq, long duration) {
		if (supportsTones()) {
			try {
				this.frequency = freq;
				int gain = this.gain;
				if (gain > 0) {
					gain = gain * 2 - 1;
				}
				// While the previous tone still plays, a lower-priority request is dropped rather
				// than queued, and priority keeps the playing tone's value.
				if (soundplayer != null && soundplayer.getState() == Sound.SOUND_PLAYING) {
					if (pr >= priority) {
						soundplayer.stop();
						soundplayer.init(freq, duration);
						soundplayer.setGain(gain);
						soundplayer.play(playLoops);
						priority = pr;
					}
				} else {
					if (soundplayer == null) {
						soundplayer = new Sound(freq, duration);
					}
					soundplayer.init(freq, duration);
					soundplayer.setGain(gain);
					soundplayer.play(playLoops);
					priority = pr;
				}
			} catch (Exception xSnd) {
				priority = 0;
			}
		}
	}

	public int getFrequency() {
		return frequency;
	}

	void playNote(int note, int octave, long duration) {
		if (note > 0 && octave > 0) {
			// Note 1 to 12 and octave 1 to 6 index SND_TONES from zero, so note 4, octave 2 gives
			// 523. A zero in either skips the tone but is still recorded as last played.
			playTone(1, SND_TONES[note - 1][octave - 1], duration);
		}
		lastPlayedNote = note;
		lastPlayedOctave = octave;
	}

	/**
	 * Both play a 200 ms tone at the given frequency.
	 */
	void playAccent(int frequency) {
		playTone(1, frequency, 200);
	}

	void playBeat(int frequency) {
		playTone(1, frequency, 200);
	}

	private int frequency = 0;
	private int lastPlayedNote = 0;
	private int lastPlayedOctave = 0;
	/**
	 * Rows are twelve semitone steps upward from 220 Hz and columns are octaves; each column
	 * roughly doubles the one before.
	 */
	private static final int[][] SND_TONES = {
		{220, 440, 880, 1760, 3520, 7040},
		{233, 466, 932, 1865, 3729, 7458},
		{247, 494, 988, 1976, 3951, 7902},
		{262, 523, 1047, 2093, 4186, 8372},
		{277, 554, 1109, 2217, 4434, 8870},
		{294, 587, 1175, 2349, 4698, 9396},
		{311, 622, 1245, 2489, 4978, 9956},
		{330, 659, 1319, 2637, 5274, 10548},
		{349, 698, 1397, 2794, 5588, 11176},
		{370, 740, 1480, 2960, 5920, 11840},
		{392, 784, 1568, 3136, 6272, 12544},
		{416, 831, 1661, 3322, 6644, 13288}
	};

	void vibrateBeat() {
		vibrate(50, 50);
	}

	void vibrateAccent() {
		vibrate(100, 100);
	}

	private int gain = 128;
	private int playLoops = 1;

	/**
	 * Exceptions from startVibra are ignored, so callers get no sign that vibration failed.
	 */
	void vibrate(int vMin, long vMsec) {
		try {
			DeviceControl.startVibra(vMin, vMsec);
		} catch (Exception ev) {
		}
	}

	void setBacklight(boolean on) {
		try {
			if (on) {
				// Light 0 is set to level 100 when on and 0 when off.
				DeviceControl.setLights(0, 100);
			} else {
				DeviceControl.setLights(0, 0);
			}
		} catch (Exception el) {
		}
	}


	public void setVolume(int volume) {
		gain = volume;
	}

	public void setLoopCount(int loopCount) {
		playLoops = loopCount;
	}
}
