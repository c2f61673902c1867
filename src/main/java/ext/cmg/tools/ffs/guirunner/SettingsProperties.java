/*
 * A Properties subclass tied to a file name. It loads the file when constructed and, while
 * autosave is on, rewrites the whole file after each setProperty. Load and save failures are
 * printed to System.err and the object keeps working in memory. getContents and load(String) turn
 * the entries into text and back for editing.
 */
package ext.cmg.tools.ffs.guirunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Special properties file that stores all settings and auto saves on each
 * property change (when autosave is active)
 * 
 */
public class SettingsProperties extends Properties {

	private static final long serialVersionUID = 1L;
	private final String filename;
	private final String comment;
	private boolean autoSave = true;

	public SettingsProperties(String filename, String comment) {
		this.filename = filename;
		this.comment = comment;
		// A missing or unreadable file only prints an error, which leaves the object empty so
		// callers fall back to their own defaults.
		loadSettings();
	}

	@Override
	public synchronized Object setProperty(String key, String value) {
		// Returns the key's previous value, or null. The save that follows rewrites every entry,
		// so ten calls mean ten full file writes.
		Object property = super.setProperty(key, value);
		if (isAutoSave()) {
			saveSettings();
		}
		return property;
	}

	/**
	 * Turning autosave off allows many changes to be batched; turning it back on writes them all
	 * in a single save.
	 */
	public void setAutoSave(boolean autoSave) {
		this.autoSave = autoSave;
		if (isAutoSave()) {
			saveSettings();
		}
	}

	public boolean isAutoSave() {
		return autoSave;
	}

	public SettingsProperties loadSettings() {
		if (filename != null) {
			File file = new File(filename);
			try (FileInputStream in = new FileInputStream(file)) {
				load(in);
			} catch (IOException e) {
				System.err.println("Can not load any settings from " + filename);
				e.printStackTrace();
			}
		}
		return this;
	}

	public SettingsProperties saveSettings() {
		if (filename != null) {
			File file = new File(filename);
			try (FileOutputStream out = new FileOutputStream(file)) {
				store(out, comment);
			} catch (IOException e) {
				System.err.println("Can not store any settings to " + filename);
				e.printStackTrace();
			}
		}
		return this;
	}

	public String getContents() {
		try {
			StringWriter stringWriter = new StringWriter();
			// Properties.store puts the comment and a timestamp line before the entries, so this
			// text has the same layout as the saved file.
			store(stringWriter, comment);
			return stringWriter.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public SettingsProperties load(String contents) throws IOException {
		load(new StringReader(contents));
		return this;
	}

	public String getComment() {
		return comment;
	}

	public Map<String, String> asMap() {
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<Object, Object> e : entrySet()) {
			// String.valueOf turns keys or values added through put with other types into strings
			// in the copy.
			map.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
		}
		return map;
	}
}
