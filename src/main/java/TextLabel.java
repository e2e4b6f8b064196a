/*
 * Holds one line of text with its font, x position, colour and anchor, and draws it at a y
 * supplied by the caller.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class TextLabel {

	private StringBuffer text = null;
	public Font font = null;
	public int x = 0;
	public int y = 0;
	public int anchor = 0;
	public int color = 0;
	private Vector items = null;
	public TextLabel(String t,
					Font f, int x, int y, int tColor, int anchor) {
		if(t != null) {
			text = new StringBuffer(t);
		}
		this.x = x;
		this.y = y;
		color = tColor;
		this.anchor = anchor;
		font = f;
	}
	
	public void setText(String txt) {
		if(text == null) {
			text = new StringBuffer(txt);
		} else {
			text.delete(0, text.length());
			text.append(txt);
		}
	}

	/**
	 * A null font keeps the current font, a negative colour keeps the current colour, and null
	 * text draws nothing; the y field is not used here.
	 */
	public void draw(Graphics gr, int yO) {
		if(font != null) {gr.setFont(font);}
		if(color > -1) {gr.setColor(color);}
		if(text != null) {
			gr.drawString(text.toString(), x, yO,
			anchor);
		}
	}

	public String getText() {
		return (text != null) ? text.toString() : null;
	}

	
}
