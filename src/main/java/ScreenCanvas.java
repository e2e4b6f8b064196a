/*
 * A single full-screen LCDUI Canvas that forwards painting, key and command events to whichever of
 * three screen objects is registered, checking the options screen first, then the menu screen,
 * then the game screen. The show methods register a screen and switch that screen's canvas to
 * full-screen; a registered screen is never cleared here, so it keeps its priority. Commands added
 * through addScreenCommand are kept in a primary and a secondary slot so the soft keys can fire
 * them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

class ScreenCanvas extends Canvas implements CommandListener, ScreenSwitcher {
	private MenuScreen menuScreen = null;
	private SplashScreen gameScreen = null;
	private MenuScreen2 optionsScreen = null;
	private Command primaryCommand = null;
	private Command secondaryCommand = null;

	/**
	 * Registering itself means both command-bar choices and soft-key presses arrive at
	 * commandAction.
	 */
	ScreenCanvas() {
		this.setCommandListener(this);
	}

	public void showMenuScreen(MenuScreen menuScreen) {
		this.menuScreen = menuScreen;
		menuScreen.canvas.setFullScreenMode(true);
	}

	public void showGameScreen(SplashScreen gameScreen) {
		this.gameScreen = gameScreen;
		gameScreen.canvas.setFullScreenMode(true);
	}

	public void showOptionsScreen(MenuScreen2 optionsScreen) {
		this.optionsScreen = optionsScreen;
		optionsScreen.canvas.setFullScreenMode(true);
	}

	public void addScreenCommand(Command command) {
		// EXIT and BACK commands fill the secondary slot, and every other type fills
		// the primary slot. A new command replaces the last one of its kind.
		if (command.getCommandType() != Command.EXIT && command.getCommandType() != Command.BACK) {
			this.primaryCommand = command;
		} else {
			this.secondaryCommand = command;
		}

		this.addCommand(command);
		if (this.optionsScreen != null) {
			this.optionsScreen.setCommand(command);
		}

	}

	/**
	 * Clears the slot by the command's type, not by identity, so removing any BACK command empties
	 * the secondary slot even if a different one was stored.
	 */
	public void removeScreenCommand(Command command) {
		if (command.getCommandType() != Command.EXIT && command.getCommandType() != Command.BACK) {
			this.primaryCommand = null;
		} else {
			this.secondaryCommand = null;
		}

		this.removeCommand(command);
		if (this.optionsScreen != null) {
			this.optionsScreen.removeCommand(command);
		}

	}

	/**
	 * Only the menu screen is told when the canvas is hidden or shown again.
	 */
	public void hideNotify() {
		if (this.menuScreen != null) {
			this.menuScreen.onShowChanged();
		}

	}

	public void showNotify() {
		if (this.menuScreen != null) {
			this.menuScreen.markDirty();
		}

	}

	public void keyPressed(int keyCode) {
		// In full-screen mode the soft keys -7 and -6 come here as keys; they fire the stored
		// commands as FullScreenCanvas does.
		if ((keyCode == -7) && (this.primaryCommand != null)) {
			this.commandAction(this.primaryCommand, this);
		} else if ((keyCode == -6) && ((this.secondaryCommand != null) || (this.primaryCommand != null))) {
			this.commandAction((this.secondaryCommand != null) ? this.secondaryCommand : this.primaryCommand, this);
		} else if (this.optionsScreen != null) {
			this.optionsScreen.keyPressed(keyCode);
		} else if (this.menuScreen != null) {
			this.menuScreen.handleKeyPress(keyCode);
		} else {
			// Reached only when neither other screen is registered, so the game screen must be set
			// by then.
			this.gameScreen.handleKeyPressed(keyCode);
		}

	}

	public void keyReleased(int keyCode) {
		if (this.optionsScreen != null) {
			this.optionsScreen.keyReleased(keyCode);
		} else if (this.menuScreen != null) {
			this.menuScreen.handleKeyRelease(keyCode);
		} else {
			this.gameScreen.keyReleased(keyCode);
		}

	}

	public void paint(Graphics graphics) {
		if (this.optionsScreen != null) {
			this.optionsScreen.render(graphics);
		} else if (this.menuScreen != null) {
			this.menuScreen.paint(graphics);
		} else {
			this.gameScreen.paintScreen(graphics);
		}

	}

	/**
	 * Passes this canvas as the second argument rather than the given Displayable.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (this.optionsScreen != null) {
			this.optionsScreen.handleCommand(command, this);
		} else if (this.menuScreen != null) {
			this.menuScreen.onCommand(command, this);
		} else {
			this.gameScreen.onCommand(command, this);
		}

	}
}
