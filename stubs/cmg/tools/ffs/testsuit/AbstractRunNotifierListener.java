/*
 * Stand-in for ffs.jar (the FFS test-suite runner, shipped apart and not to be had here): a small
 * working replacement with only the members that LaunchGui uses.
 */
package cmg.tools.ffs.testsuit;

/**
 * Receives the events of a run; every hook is empty, override the ones you need.
 */
public abstract class AbstractRunNotifierListener {

	public void notifyTestStarted(Description description) {
	}

	public void notifyTestFinished(Description description) {
	}

	public void notifyTestFailure(Failure failure) {
	}

	public void notifyTestAssumptionFailed(Failure failure) {
	}

	public void notifyTestAborted(Description description) {
	}

	public void updateDescription(Description description) {
	}
}
