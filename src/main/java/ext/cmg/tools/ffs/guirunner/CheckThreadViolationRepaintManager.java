package ext.cmg.tools.ffs.guirunner;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Reports every repaint request made off the event thread for a showing component on
 * System.err, with a stack trace; the request then goes on as usual.
 */
public class CheckThreadViolationRepaintManager extends RepaintManager {

	@Override
	public void addInvalidComponent(JComponent invalidComponent) {
		checkThreadViolation(invalidComponent);
		super.addInvalidComponent(invalidComponent);
	}

	@Override
	public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
		checkThreadViolation(c);
		super.addDirtyRegion(c, x, y, w, h);
	}

	private void checkThreadViolation(JComponent c) {
		// Only showing components are reported, so building a window off the event thread before
		// showing it stays quiet.
		if (!SwingUtilities.isEventDispatchThread() && c.isShowing()) {
			System.err.println("Repaint request off the event thread: " + c);
			// Never thrown; it only prints the stack of the call that asked for the repaint.
			new Exception("Thread violation").printStackTrace();
		}
	}
}
