/*
 * Constructing an anonymous subclass queues its run() on the Swing event thread. A
 * RuntimeException from run() is caught and shown in an error dialog holding the exception message
 * followed by its stack trace.
 */
package ext.cmg.tools.ffs.guirunner.helpers;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public abstract class InvokeLater {

    public InvokeLater() {
        final InvokeLater self = this;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    self.run();
                } catch (RuntimeException e) {
                    // Errors are not caught and propagate on the event thread.
                    showWarningPopUp(e);
                }
            }
        });
    }

    public void showWarningPopUp(Exception e) {
        StringBuilder sb = new StringBuilder();
        // A null message appears as the text null.
        sb.append(e.getMessage());
        sb.append("\n\n");
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        sb.append(out);
        showWarningPopUp(sb.toString());

    }

    public void showWarningPopUp(final String message) {
        // Queues the dialog as a separate event instead of showing it inside the failing task.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(null, message, "Exception", JOptionPane.ERROR_MESSAGE);
            };
        });
    }

    public abstract void run();
}
