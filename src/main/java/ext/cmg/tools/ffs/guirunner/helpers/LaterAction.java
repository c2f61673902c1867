/*
 * Swing action whose perform() runs on a later event-queue turn through InvokeLater, so a
 * RuntimeException it throws appears as an error dialog rather than reaching the caller.
 */
package ext.cmg.tools.ffs.guirunner.helpers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class LaterAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    public LaterAction(String string) {
        super(string);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each event creates a new InvokeLater, which queues one perform() call.
        new InvokeLater() {
            public void run() {
                perform();
            };
        };
    }

    public abstract void perform();
}
