/*
 * Lets a screen register menu, game or options screens and add or remove canvas commands, as
 * ScreenCanvas does.
 */
import javax.microedition.lcdui.Command;

interface ScreenSwitcher {
	void showMenuScreen(MenuScreen menuScreen);

	void showGameScreen(SplashScreen gameScreen);

	void showOptionsScreen(MenuScreen2 optionsScreen);

	void addScreenCommand(Command command);

	void removeScreenCommand(Command command);
}
