/*
 * Plays single tones through the Nokia Sound API and drives vibration and the backlight through
 * DeviceControl. Tones are cached in a 4 by 12 grid of Sound objects, and column and row hold the
 * 1-based cell last chosen, with 0 meaning none. playKey maps a frequency to a cell, playNote
 * builds the tone bytes for that cell, and playSound stops the sound at the stored cell and starts
 * the requested one. A tempo that differs from lastTempo recomputes durationCode and drops every
 * cached Sound.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

class SoundPlayer extends SoundHandler
{
  private volatile boolean active = true;
  private Sound[][] sounds = null;
  private volatile int   playPriority = 0;
  private static final int[][] noteFrequencies =
  {
    { 220, 440, 880, 1760, 3520, 7040 },
    { 233, 466, 932, 1865, 3729, 7458 },
    { 247, 494, 988, 1976, 3951, 7902 },
    { 262, 523, 1047, 2093, 4186, 8372 },
    { 277, 554, 1109, 2217, 4434, 8870 },
    { 294, 587, 1175, 2349, 4698, 9396 },
    { 311, 622, 1245, 2489, 4978, 9956 },
    { 330, 659, 1319, 2637, 5274, 10548 },
    { 349, 698, 1397, 2794, 5588, 11176 },
    { 370, 740, 1480, 2960, 5920, 11840 },
    { 392, 784, 1568, 3136, 6272, 12544 },
    { 416, 831, 1661, 3322, 6644, 13288 }
  };
  private static final int[] durationLimits =
  {
    60, 70, 80, 90, 100, 120, 130, 150, 170, 190, 210, 240, 270, 300, 340, 380, 430, 480, 540, 600, 670, 760, 850, 950, 1070, 1200, 1350, 1510, 1700, 1900, 2140, 2400
  };
  private static final byte[] volumeLevels =
  {
    62, 60, 58, 56, 54, 52, 50, 48, 46, 44, 42, 40, 38, 36, 34, 32, 30, 28, 26, 24, 22, 20, 18, 16, 14, 12, 10, 8, 6, 4, 2, 0
  };
  private static final byte[] instrumentCodes =
  {
    72,
    104,
    (byte)0x88,
    40,
    72,
    104,
    (byte)0x88,
    (byte)0xA8,
    (byte)0xC8,
    (byte)0xE8,
    8,
    40
  };
  private static final String[] octaveCodes =
  {
    "8", "9", "a", "b"
  };
  private static final String[] noteCodes =
  {
    "3", "3", "3", "2", "2", "2", "2", "2", "2", "2", "3", "3"
  };
  /**
   * If playKey gets this same frequency again, it reuses column and row without scanning.
   */
  private int lastKey = 0;
  private int column = 0;
  private int row = 0;
  private int lastTempo = 0;
  /**
   * playSound doubles this value and subtracts one before setGain, so the default 128 becomes 255.
   */
  private int volume = 128;
  private int loopCount = 1;
  private byte durationCode = 0;

  SoundPlayer()
  {
    this.sounds = new Sound[4][12];
  }

  boolean isSoundEnabled()
  {
    return true;
  }

  boolean supportsVibration()
  {
    return false;
  }

  boolean supportsBacklight()
  {
    return false;
  }

  private synchronized void setActive(boolean active)
  {
    this.active = active;
  }

  void resetPlayback()
  {
    if ((this.column > 0) && (this.row > 0) && (this.sounds[(this.row - 1)][(this.column - 1)] != null)) {
      this.sounds[(this.row - 1)][(this.column - 1)].stop();
    }
    DeviceControl.stopVibra();
  }

  /**
   * This also clears active. resumePlayback only sets active again and does not restart any sound.
   */
  void pausePlayback()
  {
    setActive(false);
    if ((this.column > 0) && (this.row > 0) && (this.sounds[(this.row - 1)][(this.column - 1)] != null)) {
      this.sounds[(this.row - 1)][(this.column - 1)].stop();
    }
    DeviceControl.stopVibra();
  }

  void resumePlayback()
  {
    setActive(true);
  }

  public boolean isPlaying()
  {
    if ((this.column > 0) && (this.row > 0)) {
      if (this.sounds[(this.row - 1)][(this.column - 1)] != null) {
        if (this.sounds[(this.row - 1)][(this.column - 1)].getState() == Sound.SOUND_PLAYING) {
          return true;
        }
        return false;
      }
      return false;
    }
    return false;
  }

  private void releaseSounds()
  {
    for (int i = 0; i < 4; i++)
      for (int j = 0; j < 12; j++)
        if (this.sounds[i][j] != null)
        {
          this.sounds[i][j].stop();
          this.sounds[i][j] = null;
        }
  }

  public boolean prepareSounds(long tempo, boolean force)
  {
    // The rebuild is skipped when the tempo matches the last one, unless force is set. A true
    // result means the whole grid was rebuilt, and any exception stops the rebuild and returns
    // false.
    if ((!force) && (tempo == this.lastTempo)) {
      return false;
    }
    try
    {
      for (int i = 0; i < 4; i++)
        for (int j = 0; j < 12; j++)
        {
          if (this.sounds[i][j] != null)
          {
            this.sounds[i][j].stop();
            this.sounds[i][j] = null;
          }
          // The first buildNoteData call with a new tempo also runs releaseSounds and stores that
          // tempo, so the later cells reuse its durationCode.
          this.sounds[i][j] = new Sound(buildNoteData(j + 1, i + 1, tempo), 1);
          this.sounds[i][j].init(buildNoteData(j + 1, i + 1, tempo), 1);
        }
      return true; } catch (Exception e) {
    }
    return false;
  }

  // Encodes a single-note tone for the given note column, octave row and tempo.
  private byte[] buildNoteData(int note, int octave, long tempo)
  {
    if (this.lastTempo != tempo)
    {
      this.lastTempo = (int)tempo;
      releaseSounds();
      // Takes the entry before the first limit above tempo. For tempo 200 the first larger limit
      // is 210 at index 10, giving volumeLevels[9], which is 44. Below 60 it takes index 0. A
      // tempo of 2400 or more matches nothing and keeps the previous durationCode.
      for (int i = 0; i < 32; i++)
        if (tempo < durationLimits[i])
        {
          if (i > 0)
          {
            this.durationCode = volumeLevels[(i - 1)];
            break;
          }
          this.durationCode = volumeLevels[i];

          break;
        }
    }
    byte[] data = new byte[11];
    data[0] = 2;
    data[1] = 74;
    data[2] = 58;
    data[3] = 64;
    data[4] = 4;
    data[5] = 0;
    data[6] = 7;
    data[7] = this.durationCode;
    // Octaves above 4 are clamped to 4, but note is not clamped and must be 1 to 12.
    if (octave - 1 > 3) {
      octave = 4;
    }
    // Joins one hex digit for the octave and one for the note. Octave 1 and note 1 give
    // "00000083", which parses to 131 and is stored as byte -125.
    data[8] = ((byte)Integer.parseInt(new StringBuffer().append("000000").append(octaveCodes[(octave - 1)]).append(noteCodes[(note - 1)]).toString(), 16));
    data[9] = instrumentCodes[(note - 1)];
    data[10] = 0;
    return data;
  }

  private void playSound(int priority, byte[] data, int column, int row)
  {
    if (isSoundEnabled())
    {
      try
      {
        int vol = this.volume;
        if (vol > 0) {
          vol = vol * 2 - 1;
        }
        // Whatever plays at the stored cell is stopped before the priority test, even if the new
        // sound is then refused.
        if ((this.column > 0) && (this.row > 0) && (this.sounds[(this.row - 1)][(this.column - 1)] != null)) {
          this.sounds[(this.row - 1)][(this.column - 1)].stop();
        }
        // An empty cell is always built and played. A cached one plays only when priority is at
        // least the last recorded one, and a failure resets that to 0.
        if (this.sounds[(row - 1)][(column - 1)] == null)
        {
          this.sounds[(row - 1)][(column - 1)] = new Sound(data, 1);
          this.sounds[(row - 1)][(column - 1)].init(data, 1);
          this.sounds[(row - 1)][(column - 1)].setGain(vol);
          this.sounds[(row - 1)][(column - 1)].play(this.loopCount);
          this.playPriority = priority;
          this.column = column;
          this.row = row;
        } else if (priority >= this.playPriority) {
          this.sounds[(row - 1)][(column - 1)].setGain(vol);
          this.sounds[(row - 1)][(column - 1)].play(this.loopCount);
          this.playPriority = priority;
          this.column = column;
          this.row = row;
        }
      }
      catch (Exception e) {
        this.playPriority = 0;
      } } }

  public int getFrequency() {
    // The last frequency handled by playKey.
    return this.lastKey;
  }

  public void setVolume(int volume)
  {
    this.volume = volume;
  }

  public void setLoopCount(int loopCount)
  {
    this.loopCount = loopCount;
  }

  void playNote(int column, int row, long tempo)
  {
    if ((column <= 0) || (row <= 0)) {
      return;
    }
    // Clamped just below the last limit of 2400, so buildNoteData always finds a duration.
    if (tempo > 2399L) {
      tempo = 2399L;
    }
    byte[] data = buildNoteData(column, row, tempo);
    playSound(3, data, column, row);
  }

  void playAccent(int frequency)
  {
    playKey(frequency);
  }

  void playBeat(int frequency)
  {
    playKey(frequency);
  }

  // Maps a frequency to its note column and octave row, then plays it.
  void playKey(int frequency)
  {
    // Each of the six octave columns is scanned for the first note whose frequency is at least the
    // requested one. A frequency above every entry leaves i at 12 and m at 6, so i and m are
    // clamped to 12 and 4 further down.
    if (frequency != this.lastKey)
    {
      // For 440, the first column holds nothing that large and the second matches at i 0, giving
      // column 1, row 2. For 1000, the third column matches at i 3, which bumps m, giving column
      // 4, row 4.
      int i = this.column;
      int j = this.row;
      // k stays 0 for a frequency of 0 or less, so no column stops the scan. m ends at 6 and i at
      // 0, giving column 1, row 4.
      int k = 0;
      int m = 0;
      for (m = 0; m < 6; m++)
      {
        for (i = 0; i < 12; i++)
          if (frequency <= noteFrequencies[i][m])
          {
            k = frequency;
            break;
          }
        if (k > 0) {
          break;
        }
      }
      if (i >= 3) {
        m++;
      }
      if (++i > 12) {
        i = 12;
      }
      if (++m > 4) {
        m = 4;
      }
      this.lastKey = frequency;
      this.column = i;
      this.row = m;
    }

    // lastKey starts at 0, so a first call with 0 skips the mapping, and playNote returns at once
    // because column and row are still 0.
    playNote(this.column, this.row, 200L);
  }

  void vibrateBeat() {
    vibrate(50, 50L);
  }

  void vibrateAccent() {
    vibrate(100, 100L);
  }

  void vibrate(int strength, long duration) {
    try {
      DeviceControl.startVibra(strength, duration);
    }
    catch (Exception e)
    {
    }
  }

  void setBacklight(boolean on)
  {
    try
    {
      // Sets light 0 to level 100 or 0. As in vibrate, any exception is ignored.
      if (on)
        DeviceControl.setLights(0, 100);
      else
        DeviceControl.setLights(0, 0);
    }
    catch (Exception e)
    {
    }
  }
}
