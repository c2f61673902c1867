/*
 * Stand-in for ffs.jar (the FFS test-suite runner, shipped apart and not to be had here): a small
 * working replacement with only the members that LaunchGui uses.
 */
package cmg.tools.ffs.testsuit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each event of a run to every listener, in the order they were added, on the runner's
 * thread.
 */
public class RunNotifier {

	private final List<AbstractRunNotifierListener> listners = new CopyOnWriteArrayList<AbstractRunNotifierListener>();

	public void addListner(AbstractRunNotifierListener listener) {
		listners.add(listener);
	}

	public void fireTestStarted(Description description) {
		for (AbstractRunNotifierListener l : listners) {
			l.notifyTestStarted(description);
		}
	}

	public void fireTestFinished(Description description) {
		for (AbstractRunNotifierListener l : listners) {
			l.notifyTestFinished(description);
		}
	}

	public void fireTestFailure(Failure failure) {
		for (AbstractRunNotifierListener l : listners) {
			l.notifyTestFailure(failure);
		}
	}

	public void fireTestAssumptionFailed(Failure failure) {
		for (AbstractRunNotifierListener l : listners) {
			l.notifyTestAssumptionFailed(failure);
		}
	}

	public void fireTestAborted(Description description) {
		for (AbstractRunNotifierListener l : listners) {
			l.notifyTestAborted(description);
		}
	}
}
