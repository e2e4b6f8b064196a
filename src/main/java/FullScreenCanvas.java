/*
 * Passes paint, key and visibility events from a full-screen Nokia canvas to the current screen
 * object, trying the options screen first, then the menu screen, then the splash screen. Commands
 * do not use the platform command bar. Each one is kept in one of two soft-key slots and fired
 * from keyPressed, and the options screen is told of each add and remove. The splash screen is
 * called without a null check, so it must be set whenever neither of the other two is.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

class FullScreenCanvas extends FullCanvas implements ScreenSwitcher
{
  private MenuScreen screenHandler = null;
  private SplashScreen fallbackHandler = null;
  private MenuScreen2 keyHandler = null;
  /**
   * These slots are read by keyPressed. Each holds at most one command, and addScreenCommand picks
   * the slot by command type.
   */
  private Command leftSoftKeyCommand = null;
  private Command rightSoftKeyCommand = null;

  public void showMenuScreen(MenuScreen menuScreen)
  {
    this.screenHandler = menuScreen;
  }

  public void showOptionsScreen(MenuScreen2 optionsScreen)
  {
    this.keyHandler = optionsScreen;
  }

  public void showGameScreen(SplashScreen splashScreen)
  {
    this.fallbackHandler = splashScreen;
  }

  public void addScreenCommand(Command command)
  {
    // EXIT and BACK commands go to the right soft key, and everything else goes to
    // the left. A new command replaces the old one in that slot.
    if ((command.getCommandType() == Command.EXIT) || (command.getCommandType() == Command.BACK))
    {
      this.rightSoftKeyCommand = command;
    }
    else
    {
      this.leftSoftKeyCommand = command;
    }if (this.keyHandler != null)
      this.keyHandler.setCommand(command);
  }

  /**
   * The slot is cleared by the command's type alone, so removing any BACK command empties the
   * right slot even when a different command was stored there.
   */
  public void removeScreenCommand(Command command)
  {
    if ((command.getCommandType() == Command.EXIT) || (command.getCommandType() == Command.BACK))
    {
      this.rightSoftKeyCommand = null;
    }
    else
    {
      this.leftSoftKeyCommand = null;
    }if (this.keyHandler != null)
      this.keyHandler.removeCommand(command);
  }

  /**
   * Only the menu screen hears about visibility. Hiding calls onShowChanged and showing calls
   * markDirty.
   */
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

  // Key codes -6 and -7 are the soft keys; they trigger the stored commands.
  public void keyPressed(int keyCode)
  {
    // When the left slot is empty, code -7 falls past both soft-key branches and reaches the
    // screen's own keyPressed as an ordinary key.
    if ((keyCode == -7) && (this.leftSoftKeyCommand != null))
    {
      if (this.keyHandler != null)
        this.keyHandler.handleCommand(this.leftSoftKeyCommand, this);
      else if (this.screenHandler != null)
        this.screenHandler.onCommand(this.leftSoftKeyCommand, this);
      else
        this.fallbackHandler.onCommand(this.leftSoftKeyCommand, this);
    }
    else if (keyCode == -6) {
      // Code -6 fires the right slot's command, or the left slot's when the right one is empty.
      // With both slots empty the press is dropped.
      if (this.rightSoftKeyCommand != null)
      {
        if (this.keyHandler != null)
          this.keyHandler.handleCommand(this.rightSoftKeyCommand, this);
        else if (this.screenHandler != null)
          this.screenHandler.onCommand(this.rightSoftKeyCommand, this);
        else
          this.fallbackHandler.onCommand(this.rightSoftKeyCommand, this);
      }
      else if (this.leftSoftKeyCommand != null)
      {
        if (this.keyHandler != null)
          this.keyHandler.handleCommand(this.leftSoftKeyCommand, this);
        else if (this.screenHandler != null)
          this.screenHandler.onCommand(this.leftSoftKeyCommand, this);
        else
          this.fallbackHandler.onCommand(this.leftSoftKeyCommand, this);
      }
    }
    else if (this.keyHandler != null)
      this.keyHandler.keyPressed(keyCode);
    else if (this.screenHandler != null)
      this.screenHandler.handleKeyPress(keyCode);
    else
      this.fallbackHandler.handleKeyPressed(keyCode);
  }

  public void keyReleased(int keyCode)
  {
    // Soft-key releases are never forwarded, even for a -7 press that was forwarded because its
    // slot was empty.
    if ((keyCode != -6) && (keyCode != -7))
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
}
