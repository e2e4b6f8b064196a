/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.FullCanvas), written for running the
 * MIDlet in MicroEmulator; it is not the maker's code. A canvas that covers the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
