import java.io.IOException;
import java.io.InputStream;

/**
 * Loads one language section of a text resource into slots indexed by the message constants below.
 */
class StringTable {

	/**
	 * Each constant takes the next index in declaration order, so inserting one renumbers every
	 * later message and shifts which file line it reads.
	 */
	private static short nextConstant = 0;
	static final short message01 = nextConstant++;
	static final short message02 = nextConstant++;
	static final short message03 = nextConstant++;
	static final short message04 = nextConstant++;
	static final short message05 = nextConstant++;
	static final short message06 = nextConstant++;
	static final short message07 = nextConstant++;
	static final short message08 = nextConstant++;
	static final short message09 = nextConstant++;
	static final short message10 = nextConstant++;
	static final short message11 = nextConstant++;
	static final short message12 = nextConstant++;
	static final short message13 = nextConstant++;
	static final short message14 = nextConstant++;
	static final short message15 = nextConstant++;
	static final short message16 = nextConstant++;
	static final short message17 = nextConstant++;
	static final short message18 = nextConstant++;
	static final short message19 = nextConstant++;
	static final short message20 = nextConstant++;
	static final short message21 = nextConstant++;
	static final short message22 = nextConstant++;
	static final short message23 = nextConstant++;
	static final short message24 = nextConstant++;
	static final short message25 = nextConstant++;
	static final short message26 = nextConstant++;
	static final short message27 = nextConstant++;
	static final short message28 = nextConstant++;
	static final short message29 = nextConstant++;
	static final short message30 = nextConstant++;
	static final short message31 = nextConstant++;
	static final short message32 = nextConstant++;
	static final short message33 = nextConstant++;
	static final short message34 = nextConstant++;
	static final short message35 = nextConstant++;
	static final short message36 = nextConstant++;
	static final short message37 = nextConstant++;
	static final short message38 = nextConstant++;
	static final short message39 = nextConstant++;
	static final short message40 = nextConstant++;
	static final short message41 = nextConstant++;
	static final short message42 = nextConstant++;
	static final short message43 = nextConstant++;
	static final short message44 = nextConstant++;
	static final short message45 = nextConstant++;
	static final short message46 = nextConstant++;
	static final short message47 = nextConstant++;
	static final short message48 = nextConstant++;
	static final short message49 = nextConstant++;
	static final short message50 = nextConstant++;
	static final short message51 = nextConstant++;
	static final short message52 = nextConstant++;
	static final short message53 = nextConstant++;
	static final short message54 = nextConstant++;
	static final short message55 = nextConstant++;
	static final short message56 = nextConstant++;
	static final short message57 = nextConstant++;
	static final short message58 = nextConstant++;
	static final short message59 = nextConstant++;
	static final short message60 = nextConstant++;
	static final short message61 = nextConstant++;
	static final short message62 = nextConstant++;
	static final short message63 = nextConstant++;
	static final short message64 = nextConstant++;
	static final short message65 = nextConstant++;
	static final short message66 = nextConstant++;

	static final short message67 = nextConstant++;

	static final short message68 = nextConstant++;

	static final short message69 = nextConstant++;

	static final short message70 = nextConstant++;

	// last slot holds the dictionary suffix
	static final short sourceSlot = nextConstant++;

	/**
	 * Holds the total after the last increment: 70 messages plus the suffix slot.
	 */
	static final short slotCount = nextConstant;

	private static StringTable sharedInstance = null;

	private String[] strings;

	/**
	 * Only the first suffix is used; the second argument is never read.
	 */
	StringTable(String suffix, String fallbackSuffix) {
		strings = loadStrings(suffix);
	}

	/**
	 * Reads "/diz<suffix>.txt" byte by byte, so each byte becomes one char with no multi-byte
	 * decoding. Lines are skipped until one equals "[DIZ:<SUFFIX>]"; then each non-empty line
	 * fills the next slot until "[ENDDIZ:<SUFFIX>]" or slotCount.
	 */
	private String[] loadStrings(String suffix) {
		String[] loadedStrings = new String[slotCount];
		InputStream isTxt = null;
		StringBuffer sbSztempString = new StringBuffer(150);
		boolean flgRiattiva = false;
		int iTemp = 0;
		int bSlot = 0;

		try {
			isTxt = getClass().getResourceAsStream(
					"/diz" + suffix.toLowerCase() + ".txt");
			if (isTxt != null) {
				while ((iTemp = isTxt.read()) != -1) {
					if (bSlot < 0) {
						break;
					}
					// Empty lines inside the section are skipped without using a slot.
					if (flgRiattiva && iTemp == (int) 0xA) {
						if (sbSztempString.length() > 0) {
							loadedStrings[bSlot] = new String(sbSztempString
									.toString());
							sbSztempString.delete(0, sbSztempString.length());
							bSlot++;
						}
					} else {
						// Carriage returns are dropped so CRLF files match the section markers.
						if (iTemp != 0xD) {
							sbSztempString.append((char) iTemp);
						}
						if (!flgRiattiva) {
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
							if (sbSztempString.toString().equals(
									"[ENDDIZ:" + suffix.toUpperCase() + "]")
									|| bSlot >= slotCount) {
								// A negative slot stops the read loop on the next byte.
								bSlot = -1;
							}
						}
					}
				}
				isTxt.close();
				// Written after reading, so a section of slotCount or more lines has its last text
				// slot replaced by the suffix.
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
		if (id < 0 || id >= strings.length) {
			throw new IllegalArgumentException("id=" + id + " is out of bounds. max="
					+ strings.length);
		}
		return strings[id];
	}
}
