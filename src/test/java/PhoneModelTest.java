import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;

import org.junit.Test;

/** Each phone model sets the sound flags and the select key's label. */
public class PhoneModelTest {
	@Test
	public void eachModelSetsItsFlags() throws Exception {
		Phone phone = Phone.firstRun("English");
		// Model, then gameActionsEnabled, singleSoftKey, softKeyAnchor and the select label.
		String[][] models = {
			{"S.E. z1010", "true false 8 Select"},
			{"Nokia 3600/3650", "false false 8 Select"},
			{"Nec", "true false 4 Select"},
			{"Siem cx65", "true true 8 Settings"},
			{"Moto v980", "true true 1 Settings"},
		};
		phone.choose("Settings");
		for (String[] model : models) {
			phone.choose("Phone model");
			phone.choose(model[0]);
			assertEquals("Language English|Phone model|Sound On|Back", phone.items());
			sgMIDlet midlet = phone.midlet;
			Command select = (Command) Phone.get(phone.list(), "rightCommand");
			assertEquals(model[0], model[1], midlet.gameActionsEnabled + " " + midlet.singleSoftKey + " "
					+ midlet.softKeyAnchor + " " + select.getLabel());
		}
	}
}
