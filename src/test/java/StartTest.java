import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Start, main menu, help and intro, settings, quit: the Nokia form with the stubs jar. */
public class StartTest {
	@Test
	public void firstRunLeadsThroughModelSplashAndLanguageToTheMenu() throws Exception {
		Phone phone = Phone.start();
		assertEquals("Phone model", phone.title());
		phone.choose("Default/midp1/Nokia");
		SplashScreen splash = (SplashScreen) Phone.get(phone.midlet, "imageScreen");
		assertEquals(0, splash.getState());
		phone.press(Phone.SOFT2);
		assertEquals(4, splash.getState());
		phone.press(Phone.SOFT2);
		assertEquals("Language", phone.title());
		assertEquals("Italiano|English", phone.items());
		phone.choose("English");
		assertEquals("Unregistered - Main menu", phone.title());
		assertEquals("Help|Settings|Metronome|Instrument|Sequencer|Patterns|Intro|Register|Quit", phone.items());

		// Help pages, then the intro splash, each back to the menu.
		phone.choose("Help");
		splash = (SplashScreen) Phone.get(phone.midlet, "imageScreen");
		assertEquals(3, splash.getState());
		phone.press('6', '6', '4', '5');
		assertEquals("Unregistered - Main menu", phone.title());

		// A language with no help file opens an empty help that paints, and 5 leaves it.
		String[] strings = (String[]) Phone.get(Phone.get(phone.midlet, "strings"), "strings");
		strings[StringTable.sourceSlot] = "Test";
		phone.choose("Help");
		splash = (SplashScreen) Phone.get(phone.midlet, "imageScreen");
		for (int i = 0; i < 30 && Boolean.TRUE.equals(Phone.get(splash, "loading")); i++) {
			Thread.sleep(100);
		}
		strings[StringTable.sourceSlot] = "EnUs";
		splash.paintScreen(Image.createImage(240, 320).getGraphics());
		assertEquals(0, Phone.field(splash, "pageCount"));
		phone.press('5');
		assertEquals("Unregistered - Main menu", phone.title());

		// The list: an up press while it is empty leaves the first row selected once items come;
		// its popup takes an empty text, and a negative progress after it is hidden.
		MenuScreen2 list = phone.list();
		list.clear();
		phone.press('2');
		list.addItem("Help", StringTable.help);
		assertEquals(0, list.getSelectedIndex());
		phone.midlet.returnToMenu();
		list.showMessage("", 1000, 0);
		list.showMessage(null, 0, 0);
		((TextBubble) Phone.get(list, "popup")).setProgress(-10);
		phone.choose("Intro");
		assertTrue(phone.current() instanceof FullScreenCanvas);
		phone.press(Phone.SOFT2, Phone.SOFT2);
		assertEquals("Unregistered - Main menu", phone.title());

		// Settings: sound off, then Italian texts.
		phone.choose("Settings");
		assertEquals("Language English|Phone model|Sound On|Back", phone.items());
		phone.choose("Sound On");
		phone.choose("Off");
		assertEquals(false, phone.midlet.soundOn);
		assertEquals("Language English|Phone model|Sound Off|Back", phone.items());
		phone.choose("Language English");
		phone.choose("Italiano");
		assertEquals("Ita", phone.midlet.language);
		String[] items = phone.items().split("\\|");
		phone.choose(items[items.length - 1]);
		assertTrue(phone.title(), phone.title().indexOf("Main menu") < 0);

		// Quit: the exit page, then the confirmed exit.
		phone.press(Phone.SOFT1);
		assertEquals(StringTable.exit, phone.list().getPriority());
		phone.press('5');
		assertEquals(null, phone.midlet.display);
	}
}
