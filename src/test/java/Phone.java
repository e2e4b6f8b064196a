import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test helper: runs sgMIDlet in MicroEmulator's headless host and presses its keys. */
class Phone {
	static final int SOFT1 = -6, SOFT2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	sgMIDlet midlet;

	/** Starts the MIDlet (extra emulator options first) and waits until its setup has run. */
	static Phone start(String... extra) throws Exception {
		String[] args = new String[extra.length + 3];
		System.arraycopy(extra, 0, args, 0, extra.length);
		args[extra.length] = "--appclassloader";
		args[extra.length + 1] = "system";
		args[extra.length + 2] = "sgMIDlet";
		MIDletBridge.setCurrentMIDlet(null);
		org.microemu.app.Headless.main(args);
		Phone phone = new Phone();
		for (int i = 0; i < 100 && phone.midlet == null; i++) {
			if (MIDletBridge.getCurrentMIDlet() instanceof sgMIDlet) {
				phone.midlet = (sgMIDlet) MIDletBridge.getCurrentMIDlet();
			}
			Thread.sleep(100);
		}
		for (int i = 0; i < 100 && !Boolean.TRUE.equals(get(phone.midlet, "initialized")); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(500);
		return phone;
	}

	/** First run on an unknown phone: model page, splash, GO twice, then the language page. */
	static Phone firstRun(String language, String... extra) throws Exception {
		Phone phone = start(extra);
		phone.choose("Default/midp1/Nokia");
		phone.press(SOFT2, SOFT2);
		phone.choose(language);
		return phone;
	}

	Displayable current() {
		return midlet.display.getCurrent();
	}

	/** Presses and releases each key in turn, as the emulator's keypad does. */
	void press(int... keys) throws Exception {
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (int key : keys) {
			for (int i = 0; i < 50 && (current() == null || !current().isShown()); i++) {
				Thread.sleep(50);
			}
			J2SEButton button = null;
			Vector buttons = DeviceFactory.getDevice().getButtons();
			for (int i = 0; i < buttons.size(); i++) {
				J2SEButton b = (J2SEButton) buttons.elementAt(i);
				if (b.getKeyCode() == key) {
					button = b;
				}
			}
			input.buttonPressed(button, '\0');
			Thread.sleep(100);
			input.buttonReleased(button, '\0');
			Thread.sleep(150);
		}
	}

	MenuScreen2 list() {
		return (MenuScreen2) get(midlet, "listScreen");
	}

	String title() {
		return (String) get(list(), "title");
	}

	/** The list's items as "a|b|c". */
	String items() {
		Vector items = (Vector) get(list(), "items");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			text.append(i > 0 ? "|" : "").append(((StyledText) items.elementAt(i)).getText());
		}
		return text.toString();
	}

	/** Moves down the list to the item with this text and selects it with 5. */
	void choose(String text) throws Exception {
		for (int i = 0; i < 12; i++) {
			Vector items = (Vector) get(list(), "items");
			int selected = list().getSelectedIndex();
			if (((StyledText) items.elementAt(selected)).getText().equals(text)) {
				press('5');
				return;
			}
			press('8');
		}
		throw new AssertionError("no item " + text + " in " + items());
	}

	/** Opens a mode from the main menu and waits until its screen has laid out and stopped. */
	MenuScreen open(String mode) throws Exception {
		choose(mode);
		MenuScreen screen = (MenuScreen) get(midlet, "menuScreen");
		for (int i = 0; i < 50 && field(screen, "state") != 3; i++) {
			Thread.sleep(100);
		}
		if (field(screen, "state") != 3) {
			throw new AssertionError(mode + " did not start");
		}
		return screen;
	}

	static int field(Object object, String name) {
		return ((Number) get(object, name)).intValue();
	}

	static void set(Object object, String name, Object value) throws Exception {
		declared(object, name).set(object, value);
	}

	static Object get(Object object, String name) {
		try {
			return declared(object, name).get(object);
		} catch (IllegalAccessException e) {
			throw new AssertionError("no field " + name);
		}
	}

	/** The named field of the object's class or a superclass, made accessible. */
	private static Field declared(Object object, String name) {
		for (Class c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new AssertionError("no field " + name);
	}
}
