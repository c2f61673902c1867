/*
 * Runs a task on the Swing event thread and waits until it has finished.
 */
package ext.cmg.tools.ffs.guirunner.helpers;

import java.awt.EventQueue;

public class GUIHelper {

    public static void invokeAndWait(Runnable doRun) {
        try {
            // EventQueue.invokeAndWait throws an Error when called from the event thread, so the
            // task runs directly there.
            if (EventQueue.isDispatchThread()) {
                doRun.run();
            } else {
                EventQueue.invokeAndWait(doRun);
            }
        } catch (Exception e) {
            // Interruption or a failure in the task comes out as a RuntimeException.
            throw new RuntimeException(e);
        }
    }

}
