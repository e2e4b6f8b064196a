/*
 * Gives each UI string a short id, counted up from 0 in declaration order, and fills an array of
 * that many slots from a bundled text dictionary chosen by a language suffix. The constructor
 * parses the resource once, and getString then returns strings by id. Slots with no dictionary
 * line, or all slots when the resource is missing, stay null. The exception is sourceSlot, which
 * receives the suffix after a read without IOException.
 */
import java.io.IOException;
import java.io.InputStream;

class StringTable {

	/**
	 * Static initializers run in textual order, so appName is 0, ok is 1 and so on; inserting a
	 * constant shifts every later id, and the dictionary lines must shift with it.
	 */
	private static short nextConstant = 0;
	static final short appName = nextConstant++;
	static final short ok = nextConstant++;
	static final short exit = nextConstant++;
	static final short select = nextConstant++;
	static final short menu = nextConstant++;
	static final short resume = nextConstant++;
	static final short metronome = nextConstant++;
	static final short instrument = nextConstant++;
	static final short sequencer = nextConstant++;
	static final short patterns = nextConstant++;
	static final short help = nextConstant++;
	static final short quit = nextConstant++;
	static final short intro = nextConstant++;
	static final short mainMenu = nextConstant++;
	static final short unregistered = nextConstant++;
	static final short pleaseWait = nextConstant++;
	static final short language = nextConstant++;
	static final short italian = nextConstant++;
	static final short english = nextConstant++;
	static final short message20 = nextConstant++;
	static final short message21 = nextConstant++;
	static final short settings = nextConstant++;
	static final short back = nextConstant++;
	static final short sound = nextConstant++;
	static final short vibration = nextConstant++;
	static final short backlight = nextConstant++;
	static final short on = nextConstant++;
	static final short off = nextConstant++;
	static final short message29 = nextConstant++;
	static final short pattern = nextConstant++;
	static final short chordName1 = nextConstant++;
	static final short chordName2 = nextConstant++;
	static final short chordName3 = nextConstant++;
	static final short chordName4 = nextConstant++;
	static final short chordName5 = nextConstant++;
	static final short chordName6 = nextConstant++;
	static final short chordName7 = nextConstant++;
	static final short chordName8 = nextConstant++;
	static final short chordName9 = nextConstant++;
	static final short chordName10 = nextConstant++;
	static final short chordName11 = nextConstant++;
	static final short chordName12 = nextConstant++;
	static final short chordName13 = nextConstant++;
	static final short patternName1 = nextConstant++;
	static final short patternName2 = nextConstant++;
	static final short patternName3 = nextConstant++;
	static final short patternName4 = nextConstant++;
	static final short patternName5 = nextConstant++;
	static final short patternName6 = nextConstant++;
	static final short patternName7 = nextConstant++;
	static final short tempo = nextConstant++;
	static final short beats = nextConstant++;
	static final short slot = nextConstant++;
	static final short speed = nextConstant++;
	static final short chord = nextConstant++;
	static final short type = nextConstant++;
	static final short instrumentSound = nextConstant++;
	static final short message58 = nextConstant++;
	static final short message59 = nextConstant++;
	static final short message60 = nextConstant++;
	static final short message61 = nextConstant++;
	static final short message62 = nextConstant++;
	static final short registerToUnlock = nextConstant++;
	static final short guitar = nextConstant++;
	static final short piano = nextConstant++;
	static final short register = nextConstant++;

	static final short code = nextConstant++;

	static final short yourId = nextConstant++;

	static final short wrongCode = nextConstant++;

	static final short phoneModel = nextConstant++;

	// last slot holds the dictionary suffix
	static final short sourceSlot = nextConstant++;

	/**
	 * Equals the number of constants above, sourceSlot included, and sizes the string array.
	 */
	static final short slotCount = nextConstant;

	private static StringTable sharedInstance = null;

	private String[] strings;

	StringTable(String suffix, String fallbackSuffix) {
		strings = loadStrings(suffix);
	}

	private String[] loadStrings(String suffix) {
		String[] loadedStrings = new String[slotCount];
		InputStream isTxt = null;
		StringBuffer sbSztempString = new StringBuffer(150);
		boolean flgRiattiva = false;
		int iTemp = 0;
		int bSlot = 0;

		try {
			// The suffix is lowercased for the file name, so "EN" opens /dizen.txt, but uppercased
			// inside the section markers, so that file must contain [DIZ:EN] and [ENDDIZ:EN].
			isTxt = getClass().getResourceAsStream(
					"/diz" + suffix.toLowerCase() + ".txt");
			if (isTxt != null) {
				// Each byte becomes one char, so the text is read as single-byte characters and
				// multibyte encodings are not decoded.
				while ((iTemp = isTxt.read()) != -1) {
					// A bSlot of -1 is the stop signal, so the loop ends on the byte after the end
					// marker or after the last slot is filled.
					if (bSlot < 0) {
						break;
					}
					// Inside the section each line feed ends a line; a non-empty line fills the
					// next slot, while blank lines are skipped and use no slot.
					if (flgRiattiva && iTemp == (int) 0xA) {
						if (sbSztempString.length() > 0) {
							loadedStrings[bSlot] = new String(sbSztempString
									.toString());
							sbSztempString.delete(0, sbSztempString.length());
							bSlot++;
						}
					} else {
						// Carriage returns are dropped, so CRLF files parse the same as LF files.
						if (iTemp != 0xD) {
							sbSztempString.append((char) iTemp);
						}
						if (!flgRiattiva) {
							// The buffer is tested after every byte, and before the header each
							// line feed clears it, so the header matches only when a whole line
							// equals it.
							if (sbSztempString.toString().equals(
									"[DIZ:" + suffix.toUpperCase() + "]")) {
								flgRiattiva = true;
								sbSztempString.delete(0, sbSztempString
										.length());
							} else {
								if (iTemp == (int) 0xA) {
									sbSztempString.delete(0, sbSztempString
											.length());
								}
							}
						} else {
							// The marker line itself is never stored. The slotCount test stops
							// reading once slots 0 to slotCount-1 are all taken, so a longer
							// section cannot overflow the array.
							if (sbSztempString.toString().equals(
									"[ENDDIZ:" + suffix.toUpperCase() + "]")
									|| bSlot >= slotCount) {
								bSlot = -1;
							}
						}
					}
				}
				isTxt.close();
				// Written last, so it replaces any dictionary line that landed in this slot.
				loadedStrings[sourceSlot] = suffix;
			} else {
				System.out.println("Errore nella lettura");
			}
		} catch (IOException xIo) {
		}
		isTxt = null;
		sbSztempString = null;
		System.gc();
		return loadedStrings;
	}

	String getString(int id) {
		// Valid ids run from 0 to slotCount-1, but a valid slot may still hold null.
		if (id < 0 || id >= strings.length) {
			throw new IllegalArgumentException("id=" + id + " is out of bounds. max="
					+ strings.length);
		}
		return strings[id];
	}
}
