import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The string tables' sections and the ends of the ranges the modes clamp to. */
public class RulesTest {
	@Test
	public void eachStringTableReadsItsOwnSection() {
		StringTable english = new StringTable("EnUs", null);
		StringTable italian = new StringTable("Ita", null);
		assertEquals("sgMIDlet", english.getString(StringTable.appName));
		assertEquals("Phone model", english.getString(StringTable.phoneModel));
		assertEquals("Modello telefono", italian.getString(StringTable.phoneModel));
		assertEquals("Ita", italian.getString(StringTable.sourceSlot));

		// Lines outside the markers and empty lines take no slot.
		StringTable bounded = new StringTable("Test", null);
		assertEquals("One", bounded.getString(StringTable.appName));
		assertEquals("Two", bounded.getString(StringTable.ok));
		assertNull(bounded.getString(StringTable.exit));
	}

	@Test
	public void modesStopAtTheEndsOfTheirRanges() throws Exception {
		Phone phone = Phone.firstRun("English");

		// Metronome tempo: 10..250, starting from the saved tempo.
		phone.midlet.tempo = 249;
		MenuScreen screen = phone.open("Metronome");
		phone.press(Phone.RIGHT, Phone.RIGHT);
		assertEquals(250, Phone.field(screen, "tempo"));
		phone.press(Phone.SOFT1);
		phone.midlet.tempo = 11;
		screen = phone.open("Metronome");
		phone.press(Phone.LEFT, Phone.LEFT);
		assertEquals(10, Phone.field(screen, "tempo"));
		phone.press(Phone.SOFT1);

		// Sequencer chord: 1..12; the chord type does not go below 1.
		screen = phone.open("Sequencer");
		for (int i = 0; i < 12; i++) {
			phone.press(Phone.RIGHT);
		}
		assertEquals(12, Phone.field(screen, "chordIndex"));
		for (int i = 0; i < 12; i++) {
			phone.press(Phone.LEFT);
		}
		assertEquals(1, Phone.field(screen, "chordIndex"));
		phone.press('8');
		assertEquals(1, Phone.field(screen, "subIndex"));
	}
}
