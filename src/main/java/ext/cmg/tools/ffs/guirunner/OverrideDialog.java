/*
 * Lets the user edit a SettingsProperties object as properties-file text in a non-modal dialog.
 * The constructor fills a monospaced text pane once from getContents. "Apply" parses the edited
 * text back into the same object, and "Save to file" applies it and then writes the object through
 * saveSettings. Failures are reported through GuiExceptionHelper with this dialog as the owner.
 */
package ext.cmg.tools.ffs.guirunner;

import ext.cmg.tools.ffs.guirunner.helpers.GuiExceptionHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class OverrideDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private DefaultStyledDocument doc;
	private SettingsProperties overrideProperties;
	private Style defaultStyle;

	public OverrideDialog(JFrame frame, String title, SettingsProperties overrideProperties) {
		super(frame, title, false);
		this.overrideProperties = overrideProperties;
		setLayout(new BorderLayout());

		doc = new DefaultStyledDocument();
		StyleContext sc = new StyleContext();
		defaultStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);
		StyleConstants.setFontFamily(defaultStyle, "monospaced");
		// The text is taken only once, here, so later changes to the properties are not shown
		// until a new dialog is built.
		setDocumentText(overrideProperties.getContents());

		JTextPane textPane = new JTextPane(doc);
		add(new JScrollPane(textPane), BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);

		setSize(300, 200);
	}

	private Component createButtonPanel() {
		JPanel panel = new JPanel(new BorderLayout());

		panel.add(new JButton(new AbstractAction("Apply") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				applySettings();
			}
		}), BorderLayout.WEST);

		// Applies the text first, so the file receives the edited values; saveSettings writes
		// nothing when the object has no file name.
		panel.add(new JButton(new AbstractAction("Save to file") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				applySettings();
				overrideProperties.saveSettings();
			}
		}), BorderLayout.EAST);

		return panel;

	}

	/**
	 * The properties load merges the text into the existing entries: keys in the text are added or
	 * replaced, and keys removed from the text stay in the object.
	 */
	protected void applySettings() {
		try {
			overrideProperties.load(getContents());
		} catch (IOException e) {
			GuiExceptionHelper.exceptionMessage(this, "Got exception while applying settings.", e);
		}

	}

	private String getContents() {
		try {
			return doc.getText(0, doc.getLength());
		} catch (BadLocationException e) {
			GuiExceptionHelper.exceptionMessage(this, "Got exception while getting contents.", e);
			return null;
		}
	}

	/**
	 * A null string, which getContents returns after a store failure, leaves the document empty
	 * instead of inserting anything.
	 */
	private void setDocumentText(String contents) {
		if (contents == null) {
			return;
		}
		try {
			doc.remove(0, doc.getLength());
			doc.insertString(0, contents, defaultStyle);
		} catch (BadLocationException e) {
			GuiExceptionHelper.exceptionMessage(this, "Got exception while setting contents.", e);
			e.printStackTrace();
		}

	}

}
