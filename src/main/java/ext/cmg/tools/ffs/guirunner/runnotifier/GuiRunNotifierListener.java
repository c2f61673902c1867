/*
 * Forwards each test-run event, through GUIHelper.invokeAndWait, to a matching protected hook
 * whose name starts with gui. The notify methods and updateDescription are the entry points the
 * run calls. Each one wraps its argument in an anonymous Runnable, which is why every parameter is
 * final, and hands that Runnable to GUIHelper. The hooks do nothing by default, so a subclass
 * overrides only the events it wants to show.
 */
package ext.cmg.tools.ffs.guirunner.runnotifier;

import cmg.tools.ffs.testsuit.AbstractRunNotifierListener;
import cmg.tools.ffs.testsuit.Description;
import cmg.tools.ffs.testsuit.Failure;

import ext.cmg.tools.ffs.guirunner.helpers.GUIHelper;

public abstract class GuiRunNotifierListener extends AbstractRunNotifierListener {

	@Override
	public void notifyTestFailure(final Failure failure) {
		// The hook runs only when GUIHelper runs this Runnable, and how long the caller waits
		// depends on GUIHelper.
		GUIHelper.invokeAndWait(new Runnable() {

			@Override
			public void run() {
				guiNotifyTestFailure(failure);
			}
		});
	}

	/**
	 * This default is empty, so a failure is dropped unless a subclass overrides this hook.
	 */
	protected void guiNotifyTestFailure(final Failure failure) {
	}

	@Override
	public void notifyTestStarted(final Description description) {
		GUIHelper.invokeAndWait(new Runnable() {

			@Override
			public void run() {
				guiNotifyTestStarted(description);
			}
		});
	}

	protected void guiNotifyTestStarted(final Description description) {
	}

	@Override
	public void notifyTestAssumptionFailed(final Failure failure) {
		GUIHelper.invokeAndWait(new Runnable() {

			@Override
			public void run() {
				guiNotifyTestAssumptionFailed(failure);
			}
		});
	}

	protected void guiNotifyTestAssumptionFailed(final Failure failure) {
	}

	@Override
	public void notifyTestFinished(final Description description) {
		GUIHelper.invokeAndWait(new Runnable() {

			@Override
			public void run() {
				guiNotifyTestFinished(description);
			}
		});
	}

	protected void guiNotifyTestFinished(final Description description) {
	}

	@Override
	public void notifyTestAborted(final Description description) {
		GUIHelper.invokeAndWait(new Runnable() {

			@Override
			public void run() {
				guiNotifyTestAborted(description);
			}
		});
	}

	protected void guiNotifyTestAborted(final Description description) {
	}

	@Override
	public void updateDescription(final Description description) {
		GUIHelper.invokeAndWait(new Runnable() {

			@Override
			public void run() {
				guiUpdateDescription(description);
			}
		});
	}

	protected void guiUpdateDescription(final Description description) {
	}
}
