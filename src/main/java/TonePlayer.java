/*
 * Plays notes as MIDI tones through Manager.playTone and tracks, by wall-clock time, whether the
 * last tone's duration has run out. playNote takes a note 1-12 and an octave from 1, while
 * setFrequency maps a frequency in hertz onto the first frequencyTable entry at or above it and
 * plays that note for 200 ms. playAccent and playBeat both go through setFrequency; sound is
 * always reported enabled, vibration and backlight unsupported.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

class TonePlayer extends SoundHandler {
	private volatile boolean running = true;
	private volatile int errorCode = 0;
	private boolean paused = false;
   /**
    * Rows are notes 1-12 and columns octaves 1-6; each column doubles the one before, e.g. row 1
    * runs 220, 440, 880.
    */
   private static final int[][] frequencyTable = {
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
         {416, 831, 1661, 3322, 6644, 13288}};
   private int frequency = 220;
   private int noteIndex = 1;
   private int octaveIndex = 1;
   private int volume = 100;
   private int loopCount = 1;
   private long noteEndTime = 0L;

   boolean isSoundEnabled() {
      return true;
   }

   boolean supportsVibration() {
      return false;
   }

   boolean supportsBacklight() {
      return false;
   }

   private synchronized void setRunning(boolean running) {
      this.running = running;
   }

   void resetPlayback() {
   }

   void pausePlayback() {
      this.setRunning(false);
   }

   void resumePlayback() {
      this.setRunning(true);
   }

   /**
    * Clears noteEndTime once it is reached, so the state reads as idle after a tone ends.
    */
   public boolean isPlaying() {
      if (System.currentTimeMillis() < this.noteEndTime) {
         return true;
      } else {
         this.noteEndTime = 0L;
         return false;
      }
   }

   private void setNoteDuration(long duration) {
      this.noteEndTime = System.currentTimeMillis() + duration;
   }

   /**
    * Builds a MIDI note as note plus 12 per octave above 1 plus 56, e.g. note 1 octave 2 gives
    * 1+12+56 = 69. isPlaying reports the full duration while the tone itself is 50 ms shorter, so
    * 200 ms gives a 150 ms tone; failures are caught and the tone is dropped.
    */
   private void playTone(int channel, int note, int octave, int duration) {
      if (this.isSoundEnabled()) {
         try {
            int midiNote = note;
            if (octave > 1) {
               midiNote = note + (octave - 1) * 12;
            }

            midiNote += 56;
            this.setNoteDuration(duration);
            Manager.playTone(midiNote, duration - 50, this.volume);
         } catch (MediaException e) {
            this.errorCode = 0;
         } catch (Exception e) {
            this.errorCode = 0;
         }

      }
   }

   public int getFrequency() {
      return this.frequency;
   }

   public void setVolume(int volume) {
      // Only values above 100 are clamped, matching the 0-100 volume range Manager.playTone takes.
      if (volume > 100) {
         this.volume = 100;
      } else {
         this.volume = volume;
      }

   }

   public void setLoopCount(int loopCount) {
      this.loopCount = loopCount;
   }

   /**
    * A note or octave of 0 or less plays and stores nothing.
    */
   public void playNote(int note, int octave, long duration) {
      if (note > 0 && octave > 0) {
         this.playTone(1, note, octave, (int)duration);
         this.frequency = frequencyTable[note - 1][octave - 1];
         this.noteIndex = note;
         this.octaveIndex = octave;
      }

   }

   public void setFrequency(int frequency) {
      if (frequency != this.frequency) {
         int note = this.noteIndex;
         int found = 0;

         // Find the first table entry at or above the requested frequency
         int octave;
         // Scans octave by octave and notes within each, so 450 Hz passes the whole first column
         // (at most 416), then stops at 466, giving note 2, octave 2 after the shift to 1-based
         // below.
         for(octave = 0; octave < 6; ++octave) {
            for(note = 0; note < 12; ++note) {
               if (frequency <= frequencyTable[note][octave]) {
                  found = frequency;
                  break;
               }
            }

            if (found > 0) {
               break;
            }
         }

         note = note + 1;
         octave = octave + 1;
         this.frequency = frequency;
         this.noteIndex = note;
         this.octaveIndex = octave;
      }

      this.playTone(1, this.noteIndex, this.octaveIndex, 200);
   }

   void playAccent(int frequency) {
      this.setFrequency(frequency);
   }

   void playBeat(int frequency) {
      this.setFrequency(frequency);
   }
}
