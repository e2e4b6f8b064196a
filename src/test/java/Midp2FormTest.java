import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Without the Nokia API the phone runs the MIDP 2 canvas and MMAPI tones; soft keys still work. */
public class Midp2FormTest {
	@Test
	public void theMidp2CanvasRunsTheMenuAndAMode() throws Exception {
		Phone phone = Phone.firstRun("English");
		assertTrue(phone.current() instanceof ScreenCanvas);
		assertTrue(Phone.get(phone.midlet, "soundHandler") instanceof TonePlayer);
		assertEquals("Unregistered - Main menu", phone.title());
		MenuScreen screen = phone.open("Metronome");
		phone.press('*');
		assertEquals(4, Phone.field(screen, "state"));
		phone.press(Phone.SOFT2);
		assertTrue(phone.midlet.menuClosed);
		phone.press(Phone.SOFT1);
		assertEquals("Unregistered - Main menu", phone.title());
		phone.press(Phone.SOFT1);
		assertEquals(StringTable.exit, phone.list().getPriority());
	}
}
