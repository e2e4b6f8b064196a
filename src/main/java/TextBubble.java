import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A timed bar that shrinks from full width to empty, drawn beside a prebuilt image of an optional
 * icon and '|'-separated text lines.
 */
class TextBubble {
	Runtime runtime = null;
	private int shrinkAmount = 0, maxShrinkAmount = 0, shrinkStep = 0,
			x, y, width, height, messageX, messageY, anchor, counter = 0,
			repeat = 0;
	private boolean active = false, persistent = true;
	private String text = null;
	private Font font = null;
	private long counter0 = 0;
	private Image icon = null, compositeImage = null, cachedImage = null,
			backImage = null;
	private int textColor = 0x000000, backgroundColor = 0xffffff,
			borderColor = 0xff0000;

	public TextBubble() {
		active = false;
	}

	void paint(Graphics g) {
		if (active) {
			g.setColor(textColor);
			// shrinkAmount is the bar width scaled by 1000, so width 100 and shrinkAmount 40000
			// draw a 40 pixel fill.
			if (shrinkAmount > 0) {
				g.drawRect(x, y, width, height);

				g
						.fillRect(x, y, width -
								shrinkAmount / 1000, height);
			}
			if (compositeImage != null) {
				g.drawImage(compositeImage, messageX, messageY, anchor);
			}
		}
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setImagePosition(int messageX, int messageY, int anchor) {
		this.messageX = messageX;
		this.messageY = messageY;
		this.anchor = anchor;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setColors(int backgroundColor, int textColor, int borderColor) {
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.borderColor = borderColor;
	}

	/**
	 * A zero timeout with no text and no icon hides the bubble; a negative timeout is taken as a
	 * progress percentage to apply.
	 */
	public void show(String text, int timeout, boolean hasIcon, int repeat) {
		this.repeat = (repeat > 0 ? repeat : 1);

		if (timeout == 0 && text == null && !hasIcon) {
			hide();
		} else {
			if (timeout > 0) {
				// With width 100 and timeout 50, shrinkStep is 100000/50 = 2000 and the bar starts
				// one step below full, at 98000. A timeout above width*1000 gives a zero step.
				shrinkStep = (width * 1000) / timeout;
				shrinkAmount = (width * 1000) - shrinkStep;
				maxShrinkAmount = shrinkAmount;
			}
			boolean drawIcon = false;
			if (hasIcon && (icon != null)) {
				drawIcon = true;
			}
			if (text != null) {
				this.text = new String(text);
			}
			if (timeout < 0) {
				setProgress(timeout * -1);
			}

			// A null text argument keeps the earlier text and its composite image; only a new text
			// rebuilds it.
			if (this.text == null) {
				if (drawIcon) {
					compositeImage = icon;
				} else {
					compositeImage = null;
				}
			} else {
				// compose the image with text,icon and background
				if (text != null) { // do not re-generate the image if the text
									// has not changed
					int width2,
					height2 = 4,
					iconSpace = 0,
					lineHeigth,
					lineCount = 0,
					defX,
					defY,
					startPos,
					endPos;

					// calculate the size of image
					lineHeigth = font.getHeight();
					defX = 2;
					defY = 2;
					startPos = 0;
					endPos = 0;
					width2 = 0;
					// First pass measures: one line per '|' segment, each line width plus 4 pixels
					// of margin, the widest line setting the image width. The icon widens the
					// first line and replaces its height with the icon height.
					// An empty text still measures as one empty line, so the image is never 0 wide.
					while (endPos < this.text.length() || lineCount == 0) {
						lineCount++;
						endPos = this.text.indexOf("|", startPos);
						if (endPos < 0) {
							endPos = this.text.length();
						}
						int len = font.stringWidth(this.text.substring(startPos,
								endPos));
						if (drawIcon && (startPos == 0)) {
							len += icon.getWidth();
							height2 += icon.getHeight() - lineHeigth;
						}
						if (len + 4 > width2) {
							width2 = len + 4;
						}
						startPos = endPos + 1;
						height2 += lineHeigth;
					}
					compositeImage = Image.createImage(width2, height2);
					Graphics g2 = compositeImage.getGraphics();
					// fill the image
					g2.setColor(backgroundColor);
					g2.fillRect(0, 0, width2, height2);
					// add the icon
					defY = 2;
					if (drawIcon) {
						defY = 2;
						g2.drawImage(icon, defX, defY, Graphics.TOP |
								Graphics.LEFT);
						defY += icon.getHeight();
						defX += icon.getWidth() + 1;
					} else {
						// Text is drawn anchored at the bottom, so the first baseline goes one
						// line height down, or below the icon when there is one.
						defY += lineHeigth;
					}
					// write text
					g2.setFont(font);
					g2.setColor(textColor);
					// draw the text
					startPos = 0;
					endPos = 0;
					while (endPos < this.text.length()) {
						endPos = this.text.indexOf("|", startPos);
						if (endPos < 0) {
							endPos = this.text.length();
						}
						g2
								.drawString(this.text.substring(
										startPos,
										endPos), defX, defY,
										Graphics.BOTTOM | Graphics.LEFT);
						defY += lineHeigth;
						// Only the first line is shifted right past the icon; later lines start
						// again at the left margin.
						defX = 2;
						startPos = endPos + 1;
					}
					g2 = null;
				}
			}
			active = true;
		}
	}

	public void setProgress(int progress) {
		if (progress > 0) {
			// Progress 25 of a 98000 maximum leaves 98000 - 24500 = 73500.
			shrinkAmount = maxShrinkAmount - ((maxShrinkAmount * progress) / 100);
		} else if (progress == 0 || maxShrinkAmount == 0) {
			// With no maximum (before a timed show, or after hide()) there is nothing to shrink.
			shrinkAmount = 0;
		} else {
			// A negative progress adds its magnitude to the current percentage, capped at 100.
			progress = ((shrinkAmount * 100) / maxShrinkAmount) + (progress * -1);
			if (progress > 100) {
				progress = 100;
			}
			shrinkAmount = maxShrinkAmount - ((maxShrinkAmount * progress) / 100);
		}
	}

	public void hide() {
		active = false;
		shrinkAmount = 0;
		maxShrinkAmount = 0;
		text = null;
		repeat = 0;
	}

	public boolean isVisible() {
		return active;
	}

	public synchronized void reset() {
		active = false;
		text = null;
		compositeImage = null;
		cachedImage = null;
		backImage = null;
		icon = null;
	}
}
