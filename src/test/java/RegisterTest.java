/*
 * Runs a first start with file-backed record stores, turns sound off, opens the register form and
 * submits four codes, each of which must bring up the wrong-code alert. The MIDlet is then exited
 * and started again on the same stores, which must show the main menu directly, with sound still
 * off and the stored code equal to the id the form showed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The register form refuses codes it cannot check; the code and settings outlive a restart. */
public class RegisterTest {
	/**
	 * Fills the code field and calls commandAction with the submit command directly, without key
	 * presses; the sleep gives the alert time to appear before its text is read.
	 */
	private void submit(Phone phone, String code) throws Exception {
		Form form = (Form) Phone.get(phone.midlet, "codeForm");
		((TextField) Phone.get(phone.midlet, "codeField")).setString(code);
		phone.midlet.commandAction((Command) Phone.get(phone.midlet, "submitCommand"), form);
		Thread.sleep(300);
		assertEquals("Register: Wrong code!!", phone.midlet.alert.getString());
		assertTrue(phone.midlet.registered);
	}

	@Test
	public void codesAreRefusedAndTheStoresAreKeptAcrossRestarts() throws Exception {
		// Empties the home directory first, so the second start reads only what this run stored.
		delete(new File(System.getProperty("user.home")));
		Phone phone = Phone.firstRun("English", "--rms", "file");
		phone.choose("Settings");
		phone.choose("Sound On");
		phone.choose("Off");
		phone.choose("Back");
		phone.choose("Register");
		assertTrue(phone.current() instanceof Form);
		// The form's first item shows the eight-character id that is later compared with the
		// stored code.
		String id = ((StringItem) ((Form) phone.current()).get(0)).getText();
		assertEquals(8, id.length());
		submit(phone, "");
		submit(phone, "123");
		submit(phone, id + "123");
		submit(phone, "12345678901");
		// The wrong-code alert waits for its key, then the menu is back.
		phone.press(Phone.SOFT2);
		assertEquals("Unregistered - Main menu", phone.title());
		phone.midlet.exitApp();

		// Plain start instead of firstRun, since the model and language pages should not appear
		// again.
		phone = Phone.start("--rms", "file");
		assertEquals("Unregistered - Main menu", phone.title());
		assertEquals(false, phone.midlet.soundOn);
		assertEquals(id, Phone.get(phone.midlet, "secretCode"));
	}

	/**
	 * Deletes depth-first, because File.delete fails on a directory that still has entries.
	 */
	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		file.delete();
	}
}
