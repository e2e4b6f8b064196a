/*
 * Static helpers that tile an image over an area, step characters through a digit-and-letter
 * cycle, and draw a random integer from a closed range.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Utils
{
  public Utils()
  {
  }

  static void drawTiledImage(Graphics graphics, Image image, int x, int y, int width, int height)
  {
    if (image != null) {
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      int rows = 0;
      int cols = 0;
      int areaWidth = width;
      int areaHeight = height;
      int drawX = x;
      int drawY = y;
      int imageWidth = image.getWidth();
      int imageHeight = image.getHeight();
      if (width == 0)
        areaWidth = imageWidth;
      if (height == 0)
        areaHeight = imageHeight;
      cols = areaWidth / imageWidth + 1;
      rows = areaHeight / imageHeight + 1;
      // The caller's clip is replaced here and restored at the end, and a zero width or height
      // means one image's size. Each row draws cols plus one tiles. Width 100 with 30-pixel tiles
      // gives cols 4, so five tiles span 150 pixels and the clip cuts them to 100.
      graphics.setClip(drawX, drawY, areaWidth, areaHeight);
      for (int row = 1; row <= rows; row++) {
        for (int col = 1; col <= cols; col++) {
          graphics.drawImage(image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
          drawX += imageWidth;
        }
        graphics.drawImage(image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        drawY += imageHeight;
        drawX = x;
      }
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
  }

  // Steps a character through the cycle 0-9, a-z.
  public static char shiftChar(char ch, int steps, boolean down, boolean wrap) {
    char c = '\000';
    c = ch;
    for (int i = 0; i < steps; i++) {
      if (down) {
        // Going down past '0' gives '/'. That wraps to 'z', or without wrap it is returned at
        // once, ignoring any remaining steps. Going up always wraps 'z' to '0', whatever wrap
        // says.
        c = (char)(c - '\001');
        if (c == 96) c = '9'; else
          if (c != 47)
            continue;
        if (!wrap) {
          return c;
        }c = 'z';
      }
      else {
        c = (char)(c + '\001');
        if (c == 58) c = 'a'; else
          if (c == 123)
            c = '0';
      }
    }
    return c;
  }

  public static int randomInt(int min, int max)
  {
    int range = max - min + 1;
    int offset = 0;
    int result = 0;
    // Waiting for the clock to move keeps consecutive calls from sharing a seed. The unsigned
    // shift makes the remainder non-negative. A max one below min makes range 0, and the remainder
    // then throws ArithmeticException.
    long seed = System.currentTimeMillis();
    while (System.currentTimeMillis() == seed);
    Random random = new Random(seed);
    offset = (random.nextInt() >>> 1) % range;
    result = min + offset;
    random = null;
    offset = 0;
    seed = 0L;
    return result;
  }
}
