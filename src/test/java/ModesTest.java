import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Metronome, instrument, sequencer and patterns, and the menu during a mode. */
public class ModesTest {
	/** The unregistered lock shows its message, which a key closes. */
	private static void assertLocked(Phone phone) throws Exception {
		Thread.sleep(300);
		assertTrue(phone.current() instanceof Alert);
		assertEquals("Unregistered version: register to unlock", phone.midlet.alert.getString());
		phone.press(Phone.SOFT2);
	}

	@Test
	public void eachModeTakesItsKeysAndSavesOnTheWayBack() throws Exception {
		Phone phone = Phone.firstRun("English");

		// Metronome: * starts, the beat moves on, # stops; arrows set tempo and beats, 0 volume.
		MenuScreen screen = phone.open("Metronome");
		phone.press('*');
		assertEquals(4, Phone.field(screen, "state"));
		Thread.sleep(1600);
		assertTrue(Phone.field(screen, "bankIndex") > 1);
		phone.press('#', Phone.RIGHT, Phone.UP, '0');
		assertEquals(3, Phone.field(screen, "state"));
		assertTrue(Phone.field(screen, "tempo") > 80);
		assertEquals(5, Phone.field(screen, "stepCount"));
		assertTrue(Phone.field(screen, "volume") < 128);

		// Menu during the mode: pause, resume, then back to the list with the values kept.
		phone.press(Phone.SOFT2);
		assertTrue(phone.midlet.menuClosed);
		phone.press(Phone.SOFT2);
		assertTrue(!phone.midlet.menuClosed);
		phone.press(Phone.SOFT1);
		assertEquals("Unregistered - Main menu", phone.title());
		assertEquals(5, phone.midlet.stepCount);
		assertTrue(phone.midlet.tempo > 80);

		// Instrument: digit keys pick chords, * loops, arrows set speed; # (piano) is locked.
		screen = phone.open("Instrument");
		phone.press('1');
		assertEquals(8, Phone.field(screen, "chordIndex"));
		phone.press('6');
		phone.press(Phone.RIGHT);
		phone.press('*');
		assertEquals(13, Phone.field(screen, "chordIndex"));
		assertTrue(Phone.field(screen, "speed") > 50);
		assertEquals(true, Phone.get(screen, "loopEnabled"));
		phone.press(Phone.SOFT2, '#');
		assertEquals(1, Phone.field(screen, "instrument"));
		assertLocked(phone);
		phone.press(Phone.SOFT1);

		// Sequencer: 6 and 2 move through the grid; above the third row help opens instead.
		screen = phone.open("Sequencer");
		phone.press('6', '2', '2', '2');
		assertEquals(2, Phone.field(screen, "chordIndex"));
		assertEquals(3, Phone.field(screen, "subIndex"));
		assertLocked(phone);
		phone.press('*');
		Thread.sleep(1200);
		assertEquals(4, Phone.field(screen, "state"));
		assertTrue(Phone.field(screen, "keyIndex") >= 0);
		phone.press(Phone.SOFT1);

		// Patterns: at row 6, cell 1 of an upward pass the walk turns down to another cell.
		screen = phone.open("Patterns");
		Phone.set(screen, "direction", (byte) 1);
		Phone.set(screen, "keyIndex", 6);
		Phone.set(screen, "pickPhase", 1);
		Method step = MenuScreen.class.getDeclaredMethod("stepPattern");
		step.setAccessible(true);
		step.invoke(screen);
		assertTrue(Phone.field(screen, "keyIndex") != 6 || Phone.field(screen, "pickPhase") != 1);

		// Patterns: the pattern cell steps while playing.
		phone.press('*');
		Thread.sleep(1200);
		assertTrue(Phone.field(screen, "pickPhase") > 0);
		phone.press(Phone.SOFT1);
		assertEquals("Unregistered - Main menu", phone.title());
	}
}
