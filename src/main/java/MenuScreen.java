/*
 * Runs a four-mode sound tool on a canvas: a metronome (mode 1), a chord instrument with two key
 * layouts (mode 2), and two sequencer modes that step through notes on a grid (modes 3 and 4). A
 * background thread wakes every frameDelay ms. After setMode it runs initLayout once, then polls
 * the key code that handleKeyPress stored and applies it to the current mode's settings,
 * repainting when the dirty flags ask for it. A TickTimer calls onTick, which advances the
 * metronome beat or the next sequencer note while state is 4. The byte state moves through 0
 * (idle), 1 (layout needed), 2 (loading), 3 (stopped) and 4 (playing). Settings are read from the
 * midlet in initLayout and written back in saveAndExit, so the two must stay in step.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuScreen implements Runnable, TickListener {

  /**
   * The run loop keeps going while this is non-null; destroy and the stopped flag clear it to end
   * the thread.
   */
  Thread gameThread = null;

  // reference to the application midlet
  private sgMIDlet midlet;

  private StringTable strings; 

  // the canvas associated to this screen
  public Canvas canvas;
  private final SoundHandler soundPlayer;
  private NoteGridView noteBoard;

  private final TickTimer metronome;
  private TextBubble messageBox = null;
 
  /**
   * Offsets {x, y} of the highlight dot drawn over the right image, indexed by chordIndex - 1, so
   * they cover chord indexes 1 to 12, which are the only ones the right-image key layout selects.
   */
  private final static byte[][] dotPositions = { 
      {7, 34}, {33, 26}, {14, 41}, {21, 48}, {46, 38}, {28, 56},
      {56, 46},{36, 64}, {45, 73}, {72, 61}, {54, 83}, {82, 71} };

  
  /**
   * Upper bound for lowFreq and highFreq when keys 1 and 3 raise them; initLayout lowers it when
   * the midlet asks for the alternate sound.
   */
  private int maxFrequency = 13288;
  /**
   * Upper bound for octave and for the second argument of selectChord; initLayout sets it to 4 for
   * the alternate sound.
   */
  private int maxOctave = 6; 
  /**
   * Beats per minute, kept in 10..250 by the metronome keys; updateTempo turns it into the timer
   * period.
   */
  private int tempo = 80 ;
  /**
   * Length of the beat cycle: bankIndex counts 1..stepCount and wraps, kept in 1..10.
   */
  private int stepCount = 4;
  /**
   * Current beat in the cycle, reset to 1 by startPlayback; beat 1 is the accented one drawn as
   * "TAC" and played with highFreq.
   */
  private int bankIndex = 1;	
  /**
   * Milliseconds per beat, 60000 / tempo; tempo 80 gives 750.
   */
  private int beatDelay = 10;
  private int stateFlag = 1;
  /**
   * Seconds a key has been held: handleKeyPress sets 1, tickSecond adds one per second while it is
   * positive, and release sets 0; getAccelStep turns it into a repeat step.
   */
  private int heldSeconds = 0;
  /**
   * Timing value in tens of milliseconds: notes last speed*10 ms, and the sequencer timer period
   * is built from it; held in 20..200.
   */
  private int speed = 50;
  /**
   * Chord or note chosen by the instrument keys (1..13) or the sequencer arrows (1..12); it picks
   * the name, the drawn marker and the note played.
   */
  private int chordIndex = 1;
  private int lowFreq  = 880; 				
  private int highFreq = 1760;   			
  /**
   * Second sequencer selector: a chord symbol 1..12 in mode 3, a pattern 1..7 in mode 4.
   */
  private int subIndex  = 1; 					
  /**
   * 1 uses the left image and the six-key chord layout, 2 the right image and the twelve-key
   * layout; toggleInstrument swaps them.
   */
  private int instrument = 1;
  /**
   * Second argument passed to selectChord, adjusted by keys 2 and 8 within 1..maxOctave.
   */
  private int octave = 2;
  /**
   * Grid row of the note being played in the sequencer, 0..6; startPlaying sets it to 6.
   */
  private int keyIndex = -1;
  /**
   * Column within a row for mode 4, 1..3; stepPattern walks it together with keyIndex.
   */
  private int pickPhase = 0;
  /**
   * Level passed to soundPlayer.setMode when sound is on, kept in 0..128.
   */
  private int volume = 128;
  private int panelWidth;
  private int keyboardTop;
  private int originX;
  private int originY;
  private int labelY;
  private int footerHeight;
  private int stripHeight;
  private int bottomY;
  private int hintX = 0;
  private int leftImageX = 0;
  private int rightImageX = 0;
  private int leftImageY = 0;
  private int rightImageY = 0;
  private int keySize;
  private int lineSpacing;
  
  private int width;
  private int height ;                    		
  private int titleBottom;    	            	            	         				 				        
  private int barWidth;
  private int  barHeight;     
  private int  indicatorWidth;      
  private int  imageTopY ; 
  private int  barTopY ;  
  private int  labelOffsetY;

  /**
   * Sleep between loop passes in ms: 100 for the metronome, 40 for the other modes.
   */
  private int frameDelay = 100;
  private long lastSecond = 0;
  
  /**
   * Last key code from handleKeyPress, or -1 for none; the loop reads it each pass, and actions
   * that should fire once reset it to -1.
   */
  private byte pendingKey = 8;
  private byte previousKey = 8;
  /**
   * 0 idle, 1 layout needed, 2 loading, 3 stopped, 4 playing.
   */
  private byte state = 0;  
  /**
   * 1 metronome, 2 instrument, 3 and 4 sequencer; set only by setMode.
   */
  private byte mode = 0;  
  /**
   * Walk direction for stepPattern: 0 moves keyIndex down toward 0, 1 moves it back up toward 6.
   */
  private byte direction;
  
  
  /**
   * When set, the next paint fills the whole canvas white once and clears it.
   */
  private boolean clearBackground = true;
  /**
   * Asks paint to redraw the information strip at the bottom; drawInfo clears it.
   */
  private boolean boardDirty = true;
  private boolean ready = true;
  private boolean blinkPhase = false;
  /**
   * Asks paint to redraw the mode panel; paint clears it in the controls view, and the drawing
   * code sets it again while a sound is playing so the animation keeps going.
   */
  private boolean repaintPending = true;
  /**
   * Set when paint redraws the upper panel background, telling drawInstrument to redraw the key
   * labels even while a sound plays.
   */
  private boolean keysDrawn = false;
  /**
   * Keeps the run loop repainting; requestRepaint(true) sets it and drawInstrument clears it once
   * the key labels are drawn with looping off.
   */
  private boolean staticDirty = true;
  /**
   * Copy of soundPlayer.isPlaying() taken each pass, or set by code that starts a note; it
   * switches the drawing to the playing markers.
   */
  private boolean soundPlaying = false;
    
  /**
   * Once set, input and commands are ignored and the run loop ends on its next pass.
   */
  private boolean stopped = false;
  public boolean pendingExit = false;
  public boolean highlighted = false;
  public boolean loopEnabled = false;
            
  Font smallFont = null;
  Font bigFont = null;
                
  private Image leftIcon = null;
  private Image rightIcon = null;  
  private Image backgroundImage1 = null; 
  private Image spareImage = null;   
  private Image backgroundImage2 = null;   
  private Image overlayImage = null;  
  private Image labelImage = null;
  /**
   * Beats played since startPlayback; advanceBeat compares it with 80.
   */
  private int counter = 0;
   
  /**
   * One-shot flag: the next paint sees it, calls showHelp, and showHelp clears it.
   */
  private boolean helpShown = false;

	//=======================================================================================================
		 
			 
	public MenuScreen(sgMIDlet midlet, StringTable strings, Canvas canvas, SoundHandler sound) {		
		
		// The timer gets this object as its listener, so its ticks arrive in onTick.
		metronome = new TickTimer(this);
		
		this.strings = strings; 
		this.canvas = canvas;
		this.soundPlayer  = sound; 
		this.midlet = midlet;

		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		

		messageBox = new TextBubble();

		// The message bubble is centred on the canvas size known at construction.
		messageBox.setImagePosition(canvas.getWidth()/2, canvas.getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);        
		messageBox.setFont(bigFont);

		// Shown before the thread starts; state is still 0, so nothing else is drawn until setMode
		// is called.
		showMessage(strings.getString(StringTable.pleaseWait), 0, 1);

		originX = 1;
		originY = 1;

		// The thread starts idle, since state is 0, and waits for setMode.
		gameThread = new Thread(this);
		gameThread.start();
		requestRepaint(false);       
	}

	
	//=======================================================================================================
	/**
	 * Main thread loop
	 */
	public void run() {

		while (gameThread != null) {
			try {
				// The sleep sets the frame rate; initLayout changes frameDelay per mode.
				Thread.sleep(frameDelay);
				
				// A stop request ends the loop: clearing gameThread makes the while test fail.
				if (stopped) {
					gameThread = null;
					continue; 
				}  

				// Nothing is done while idle or while the canvas is hidden.
				if (state !=0  && canvas.isShown()) {
					if (state == 1) {						
						// The repaint comes before initLayout so the loading screen painted for
						// state 1 appears while images load.
						canvas.repaint();
						initLayout();					  			     
					} else {
						// When midlet.menuClosed is false the mode's play keys are handled, except
						// while loading; when it is true the controls view is up and keys adjust
						// settings through handleHeldKeys.
						if(midlet.menuClosed == false) {
							if (state != 2) {	
								updateAutoPlay() ;
    						}
						} else {
							handleHeldKeys();
						}
						tickSecond();
					}

					// Repaints go on while static labels are dirty, a key is held or a repaint is
					// pending, but not while the timer runs, since each tick calls requestRepaint
					// itself.
					if ( canvas.isShown() && (staticDirty || heldSeconds > 0 || repaintPending) && !metronome.isRunning()) {
						repaintPending = true;
						canvas.repaint();
					}
				}				
		 
			} catch (Exception ex) {
				System.out.println("\n\n Error running MIDlet (giocoCanvas)!!! : " + ex +"\n");            
			}
			
		} // end:while	
	}  // end:run
	 //--------------------------------------	
	protected void onShowChanged()  {
			// Only acts once a mode is laid out: the metronome is stopped, and the other modes are
			// paused, which also resets pickPhase.
			if (state != 0 && state != 1) {
				if (mode == 1) {  
					stopPlayback();
				} else {
					pausePlayback();
				}
			}
	}
	//-------------------------------------------
	protected void markDirty() {
		// Marks both the info strip and the mode panel for the next paint without forcing one.
		boardDirty = true;
		repaintPending = true;
	}

	 
	//-------------------------------------------
	public synchronized void resetState() {
		state = 0;
	}

	//-------------------------------------------
	public synchronized void saveAndExit() {
		
		// Guards against a second call after the first has already stopped the screen.
		if (stopped) return;
		// The message is shown first so it appears while the settings are saved.
		showMessage(strings.getString(StringTable.pleaseWait), 0, 1);
 
		stopped = true;
		// Writes the current settings back to the midlet fields that initLayout reads, so the next
		// visit to the same mode starts where this one ended.
		midlet.volume=volume ;
		
		if (mode == 1) { 			// metronome
			midlet.tempo = tempo;
			midlet.stepCount = stepCount;
			midlet.lowFrequency = lowFreq;
			midlet.highFrequency = highFreq;

		} else if (mode == 2) {		// musical instrument
			midlet.instrument = instrument ;
			midlet.speed=speed;
			midlet.octave=octave;
		} else if (mode == 3 || mode == 4) { // sequencer			
			midlet.speed=speed;
		}

		soundPlayer.pausePlayback();
		
		// state 0 makes paint and the run loop idle before the midlet switches screens.
		this.resetState();		 	
		midlet.returnToMenu();
	}
	   
	//-------------------------------------------
	public boolean isRunning() {
		// Returns false only while loading (state 2), so it is also true when idle.
		return (state != 2);
	}
	
	
	//---------------------------------------------
	public synchronized void resumeGame() {
		
		// Drops any key held across the interruption so it does not fire on return.
		pendingKey = -1;
		
		if (mode == 1) {  
			stopPlayback();
		} else {
			pausePlayback();	
		}
		
		// Undoes the downward shift that suspendGame applied in full-screen mode; the two calls
		// must pair, or the layout drifts by stripHeight each time.
		if (midlet.fullScreen) {
			labelY -= stripHeight ;  
			keyboardTop  -= stripHeight ;
		}
		
		
		boardDirty = true;

		System.gc();
		requestRepaint(false);

	}
 
	//---------------------------------------------
	public synchronized void suspendGame() {
		// state is saved and restored, so the method leaves it as it found it; only the layout and
		// the dirty flags change.
		byte saved = state;		
		state = 2;                                       		
		pendingKey = -1;						
		System.gc();	

		if (midlet.fullScreen) {
			// In full-screen mode the label and keyboard rows move down by one strip height;
			// resumeGame moves them back.
			labelY += stripHeight ;  
			keyboardTop += stripHeight ;  
		}

		clearBackground = true;
		boardDirty = true;	
		
		state = saved;
		requestRepaint(false);  
	}
	 
	
	//---------------------------------------------
	public synchronized void destroy() {		
	
		stopped =  true;
		// Wakes any thread waiting on this object's monitor before the timer and references are
		// released.
		synchronized (this) { 
			notify();		
		}
				 
		gameThread = null;
		
		// The timer is paused and its thread stopped, so no onTick arrives after the screen is
		// gone.
		metronome.pause(); 
		metronome.stopThread();  		
		
		messageBox.reset();
		// With messageBox null, onCommand and handleKeyPress return at once.
		messageBox =null;
		strings = null;
	}
	
	//---------------------------------------------
	private void handleHeldKeys() {
		// In the controls view the metronome uses its usual handler, the instrument modes use
		// handleGuitarAction (settings only), and the sequencer gets true, which blocks the start
		// key.
		if (mode == 1) {
			handleMetroAction(); 
		} else if (mode == 2) {
			handleGuitarAction();
		} else if (mode == 3 || mode == 4) {
			handleSequencerAction(true);
		}
	}
	 
	//---------------------------------------------
	private void updateAutoPlay() {
		// The player's state is sampled once per pass, so the drawing code and the handlers see
		// the same value.
		soundPlaying = soundPlayer.isPlaying();
		
		if (mode == 1) {
			handleMetroAction(); 
		} else if (mode == 2) {
			handleInstrumentAction();
		} else if (mode == 3 || mode == 4) {
			handleSequencerAction(false);
		}
	}
	
	//---------------------------------------------
	private void tickSecond() {
		
		// Runs its body at most once per wall-clock second, when the integer second changes, so
		// the first step after a key press may come sooner than a full second.
		if (lastSecond != (System.currentTimeMillis()/1000)) {
			lastSecond = System.currentTimeMillis()/1000;
			
			// Counts seconds only while a key is held; 0 means released.
			if (heldSeconds > 0) {
				heldSeconds++;
			} 
			if (soundPlayer.supportsBacklight() && midlet.backlightOn) {
				soundPlayer.setBacklight(true);
			}

			// While idle, the info strip is refreshed each second; requestRepaint(staticDirty)
			// keeps the current static flag as it is.
			if (!soundPlaying ) {
				boardDirty = true;
				requestRepaint(staticDirty);
			}
		}
	}

	
	//---------------------------------------------
	//call on metronome timer
	public void onTick() {
		// Ticks are ignored unless playing: the metronome advances a beat, mode 3 steps to the
		// next grid row, and mode 4 to the next pattern cell.
		if (state == 4) {
			if (mode == 1) {
				advanceBeat();
			} else  if (mode == 3) {  
				stepKeyDown();
			} else if (mode == 4) { 
				stepPattern();
			}
		}
	}
	
	//---------------------------------------------
	public void setMode(byte m) {
		// state 1 makes the run loop call initLayout on its next pass.
		state = 1;
		mode = m;
		clearBackground = true;
		
		requestRepaint(false);
	}
             
	//---------------------------------------------
	private void initLayout() {				
				
		// The key is cleared and state set to 2 so the loop ignores input and paint shows the
		// loading screen while layout runs.
		pendingKey = -1;
		state = 2;	
 
		volume = midlet.volume;
		
		if (midlet.useAlternateSound) {
     		maxFrequency = 1976;
			maxOctave = 4;
		}
		
		width =  canvas.getWidth(); 
		height = canvas.getHeight();
		// Sizes come from the small font: with a baseline of 11, lineSpacing is 16, keySize 14,
		// footerHeight 30 and stripHeight 15; on a 208-pixel-high canvas keyboardTop is 178 and
		// labelY 179.
		lineSpacing = smallFont.getBaselinePosition()+ 5;
		
		keySize = smallFont.getBaselinePosition()+ 3;
		footerHeight = 2 + keySize*2;
		stripHeight  = keySize +1;
		bottomY = canvas.getHeight() - stripHeight ;    
		
		panelWidth = width ;
		keyboardTop = height - footerHeight ;
		labelY = keyboardTop +  originY;
		// The start/stop hint sits at the right edge: a key square followed by the text, measured
		// on " to start".
		hintX = panelWidth - bigFont.stringWidth(" to start") - keySize - 1 ;
		
	 
		// Images must load before the metronome layout below, which reads leftIcon's height.
		loadImages();

		if (mode == 1) {       // metronome
			frameDelay = 100;	                 			      
			Font large = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
			// The large-font title sets the bars: with font height 22, titleBottom is 26,
			// barHeight (178 - 26 - 6) / 2 = 73 and barTopY 103, so the upper bar spans 27..100
			// and the lower 103..176.
			titleBottom = originY + large.getHeight() + 3;

			barWidth = panelWidth/2 - 10;
			barHeight = (keyboardTop - titleBottom - 6) / 2;
			// The top indicator runs the full panel width when midlet.trialLocked is set,
			// otherwise half the width.
			indicatorWidth = midlet.trialLocked ? panelWidth - 4 : barWidth; 
			imageTopY = (keyboardTop/2) - (leftIcon.getHeight()/2);
			barTopY = titleBottom + barHeight + 4; 
			labelOffsetY = (barHeight/2) - (large.getHeight()/2);
					
			tempo = midlet.tempo;
			stepCount = midlet.stepCount;
			lowFreq = midlet.lowFrequency;                                                                                     
			highFreq = midlet.highFrequency;
			
			// Converts the restored tempo into the timer period before any play starts.
			updateTempo();            
		} else if (mode == 2) {		// musical instrument
			frameDelay = 40;
			instrument = midlet.instrument;
			speed=midlet.speed;
			octave=midlet.octave;	
		} else if (mode == 3 || mode == 4) { // sequencer	 
			
			showMessage("precharging sounds ...", 0, 1);		
			frameDelay = 40;
							
			noteBoard = new NoteGridView();							
			int top = lineSpacing;
			// The grid area between one line from the top and two lines above the keyboard is
			// split into 7 rows: (178 - 16 - 32) / 7 = 18 pixels each with the sizes above.
			int h= (keyboardTop - top -lineSpacing*2)/7;
			
			noteBoard.setLayout(8, top, panelWidth-15, h, 6, 6);
			
			noteBoard.setColors(0xCC9933, 0x000000, 0x000000, 0x999999, 0x0000FF, 0xFF0000);
			noteBoard.setVisible(true);
			
			speed = midlet.speed ;
        	
			// Mode 3 shows the grid as rows of single notes, mode 4 as rows of pattern cells.
			if(mode == 3) {
				noteBoard.setMode(0);
			}else {
				noteBoard.setMode(1);
			}
										
			// The playTone call runs while the "precharging" message is up; the message is hidden
			// only after it returns.
			soundPlayer.prepareSounds(2000L, true);  
		}
 
		showMessage(null, 0, 0);
		soundPlayer.setLoopCount(1);
		
		// setMode receives the volume when sound is on and 0 when it is off; every volume change
		// below repeats this choice.
		if(midlet.soundOn) {
			soundPlayer.setVolume(volume);	
		} else {
			soundPlayer.setVolume(0);
		}
		
		// state 3 ends loading, so key handling and normal painting begin.
		state = 3;
		requestRepaint( false);	
		
	}  
		
	//---------------------------------------------
	protected void paint(Graphics g) {
	
		if (canvas.isShown() == false || (state == 0)) {
			return;
		}

		// blinkPhase flips on each paint, so any animation that reads it alternates between two
		// frames.
		g.setClip(0, 0, width, height);
		blinkPhase = !blinkPhase;

		if (clearBackground) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, width, height);
			clearBackground = false;
		}
		// States 1 and 2 draw only the loading screen.
		if (state == 2|| state == 1) {   // loading screen
			g.setColor(0x006699);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			g.drawString("loading", canvas.getWidth()/2, originY+1, Graphics.HCENTER | Graphics.TOP);
		} else {

			// In the controls view the key help is redrawn on every paint, but the info strip only
			// when boardDirty is set.
			if(midlet.menuClosed) {				
				drawControls(g);
				
				if (boardDirty) {
					drawInfo(g);
				}
				
				if (midlet.fullScreen && overlayImage != null) {
					g.drawImage(overlayImage, width, height, Graphics.RIGHT | Graphics.BOTTOM);
				}				
				repaintPending = false;
			} else if (repaintPending) {
				
				// While the instrument is sounding, the background is not cleared, so only the
				// moving markers are redrawn over the last frame.
				if (!soundPlaying || mode != 2) {
					g.setColor(0xFFFFCC); 												
					g.fillRect(0, 0, width, labelY);
					if (boardDirty) {
						drawInfo(g);
					}	
					g.setColor(0x000000);	
					g.drawRect(0,  0, width-1, keyboardTop+1);
					keysDrawn=true;					
				}
				 
				if (mode == 1) {	
					drawMetroPanel(g); 
				} else if (mode == 2) {	
					drawInstrument(g); 
				} else if (mode == 3 || mode == 4) {
					drawSequencePanel(g);
				}
			}		

			// Help is shown once, from inside paint, and closeHelp clears the flag.
			if (helpShown) {					    
				showHelp(g);
			} 

		}  
	
		// The message bubble is drawn last so it stays above everything else.
		if (messageBox.isVisible()) {
			messageBox.paint(g);
		}
	}

	//---------------------------------------------
	private void drawMetroPanel(Graphics g) {
		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
		
		
		String n;
		// Beat 1 is drawn red as "TAC", the other beats blue as "TIC".
		if (bankIndex == 1) {
			g.setColor(0xFF0000);
			n = new String("TAC");
		} else {
			g.setColor(0x0000FF);
			n = new String("TIC"); 
		}

		// highlighted flips on each beat, so the filled bar and the image alternate between the
		// upper and lower bars.
		if (highlighted) {						
			g.drawImage(leftIcon, panelWidth-5, imageTopY, Graphics.RIGHT  | Graphics.TOP);			 
			g.fillRect(originX+2, barTopY, barWidth, barHeight);
			g.drawString(n, panelWidth/4, titleBottom + labelOffsetY + 1, Graphics.HCENTER  | Graphics.TOP);
		} else {						
			g.drawImage(rightIcon, panelWidth-5, imageTopY, Graphics.RIGHT  | Graphics.TOP);    
			g.fillRect(originX+2, titleBottom+1, barWidth, barHeight);
			g.drawString(n, panelWidth/4, barTopY + labelOffsetY, Graphics.HCENTER | Graphics.TOP);
		}  

		// The bar across the top shows the beat number on a filled background in the current beat
		// colour.
		g.fillRect(originX+2, originY+1, indicatorWidth, titleBottom-3); //cursor-indicator
		g.setColor(0xFFFFFF);	
		g.drawString("[ "+bankIndex+" ]", indicatorWidth/2 + 2, originY+1, Graphics.HCENTER | Graphics.TOP);
		
		g.setColor(0x000000);						   
		g.drawRect(originX+2, titleBottom+ 1, barWidth, barHeight);
		g.drawRect(originX+2, barTopY, barWidth, barHeight);		

		drawStartStopHint(g, state);		

		n = null;

	}

	//---------------------------------------------
	private void drawInstrument(Graphics g) {
		
		// y and x start at the key column and are moved to the string position when a chord is
		// sounding.
		int y,x;
		
		g.setFont(smallFont);	 
		g.setColor(0x993300);

		y = leftImageY + 2;
		x = 2 ; 
   
		if(midlet.trialLocked) {
			x += 10;
		}
 
		// Six chord keys: digits 1 to 6 play chords 8, 1, 6, 11, 3 and 13, matching
		// handleInstrumentAction.
		if (instrument == 1) {	
			g.drawImage(leftIcon, leftImageX, leftImageY, Graphics.TOP | Graphics.LEFT);

			// String indicator over the guitar image
			if (soundPlaying) {

				// Picks the y offset of the sounding string on the left image for each of the six
				// guitar chords; other indexes keep the default.
				switch (chordIndex) {
				case 1:
					y = 35;
					break;
				case 3:
					y = 50;
					break;
				case 6:
					y = 40;
					break;
				case 8:
					y = 30;
					break;
				case 11:
					y = 45;
					break;
				case 13:
					y = 55;
					break;				 
				}
				
				y += leftImageY;
				x = leftImageX + 10 ;
				   
				g.setColor(0x999999);	
				// The arc flips between its lower and upper half on alternate paints, drawing the
				// string as vibrating.
				if (blinkPhase) {
					g.drawArc(x, y -1,leftIcon.getWidth() -15  , 2, 180, 180); 
				} else {
					g.drawArc(x, y -1,leftIcon.getWidth() -15 , 2, 0, 180); 
				}

				g.setColor(0xFF0000);
				// The chord name sits at the top right.
				g.drawString(getChordName(chordIndex), panelWidth-6, 8, Graphics.TOP | Graphics.RIGHT); 
				// Keeps paint redrawing while the chord sounds, so the string keeps moving.
				repaintPending = true;
			} 

			// Key labels are drawn when nothing sounds, or when paint has just cleared the panel
			// and they would otherwise be lost.
			if (soundPlaying == false || keysDrawn) {

				keysDrawn=false;
				x = 2;
				y = leftImageY + 1;

				drawKey(g, "1", x, y, keySize, keySize);
				g.drawString(getChordName(8), x + keySize + 2, y + 1, Graphics.TOP | Graphics.LEFT);
				y += lineSpacing ;
				drawKey(g, "2", x, y, keySize, keySize);
				g.drawString(getChordName(1), x + keySize + 2, y + 1, Graphics.TOP | Graphics.LEFT);
				y += lineSpacing;
				drawKey(g, "3", x, y, keySize, keySize);
				g.drawString(getChordName(6), x + keySize + 2, y + 1, Graphics.TOP | Graphics.LEFT);
				y += lineSpacing;
				drawKey(g, "4", x, y, keySize, keySize);
				g.drawString(getChordName(11), x + keySize + 2, y + 1, Graphics.TOP | Graphics.LEFT);
				y += lineSpacing;
				drawKey(g, "5", x, y, keySize, keySize);
				g.drawString(getChordName(3), x + keySize + 2, y + 1, Graphics.TOP | Graphics.LEFT);
				y += lineSpacing;
				drawKey(g, "6", x, y, keySize, keySize);
				g.drawString( getChordName(13), x + keySize + 2, y + 1, Graphics.TOP | Graphics.LEFT);
				
				// With looping off, the static labels are now on screen and the run loop can stop
				// forcing repaints.
				if (loopEnabled == false) {
					staticDirty=false;  
				}
			}
		} else {									                                                    
			g.drawImage(rightIcon, rightImageX, rightImageY, Graphics.TOP | Graphics.LEFT);
			if (soundPlaying) {
                
				// Places the dot over the right image from the table row for the current chord;
				// chordIndex must be 1..12 here.
				x = dotPositions[chordIndex-1][0] + rightImageX;
				y = dotPositions[chordIndex-1][1] + rightImageY;

				g.setColor(0xFF0000);
				g.fillArc(x, y, 4,4, 0, 360);
				g.setColor(0xFF0000);
				g.drawString(getChordName(chordIndex), panelWidth-6, 8, Graphics.TOP | Graphics.RIGHT);
				repaintPending = true;
			} 

			if (soundPlaying == false || keysDrawn) {
				
				keysDrawn=false; 
				x = 2;
				y = leftImageY + 1;

				drawKey(g, "1", x, y, keySize, keySize);					
				g.drawString(getChordName(1), x + keySize + 2, y + 1, Graphics.TOP | Graphics.LEFT);
				y += lineSpacing;
				drawKey(g, "2", x, y, keySize, keySize);
				g.drawString(getChordName(2), x + keySize + 2, y + 1, Graphics.TOP | Graphics.LEFT);
				y += lineSpacing;
									
				// Width needed to place the combined 4-9 label beside both keys without
				// overlapping the image; if the canvas is narrower, the label goes on the next
				// line.
				int x2 = keySize *2 + smallFont.stringWidth(getChordName(4) + "-" + getChordName(9)) + rightIcon.getWidth() + 8;								
				// When there is room for eight rows below the image top (3 + 16*8 + 5 = 136 < 178
				// with the sizes above), key 3 gets its own row; otherwise keys 3 and 9 share one.
				if(leftImageY + lineSpacing*8 + 5 < keyboardTop) {
					drawKey(g, "3", x, y, keySize, keySize);
					g.drawString(getChordName(3), x + keySize + 2, y + 1, Graphics.TOP | Graphics.LEFT);
					y += lineSpacing + 2;
					drawKey(g, "4", x, y, keySize, keySize);
					drawKey(g, "9", x+keySize+2, y, keySize, keySize);
					
					if (width > x2) {
						g.drawString(getChordName(4) + "-" + getChordName(9), x + keySize*2 + 4, y + 1, Graphics.TOP | Graphics.LEFT);
					} else {
						y += lineSpacing;
						g.drawString(getChordName(4) + "-" + getChordName(9), x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
					}
				} else {
					
					y += 2; 
					drawKey(g, "3", x, y, keySize, keySize);
					drawKey(g, "9", x+keySize+2, y, keySize, keySize);					
					if (width > x2) {
						g.drawString(getChordName(3) + "-" + getChordName(9), x + keySize*2 + 4, y + 1, Graphics.TOP | Graphics.LEFT);
					} else {
						y += lineSpacing;
						g.drawString(getChordName(3) + "-" +getChordName(9), x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
						// In the cramped, narrow case the rows below are anchored from the label
						// line upward so they stay above the keyboard.
						y = labelY - lineSpacing*4 -2;			
					}

				}

				
				// The last three rows label keys *, 0 and #, which play chords 10, 11 and 12.
				y += lineSpacing + 2;
				drawKey(g, "*", x, y, keySize, keySize);
				g.drawString(getChordName(10), x + keySize + 2, y + 1, Graphics.TOP | Graphics.LEFT);
				y += lineSpacing;
				drawKey(g, "0", x, y, keySize, keySize);
				g.drawString(getChordName(11), x + keySize + 2, y + 1, Graphics.TOP | Graphics.LEFT);
				y += lineSpacing;
				drawKey(g, "#", x, y, keySize, keySize);
				g.drawString(getChordName(12), x + keySize + 2, y + 1, Graphics.TOP | Graphics.LEFT);

				if (loopEnabled == false) {
					staticDirty=false;  
				}
			}
		}

	}
		 
		
	//---------------------------------------------
	private void drawSequencePanel(Graphics g) {

		g.setFont(bigFont); 
		g.setColor(0x993300);

		// The top-right title is the chord name plus the symbol (mode 3) or the pattern name (mode
		// 4).
		if (mode == 3) {
			g.drawString(getChordName(chordIndex) + " " + getChordSymbol(subIndex),panelWidth-5,2,Graphics.RIGHT|Graphics.TOP);    
		} else {
			g.drawString(getChordName(chordIndex) + " " + getSequenceName(subIndex),panelWidth-5,2,Graphics.RIGHT|Graphics.TOP); 
		}

		// When stopped and silent, the grid is drawn without a current cell; otherwise the playing
		// row and cell are marked and the current note name is shown at the top left.
		if (state != 4 && soundPlaying == false) {
			noteBoard.paint(g, chordIndex, subIndex, 0, 0);
		} else {
			
			if (soundPlaying == true) {
				repaintPending = true;
			}	 
			noteBoard.paint(g, chordIndex, subIndex, keyIndex, pickPhase);		
			g.setColor(0xFF0000);
			
			if (mode == 3) {
				g.drawString(getChordName(NoteGridView.chordNote(chordIndex,subIndex,keyIndex)),5,2,Graphics.LEFT|Graphics.TOP);
			} else {
				g.drawString(getChordName(NoteGridView.fingerNote(chordIndex,subIndex,keyIndex, pickPhase)),5,2,Graphics.LEFT|Graphics.TOP);
			}
		}	 

		drawStartStopHint(g, state);
	}
	 	
	
	//---------------------------------------------
	private void showHelp(Graphics g) {  
		// Help is shown through the midlet message; the flag is cleared before the call, so the
		// next paint does not show it again.
		closeHelp();
		midlet.showMessage(strings.getString(StringTable.registerToUnlock), true, canvas, 1000);
	}
	 
	//---------------------------------------------
	private void drawStartStopHint(Graphics g, byte st) {
		
		g.setFont(bigFont);			 	 
		g.setColor(0x993300);
		 
		drawKey(g, "*",hintX, labelY - keySize -3, keySize, keySize);
		// The hint reads "to stop" only while playing (state 4).
		g.drawString((st == 4 ? "to stop" : "to start"), hintX + keySize + 2,  labelY - keySize -2 , Graphics.TOP | Graphics.LEFT);
	}
			
	//---------------------------------------------
	private void drawKey(Graphics g, String key, int x, int y, int w, int h) {
 
		// The caller's colour is saved and restored, so drawing a key does not change the colour
		// used for the labels that follow it.
		int c = g.getColor();
		g.setColor(0xCCCCCC);
		g.fillRect(x, y, w, h);
								 	     
		g.setColor(0x000000);
		g.drawRect(x, y, w, h);

		// White lines on the top and left edges give the key a raised look.
		g.setColor(0xFFFFFF);
		g.drawLine(x, y, x + w, y);
		g.drawLine(x, y, x, y + h);

		g.setColor(0x000000);
		g.drawString(key, x + w/2, y+1 , Graphics.HCENTER | Graphics.TOP);

		g.setColor(c);
	}
	
	//---------------------------------------------
	private void drawInfo(Graphics g) {
   	   	
		// Cleared at the start, so a repaint requested while drawing is not lost.
		boardDirty = false;

	    g.setFont(bigFont); 
	    // The strip below labelY gets a tiled background before the two text lines are drawn on
	    // it.
	    Utils.drawTiledImage(g, backgroundImage1, 0, labelY, width, height-labelY);

	    g.setColor(0xFFCC00);
	 
	    int y = labelY + 2 ;
	    // The second line starts one bold baseline plus 3 pixels below the first.
	    int y2 = y + bigFont.getBaselinePosition() + 3;
	    
	    if (mode == 1) {	
	 			  
	        String s1 = "Hz: " + lowFreq + "-" + highFreq + " vol: " + volume; 
	        g.drawString(s1, originX+2, y, Graphics.LEFT | Graphics.TOP);
	        s1 = strings.getString(StringTable.tempo) + ": " + tempo + "  " + strings.getString(StringTable.beats) + ": " + stepCount ;
	        g.drawString(s1, originX+2, y2, Graphics.LEFT | Graphics.TOP);  
	    }  else if (mode == 2) {
	    	
	        String s1 =  strings.getString(StringTable.slot)+ ": " + octave +  " " + strings.getString(StringTable.speed) + ": " + speed ;
	        g.drawString(s1, originX+2, y, Graphics.LEFT | Graphics.TOP); 
	        
	        if(state == 4) {
			    s1 = "freq: "+ soundPlayer.getFrequency()+ " Hz" ;
				g.drawString(s1, originX+2, y2, Graphics.LEFT | Graphics.TOP);          
	        } else {
	        	s1 = "loop "+ onOffText(loopEnabled);
				g.drawString(s1, originX+2, y2, Graphics.LEFT | Graphics.TOP);
	        }
 
	    } else if (mode == 3) {			    	
	        String s1 = strings.getString(StringTable.chord) +": " + getChordName(chordIndex) + " " + getChordSymbol(subIndex);
	        g.drawString(s1, originX+2, y, Graphics.LEFT | Graphics.TOP); 

	        s1 = strings.getString(StringTable.speed) +": " + speed;
	        g.drawString(s1, originX+2, y2, Graphics.LEFT | Graphics.TOP);  	    	
	    } else if (mode == 4) {	 			    	
	        String s = strings.getString(StringTable.pattern) + ": " + getChordName(chordIndex) + " " + getSequenceName(subIndex);
	        g.drawString(s, originX+2, y, Graphics.LEFT | Graphics.TOP); 
	        
	        s = strings.getString(StringTable.speed) +": " + speed;
	        g.drawString(s, originX+2, y2, Graphics.LEFT | Graphics.TOP); 	    	
	    }
	     
	     // In full-screen mode, outside the controls view, the prepared label image covers the
	     // bottom-right corner.
	     if (midlet.fullScreen && !midlet.menuClosed && labelImage != null) {
	    	 g.drawImage(labelImage, width, height, Graphics.RIGHT | Graphics.BOTTOM);
	    	    
	     }
	}
	
	
	//---------------------------------------------
	private void drawControls(Graphics g) {

		g.setFont(smallFont);

		int y = originY + 4;
		// Each row pairs a "+" key at x2 with a "-" key at x, two key widths in from the right
		// edge.
		int x2 = width - (keySize *2 + 7 ) ;
		int x = width - ( keySize + 5 );		
		
		g.setColor(0x000000);
	
		// The panel above the keyboard gets a border and a tiled background before the rows are
		// drawn in white.
		g.drawRect(originX, originY, panelWidth -1 , keyboardTop-1);       	
		Utils.drawTiledImage(g, backgroundImage2,  originX + 1, originY + 1, panelWidth -2 , keyboardTop -2 );
		g.setColor(0xFFFFFF);
  
		if(mode == 1) {		 			
			g.drawString("vol. +/- (" + volume + ")", originX+5, y+1, Graphics.TOP | Graphics.LEFT);
		    drawKey(g, "5", x2, y, keySize, keySize);	
			drawKey(g, "0", x, y, keySize, keySize);   
			y += lineSpacing ;
		
			g.drawString(strings.getString(StringTable.tempo) + " +/-", originX+5, y+1, Graphics.TOP | Graphics.LEFT);
			drawKey(g, ">", x2, y, keySize, keySize);
			drawKey(g, "<", x, y, keySize, keySize);   
			y += lineSpacing ;
			
	 
			g.drawString(strings.getString(StringTable.beats) + " +/-", originX+5, y+1, Graphics.TOP | Graphics.LEFT);
			drawKey(g, "^", x2, y, keySize, keySize);
			drawKey(g, "v", x, y, keySize, keySize);  
			y += lineSpacing ;
			
			g.drawString("tic +/-", originX+5, y+1, Graphics.TOP | Graphics.LEFT);
			drawKey(g, "1", x2, y, keySize, keySize);	 
			drawKey(g, "7", x, y, keySize, keySize);   
			y += lineSpacing ;
			
			g.drawString("tac +/-", originX+5, y+1, Graphics.TOP | Graphics.LEFT);
			drawKey(g, "3", x2, y, keySize, keySize);
			drawKey(g, "9", x, y, keySize, keySize);   
			y += lineSpacing ;
		} else if(mode == 2) {		 					
		    g.drawString("vol. +/- (" + volume + ")", originX+5, y+1, Graphics.TOP | Graphics.LEFT);
			drawKey(g, "5", x2, y, keySize, keySize);
			drawKey(g, "0", x, y, keySize, keySize);
			y += lineSpacing ;
			g.drawString(strings.getString(StringTable.speed) + " +/-", originX+5, y+1, Graphics.TOP | Graphics.LEFT);
			drawKey(g, ">", x2, y, keySize, keySize);
			drawKey(g, "<", x, y, keySize, keySize);
			y += lineSpacing ;
		  
			g.drawString(strings.getString(StringTable.slot) + " +/-", originX+5, y+1, Graphics.TOP | Graphics.LEFT);
			drawKey(g, "^", x2, y, keySize, keySize);
			drawKey(g, "v", x, y, keySize, keySize);
			y += lineSpacing ;
			// The row shows the state the * key would switch to, so it reads "loop on" while
			// looping is off.
			g.drawString("loop " + onOffText(!loopEnabled) +":", originX+5, y+1, Graphics.TOP | Graphics.LEFT);
			drawKey(g, "*", x, y, keySize, keySize);
			y += lineSpacing ;
			// The # row names the other instrument, the one toggleInstrument would switch to.
			if(instrument == 1) {
				g.drawString(strings.getString(StringTable.instrumentSound)+" "+ getSoundName(2) + ":", originX+5, y+1, Graphics.TOP | Graphics.LEFT);
			 } else {
				 g.drawString(strings.getString(StringTable.instrumentSound)+" "+ getSoundName(1) + ":", originX+5, y+1, Graphics.TOP | Graphics.LEFT);
			 }
			drawKey(g, "#", x, y, keySize, keySize);
			y += lineSpacing ;
			
		} else if(mode == 3 || mode == 4) {
					   
			g.drawString("vol. +/- (" + volume + ")", originX+5, y+1, Graphics.TOP | Graphics.LEFT);
		    drawKey(g, "5", x2, y, keySize, keySize);	
			drawKey(g, "0", x, y, keySize, keySize);   
			y += lineSpacing ;
		
			g.drawString(strings.getString(StringTable.speed) + " +/-", originX+5, y+1, Graphics.TOP | Graphics.LEFT);
			drawKey(g, "1", x2, y, keySize, keySize);
			drawKey(g, "7", x, y, keySize, keySize);   
			// A blank row is left before the selector rows.
			y += lineSpacing*2 ;
 
			
			if(mode == 3) {
				g.drawString(strings.getString(StringTable.chord) + " +/-", originX+5, y+1, Graphics.TOP | Graphics.LEFT);	
			} else {
				g.drawString(strings.getString(StringTable.type) + " +/-", originX+5, y, Graphics.TOP | Graphics.LEFT);								
			}
						
			drawKey(g, ">", x2, y, keySize, keySize);
			drawKey(g, "<", x, y, keySize, keySize);  			 
			y += lineSpacing ;
			
			
			if(mode == 3) {
				g.drawString(strings.getString(StringTable.type) + " +/-", originX+5, y+1, Graphics.TOP | Graphics.LEFT); 					
			} else {
				g.drawString(strings.getString(StringTable.pattern) + " +/-", originX+5, y, Graphics.TOP | Graphics.LEFT); 	
			}
			
			drawKey(g, "^", x2, y, keySize, keySize);
			drawKey(g, "v", x, y, keySize, keySize);  			 
			y += lineSpacing ;

		}
	}
  
	//---------------------------------------------
	private void requestRepaint(boolean banks) {
		
		// banks chooses whether the static labels stay dirty; serviceRepaints makes paint finish
		// before this returns when the canvas is shown.
		repaintPending = true;
		
		if (banks) {
			staticDirty = true;
		} else {
			staticDirty = false;
		}
		if (canvas.isShown()) {
			canvas.repaint();
			canvas.serviceRepaints();
		}
	}

	//-----------------------------------------
	private void openHelp() {
		
		// Does nothing unless midlet.registered is set; otherwise it sets the flag that paint
		// turns into the help message.
		if (midlet.registered == false) {		
			return;
		}

		helpShown = true;

		pendingKey = -1;
		clearBackground = true;
		requestRepaint(false);
	}
	
	//---------------------------------------------
	private void closeHelp() {
		// Resets the beat counter as well, so the 80-beat check in advanceBeat counts again from
		// zero.
		helpShown = false;
		counter=0;
	 
		clearBackground = true;
		boardDirty = true;
		repaintPending = true;
	}

	//---------------------------------------------
	public void showMessage(String msg, int timeout, int type) {
	
		// All three arguments set to null/0/0 hide the bubble; any other call shows it, with the
		// flag true only for type 1.
		if (msg == null && timeout == 0 && type == 0) {
			messageBox.hide();
		} else {
			messageBox.show(msg, timeout, (type == 1), type);
		}

		canvas.repaint();
		canvas.serviceRepaints();
	}

	
	//---------------------------------------------
	private void setLoop(boolean enabled) {
		loopEnabled = enabled;
		// Turning looping off resets the player so a repeating chord does not continue.
		if (!loopEnabled) {
			soundPlayer.resetPlayback();
		}

		boardDirty = true;
		requestRepaint(false);
	}

	//-----------------------------------------
	private void toggleInstrument() {

		// When midlet.registered is set, the # key opens help instead of switching instrument.
		if (midlet.registered == true) {	
		 
			openHelp();
			return;
		}
		    	
		// Cycles between 1 and 2.
		if (instrument < 2) {
			instrument++;
		} else {
			instrument = 1;
		}
		requestRepaint(false);
	}

	//-----------------------------------------
	public void loadImages() {
		 
		 
	    // Each mode loads its own pair of images; if loading fails both are set to null.
	    if (mode == 1) { 
	    	try {    		  
		        leftIcon = Image.createImage("/metroL.png");
		        rightIcon = Image.createImage("/metroR.png");
	    	} catch (Exception ex) {
		        leftIcon = null; 
		        rightIcon = null;		        
		        
	    	}
	    } else if(mode == 2) {  
		    try {	    	 
				leftIcon = Image.createImage("/chitarra1.png");
				rightIcon = Image.createImage("/piano1.png");
				// Both instrument images are right-aligned with a 2-pixel margin and start 3
				// pixels from the top.
				leftImageX = panelWidth - 2 - leftIcon.getWidth() ;
				rightImageX = panelWidth - 2 - rightIcon.getWidth() ;
				leftImageY = 3;
				rightImageY= 3; 	
	    	} catch (Exception ex) {
		        leftIcon = null; 
		        rightIcon = null;  
	    	}
	    }
	    try {
	    	backgroundImage1 = Image.createImage("/sfondo1.png");
	        backgroundImage2 = Image.createImage("/sfondo2.png");		        
     	} catch (Exception ex) {
     		backgroundImage1 = null;      		
     		backgroundImage2 = null;       		
     		spareImage = null;      		
     	}
	    
	     // Builds an off-screen strip the width of the canvas and one strip high, filled and
	     // labelled, which paint draws in the bottom-right corner in full-screen mode.
	     overlayImage = Image.createImage(width, stripHeight);
	     Graphics g = overlayImage.getGraphics();		     
	     g.setColor(0x006699);
	     g.fillRect(0, 0, width, stripHeight);
	     g.setFont(bigFont);                                                  
	     g.setColor(0xFFCC00);
	        
	     int i = width/2;
	     if(midlet.singleSoftKey) {
	    	 // midlet.softKeyAnchor is used as the horizontal anchor, so x is moved to the left edge
	    	 // for Graphics.LEFT or the right edge for Graphics.RIGHT, and left at the
	    	 // centre otherwise.
	    	 if(midlet.softKeyAnchor == Graphics.LEFT) { i =2;} else if(midlet.softKeyAnchor == Graphics.RIGHT ) { i =width-2;}
	         g.drawString(strings.getString(StringTable.settings), i, 1, Graphics.TOP | midlet.softKeyAnchor);	         	 
	     } else {
	    	 g.drawString(strings.getString(StringTable.menu), width-2, 1 ,Graphics.TOP | Graphics.RIGHT);                 
	    	 g.drawString(strings.getString(StringTable.mainMenu), 2, 1, Graphics.TOP | Graphics.LEFT);		                  	         
	     }
	     
	     g =null;	    
			  		          
	     StringBuffer builder = new StringBuffer();

	     
	     if(midlet.singleSoftKey) {
	    	 if(midlet.softKeyAnchor == Graphics.HCENTER) {	             
	             builder.append("<");
	    	 }
	     }
			           
         // Canvases wider than 140 pixels get the full label; narrower ones get its first three
         // characters.
         if(width > 140) {
        	 builder.append(strings.getString(StringTable.settings));
         } else {
        	 builder.append(strings.getString(StringTable.settings).substring(0, 3));
         }
		                 		               
		 // The label image is only as wide as the text plus 3 pixels, and the text is drawn
		 // right-aligned 2 pixels from its right edge.
		 i = bigFont.stringWidth(builder.toString())+3;          		         
		 labelImage = Image.createImage(i,stripHeight ); 
		 g = labelImage.getGraphics();		     
		 g.setColor(0x006699);
		 g.fillRect(0, 0, i, stripHeight);
		 
		 g.setFont(bigFont);                                                  
		 g.setColor(0xFFCC00);
		        
		 g.drawString(builder.toString(), i-2, 1, Graphics.RIGHT | Graphics.TOP);	         
			
 		builder= null;		     
 		g = null;
	}		
	
	//---------------------------------------------
	private int getAccelStep() {
		int s = 0;
		// Turns held time into a repeat step: the first pass after a press returns 1 and moves
		// heldSeconds to 2, so ticks 2 and 3 return 0 as a pause; ticks 4..7 return 1 per pass,
		// 8..10 return 10, and above 10 return 100.
		if (heldSeconds == 1 || heldSeconds > 3) {   
			s = 1;
			if (heldSeconds > 7 && heldSeconds <= 10) {
				s = 10;				
			} else if (heldSeconds > 10) {	 
				s = 100;
			} else if (heldSeconds == 1) {
				heldSeconds = 2;
			}
		}
		return s; 
	}

	
	//---------------------------------------------
	private String getSoundName(int i) {

		if(i == 1){
			return strings.getString(StringTable.guitar);
		} else if(i == 2) { 
			return strings.getString(StringTable.piano);
		}  else {
			return "";
		}		 
	}		
	
	//---------------------------------------------
	private String onOffText(boolean b) {
		if (b) {
			return "on";
		} else {
			return "off";
		}
	}

		
	//---------------------------------------------
	private int increaseClamped(int value, int maxVal, int step) {		 
		// Adds step only while below maxVal, then clamps: 245 + 10 with a maximum of 250 gives
		// 250, and a value already above the maximum is pulled down to it.
		int result = value;
		if (result < maxVal) {
			result += step;
		}

		if (result > maxVal) {
			result = maxVal;
		}

		// Any adjustment marks the info strip for redraw, even when the value did not change.
		boardDirty = true;
		return result;
	}

 
	//---------------------------------------------
	private int decreaseClamped(int value, int minVal, int step) {		
		// Mirror of increaseClamped: subtracts only while above minVal, then clamps, so 15 - 10
		// with a minimum of 10 gives 10.
		int result = value;
		if (result > minVal) {
			result -= step;
		}

		if (result < minVal) {
			result = minVal;
		}

		boardDirty = true;
		return result;
	}
		
	 
	//---------------------------------------------
	private void updateTempo() {
		// Tempo in beats per minute becomes a period in ms: 80 gives 750, and the 10..250 range
		// gives 6000..240.
		beatDelay = (60000 / tempo);
		metronome.setPeriod(beatDelay);
		requestRepaint(false);
	}

	//---------------------------------------------
	 private String getChordName(int k) {
		// Indexes 1 to 13 map to the localized chord names; any other index gives an empty string.
		String s = null;	               
	    switch (k) {case 1: s = new String(strings.getString(StringTable.chordName1));break;
		case 2: s = new String(strings.getString(StringTable.chordName2));break;
		case 3: s = new String(strings.getString(StringTable.chordName3));break;
		case 4: s = new String(strings.getString(StringTable.chordName4));break;
		case 5: s = new String(strings.getString(StringTable.chordName5));break;
		case 6: s = new String(strings.getString(StringTable.chordName6));break;
		case 7: s = new String(strings.getString(StringTable.chordName7));break;
		case 8: s = new String(strings.getString(StringTable.chordName8));break;
		case 9: s = new String(strings.getString(StringTable.chordName9));break;
		case 10: s = new String(strings.getString(StringTable.chordName10));break;
		case 11: s = new String(strings.getString(StringTable.chordName11));break;
		case 12:s = new String(strings.getString(StringTable.chordName12));break;
		case 13: s = new String(strings.getString(StringTable.chordName13));break;
		default: s = new String(""); break;
		}
		return s;
	}
	
	//---------------------------------------------
	private String getChordSymbol(int k) {
		String s = null;
	    switch (k) {            
		    case 1:   s = new String("+"); break;
			case 2:   s = new String("-"); break;
			case 3:  s = new String("7");break;
			case 4:  s = new String("dim"); break;
			case 5: 
					// Symbol 5 depends on the chord: chords 1 and 4 show "5", the others "5+".
					if(chordIndex == 4 || chordIndex == 1) {
						 s = new String("5");						 
  					} else {
  						s = new String("5+"); break;

  					}
					break;	
			case 6: s = new String("7+");	break;
			case 7:   s = new String("6");	break;
			case 8:   s = new String("-7");	break;
			case 9:   s = new String("-6");	break;
			case 10: s = new String("9");	break;
			case 11: s = new String("9-");	break;
			case 12:   s = new String("4");	break;
		}
		return s;
	}

	//---------------------------------------------
	private String getSequenceName(int k) {
		// Indexes 1 to 7 map to pattern names; others return null, and mode 4 keeps subIndex in
		// 1..7.
		String s = null;   
	    switch (k) {
		case 1: 
			s = new String(strings.getString(StringTable.patternName1));
			break;
		case 2: 
			s = new String(strings.getString(StringTable.patternName2));
			break;
		case 3: 
			s = new String(strings.getString(StringTable.patternName3));
			break;
		case 4: 
			s = new String(strings.getString(StringTable.patternName4));
			break;
		case 5: 
			s = new String(strings.getString(StringTable.patternName5));
			break;
		case 6: 
			s = new String(strings.getString(StringTable.patternName6));
			break; 
		case 7: 
			s = new String(strings.getString(StringTable.patternName7));
			break;
		}
		return s;
	}
	
 
	// KEY EVENTS ===========================
	//---------------------------------------------
	public void onCommand(Command c, Displayable disp) {
		// Commands are dropped once the screen has been stopped or destroyed; otherwise they go to
		// the midlet's handler.
		if ((stopped || messageBox == null)) {
			return;
		}
		
		midlet.commandAction(c, disp);
	}

	
	//---------------------------------------------
	// Key codes stored in pendingKey: digits 1,3,5,7,9,0 keep their value,
	// numeric keys 2/4/6/8 give 22/24/26/28, the directions UP/LEFT/RIGHT/DOWN
	// give 2/4/6/8, FIRE gives 5, '*' gives 13 and '#' gives 14.
	protected void handleKeyPress(int key) {
	 
		// Input is ignored once the screen has been stopped or destroyed.
		if ((stopped || messageBox == null)) {
			return;
		}
		
		int x = canvas.getGameAction(key);
		// previousKey is saved before the new code replaces pendingKey.
		previousKey = pendingKey;
		// Game actions such as FIRE and the arrows count only when midlet.gameActionsEnabled is set or
		// the key code is negative; the digit keys always count.
		boolean gap = midlet.gameActionsEnabled;
		if(key < 0) {
			gap = true;
		}
		
		if ((x == Canvas.FIRE && gap) || key == Canvas.KEY_NUM5) {
			pendingKey = 5;
		} else if (key == Canvas.KEY_NUM4 ) { 			
			pendingKey = 24;
		} else if (key == Canvas.KEY_NUM6 ) {  
			pendingKey = 26;
		} else if (key == Canvas.KEY_NUM2) {  
			pendingKey = 22;
		} else if (key == Canvas.KEY_NUM8) {  
			pendingKey = 28;
		} else if ((x == Canvas.LEFT && gap) || key == Canvas.KEY_NUM4) {   
			pendingKey = 4;
		} else if ((x == Canvas.RIGHT && gap) || key == Canvas.KEY_NUM6) {  
			pendingKey = 6;
		} else if ((x == Canvas.UP && gap) || key == Canvas.KEY_NUM2) {
			pendingKey = 2;
		} else if ((x == Canvas.DOWN && gap) || key == Canvas.KEY_NUM8) {
			pendingKey = 8;
		} else if (key == Canvas.KEY_NUM1 ) { 			
			pendingKey = 1;
		} else if (key == Canvas.KEY_NUM3) {  
			pendingKey = 3;
		} else if (key == Canvas.KEY_NUM7 ) {  
			pendingKey = 7;
		} else if (key == Canvas.KEY_NUM9) {  
			pendingKey = 9;
		} else if (key == Canvas.KEY_NUM0) {  
			pendingKey = 0;
		} else if (key == Canvas.KEY_STAR) { 
			pendingKey = 13;
		} else if (key == Canvas.KEY_POUND) {  
			pendingKey = 14;
		} 


		// Starts the hold timer, so the next pass gets a step of 1 from getAccelStep.
		heldSeconds = 1;		 
	}

	//---------------------------------------------
	protected void handleKeyRelease(int key) {
		// In the instrument mode with looping on and the controls view closed, the key stays set
		// after release so its chord keeps repeating.
		if (mode == 2) {
			if (!loopEnabled || midlet.menuClosed) {			
				pendingKey = -1;
			}
		} else {
			pendingKey = -1;
		}

		// Stops the hold acceleration and repaints to show the release.
		heldSeconds = 0;		
		canvas.repaint();
	}

	//---------------------------------------------
	private void handleMetroAction() {
			int x = 1;
			// Both * and # start or stop the metronome, and the key is cleared so one press
			// toggles once.
			if(pendingKey == 13) {
				pendingKey = -1;
				togglePlayback();
			} else if(pendingKey == 14) {
				pendingKey = -1;
				togglePlayback();
			} else if ((x= getAccelStep())>0) {
				if (pendingKey  == 4) {	
					if(x>10) x=10;
					tempo = decreaseClamped(tempo, 10, x);
					updateTempo();
					 
				} else if (pendingKey == 6) {
					if(x>10) x=10;
					tempo =  increaseClamped(tempo, 250, x);
					updateTempo();
		 
				} else if (pendingKey == 2) {				
					stepCount = increaseClamped(stepCount, 10, 1);

				} else if (pendingKey == 8) {					
					stepCount = decreaseClamped(stepCount, 1, 1);

				} else if (pendingKey == 1) {
					lowFreq = increaseClamped(lowFreq, maxFrequency, x);
		 
				} else if (pendingKey == 7) {
					lowFreq = decreaseClamped(lowFreq, 1, x);
		 
				} else if (pendingKey == 3) {
					highFreq = increaseClamped(highFreq, maxFrequency, x);
		 
				} else if (pendingKey == 9) {
					highFreq = decreaseClamped(highFreq, 1, x);
		 
				} else if (pendingKey == 5) {
					if(x>10) x=10;			
					// Raising or lowering the volume is applied to the player at once, or 0 is
					// passed while sound is off.
					volume = increaseClamped(volume, 128, x);
					if(midlet.soundOn) {
						soundPlayer.setVolume(volume);
					} else {
						soundPlayer.setVolume(0);
					}	
					 
				} else if (pendingKey == 0) {
					if(x>10) x=10;
					volume = decreaseClamped(volume, 0, x);
					if(midlet.soundOn) {
						soundPlayer.setVolume(volume);
					} else {
						soundPlayer.setVolume(0);
					}
					 
				}	 
			}
	}

	//---------------------------------------------
	private void handleInstrumentAction() {

		// With the alternate sound, i shifts some keys up by one and j shifts key 5 down by one
		// relative to the default sound.
		int i = (midlet.useAlternateSound ? 1 : 0);
		int j = (midlet.useAlternateSound ? 0 : 1);
		// maxLimit is octave for the alternate sound, otherwise octave capped at maxOctave - 2: with
		// maxOctave 6 and octave 5 it is 4, so key 1 calls selectChord(8, 3) and key 6 calls
		// selectChord(13, 5).
		int maxLimit = midlet.useAlternateSound ? octave : octave > maxOctave - 2 ? maxOctave - 2 : octave;

		if (instrument == 1) {
			if (pendingKey == 13) {
				    pendingKey = -1;
					setLoop(!loopEnabled);
				
			} else if (pendingKey == 1) {
				selectChord(8, maxLimit - 1);
			} else if (pendingKey == 22) {
				selectChord(1, maxLimit - i);
			} else if (pendingKey == 3) {
				selectChord(6, maxLimit);
			} else if (pendingKey == 24) {
				selectChord(11, maxLimit);
			} else if (pendingKey == 5) {
				selectChord(3, maxLimit + j);
			} else if (pendingKey == 26) {
				selectChord(13, maxLimit + 1);
			} else {
				// Any other key falls through to the settings handler, so arrows still change
				// octave, speed and volume.
				handleGuitarAction();
			}
		} else {
			if (pendingKey == 13) {
				// Twelve keys map one-to-one to chords 1..12, as drawn by drawInstrument: * gives
				// 10, # gives 12 and 0 gives 11.
				selectChord(10, octave + i);
			} else if (pendingKey == 14) {
					
				selectChord(12, octave + i);
			} else if (pendingKey == 1) {
				selectChord(1, octave);
			} else if (pendingKey == 22) {
				selectChord(2, octave);
			} else if (pendingKey == 3) {
				selectChord(3, octave);
			} else if (pendingKey == 24) {
				selectChord(4, octave + i);
			} else if (pendingKey == 5) {
				selectChord(5, octave + i);
			} else if (pendingKey == 26) {
				selectChord(6, octave + i);
			} else if (pendingKey == 7) {
				selectChord(7, octave + i);
			} else if (pendingKey == 28) {
				selectChord(8, octave + i);
			} else if (pendingKey == 9) {
				selectChord(9, octave + i);
			} else if (pendingKey == 0) {
				selectChord(11, octave + i);
			} else {
				handleGuitarAction();
			}
		}

		  
		// With looping off the key is consumed, so a held key plays once; with looping on it stays
		// set, and selectChord skips it while a sound plays, so the chord repeats as each one
		// ends.
		if (loopEnabled == false) {
			pendingKey = -1;
		}
	}

		
	//---------------------------------------------
	private void handleGuitarAction() {
		int i = 1;

		// * and # act here only in the controls view; elsewhere handleInstrumentAction uses them
		// first.
		if(midlet.menuClosed && pendingKey == 13) {
			setLoop(!loopEnabled);
			pendingKey = -1;

		} else if (midlet.menuClosed && pendingKey == 14) {
			toggleInstrument();
			pendingKey = -1;

		} else if (pendingKey == 2) {
			// octave changes by one per press, within 1..maxOctave, and the key is cleared so holding
			// it does not repeat.
			octave = increaseClamped(octave, maxOctave, 1); 
			pendingKey = -1;

		} else if (pendingKey == 8) {
			octave = decreaseClamped(octave, 1, 1);
			pendingKey = -1;

		} else if ((i=getAccelStep())>0){
			if (pendingKey  == 4) {
				// Speed steps are not capped at 10, so after ten seconds held they jump by 100 and
				// the 20..200 clamp bounds the result.
				speed = decreaseClamped(speed, 20, i);
		 
			} else if (pendingKey == 6) {
				speed = increaseClamped(speed, 200, i);
			} else if (midlet.menuClosed && pendingKey == 5) {		
				
				if(i>10) i=10;
				volume = increaseClamped(volume, 128, i);
				if(midlet.soundOn) {
					soundPlayer.setVolume(volume);
				} else {
					soundPlayer.setVolume(0);
				}
		 
			} else  if (midlet.menuClosed && pendingKey == 0) {
				
				if(i>10) i=10;			
				volume = decreaseClamped(volume, 0, i);
				if(midlet.soundOn) {
					soundPlayer.setVolume(volume);
				} else {
					soundPlayer.setVolume(0);
				}
		 
			}	 
		}  
	}

	//---------------------------------------------
	private void handleSequencerAction(boolean keysPressed) {
 		int i = 1;
		// The start key works only outside the controls view, where handleHeldKeys passes true.
		if (pendingKey == 13 && !keysPressed) {			
			pendingKey = -1;
			beginSequence();
		} else if ( (i=getAccelStep())>0)  {
			// Both the game-action codes and the digit codes move the selectors.
			if (pendingKey == 4 || pendingKey == 24) {
				chordIndex = decreaseClamped(chordIndex, 1, 1);
		 
			} else if (pendingKey == 6 || pendingKey == 26) {
				chordIndex = increaseClamped(chordIndex, 12, 1);
		 
			} else if (pendingKey == 2 || pendingKey == 22) {
				// When midlet.registered is set, raising subIndex from 3 or above opens help
				// instead.
				if (midlet.registered  && subIndex>=3) {					
					openHelp();
				} else {
    				if (mode == 3) {
    					// The symbol range is 1..12 in mode 3 and the pattern range 1..7 in mode
    					// 4.
    					subIndex = increaseClamped(subIndex, 12, 1);
    				} else { 
    					subIndex = increaseClamped(subIndex, 7, 1);
    				}
				}
			} else if (pendingKey == 8 || pendingKey == 28 ) {
				subIndex = decreaseClamped(subIndex, 1, 1);
		 
			} else if (pendingKey == 1) {
				if(i>10) i=10;			
				speed = increaseClamped(speed, 200, i);
				// The new speed also sets the timer period, 50 + speed * 10 ms as at the start.
				metronome.setPeriod(50 + speed*10);
		 
			} else if (pendingKey == 7) {
				if(i>10) i=10;			
				speed = decreaseClamped(speed, 20, i);
				metronome.setPeriod(50 + speed*10);
		 
			} else if (pendingKey == 5) {				
				volume = increaseClamped(volume, 128, i);
				if(midlet.soundOn) {
					soundPlayer.setVolume(volume);
				} else {
					soundPlayer.setVolume(0);
				}
					 
			} else if (pendingKey == 0) {	 
				volume = decreaseClamped(volume, 0, i);
				if(midlet.soundOn) {
					soundPlayer.setVolume(volume);
				} else {
					soundPlayer.setVolume(0);
				}
					 
			}	
		}
	}


	//---------------------------------------------
	private void togglePlayback() {		
		// Starts from stopped (state 3); any other state stops.
		if (state == 3) {			 
			startPlayback();
		} else {
			stopPlayback();
		}
	}

	//---------------------------------------------
	private void startPlayback() {
		// Restarting at beat 1 means the first tick moves to beat 2, since advanceBeat increments
		// before playing.
		bankIndex = 1;
		updateTempo();		 
		state = 4;
		highlighted = true;
		counter = 0;
		// The period is set by updateTempo before the timer starts.
		metronome.start();
		
		requestRepaint(false);
	}

	//---------------------------------------------
	private void stopPlayback() {
		// Returns to the stopped state; the timer is paused, not ended, so startPlayback can run
		// it again.
		state = 3;
		metronome.pause();
		requestRepaint(false);
	}

	//---------------------------------------------
	private void advanceBeat() {
		if (state == 4) {		

			++counter;
			// When midlet.registered is set, play stops after 80 beats and help opens.
			if(midlet.registered && counter>=80) {				
				openHelp();
				stopPlayback();
				return;
			}
      
			highlighted = !highlighted; 
						
			// bankIndex cycles 1..stepCount: with stepCount 4 it runs 2, 3, 4, 1, 2, and so on
			// after a start.
			if (bankIndex >= stepCount) {
				bankIndex = 1;
			} else {
				bankIndex++;
			}	
			
			// Marks sound as playing so the panel draws the active beat.
			soundPlaying = true;
			requestRepaint(false);
 	 
			// Beat 1 passes highFreq to playAccent; the other beats pass lowFreq to playBeat,
			// and when midlet.vibrationOn is set, beat 1 vibrates long and the others short.
			if(bankIndex == 1 ) {
				if(midlet.vibrationOn) {
					soundPlayer.vibrateAccent(); 
				}
				soundPlayer.playAccent(highFreq);
		 	} else {
				if(midlet.vibrationOn) {
					soundPlayer.vibrateBeat(); 
				}
		 		soundPlayer.playBeat(lowFreq); 
 			}
		}
	}

	//---------------------------------------------
	private void pausePlayback() {
		// Pausing also puts pickPhase back to 1, so the next start of mode 4 begins at the first
		// cell.
		metronome.pause();
		state = 3;
		if (midlet.useAlternateSound) {
			soundPlayer.resetPlayback();
		}
		pickPhase = 1;
	 
		requestRepaint(false);
	}

	//---------------------------------------------
	private void startPlaying() {
		// Starts at the top row (6) and first cell; the first note is played here at once, and the
		// timer's later ticks step on from it.
		state = 4;
		keyIndex = 6;
		pickPhase = 1;
		// The sequencer period is 50 + speed * 10 ms, so speed 50 gives 550.
		metronome.setPeriod(50 + speed*10);
		metronome.start();
		
		if (mode == 3) {
			playChord(keyIndex);
		} else {
			playVoicing(keyIndex, pickPhase);
		}
	}

	//-----------------------------------------
	private void beginSequence() {
		if (state == 3) {
			
			// With the alternate sound, the "precharging" message covers the playTone call, and is
			// hidden after it.
			if (midlet.useAlternateSound) {
				showMessage("precharging sounds ...", 0, 1);
				requestRepaint(false);			 
 				soundPlayer.prepareSounds(2000L, false); 
				showMessage(null, 0, 0);
 				requestRepaint(false);
			}
						
			startPlaying();
		} else {
			pausePlayback();
		}
	}

	//---------------------------------------------
	private void stepKeyDown() {
		
		while (true) {   
			// Walks keyIndex down 6, 5, ..., 0 and wraps to 6, skipping rows whose note value is
			// 0, and plays the first row that has one.
			if (keyIndex <= 0) {
				keyIndex = 6;
			} else {
				keyIndex--;
			}

			if (NoteGridView.chordNote(chordIndex, subIndex, keyIndex)  != 0) {
				break;
			} 
		} 
		playChord(keyIndex);
	}

	//---------------------------------------------
	private void stepPattern() {
 
		while (true) {
 	 
			// Downward pass (direction 0): pickPhase climbs 1→3 in a row, then moves to the row
			// below at cell 1; at row 0, cell 3, it turns upward at row 1, starting at cell 1 for
			// pattern 5 and cell 2 otherwise.
			if (direction == 0) {
				if (pickPhase == 3) {
					if (keyIndex == 0) {
						direction = 1;
						keyIndex = 1;
						if (subIndex == 5) {
							pickPhase = 1;
						} else {
							pickPhase = 2;
						}
					} else {
						pickPhase = 1;
						keyIndex--;
					}
				} else {
					pickPhase++;
				}
			} else {
				// Upward pass: pickPhase falls 3→1 in a row, then moves to the row above at cell
				// 3; at row 6, cell 1, it turns downward again, going on at cell 2 of that row.
				if (pickPhase == 1) {
					if (keyIndex == 6) {
						direction = 0;
						keyIndex = 6;
						pickPhase = 2;
					} else {
						pickPhase = 3;
						keyIndex++;
					}
				} else {
					pickPhase--;
				}
			} 

			// Cells whose note value is 0 are skipped, so each tick plays the next cell that has a
			// note.
			if (NoteGridView.fingerNote(chordIndex, subIndex, keyIndex, pickPhase)  != 0) {
				break;
			}
		} 
 
		playVoicing(keyIndex, pickPhase);
	}

	//---------------------------------------------
	private void playChord(int pKeyIndex) {
				
		keyIndex = pKeyIndex;
		soundPlaying = true;//turn on indicator 
		// Notes last 2000 ms only with the alternate sound while playing; otherwise speed * 10 +
		// 10, so speed 50 gives 510 ms.
		long d = 2000;
			
		int f = NoteGridView.chordNote(chordIndex,subIndex,pKeyIndex);
		int oct = NoteGridView.chordOctave(chordIndex,subIndex,pKeyIndex);
		// With the alternate sound, values 1..3 are played one octave lower.
		if (midlet.useAlternateSound && f <= 3) {
			oct--;
		}
		
		requestRepaint(false); 
		
		if(!midlet.useAlternateSound || state == 3) {
			d = speed*10L+10L;
		}	

		soundPlayer.playNote(f, oct, d);
		 	
	}

	//---------------------------------------------
	private void playVoicing(int pKeyIndex, int pickPhase2) {
		// Same as playChord, but the value and octave come from the pattern cell given by keyIndex
		// and pickPhase.
		keyIndex = pKeyIndex;
		soundPlaying = true;//turn on indicator 
		long d = 2000;
		
		int  f = NoteGridView.fingerNote(chordIndex,subIndex,pKeyIndex, pickPhase2);
		int oct = NoteGridView.fingerOctave(chordIndex,subIndex,pKeyIndex,pickPhase2 );
		if(midlet.useAlternateSound && f <= 3) {
			oct--;	
		}
		
		requestRepaint(false);
		
		if (!midlet.useAlternateSound || state == 3) {
			d = speed*10L+10L;
		}	

		soundPlayer.playNote(f, oct, d);		
	}

	
	//---------------------------------------------	
	private void selectChord(int chord, int requestedOctave) {
		
		// While looping, a new chord waits until the current one ends, which makes the held key
		// repeat.
		if (loopEnabled && soundPlayer.isPlaying()) {
			return;
		}
			
		soundPlaying = true;//turn on indicator 
		 
		chordIndex = chord;	
		int k = chord; 
		// Chord 13 has its own label and marker but is played as note 8.
		if(k == 13) { 
			k=8;			
		}
		
		int i = requestedOctave;
		
		// The second argument is clamped to 1..maxOctave: with maxOctave 4, a value of 5 plays as 4
		// and 0 plays as 1.
		if (i > maxOctave) {
			i = maxOctave;
		} else if(i < 1) {
			i =1;
		}

		// The note lasts speed * 10 ms, e.g. 500 for speed 50.
		soundPlayer.playNote(k, i, speed*10L);
		  
		boardDirty = true;
		// true keeps the static labels dirty so the run loop keeps repainting while the chord
		// marker is shown.
		requestRepaint(true);
	}
	 
	
}
