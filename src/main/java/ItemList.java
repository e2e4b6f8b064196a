/*
 * Keeps an ordered list of TextLabel objects built from text, font, position, colour and anchor,
 * and reads, updates or draws them by index.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class ItemList
{
  private Vector items = null;

  public ItemList() {
    this.items = new Vector();
  }

  public void addItem(String text, Font font, int x, int y, int color, int anchor)
  {
    TextLabel item = new TextLabel(text, font, x, y, color, anchor);
    this.items.addElement(item);
  }

  public void setItemText(int index, String text)
  {
    // Only the upper bound is checked here and in the other index methods. An index at or past the
    // end is ignored, or gives null or 0. A negative index reaches Vector.elementAt, which throws.
    if (index < this.items.size()) {
      TextLabel item = (TextLabel)this.items.elementAt(index);
      item.setText(text);
    }
  }

  public String getItemText(int index)
  {
    if (index < this.items.size()) {
      TextLabel item = (TextLabel)this.items.elementAt(index);
      return item.getText();
    }
    return null;
  }

  public int getItemHeight(int index)
  {
    if (index < this.items.size()) {
      TextLabel item = (TextLabel)this.items.elementAt(index);
      // The label's y field holds its line height.
      return item.y;
    }
    return 0;
  }

  public void paintItem(Graphics graphics, int index, int offset)
  {
    if (index < this.items.size()) {
      TextLabel item = (TextLabel)this.items.elementAt(index);
      item.draw(graphics, offset);
    }
  }

  public int size()
  {
    return this.items.size();
  }
}
