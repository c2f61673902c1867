/*
 * Checks SettingsProperties against a file in a temporary folder. Each setProperty is written at
 * once, so a second instance on the same file reads it back. load merges text into the keys
 * already there, and a null file name keeps the values only in memory.
 */
package ext.cmg.tools.ffs.guirunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsPropertiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void autosaveWritesTheFileAndLoadMergesIntoWhatIsThere() throws Exception {
		String file = new File(tmp.getRoot(), "settings.properties").getPath();
		SettingsProperties settings = new SettingsProperties(file, "test");
		settings.setProperty("kept", "1");
		settings.setProperty("edited", "1");
		// A new instance on the same file sees the value saved by setProperty.
		assertEquals("1", new SettingsProperties(file, "test").getProperty("kept"));

		settings.load("edited=2\nadded=3\n");
		assertEquals(Map.of("kept", "1", "edited", "2", "added", "3"), settings.asMap());
	}

	@Test
	public void withoutAFileNameTheSettingsStayInMemory() {
		SettingsProperties settings = new SettingsProperties(null, "test");
		settings.setProperty("key", "value");
		settings.saveSettings();
		assertEquals("value", settings.getProperty("key"));
		// Saving with no file name creates no file called "null" in the working directory.
		assertFalse(new File("null").exists());
	}
}
