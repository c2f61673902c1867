/*
 * Exercises PropertyBoolean and StringProperty over a plain Properties object. A property writes
 * its default only when its key is missing and keeps a stored value otherwise. A listener whose
 * notify method returns false vetoes a change, so after set and setValue both properties still
 * read their earlier values.
 */
package ext.cmg.tools.ffs.guirunner.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

public class StringPropertyTest {

	@Test
	public void theDefaultIsWrittenOnlyWhenTheKeyIsAbsent() {
		Properties settings = new Properties();
		settings.setProperty("saved", "false");
		// The stored "false" wins over the default true.
		assertFalse(new PropertyBoolean(settings, "saved", true).get());
		assertEquals("false", settings.getProperty("saved"));
		assertTrue(new PropertyBoolean(settings, "absent", true).get());
		assertEquals("true", settings.getProperty("absent"));
	}

	@Test
	public void aListenersVetoLeavesTheValueAsItWas() {
		Properties settings = new Properties();
		PropertyBoolean flag = new PropertyBoolean(settings, "flag", true);
		StringProperty text = new StringProperty(settings, "text", "old");
		// One listener serves both properties, and both of its notify methods refuse the change.
		PropertyListener veto = new AbstractPropertyListener() {
			@Override
			public boolean notifyBooleanChange(boolean newValue, StringProperty property) {
				return false;
			}

			@Override
			public boolean notifyStringChange(String newValue, StringProperty property) {
				return false;
			}
		};
		flag.addListener(veto);
		text.addListener(veto);
		flag.set(false);
		text.setValue("new");
		assertTrue(flag.get());
		assertEquals("old", text.getValue());
	}
}
