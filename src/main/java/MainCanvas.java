/*
 * Routes events from a standard canvas to the current screen object, preferring the options
 * screen, then the menu screen, then the splash screen. Commands go through the platform command
 * bar. The canvas listens to its own commands so that commandAction can forward them. Key events,
 * soft keys included, are passed on unchanged.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

class MainCanvas extends Canvas implements CommandListener, ScreenSwitcher
{

  private MenuScreen screenHandler = null;
  private SplashScreen fallbackHandler = null;
  private MenuScreen2 keyHandler = null;

  MainCanvas()
  {
    // Without this, commandAction is never called and added commands do nothing.
    setCommandListener(this);
  }

  public void showMenuScreen(MenuScreen menuScreen)
  {
    this.screenHandler = menuScreen;
  }

  public void showGameScreen(SplashScreen splashScreen)
  {
    this.fallbackHandler = splashScreen;
  }

  public void showOptionsScreen(MenuScreen2 optionsScreen)
  {
    this.keyHandler = optionsScreen;
  }

  public void addScreenCommand(Command command)
  {
    // The platform shows the command, and the options screen also receives it when one is set.
    addCommand(command);
    if (this.keyHandler != null)
      this.keyHandler.setCommand(command);
  }

  public void removeScreenCommand(Command command)
  {
    removeCommand(command);
    if (this.keyHandler != null)
      this.keyHandler.removeCommand(command);
  }

  public void hideNotify()
  {
    if (this.screenHandler != null)
      this.screenHandler.onShowChanged();
  }

  public void showNotify()
  {
    if (this.screenHandler != null)
      this.screenHandler.markDirty();
  }

  public void keyPressed(int keyCode)
  {
    if (this.keyHandler != null)
      this.keyHandler.keyPressed(keyCode);
    else if (this.screenHandler != null)
      this.screenHandler.handleKeyPress(keyCode);
    else
      this.fallbackHandler.handleKeyPressed(keyCode);
  }

  public void keyReleased(int keyCode)
  {
    if (this.keyHandler != null)
      this.keyHandler.keyReleased(keyCode);
    else if (this.screenHandler != null)
      this.screenHandler.handleKeyRelease(keyCode);
    else
      this.fallbackHandler.keyReleased(keyCode);
  }

  public void paint(Graphics graphics)
  {
    if (this.keyHandler != null)
      this.keyHandler.render(graphics);
    else if (this.screenHandler != null)
      this.screenHandler.paint(graphics);
    else
      this.fallbackHandler.paintScreen(graphics);
  }

  public void commandAction(Command command, Displayable displayable)
  {
    if (this.keyHandler != null)
      this.keyHandler.handleCommand(command, this);
    else if (this.screenHandler != null)
      this.screenHandler.onCommand(command, this);
    else
      this.fallbackHandler.onCommand(command, this);
  }
}
