/**
 * Holds text in a StringBuffer alongside a public style code, and getText returns it as a String.
 */
class StyledText
{
  private StringBuffer text = null;
  public short style;

  public StyledText(String text, short style)
  {
    this.text = new StringBuffer(text);
    this.style = style;
  }

  public String getText()
  {
    return this.text.toString();
  }
}
