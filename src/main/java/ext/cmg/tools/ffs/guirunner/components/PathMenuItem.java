/*
 * Menu item that shows a path held in a StringProperty and lets the user pick a new directory for
 * it. Its label is textFormat filled with the current value, and a listener redraws it after each
 * stored change. Clicking opens a directory chooser, and an approved choice is written back to the
 * property relative to the working directory.
 */
package ext.cmg.tools.ffs.guirunner.components;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public class PathMenuItem extends JMenuItem {

    private final StringProperty logPath;
    private final String textFormat;

    public PathMenuItem(String textFormat, StringProperty logPath) {
        this.textFormat = textFormat;
        this.logPath = logPath;
        setAction(new PathChooseAction());
        updateText();
        logPath.addListener(new AbstractPropertyListener() {
            @Override
            public void stringChanged(String newValue, StringProperty stringProperty) {
                updateText();
            }
        });
    }

    private void updateText() {
        // textFormat takes the value as its one argument, e.g. "Log dir: %s" with value logs gives
        // "Log dir: logs".
        setText(String.format(textFormat, logPath.getValue()));
    }

    private void setPath(File path) {
        // workdir is .
        String relative = new File(".").toURI().relativize(path.toURI()).getPath();
        // Passes through the property's veto listeners; once stored, the label listener refreshes
        // the text.
        logPath.setValue(relative);
    }

    private final class PathChooseAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {

            // Defers the modal dialog to a later event-queue turn instead of opening it inside the
            // current action event.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    JFileChooser chooser = new JFileChooser();
                    // A relative stored value is resolved against the working directory.
                    chooser.setCurrentDirectory(new File(logPath.getValue()));
                    chooser.setMultiSelectionEnabled(false);
                    chooser.setDialogTitle("Choose log directory");
                    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    chooser.setAcceptAllFileFilterUsed(false);
                    int showOpenDialog = chooser.showOpenDialog(PathMenuItem.this);
                    // Cancel or closing the dialog leaves the property unchanged.
                    if (showOpenDialog == JFileChooser.APPROVE_OPTION) {
                        setPath(chooser.getSelectedFile());
                    } else {
                        // not a log dir selected.
                    }
                }
            });
        }

    }

}
