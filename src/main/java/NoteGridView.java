/*
 * Draws a grid of fret columns and string rows on an LCDUI Graphics and marks either a chord shape
 * from ezTable (mode 0) or a scale fingering of up to three notes per string from realTable (any
 * other mode) for a given key. setLayout, setColors, setMode and setVisible store the state that
 * paint reads, and paint draws nothing until setVisible(true). drawBoard paints the frame, fret
 * labels and string lines, then hands each string to drawSimpleMarker or drawMarker, which place
 * markers through columnX and rowY. The static chordNote/chordOctave and fingerNote/fingerOctave
 * read the same tables through semitoneOfFret to give a note 1-12 and an octave, the form
 * TonePlayer.playNote takes.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class NoteGridView {
	private int originX;
	private int originY;
	private int gridWidth;
	private int rowHeight;
	/**
	 * Width of one fret column: gridWidth divided by the column count with the remainder dropped,
	 * e.g. 80/7 = 11.
	 */
	private int columnWidth;
	/**
	 * Always seven row heights, so with six string lines starting one rowHeight down there is one
	 * rowHeight of margin above and below.
	 */
	private int gridHeight;
	private int columnStartX;
	private int firstRowY;
	private int gridLeftX;
	private int rowsTopY;
	private int backgroundColor;
	private int textColor;
	private int gridColor;
	private int lineColor;
	private int noteColor;
	private int highlightColor;
	private int dotSize;
	private boolean visible;
	private int columnCount;
	private int rowCount;
	private final byte kind;
	private static final byte[] baseOffset;
	private static final byte[] noteOffset;
	// Scale fingerings indexed by [degree][string][note]; negative entries are skipped
	private static final byte[][][] realTable;
	// Chord shapes indexed by [key][shape][string 1-6, then first fret]; negative entries are not played,
	// entries above 100 are drawn as squares
	private static final byte[][][] ezTable;
	/**
	 * 0 draws ezTable chord shapes; any other value draws realTable fingerings.
	 */
	private int mode;
	private int unusedOffset;

	public NoteGridView() {
		this.backgroundColor = 0xFFFFFF;
		this.textColor = 0;
		this.gridColor = 0;
		this.lineColor = 0;
		this.noteColor = 0x00FF00;
		this.highlightColor = 0xFF0000;
		this.mode = 0;
		this.kind = 2;
		this.visible = false;
		this.originX = 20;
		this.originY = 20;
		this.gridWidth = 80;
		this.rowHeight = 8;
		this.columnWidth = this.gridWidth / 7;
		this.gridHeight = this.rowHeight * 7;
		this.columnStartX = this.originX + this.columnWidth;
		this.firstRowY = this.originY;
		this.gridLeftX = this.originX;
		this.rowsTopY = this.originY + this.rowHeight;
		this.dotSize = 4;
		this.columnCount = 7;
		this.rowCount = 6;
		this.unusedOffset = 0;
	}

	/**
	 * key, shape, selectedString and selectedNote are 1-based table indices; a selectedString of 0
	 * or less highlights nothing, and selectedNote is read only outside mode 0.
	 */
	public void paint(Graphics graphics, int key, int shape, int selectedString, int selectedNote) {
		if (this.visible) {
			this.drawBoard(graphics, key, shape, selectedString, selectedNote);
		}

	}

	private void drawBoard(Graphics graphics, int key, int shape, int selectedString, int selectedNote) {
		int selectedFret = 0;
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		int firstFret;
		if (this.mode == 0) {
			if (selectedString > 0) {
				selectedFret = normalizeCode(ezTable[key - 1][shape - 1][selectedString - 1]);
			}

			// Entry 6 of a chord shape is the fret the grid starts after, so column 1 shows that
			// fret plus one.
			firstFret = ezTable[key - 1][shape - 1][6];
		} else {
			if (selectedString > 0) {
				// Example: key 1, shape 1, string 1, note 1 reads code 0, plus baseOffset 4 and
				// noteOffset 0, giving fret 4.
				selectedFret = normalizeCode(realTable[shape - 1][selectedString - 1][selectedNote - 1]) + baseOffset[key - 1] + noteOffset[shape - 1];
			}

			firstFret = fretOffset(key, shape);
		}

		graphics.setColor(this.backgroundColor);
		graphics.fillRect(this.originX, this.originY, this.gridWidth, this.gridHeight);
		graphics.setColor(this.textColor);
		graphics.drawRect(this.originX, this.originY, this.gridWidth, this.gridHeight);
		graphics.fillRect(this.originX + this.gridWidth + 2, this.originY, 2, this.gridHeight);
		int labelY = this.originY - (font.getBaselinePosition() + 3);
		// Columns are drawn from the right edge leftwards, so column 1 is the rightmost cell,
		// matching columnX.
		int columnX = this.originX + this.gridWidth - this.columnWidth;
		byte fretShift;
		// High positions are labelled twelve frets lower: firstFret 17 makes column 1 read 1+17-12
		// = 6.
		if (firstFret > 16) {
			fretShift = 12;
		} else {
			fretShift = 0;
		}

		// The labels are drawn in the font their position is worked out from.
		graphics.setFont(font);
		for(int column = 1; column <= this.columnCount; ++column) {
			graphics.setColor(this.gridColor);
			graphics.drawLine(columnX, this.firstRowY, columnX, this.firstRowY + this.gridHeight);
			// Example: selectedFret 5 with firstFret 3 lights the label of column 2.
			if (column == selectedFret - firstFret && selectedString > 0) {
				graphics.setColor(this.highlightColor);
			} else {
				graphics.setColor(this.textColor);
			}

			graphics.drawString("" + (column + firstFret - fretShift), columnX + this.columnWidth / 2, labelY, Graphics.TOP | Graphics.HCENTER);
			columnX -= this.columnWidth;
		}

		graphics.setFont(font);
		int lineY = this.rowsTopY;

		// Strings run top to bottom from rowCount down to 1, each line one rowHeight below the
		// last, with its number right of the bar and vertically centred on the line.
		for(int row = this.rowCount; row > 0; --row) {
			graphics.setColor(this.lineColor);
			graphics.drawLine(this.gridLeftX, lineY, this.gridLeftX + this.gridWidth, lineY);
			if (row == selectedString) {
				graphics.setColor(this.highlightColor);
			} else {
				graphics.setColor(this.textColor);
			}

			graphics.drawString("" + row, this.originX + this.gridWidth + 6, lineY - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			lineY += this.rowHeight;
		}

		if (this.mode == 0) {
			for(int row = 1; row <= this.rowCount; ++row) {
				this.drawSimpleMarker(graphics, row, key, shape, selectedString == row);
			}
		} else {
			for(int row = this.rowCount; row >= 1; --row) {
				for(int note = 1; note <= 3; ++note) {
					this.drawMarker(graphics, row, key, shape, note, firstFret, selectedString == row && selectedNote == note);
				}
			}
		}

	}

	/**
	 * Marks one string of a chord shape at the column of its fret counted from the shape's first
	 * fret.
	 */
	private void drawSimpleMarker(Graphics graphics, int row, int key, int shape, boolean highlighted) {
		byte code = ezTable[key - 1][shape - 1][row - 1];
		// columnX returns 0 for column 0, which the markerX > 0 test skips, so a fret equal to the
		// first fret, such as an open string when the first fret is 0, draws nothing.
		int markerX = this.columnX(normalizeCode(code) - ezTable[key - 1][shape - 1][6]);
		int markerY = this.rowY(row);
		if (highlighted) {
			graphics.setColor(this.highlightColor);
		} else {
			graphics.setColor(this.noteColor);
		}

		if (markerX > 0) {
			// A negative code draws an X at the fret of its absolute value, e.g. -2 at fret 2; a
			// code above 100 draws an outline square at the fret less 100; others draw a filled
			// dot.
			if (code < 0) {
				graphics.drawLine(markerX, markerY, markerX + this.dotSize, markerY + this.dotSize);
				graphics.drawLine(markerX + this.dotSize, markerY, markerX, markerY + this.dotSize);
			} else if (code > 100) {
				graphics.drawRect(markerX, markerY, this.dotSize, this.dotSize);
			} else {
				graphics.fillArc(markerX, markerY, this.dotSize, this.dotSize, 0, 360);
			}
		}

	}

	/**
	 * Marks one scale note: the stored fret plus the key and shape offsets, placed relative to
	 * firstFret.
	 */
	private void drawMarker(Graphics graphics, int row, int key, int shape, int note, int firstFret, boolean highlighted) {
		byte code = realTable[shape - 1][row - 1][note - 1];
		if (code >= 0) {
			int fret = normalizeCode(code) + baseOffset[key - 1] + noteOffset[shape - 1];
			int markerX = this.columnX(fret - firstFret);
			// A fret at or below firstFret is skipped; only a fret - firstFret of 1 or more is
			// placed.
			if (markerX > 0 && fret - firstFret > 0) {
				int markerY = this.rowY(row);
				if (highlighted) {
					graphics.setColor(this.highlightColor);
				} else {
					graphics.setColor(this.noteColor);
				}

				graphics.fillArc(markerX, markerY, this.dotSize, this.dotSize, 0, 360);
			}

		}
	}

	/**
	 * Strips the marker coding: -2 becomes 2 and 103 becomes 3, while plain values pass through.
	 */
	private int normalizeCode(int code) {
		int value = code;
		if (value < 0) {
			value *= -1;
		}

		if (value > 100) {
			value -= 100;
		}

		return value;
	}

	/**
	 * First fret of a scale position: the key and shape offsets summed, less one, or 0 when the
	 * sum is 2 or under. Example: key 1, shape 1 gives 4+0 = 4, so 3; key 9, shape 1 gives 0.
	 */
	private static int fretOffset(int key, int shape) {
		int offset = baseOffset[key - 1] + noteOffset[shape - 1];
		return offset > 2 ? offset - 1 : 0;
	}

	/**
	 * Left x of a marker centred in the given column, counting leftwards from the right edge. With
	 * the defaults column 1 gives 20+80-5-2 = 93 and column 2 gives 82; column 0 gives 0, which
	 * callers treat as not drawn.
	 */
	private int columnX(int column) {
		int x;
		if (column == 0) {
			x = 0;
		} else {
			x = originX + this.gridWidth - this.columnWidth / 2 - this.dotSize / 2 - this.columnWidth * (column - 1);
		}

		return x;
	}

	/**
	 * Top y of a marker centred on a string line, using a fixed six: row 6 lands on rowsTopY, the
	 * top line, and row 1 five rowHeights lower.
	 */
	private int rowY(int row) {
		return this.rowsTopY + this.rowHeight * 6 - this.rowHeight * row - this.dotSize / 2;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Leaves room above the grid for fret labels by moving the origin down one small-font height
	 * plus one pixel, and keeps 10 pixels of width outside the grid. Example: width 90 with 7
	 * columns gives gridWidth 80 and 11-pixel columns.
	 */
	public void setLayout(int x, int y, int width, int rowHeight, int columnCount, int rowCount) {
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.originX = x;
		this.originY = y + font.getHeight() + 1;
		this.columnCount = columnCount;
		this.rowCount = rowCount;
		this.rowHeight = rowHeight;
		this.gridWidth = width - 10;
		this.columnWidth = this.gridWidth / columnCount;
		this.gridHeight = this.rowHeight * 7;
		this.columnStartX = this.originX + this.columnWidth;
		this.firstRowY = this.originY;
		this.gridLeftX = this.originX;
		this.rowsTopY = this.originY + this.rowHeight;
	}

	public void setColors(int backgroundColor, int textColor, int gridColor, int lineColor, int noteColor, int highlightColor) {
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.gridColor = gridColor;
		this.lineColor = lineColor;
		this.noteColor = noteColor;
		this.highlightColor = highlightColor;
	}

	/**
	 * Semitone number of a chord string: 0 for string 0 or below or a negative entry, otherwise
	 * the fret with any 100 square coding removed, passed to semitoneOfFret.
	 */
	private static int chordSemitone(int key, int shape, int string) {
		if (string < 1) {
			return 0;
		}

		int fret = ezTable[key - 1][shape - 1][string - 1];
		if (fret < 0) {
			return 0;
		}

		if (fret > 100) {
			fret -= 100;
		}

		return semitoneOfFret(string, fret);
	}

	/**
	 * Folds the semitone into 1-12 by taking off twelves; 12 stays 12 and 13 becomes 1, while an
	 * unplayed string gives 0.
	 */
	public static int chordNote(int key, int shape, int string) {
		int value;
		for(value = chordSemitone(key, shape, string); value > 12; value -= 12) {
		}

		return value;
	}

	/**
	 * Counts the twelves taken off, starting at 1: semitone 32 folds to 20 then 8, so octave 3
	 * with chordNote 8.
	 */
	public static int chordOctave(int key, int shape, int string) {
		int value = chordSemitone(key, shape, string);
		int octave = 1;
		while (value > 12) {
			value -= 12;
			++octave;
		}

		return octave;
	}

	public static int fingerNote(int key, int shape, int string, int note) {
		int value;
		for(value = fingerSemitone(key, shape, string, note); value > 12; value -= 12) {
		}

		return value;
	}

	public static int fingerOctave(int key, int shape, int string, int note) {
		int value = fingerSemitone(key, shape, string, note);
		int octave = 1;
		while (value > 12) {
			value -= 12;
			++octave;
		}

		// Positions whose fretOffset is above 15 are reported one octave lower.
		return fretOffset(key, shape) > 15 ? octave - 1 : octave;
	}

	/**
	 * Like chordSemitone, but the fret is the raw realTable code plus the key and shape offsets; a
	 * negative code gives 0.
	 */
	private static int fingerSemitone(int key, int shape, int string, int note) {
		if (string < 1) {
			return 0;
		}

		byte code = realTable[shape - 1][string - 1][note - 1];
		if (code < 0) {
			return 0;
		}

		return semitoneOfFret(string, code + (baseOffset[key - 1] + noteOffset[shape - 1]));
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	// Converts a string number and fret into a semitone number
	private static int semitoneOfFret(int string, int fret) {
		// String 1 at fret 0 gives 8+0+24 = 32 and string 6 gives 8, two octaves apart; a string
		// outside 1-6 gives 0.
		int semitone = 0;
		if (string == 1) {
			semitone = 8 + fret + 12 * 2;
		} else if (string == 2) {
			semitone = 3 + fret + 12 * 2;
		} else if (string == 3) {
			semitone = 11 + fret + 12;
		} else if (string == 4) {
			semitone = 6 + fret + 12;
		} else if (string == 5) {
			semitone = 1 + fret + 12;
		} else if (string == 6) {
			semitone = 8 + fret;
		}

		return semitone;
	}

	static {
		// key 1-12 indexes baseOffset and shape 1-7 indexes noteOffset; their sum shifts each
		// realTable fret, e.g. key 1 with shape 3 adds 4+4 = 8.
		baseOffset = new byte[]{4, 5, 6, 7, 8, 9, 10, 11, 0, 1, 2, 3};
		noteOffset = new byte[]{0, 2, 4, 5, 7, 9, 11};
		realTable = new byte[][][]{{{0, 1, 3}, {-1, 1, 3}, {0, 2, 3}, {0, 2, 3}, {0, 1, 3}, {1, 3, -1}}, {{1, 3, 4}, {1, 3, 4}, {0, 1, 3}, {0, 1, 3}, {1, 3, -1}, {1, 3, 4}}, {{1, 2, 4}, {1, 2, 4}, {1, 3, -1}, {1, 3, 4}, {1, 3, 4}, {1, 2, 4}}, {{0, 1, 3}, {0, 1, 3}, {0, 2, -1}, {0, 2, 3}, {0, 2, 3}, {1, 3, -1}}, {{1, 3, -1}, {1, 3, 4}, {0, 2, 3}, {0, 1, 3}, {0, 1, 3}, {1, 3, -1}}, {{1, 3, 4}, {1, 2, 4}, {0, 1, 3}, {1, 3, -1}, {1, 3, 4}, {1, 3, 4}}, {{1, 2, 4}, {2, 4, -1}, {1, 3, 4}, {1, 3, 4}, {1, 2, 4}, {1, 2, 4}}};
		ezTable = new byte[][][]{{{0, 2, 2, 2, 0, 0, 0}, {0, 1, 2, 2, 0, 0, 0}, {0, 2, 0, 2, 0, 0, 0}, {2, 1, 2, 1, 0, 0, 0}, {-1, -1, 1, 2, 3, 4, 0}, {4, 102, 102, 102, 0, 0, 0}, {102, 102, 102, 102, 0, 0, 0}, {3, 1, 2, 2, 0, 0, 0}, {2, 1, 2, 2, 0, 0, 0}, {3, 101, 2, 101, 3, 101, 0}, {2, 101, 2, 101, 3, 101, 0}, {0, 0, 0, 0, 0, 0, 0}}, {{101, 3, 3, 3, 101, -1, 0}, {101, 2, 3, 3, 101, -1, 0}, {101, 3, 101, 3, 101, -1, 0}, {0, 2, 0, 2, 1, -1, 0}, {2, 3, 3, 0, 1, -1, 0}, {101, 3, 2, 3, 101, -1, 0}, {103, 103, 103, 103, 1, -1, 0}, {101, 2, 101, 3, 101, -1, 0}, {3, 2, -2, 3, 1, -2, 0}, {-1, 101, 101, 3, 101, -1, 0}, {-1, 0, 1, 0, 1, -1, 0}, {101, 4, 3, 3, 101, -1, 0}}, {{102, 4, 4, 4, 102, 102, 0}, {102, 3, 4, 4, 102, -2, 0}, {2, 0, 2, 1, 2, -1, 0}, {2, 101, 2, 101, 101, -1, 0}, {-1, 0, 0, 1, 2, -1, 0}, {102, 4, 3, 4, 102, -2, 0}, {104, 104, 104, 104, 2, -1, 0}, {2, 0, 2, 0, 2, -1, 0}, {4, 3, -3, 4, 2, -3, 0}, {-1, 2, 2, 1, 2, -1, 0}, {-1, 1, 2, 1, 2, -1, 0}, {0, 0, 0, 0, 0, 0, 0}}, {{0, 1, 0, 2, 3, -1, 0}, {-1, 1, 0, 1, 3, -1, 0}, {0, 1, 3, 2, 3, -1, 0}, {-1, 4, 2, 4, 3, -1, 0}, {0, 1, 1, 2, 3, -1, 0}, {0, 0, 0, 2, 3, -1, 0}, {0, 1, 2, 2, 3, -1, 0}, {103, 4, 103, 5, 103, 103, 2}, {3, 101, 2, 101, 3, 101, 0}, {-1, 3, 3, 2, 3, -1, 0}, {-1, 2, 3, 2, 3, -1, 0}, {1, 1, 0, 2, 3, -1, 0}}, {{101, 2, 101, 3, 4, -2, 0}, {0, 2, 1, 0, 4, 0, 0}, {-2, 2, 4, 3, 4, -2, 0}, {103, 5, 103, 5, 4, -4, 2}, {102, 102, 102, 3, 4, 102, 0}, {101, 101, 101, 3, 4, -2, 0}, {-1, 2, 3, 3, 4, -1, 0}, {-1, 0, 1, -1, 4, -1, 0}, {4, 102, 3, 102, 4, -2, 0}, {-1, 4, 4, 3, 4, -1, 0}, {-1, 3, 4, 3, 4, -1, 0}, {0, 0, 0, 0, 0, 0, 0}}, {{2, 3, 2, 0, 0, -1, 0}, {1, 3, 2, 0, 0, -1, 0}, {2, 1, 2, 0, 0, -1, 0}, {1, 0, 1, 0, 0, -1, 0}, {2, 3, 3, 0, 0, -1, 0}, {102, 102, 102, 0, 0, -1, 0}, {2, 0, 2, 0, 0, -1, 0}, {1, 1, 2, 0, 0, -1, 0}, {1, 0, 2, 0, 0, -1, 0}, {-1, 5, 5, 4, 5, -1, 0}, {-1, 4, 5, 4, 5, -1, 0}, {3, 3, 2, 0, 0, -1, 0}}, {{103, 4, 103, 5, 6, -3, 2}, {2, 4, 3, 1, -2, -2, 0}, {-4, 4, 6, 5, 6, -4, 3}, {2, 1, 2, 1, 0, 0, 0}, {104, 104, 104, 5, 6, -5, 3}, {103, 103, 103, 5, 6, -4, 2}, {-4, 5, 6, 6, 7, -4, 3}, {2, 2, 3, 1, -1, -1, 0}, {2, 101, 3, 101, -2, -2, 0}, {1, 2, 0, 1, -2, -2, 0}, {0, 2, 0, 1, -2, -2, 0}, {0, 0, 0, 0, 0, 0, 0}}, {{0, 0, 1, 2, 2, 0, 0}, {0, 0, 0, 2, 2, 0, 0}, {0, 3, 1, 2, 2, 0, 0}, {3, 2, 3, 2, 0, 0, 0}, {0, 1, 1, 2, 0, 0, 0}, {0, 4, 1, -1, 2, 0, 0}, {0, 2, 1, 2, 2, 0, 0}, {0, 3, 0, 2, 2, 0, 0}, {0, 2, 0, 2, 2, 0, 0}, {2, 3, 1, 2, -1, 0, 0}, {1, 3, 1, 2, -1, 0, 0}, {0, 0, 0, 0, 0, 0, 0}}, {{101, 101, 2, 3, 3, 101, 0}, {101, 101, 101, 3, 3, 101, 0}, {101, 4, 2, 101, 3, 101, 0}, {101, 3, 101, 3, 2, 101, 0}, {1, 2, 2, 3, -1, -1, 0}, {0, 1, 2, 3, 0, 0, 0}, {101, 3, 2, -2, 3, 101, 0}, {4, 4, 5, 3, -1, -1, 0}, {101, 3, 101, -2, 3, 101, 0}, {3, 4, 2, 3, -2, 0, 0}, {2, 4, 2, 3, -2, 0, 0}, {101, 101, 3, 3, 3, 101, 0}}, {{102, 102, 3, 4, 4, 102, 0}, {102, 102, 102, 4, 4, 102, 0}, {102, 5, 3, 102, 4, 102, 0}, {102, 4, 102, 4, 3, 102, 0}, {2, 3, 3, 4, -2, -2, 0}, {1, 2, 3, 4, -1, -1, 0}, {102, 4, 3, -3, -3, 102, 0}, {0, 2, 2, -2, -2, 2, 0}, {102, 4, 102, -3, -3, 102, 0}, {4, 102, 3, 102, 4, 102, 0}, {3, 102, 3, 102, 4, 102, 0}, {0, 0, 0, 0, 0, 0, 0}}, {{3, 0, 0, 0, 2, 3, 0}, {103, 103, 103, 5, 5, 103, 2}, {103, 6, 4, 103, 5, 103, 2}, {103, 5, 103, 5, 4, 103, 2}, {103, 4, 4, 103, 103, 103, 2}, {2, 3, 4, 0, 0, 3, 0}, {0, 0, 0, 0, 2, 3, 0}, {1, 3, 3, 0, 0, 3, 0}, {103, 5, 103, -4, 5, 103, 2}, {5, 103, 4, 103, 5, 103, 2}, {4, 103, 4, 103, 5, 103, 2}, {0, 0, 0, 0, 0, 0, 0}}, {{104, 104, 5, 6, 6, 104, 3}, {104, 104, 104, 6, 6, 104, 3}, {104, 7, 5, 104, 6, 104, 3}, {104, 6, 104, 6, 5, 104, 3}, {4, 5, 5, 6, -4, -4, 3}, {4, 5, 6, 7, 0, 0, 0}, {4, 6, 5, 6, -4, -4, 0}, {2, 4, 4, -3, -3, 4, 0}, {104, 6, 104, -5, 6, 104, 3}, {7, 105, 6, 105, 7, 105, 4}, {6, 105, 6, 105, 7, 105, 4}, {0, 0, 0, 0, 0, 0, 0}}};
	}
}
