/*
 * Shows a scrollable text menu on a Canvas passed in by the caller, with an optional title, tiled
 * background, pop-up message and soft-key labels. A background thread repaints the canvas every
 * 100 ms while it is shown. render draws the background and then either the pop-up or the list.
 * Key presses and commands set a pending action code that dispatchPending applies at once, either
 * moving the selection or calling back into the midlet. Layout values shared by drawing and
 * navigation are recomputed by updateLayout whenever the title, margin, alignment or items change,
 * and destroy sets a flag that stops the thread and turns drawing and input into no-ops.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuScreen2 implements Runnable {
  
  /**
   * Set to null by run once destroyed is seen, which ends the repaint loop.
   */
  Thread thread = null;
  
	private sgMIDlet midlet = null;
	public Canvas canvas = null;
	private TextBubble popup = null;
	Image background = null;
	/**
	 * Only addItem sets this true, so after clear or destroy just the background is drawn until an
	 * item is added.
	 */
	private boolean menuReady = false;

	private boolean destroyed = false;
	private int selectedIndex = 0; 
	private int listTop;
	private int textX;
	private int topMargin;
	private int bgColor;
	private int titleColor;
	private int textColor;
	private int selectedTextColor;
	private int selectedBgColor;
	private int itemHeight;
	private int visibleCount;
	private int alignment;
  /**
   * Only stored and returned; neither drawing nor dispatch reads it.
   */
  private short priority = 0; 

	// 5 selects, -2 is the left soft key, 4/6 are left/right, 2 moves up, 8 moves down, -1 is none
	private byte pendingAction = -1;
	private Vector items = null;
	private Command leftCommand = null;
	private Command rightCommand = null;
	private Font itemFont;
	private Font titleFont;	
	private String title = null;

  /**
   * updateLayout runs before items exists, which works because it reads only fonts, title and
   * canvas size; the popup is placed 40 pixels wide, centred near the bottom edge.
   */
  public MenuScreen2(sgMIDlet midlet, Canvas canvas) {
    this.canvas = canvas;
    this.midlet = midlet;
    this.thread = new Thread(this);
		textColor = 0xffffff;
		selectedTextColor = 0xffcc00;
		selectedBgColor = 0x006699;
		bgColor = 0x006699;
		titleColor = 0xffff00;
		topMargin = 8;
		alignment = Graphics.HCENTER;
		titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		itemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		updateLayout();
		items = new Vector();
		popup = new TextBubble();
		popup.setBounds(canvas.getWidth()/2-20,canvas.getHeight()-8,40,5);
		popup.setImagePosition(canvas.getWidth()/2, canvas.getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
		popup.setFont(itemFont);	
		popup.setColors(textColor, bgColor, selectedTextColor);
    this.thread.start();
  }
  
  /**
   * destroyed is checked after each sleep, so the loop ends within one tick of destroy; any
   * exception is printed and the loop keeps running.
   */
  public void run() {
    while (thread != null) {
      try {
        Thread.sleep(100);
        if (destroyed) {
          thread = null;
        }
        if (thread != null && (canvas.isShown())) {
          canvas.repaint();
          canvas.serviceRepaints();
        }
      } catch (Exception e) {
        System.out.println("\n\n Error running MIDlet!!! MenuCanvas("+canvas+")\n");
      }
    }
  }

	void render(Graphics g) {
		if (destroyed) { return; }
		if (background == null) {
			g.setColor(bgColor);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		} else {
			Utils.drawTiledImage(g, background, 0, 0, canvas.getWidth(), canvas.getHeight());
		}
		if (popup.isVisible()) {
			popup.paint(g);
		} else if (menuReady) {
			drawMenu(g);
		}
	}

	/**
	 * Scrolling begins only once selectedIndex passes visibleCount; e.g. visibleCount 10 and
	 * selectedIndex 13 give an offset of 3 rows, putting the selection on row 11, the last row
	 * inside the clip of visibleCount+1 rows.
	 */
	private void drawMenu(Graphics g) {
		int     itemMargin = 10;
		int     top = listTop;
		int  offset = 0;       
		if (selectedIndex > visibleCount) {
			offset = itemHeight * (selectedIndex-visibleCount);
		}
		if (title != null) {
			g.setFont(titleFont);
			g.setColor(titleColor);
			g.drawString(title, textX, topMargin, Graphics.TOP | alignment);
		}
		g.setFont(itemFont);
		g.setColor(textColor);
		g.setClip(0, listTop, canvas.getWidth(), itemHeight*(visibleCount+1));
		for (int i=0; i<items.size(); i++) {
			if (i==selectedIndex) {
				g.setColor(selectedBgColor);
				g.fillRect(itemMargin, top+(i*itemHeight)-offset, canvas.getWidth()-(itemMargin*2), itemHeight);
				g.setColor(selectedTextColor);
			} else {
				g.setColor(textColor);
			}
			g.drawString(((StyledText)items.elementAt(i)).getText(), textX, listTop+(i*itemHeight)-offset, Graphics.TOP | alignment);
		}
		// The clip is widened again so the soft-key labels at the bottom are not cut off.
		g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		// In single-soft-key mode only the right command is drawn, at the midlet's anchor;
		// otherwise left goes at the left edge, and right goes at the right edge when both exist
		// or at the anchor when it is alone.
		if (midlet.fullScreen) {
			g.setFont( Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL) );
			g.setColor(selectedTextColor);
			int rightSoftX = 2;
			if (midlet.softKeyAnchor == Graphics.RIGHT) {
				rightSoftX = canvas.getWidth()-2;
			} else {
				if (midlet.softKeyAnchor == Graphics.HCENTER) {
					rightSoftX = canvas.getWidth()/2;
				}
			}
			if (midlet.singleSoftKey && (rightCommand != null)) {
				g.drawString((rightCommand.getLabel()), rightSoftX, canvas.getHeight()-1, Graphics.BOTTOM | midlet.softKeyAnchor);
			} else {
				if (leftCommand != null) {
					g.drawString((leftCommand.getLabel()), 2, canvas.getHeight()-1, Graphics.BOTTOM | Graphics.LEFT);
				}
				if (rightCommand != null) {
					if (leftCommand != null) {
						g.drawString((rightCommand.getLabel()), canvas.getWidth()-2, canvas.getHeight()-1, Graphics.BOTTOM | Graphics.RIGHT);
					} else {
						g.drawString((rightCommand.getLabel()), rightSoftX, canvas.getHeight()-1, Graphics.BOTTOM | midlet.softKeyAnchor);
					}
				}
			}
		}
	}

	/**
	 * Passing null, 0 and 0 hides the pop-up; any other combination shows it, with type 1 setting
	 * the boolean flag; the repaint is serviced before returning true.
	 */
	public boolean showMessage(String message,int millis,int type) {
		if ((message == null) && (millis == 0) && (type == 0)) {
			popup.hide();
		} else {
			popup.show(message, millis, type == 1, type);
		}		
		canvas.repaint();
		canvas.serviceRepaints();		
		return true;
	}
	
	/**
	 * Title and commands are kept; only the items and selection are reset.
	 */
	public void clear() {
		menuReady = false;
		selectedIndex = 0;
		if (items!=null) { items.removeAllElements(); }
		updateLayout();
	}
 	 
	public void setCommand(Command command) {
		addCommand( command );
	}

	/**
	 * Matches by reference, so an equal but distinct Command is not removed.
	 */
	public void removeCommand (Command command) {
		if (command == leftCommand) {
			leftCommand = null;
		} else if (command == rightCommand) {
			rightCommand = null;
		}
	}
	
	/**
	 * SCREEN replaces the right command and EXIT or BACK the left; any other type becomes a menu
	 * item whose style is its priority cast to short, later passed to handleAction when selected.
	 */
	public void addCommand (Command command) {
		if (command.getCommandType() == Command.SCREEN) {
			rightCommand = command;
		} else if (command.getCommandType() == Command.EXIT || command.getCommandType() == Command.BACK ) {
			leftCommand = command;
		} else { 
			addItem (command.getLabel(), (short)command.getPriority());
		}
	}
	 
	public void addItem(String value, short style) {
		menuReady = false;
		StyledText item = new StyledText(value, style);		
		items.addElement(item);		
		item = null;
		menuReady = true;
		updateLayout();
	}
		 
	/**
	 * Example: height 208, topMargin 8, title height 17 give listTop 26; item height 14 gives
	 * (208-26)/15 = 12 rows, reduced to 11 in full-screen mode to leave room for the soft-key
	 * labels.
	 */
	private void updateLayout() {
		itemHeight = itemFont.getHeight();
		if (title != null) {
			listTop = topMargin + titleFont.getHeight() +1;
		} else {
			listTop = topMargin;
		}
		visibleCount = (canvas.getHeight() - listTop) / (itemHeight+1);
		if (midlet.fullScreen) {
			visibleCount --;
		}
		textX = (alignment == Graphics.HCENTER) ? (canvas.getWidth()/2) : (2);
	}
  
	/**
	 * A negative margin is replaced by 5.
	 */
	public void setLayout(int topMargin, int alignment) {
		if (topMargin < 0) {
			this.topMargin = 5;
		} else {
			this.topMargin = topMargin;
		}
		this.alignment = alignment;
		updateLayout();
	}
	
	/**
	 * Returns the style stored with the selected item, or -1 for an empty list; it assumes
	 * selectedIndex lies within the list.
	 */
	private short selectedPriority(){
		if (items.size() > 0) {
			return ((StyledText)items.elementAt(selectedIndex)).style;
		} else {
			return -1;
		}
	}
	
	public Command getCommand(int type) {
		if (type == Command.SCREEN) {
			return rightCommand;
		} else {
			return leftCommand;
		}
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * Only the upper end is clamped: with 5 items, index 9 becomes 4.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = (index < items.size()) ? index : (items.size()-1);
	}
	
	public void setPriority(short priority) {
		this.priority = priority;
	}
	
	public short getPriority() {
		return this.priority;
	}

	/**
	 * While the pop-up is visible the action is dropped; codes 4 and 6 have no branch and only
	 * repaint; moving down from the last item wraps to 0; pendingAction is reset to -1 on every
	 * call.
	 */
	private void dispatchPending() {
		if (!popup.isVisible()) {
			if (pendingAction == 5) {
				midlet.handleAction(selectedPriority(), canvas);
			} else if (pendingAction == -2) {
				if (leftCommand != null) { midlet.commandAction(leftCommand, canvas); }
			} else if (pendingAction == 8) {
				selectedIndex = (selectedIndex >= items.size()-1) ? 0 : (selectedIndex +1);
			} else if (pendingAction == 2) {
				// Moving up from the first item wraps to the last; on an empty list the index stays
				// 0.
				selectedIndex = (selectedIndex <= 0) ? Math.max(items.size()-1, 0) : (selectedIndex -1);
			}
		}
		pendingAction = -1;
		canvas.repaint();
	}

	/**
	 * The title must be non-null, since copying it dereferences it.
	 */
	public void setTitle(String title) {
    this.title = new String(title);
		updateLayout();
	}

	/**
	 * A load failure leaves no background, so render falls back to a solid fill; a loaded image is
	 * tiled across the whole canvas.
	 */
	public void setBackground(String name) {
		try {
			if (name != null) {
				background = Image.createImage(name);
			} else {
				background = null;
			}
    } catch (Exception e) {
			background = null;
		}
	}

  /**
   * FIRE is tested first, so a key mapping to several actions resolves in the order select, left,
   * right, up, down; an unmapped key leaves pendingAction at -1 and only repaints.
   */
  protected void keyPressed(int keyCode) {
	if (destroyed) { return; }
	if (popup == null) { return; }
	int gameAction = canvas.getGameAction(keyCode);
	boolean acceptGameActions = midlet.gameActionsEnabled;
	// Negative key codes skip the gameActionsEnabled check, so game actions from them are always
	// accepted.
	if (keyCode < 0) { acceptGameActions = true; }
	// The number keys 5, 4, 6, 2 and 8 are always accepted, whatever acceptGameActions says.
	if (((gameAction == Canvas.FIRE) && (acceptGameActions)) || (keyCode == Canvas.KEY_NUM5)) {
		pendingAction = 5;
	} else if (((gameAction == Canvas.LEFT) && (acceptGameActions)) || (keyCode == Canvas.KEY_NUM4)) {
		pendingAction = 4;
	} else if (((gameAction == Canvas.RIGHT) && (acceptGameActions)) || (keyCode == Canvas.KEY_NUM6)) {
		pendingAction = 6;
	} else if (((gameAction == Canvas.UP) && (acceptGameActions)) || (keyCode == Canvas.KEY_NUM2)) {
		pendingAction = 2;
	} else if (((gameAction == Canvas.DOWN) && (acceptGameActions)) || (keyCode == Canvas.KEY_NUM8)) {
		pendingAction = 8;
	}
	dispatchPending();
  }

  /**
   * All handling happens on press; releases are ignored.
   */
  protected void keyReleased(int keyCode) {
	}

  /**
   * The right command selects the current item like FIRE rather than being forwarded itself; any
   * other command only repaints.
   */
  public void handleCommand(Command command, Displayable displayable) {
	if (destroyed) { return; }
	if (popup == null) { return; }
	if (command == leftCommand) {
		pendingAction = -2;
	} else if (command == rightCommand) {
		pendingAction = 5;
	}
	dispatchPending();
  }
	   
	/**
	 * clear must run before items and the fonts are nulled, because it empties items and
	 * updateLayout reads itemFont; popup is nulled last so keyPressed and handleCommand then
	 * return early.
	 */
	public synchronized void destroy() {
		destroyed = true;
		notify();
		menuReady = false;
		clear();
		items = null;
		background = null;
		leftCommand = null;
		rightCommand = null;
		itemFont = null;
		titleFont = null;
		title = null;
		popup.hide();
		popup.reset();
		popup = null;
	}	
}
