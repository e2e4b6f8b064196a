/*
 * Runs the start-up screens on a canvas: an animated studio-and-title intro, a cover screen, and a
 * paged help viewer built from a text resource. A background thread started by the constructor
 * wakes every sleepMillis, advances the frame counter while visible, and drives a per-second
 * timer. enterState selects the screen and loads its images, and paintScreen draws from state,
 * frame, goState and progressMillis. handleKeyPressed turns keys into page moves or a game start.
 * Help pages are parsed on that thread through a pending action, and while loading is true keys
 * and commands are ignored.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen implements Runnable {

	/**
	 * Set to null by dispose, which ends the run loop and makes handleKeyPressed and onCommand
	 * ignore input.
	 */
	Thread thread = null;
	private Image backgroundImage = null;
	private Image studioLogo = null;
	private Image gameLogo = null;
	private Vector pages = null;
	
	private final int initialDelay = 30;
	private sgMIDlet midlet;
	private int state;
	private int sleepMillis;
	/**
	 * frame counts from 1 to maxFrame + 1 and then wraps to 1; a maxFrame of 0 stops the animation
	 * because run calls nextFrame only while maxFrame is positive.
	 */
	private int frame;
	private int maxFrame;
	private int pageIndex; // Indice alla pagina dell'aiuto da mostrare
	private int pageCount; // Numero totale di pagine 
	private int progressMillis = 0; // Valore della progress bar in millesimi di pixel
	private int progressStep = 0; // Stepped decrement del progressMillis
	private byte keyAction = 8; // 2 su, 4 sinistra, 5 fuoco, 6 destra, 8 giù
	private byte pendingAction = 0; // Action to perform on the next timer tick (3 = aiuto)
	/**
	 * Second-by-second countdown: positive values drop by one each timer second, and 1 jumps to
	 * -1. A value of 0 shows GO!, any other value shows message, and a negative value hides the
	 * fullscreen indicator.
	 */
	private int goState;
	/**
	 * Cleared by stop; frames then stop advancing and paintScreen draws nothing, though the thread
	 * keeps looping.
	 */
	private boolean running = true;
	
	/**
	 * Starts true, so the thread does nothing visible until enterState runs; while true the wait
	 * screen is painted and keys and commands are dropped.
	 */
	private boolean loading = true;
	private StringTable resources;
	Canvas canvas;
	private String message = null;
	/**
	 * 0 disables the timer. 1 marks a fresh start whose next tick runs the pending action. Any
	 * other value is the last seen time in whole seconds.
	 */
	private long lastTick = 0L;
	
	private int bodyColor;
	private int titleColor;
	private int accentColor;
	private int backgroundColor;

	//**************************************************************
	//* CONSTRUCTOR
	public SplashScreen(sgMIDlet midlet, StringTable resources, Canvas canvas, int bgColor, int bodyColor, int titleColor, int accentColor) {
		
		// Without a string table, the wait text falls back to a fixed string.
		if(resources != null) {
			this.resources = resources;
			message = new String(resources.getString(resources.pleaseWait));
		} else {
			message = new String("wait ...");
		}
		this.canvas = canvas;
		this.thread = new Thread(this);
		this.goState = 0;
		this.state = 0;
		this.frame = 1;
		this.maxFrame = 2;
		this.sleepMillis = 100;
		this.midlet = midlet;

		this.backgroundColor = bgColor;
		this.bodyColor = bodyColor;
		this.titleColor = titleColor;
		this.accentColor = accentColor;
		// Started last, after every field is set; with loading true and lastTick 0, it neither
		// animates nor runs the timer until enterState is called.
		this.thread.start();

	}

	//**************************************************************
	//* RUNNING THREAD
	public void run() {
		// Loops every sleepMillis (100 ms) until dispose clears thread; any exception is printed
		// and the loop goes on.
		while(thread != null) {
			try {
				Thread.sleep(sleepMillis);
				if(canvas.isShown() && running && maxFrame > 0 && !loading) {
					nextFrame();
				}
				// updateTimer(1000) compares time in whole seconds, so it acts at most once per
				// second even though this check runs about ten times a second.
				if(lastTick > 0L) {
					updateTimer(1000);
				}
			} catch(Exception e) {
				System.out.println("\n\n Error running MIDlet!!! (disegnaPlayer)\n");
			}
			
		}
	}

	//**************************************************
	//* GESTION ELAPSED TICK TIMER
	private void updateTimer(int msFactor) {

		// Acts only when the second has changed. A lastTick of 1 does not match the current
		// second, so the first call after enterState or setPendingAction passes and runs the
		// pending action before lastTick takes the current second.
		if(lastTick != System.currentTimeMillis() / msFactor) {
			if(lastTick == 1L) {
				applyPendingAction();
			}
			lastTick = System.currentTimeMillis() / msFactor;
			
			// Decrementa il valore di goState
			if(goState > 0) {
				// Example: goState 3 becomes 2, then 1, then -1, so the countdown ends with the
				// indicator hidden rather than showing GO!.
				goState = (goState == 1) ? -1 : goState-1;
			}

			// Decrementa il contatore (progress bar)
			if(progressMillis > 0) {
				// Each second removes one progressStep; the value is clamped at 0, which hides the
				// bar.
				progressMillis -= progressStep;
				if(progressMillis <= 0) {
					progressMillis = 0;
				}
			}
		}
		
	}
	
	//**************************************************************
	//* PAINT SCREEN
	protected void paintScreen(Graphics g) {
		Font sBomberS = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
		Font sBomberM = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		// Nothing is drawn while the canvas is hidden or after stop.
		if(!canvas.isShown() || !running) return;
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		if(loading) {
			g.setColor(0x0);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			drawImageLayout(g, gameLogo, false);
			g.setColor(0xFFFFFF);
			g.setFont(sBomberS);
			g.drawString(message, canvas.getWidth() / 2, canvas.getHeight() - 10, Graphics.HCENTER | Graphics.BOTTOM);
		} else {
			if(state == 0) {


				///////////////////////////////////////////
				// Prima sequenza (logo)
				if(frame < 30) frame = 30;

				// frame is raised to at least 30 above, so after nextFrame wraps to 1 the intro
				// restarts at the studio logo. At 100 ms per frame, the logo and PRESENTS screens
				// each last about 3 s, the title about 6 s, and PRESS GO lasts until frame passes
				// maxFrame.
				if(frame >= 30 && frame < 60) {
					g.setColor(0x0000);
					g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
					drawImageLayout(g, studioLogo, false);
					g.setColor(0xFFFFFF);
					g.setFont(sBomberS);
					g.drawString("www.studio.example!", canvas.getWidth() / 2, canvas.getHeight() - 10, Graphics.HCENTER | Graphics.BOTTOM);
				}
				///////////////////////////////////////////
				// Seconda sequenza
				else if(frame >= 60 && frame < 90) {
					g.setColor(0x0000);
					g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
					g.setColor(0xFFFFFF);
					g.setFont(sBomberM);
					g.drawString("PRESENTS", canvas.getWidth() / 2, canvas.getHeight() / 2 - sBomberS.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
					g.setFont(sBomberS);
					g.drawString("www.studio.example!", canvas.getWidth() / 2, canvas.getHeight() - 10, Graphics.HCENTER | Graphics.BOTTOM);
				}
				
				///////////////////////////////////////////
				// Terza sequenza (titolo)
				else if(frame >= 90 && frame < 150) {
					g.setColor(this.backgroundColor);
					g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
					drawImageLayout(g, backgroundImage, true);
					drawImageLayout(g, gameLogo, false);
				}
				
				///////////////////////////////////////////
				// Quarta sequenza (Press GO!)
				else if(frame >= 150) {
					g.setColor(this.backgroundColor);
					g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
					drawImageLayout(g, backgroundImage, true);
					
					g.setFont(sBomberS);
					g.setColor(this.titleColor);
					g.drawString("version " + "1.1", canvas.getWidth() / 2, 10, Graphics.HCENTER | Graphics.TOP);
					
					g.setFont(sBomberM);
					// Alternating the colour on odd and even frames makes the prompt blink at the
					// frame rate.
					if(frame % 2 == 0) {
						g.setColor(this.titleColor);
					} else {
						g.setColor(this.accentColor);
					}
					if(goState == 0) {
						g.drawString("PRESS [GO!]", canvas.getWidth() / 2, canvas.getHeight() / 2 - sBomberS.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
					} else {
						g.drawString(message, canvas.getWidth() / 2, canvas.getHeight() / 2 - sBomberS.getHeight( ) / 2, Graphics.HCENTER | Graphics.TOP);
					}
					
					g.setColor(this.titleColor);
					g.setFont(sBomberS);
					g.drawString("www.studio.example", canvas.getWidth() / 2, canvas.getHeight() - 15, Graphics.HCENTER | Graphics.BOTTOM);
					
				}
	
			} else if(state == 3) {
				///////////////////////////////////////////
				// AIUTO IN LINEA
				g.setColor(this.backgroundColor);
				g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				drawImageLayout(g, backgroundImage, true);
				int itemOffset = 1; // valore + 1 per avere più margine in alto ad ogni pagina
				
				// pageIndex runs from 1 to pageCount, hence the -1 for the Vector index; with no page
				// loaded nothing is drawn.
				for(int j = 0; pageCount > 0 && j < ((ItemList)pages.elementAt(pageIndex - 1)).size(); j++) {
					// The help items use BOTTOM anchors, so each item is drawn with its bottom at
					// the running total of heights, below the items before it.
					itemOffset += ((ItemList)pages.elementAt(pageIndex - 1)).getItemHeight(j);
					((ItemList)pages.elementAt(pageIndex - 1)).paintItem(g, j, itemOffset);
				}
				// The page number moves to a quarter of the width when the GO indicator takes the
				// centre.
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
				g.setColor(this.accentColor);
				// La stampa del numero di pagina è leggermente differente !
				g.drawString(pageIndex + "/" + pageCount, (midlet.softKeyAnchor == Graphics.HCENTER) ? canvas.getWidth() / 4 : canvas.getWidth() / 2, canvas.getHeight() - 1, Graphics.HCENTER | Graphics.BOTTOM);
			} else if(state == 4) {
				// Sequenza di intro
				g.setColor(0x0000);
				g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				drawImageLayout(g, gameLogo, false);
			}
			if(midlet.fullScreen && goState >= 0) { // goState negativo nasconde l'indicatore
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
				g.setColor(0xFFFF00);
				int goX = 0;
				int goAnchor = 0;
				// Places the indicator where midlet.softKeyAnchor says: centred, 2 pixels from the
				// left, or for any other value 2 pixels from the right.
				if(midlet.softKeyAnchor == Graphics.HCENTER) {
					goX = canvas.getWidth() / 2;
					goAnchor = Graphics.HCENTER | Graphics.BOTTOM;
				} else if(midlet.softKeyAnchor == Graphics.LEFT) {
					goX = 2;
					goAnchor = Graphics.LEFT | Graphics.BOTTOM;
				} else {
					goX = canvas.getWidth() - 2;
					goAnchor = Graphics.RIGHT | Graphics.BOTTOM;
				}
				if(goState == 0) {
					g.drawString("GO!", goX, canvas.getHeight() - 1, goAnchor);
				} else {
					g.drawString(message, goX, canvas.getHeight() - 1, goAnchor);
				}
			}


		}
		// PROGRESS BAR
		if(progressMillis > 0) {
			g.setColor(this.accentColor);
			g.drawRect(canvas.getWidth() / 2 - 20, canvas.getHeight() - 8, 40, 5);
			// progressMillis counts down from 40000, so the filled width of 40 -
			// progressMillis/1000 grows as it falls. Example: maxStep 30 gives a step of 1333;
			// after 15 steps 20005 remains and 20 of 40 pixels are filled.
			g.fillRect(canvas.getWidth() / 2 - 20, canvas.getHeight() - 8, 40 - progressMillis / 1000, 5);
		}

	}
	
	//**************************************************
	//* DRAW IMAGE ON S SIZE SPACE
	private void drawImageLayout(Graphics gr, Image prtImg, boolean fill) {
		// A null image from a failed load draws nothing. With fill set, the whole canvas is handed
		// to Utils.drawTiledImage. Without it the image is centred: a 100-pixel image on a
		// 176-pixel canvas lands at x 38.
		if(prtImg != null) {
			if(fill) {
				Utils.drawTiledImage(gr, prtImg, 0, 0, canvas.getWidth(), canvas.getHeight());
			} else {
				gr.drawImage(prtImg, (canvas.getWidth() - prtImg.getWidth()) / 2, (canvas.getHeight() - prtImg.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			}	
		}
	}

	//**************************************************
	//* SET PROGRESS MS
	public void setProgress(final int state, final int maxStep) {
		// The state argument becomes goState directly. A positive maxStep refills the bar to
		// 40000, with each timer second or loaded help line removing 40000/maxStep. A maxStep of 0
		// clears the bar only when goState is 0 and otherwise leaves it running.
		this.goState = state;
		// La progress bar si riempie in base al numero di passi previsti
		if(maxStep > 0) {
			// 40000 corrisponde ai 40 pixel della progressbar espressi in millesimi
			// E' necessario cosi' perche' : se fossero sempre 40 appiccicati alla base del canvas, il decremento sarebbe considerevole
			this.progressStep = 40000 / maxStep;
			this.progressMillis = 40000;
		} else if(this.goState == 0) {
			// Pulisci la progress bar se non ne è prevista alcuna
			this.progressMillis = 0;
		}
		// Disegna lo stato
		canvas.repaint();
		// Forces the requested paint to finish before returning, so the progress shows even while
		// the calling thread keeps working.
		canvas.serviceRepaints();
	}

	//**************************************************
	//* ENTER NEW STATE
	public void enterState(byte newState, String slot) {
		// loading is set and a repaint requested first, so the wait screen shows while images
		// load.
		loading = true;
		canvas.repaint();
		state = newState;
		frame = 1;
		if(state == 0) {
			// Starts the per-second timer; with no pending action, the first tick only resets
			// pendingAction.
			lastTick = 1L;
			maxFrame = 210; // 7 x 30
			gameLogo = loadImage("/logoGame.png");
			studioLogo = loadImage("/logoMax.png");
			loading = false;
			canvas.repaint();
			// Sets midlet.trialLocked when the canvas is taller than 140 pixels; nothing here
			// clears it.
			if(canvas.getHeight() > 140) {midlet.trialLocked = true;}
		} else if(state == 4) {
			// Sequenza di intro
			studioLogo = null;
			// Both logos are dropped and a collection requested before the cover loads, so the old
			// images need not stay in memory alongside it.
			gameLogo = null;
			System.gc();
			gameLogo = loadImage("/cop.png");
			loading = false;
			canvas.repaint();
		} else if(state == 3) {
			// Stops the frame animation. loading stays true until the timer thread runs
			// loadHelpPages, because the pending action 3 is what applyPendingAction recognises.
			maxFrame = 0;
			gameLogo = loadImage("/logoGame.png");
			setPendingAction(newState);
		}

		// Any state can replace the tiled background; a null slot keeps the current one.
		if(slot != null) {
			backgroundImage = loadImage(slot);
		}

	}
	
	//**************************************************
	//* GET CURRENT STATE
	public int getState() {
		return state;
	}

	
	//**************************************************
	//* NAVIGATE PAGE
	private void navigatePage() {
		if(state == 3) {
			switch(keyAction) {
			case 8: // giù
			case 6: // destra
				// Paging wraps both ways. Example with 3 pages: down or right from page 3 gives 1,
				// and up or left from page 1 gives 3.
				pageIndex = (pageIndex >= pageCount) ? 1 : (pageIndex + 1);
				break;
			case 2: // su
			case 4: // sinistra
				pageIndex = (pageIndex <=  1) ? pageCount : (pageIndex - 1);
				break;
			}
			// Forza una update 
			canvas.repaint();
		}
		// Fire starts the game in every state, not only on the help pages.
		if(keyAction == 5) { // fuoco
			midlet.startGame();
		}
	}
	
	//**************************************************
	//* GET NEXT FRAME
	private void nextFrame() {

		// Each step requests a repaint.
		if(frame > maxFrame) {
			frame = 1;
		} else {
			 frame++;
		}
		canvas.repaint();
	}


	//**************************************************
	//* LOAD IMAGES
	private Image loadImage(String strPath) {

		// Any failure, such as a missing resource, yields null, which drawImageLayout skips.
		try {
			return Image.createImage(strPath);
		} catch(Exception e) {
		}
		return null;

	}
	
	//**************************************************
	//* APPLY PENDING ACTION
	private void applyPendingAction() {
		// Carica l'aiuto in linea se richiesto
		if(pendingAction == 3) {
			// Runs on the screen's own thread from updateTimer, so the file is parsed while the
			// wait screen and its progress bar keep painting.
			loadHelpPages();
			// Spegne l'effetto ed il contatore (si lascia la schermata di attesa)
			goState = 0;
			progressMillis = 0;
			loading = false;
			canvas.repaint();
		}
		// Resetta la pendingAction
		pendingAction = 0;
	}
	
	//**************************************************
	//* SET PENDING ACTION
	private void setPendingAction(byte newAction) {
		loading = true;
		pendingAction = newAction;
		lastTick = 1L;
	}
	
	//**************************************************
	//* LOAD HELP PAGES
	private void loadHelpPages() {
		
		String linkString = null;
		String line = null;
		String prefix;
		// The section marker uses LAN when called in the help state and COP otherwise; the file
		// name and both markers take the string table's sourceSlot.
		if(state == 3) {
			prefix = new String("LAN");
		} else {
			prefix = new String("COP");
		}
		InputStream inputStream = null;
		Font tFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		Font txFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Font eFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
		int tFontH = tFont.getHeight();
		int txFontH = txFont.getHeight();
		int eFontH = eFont.getHeight();
		int fontOffset = 3;
		int anchorX = canvas.getWidth() / 2;
		int anchorTX = Graphics.HCENTER | Graphics.BOTTOM;
		int anchorTA = Graphics.LEFT | Graphics.BOTTOM;
		// rMax is how many small-font rows of height + 1 fit on the canvas. Example: height 320
		// with font height 15 gives rMax 20 and rRemain 19.
		int rMax = canvas.getHeight() / (txFont.getHeight() + 1);

		// per lasciare una riga in basso (oppure due dipende dai casi)
		int rRemain =  rMax - 1;
		int offset = 0;
		// Maximum pixel width of one text row.
		int sep = canvas.getWidth() - 5; // Padding -5
		int lnCount = 0;
		int pageHeight = 0; // Altezza occupata nella pagina corrente
		int xCount = 0;
		StringBuffer charBuffer = new StringBuffer();
		// Budgets 15 steps per page row: with rRemain 19 that is 285 steps of 140 thousandths, one
		// step per non-empty line read.
		setProgress(-1, 15 * rRemain); // -1 = nasconde l'indicatore GO! durante il caricamento
		pageIndex = 1;
		pages = new Vector();
		ItemList hItemList = new ItemList();
		try {

			// The file is read one byte at a time, and each byte becomes one char.
			inputStream = this.getClass().getResourceAsStream(
								"/hlp" + resources.getString(resources.sourceSlot).toLowerCase() + ".txt");

			if(inputStream != null) {
				int testChar;
				boolean loadStream = false;
				// xCount doubles as the stop flag: the end marker sets it to -1, and the loop ends
				// at the next test.
				while((testChar = inputStream.read()) != -1 && xCount >= 0) {
					// Once the section is open, a line feed ends a line; before that, every byte,
					// including line feeds, goes through the marker check below.
					if(loadStream && testChar == 10) {
						// Lavora sulla riga letta
						if(charBuffer.length() > 0) {
							// Se con linebreak va out : riscrive la riga
							if(txFont.stringWidth(charBuffer.toString()) > sep) {
								int txS = 0;
								int wS = 0;
								String fixStr = new String(charBuffer.toString());
								while(true) {
									// Allarga il segmento finché entra nella larghezza disponibile
									if((txS + wS <= fixStr.length()) && (txFont.substringWidth(fixStr, txS, wS) <= sep)) {
										wS++;
										continue;
									}
									wS--;
									// Se la riga prosegue, spezza sull'ultimo spazio
									if(txS + wS < fixStr.length()) {
										// If text remains, the cut moves back to the last space
										// within the span plus one char. Example: if 10 chars fit
										// and the space sits at index 7, 7 chars go on this row
										// and the next segment starts at the space, which trim
										// drops. A span whose only space is at index 0 is cut
										// mid-word.
										int lastSpace = fixStr.substring(txS, txS + wS + 1).lastIndexOf(' ');
										if(lastSpace > 0) {
											wS = lastSpace;
										}
									}
									
									// Riscrive la stringa in relazione alla peculiarità del Font
									if(hItemList.getItemHeight(lnCount) == 0) {
										hItemList.addItem(fixStr.substring(txS, txS + wS).trim(),
											txFont, fontOffset, txFontH + 1, this.bodyColor, anchorTA);
									} else {
										hItemList.setItemText(lnCount, fixStr.substring(txS, txS + wS).trim());
									}
									pageHeight += hItemList.getItemHeight(lnCount);
									lnCount++;
									// Se la pagina è riempita, settane un'altra
									if(lnCount > rRemain - 1 || (pageHeight) >= canvas.getHeight() - (txFont.getHeight() * 2)) {
										// Accodala all'item list globale
										pages.addElement(hItemList);
										offset++;
										hItemList = null;
										hItemList = new ItemList();
										lnCount = 0;
										pageHeight = 0;
									}
									txS += wS;
									wS = 0;
									if(txS + wS >= fixStr.length()) {
										break;
									}
								}
								fixStr = null;
							} else {
								// Riscrivi la riga
								if(hItemList.getItemHeight(lnCount) == 0) {
									hItemList.addItem(charBuffer.toString().trim(),
										txFont, fontOffset, txFontH + 1, this.bodyColor, anchorTA);
								} else {
									hItemList.setItemText(lnCount, charBuffer.toString().trim());
								}
								pageHeight += hItemList.getItemHeight(lnCount);
								lnCount++;
							}
							// After each non-empty line, the buffer is cleared, the bar advances,
							// and serviceRepaints shows it at once.
							charBuffer.delete(0, charBuffer.length());
							xCount = 0;
							if(progressMillis > 0) {
								progressMillis -= progressStep;
								if(progressMillis <= 0) {
									progressMillis = 0;
								}
							}
							canvas.repaint();
							canvas.serviceRepaints();
						} else {
							// Aggiungi una riga alla pagina
							if(lnCount > 0) {
								lnCount++;
							}
						}
						if(lnCount > rRemain - 1 || (pageHeight) >= canvas.getHeight() - (txFont.getHeight() * 2)) {
							// Accodala all'item list globale
							pages.addElement(hItemList);
							offset++;
							hItemList = null;
							hItemList = new ItemList();
							lnCount = 0;
							pageHeight = 0;
						}
						continue;
					} else {
						// Modalità carattere in relazione allo schema
						if(testChar != 13) {
							charBuffer.append((char)testChar);
						}
						// Se è questo il valore con il quale è valido il link
						if(!loadStream) {
							// Outside the section, the buffer is compared with the start marker
							// after every byte. Because the buffer is cleared only at line feeds,
							// the marker must begin a line.
							linkString = new String("[" + prefix + ":" + resources.getString(resources.sourceSlot).toUpperCase() + "]");
							line = new String(charBuffer.toString());
							if(line.equals(linkString)) {
								loadStream = true;
								charBuffer.delete(0, charBuffer.length());
								xCount = 0;
								continue;
							} else if(testChar == 10) {
								charBuffer.delete(0, charBuffer.length());
								xCount = 0;
							}
							continue;
						// Altrimenti se può essere un tag di formattazione
						} else {
							// [ TXTE ] [ TXT ] [ TITLE ] [ PAGE ] [ END ]
							linkString = new String("[END:" + resources.getString(resources.sourceSlot).toUpperCase() + "]");
							line = new String(charBuffer.toString());
							if(line.equals(linkString)) {
								xCount = -1;
								continue;
							}
							// Style tags add an empty item at lnCount without advancing it, and
							// the next text line fills that item. TITLE uses the bold font centred
							// at anchorX in the title colour; TXTE (underlined) and TXT (plain)
							// use the accent colour.
							linkString = new String("[TITLE]");
							line = new String(charBuffer.toString());
							if(line.equals(linkString)) {
								hItemList.addItem(null,
										tFont,
										anchorX,
										tFontH + 1,
										this.titleColor,
										anchorTX);
								charBuffer.delete(0, charBuffer.length());
								xCount = 0;
								continue;
							}
							linkString = new String("[TXTE]");
							line = new String(charBuffer.toString());
							if(line.equals(linkString)) {
								hItemList.addItem(null, eFont, fontOffset, eFontH + 1, this.accentColor, anchorTA);
								charBuffer.delete(0, charBuffer.length());
								xCount = 0;
								continue;
							}
							linkString = new String("[TXT]");
							line = new String(charBuffer.toString());
							if(line.equals(linkString)) {
								hItemList.addItem(null, txFont, fontOffset, txFontH + 1, this.accentColor, anchorTA);
								charBuffer.delete(0, charBuffer.length());
								xCount = 0;
								continue;
							}
							linkString = new String("[PAGE]");
							line = new String(charBuffer.toString());
							if(line.equals(linkString)) {
								charBuffer.delete(0, charBuffer.length());
								xCount = 0;
								// Accodala all'item list globale
								if(lnCount > 0) {
									pages.addElement(hItemList);
									offset++;
									hItemList = null;
									hItemList = new ItemList();
								}
								lnCount = 0;
								pageHeight = 0;
								continue;
							}
						}
					}
					xCount++;
				}
				inputStream.close();
				pageCount = offset + 1;
				// Conta almeno una pagina
				if(hItemList.getItemText(0) == null) {
					pageCount--;
				} else {
					pages.addElement(hItemList);
				}
				line = null;
				linkString = null;
				inputStream = null;
			} else {
				System.out.println("Errore nella lettura");
			}
		} catch (IOException error) {
			System.out.println("Errore nella lettura: " + error);
		} catch (Exception error) {
			System.out.println("Errore nella lettura: " + error);
		}
		// A missing file or a read error leaves only the pages read so far.
		pageCount = pages.size();
		
		// Pulisci le parti messe a null
		charBuffer = null;
		txFont = null;
		eFont = null;
		tFont = null;
		line = null;
		linkString = null;
		prefix = null;
		hItemList = null;
		// Resets goState to 0 and clears the bar; lastTick 0 then stops the timer until the next
		// enterState.
		setProgress(0, 0);
		lastTick = 0L;

		System.gc();

	}
	
	//**************************************************
	//* KEY ACTION
	protected void handleKeyPressed(int keyCode) {

		if(thread == null) {
			return;
		}
		int keyCodeAction = canvas.getGameAction(keyCode);
		boolean keyAvailable = midlet.gameActionsEnabled;

		// Negative key codes always count as available, as do the number keys 2, 4, 5, 6 and 8;
		// other game actions count only when gameActionsEnabled is true.
		if(keyCode < 0) {
			keyAvailable = true;
		}

		// Keys map to 5, 4, 6, 2 or 8 by keypad layout; any other key gives 0, which navigatePage
		// ignores.
		if(keyCodeAction == Canvas.FIRE && keyAvailable || keyCode == Canvas.KEY_NUM5) {
			keyAction = 5;
		} else if(keyCodeAction == Canvas.LEFT && keyAvailable || keyCode == Canvas.KEY_NUM4) {
				keyAction = 4;
		} else if(keyCodeAction == Canvas.RIGHT && keyAvailable || keyCode == Canvas.KEY_NUM6) {
				keyAction = 6;
		} else if(keyCodeAction == Canvas.UP && keyAvailable || keyCode == Canvas.KEY_NUM2) {
				keyAction = 2;
		} else if(keyCodeAction == Canvas.DOWN && keyAvailable || keyCode == Canvas.KEY_NUM8) {
				keyAction = 8;
		} else {
				keyAction = 0;
		}

		// Every key, fire included, is dropped while loading.
		if(!loading) {
			navigatePage();
		}

	}
	
	
	//**************************************************
	//* KEY RELEASE
	protected void keyReleased(int keyCode) {
	}

	//**************************************************
	//* COMMAND ACTION
	public void onCommand(Command c, Displayable d) {
		// Commands reach the MIDlet only when nothing is loading and the screen has not been
		// disposed.
		if(!loading && thread != null) {
			midlet.commandAction(c, d);
		}
	}

	//**************************************************
	//* STOP THREAD
	public synchronized void stop() {
		running = false;
	}

	//**************************************************
	//* DISPOSE
	public synchronized void dispose() {
		// Clearing thread ends run after its current sleep; the pages and images are released for
		// collection.
		thread = null;
		if(pages != null) {
			pages.removeAllElements();
		}
		pages = null;
		backgroundImage = null;
		studioLogo = null;
		gameLogo = null;
		message = null;
		resources = null;
	}

}
