/*
 * Turns run events into state changes on Description nodes and reports each changed node to a
 * DescriptionTreeModel. Every hook is reached through the GuiRunNotifierListener wrappers. Each
 * hook sets the state first and then calls nodeUpdated, so the model always sees the new state.
 */
package ext.cmg.tools.ffs.guirunner.runnotifier;

import cmg.tools.ffs.testsuit.Description;
import cmg.tools.ffs.testsuit.Failure;

import ext.cmg.tools.ffs.guirunner.jtree.DescriptionTreeModel;

public class ModelRunNotifierListner extends GuiRunNotifierListener {

	/**
	 * The model that is told of every node change; it is set once in the constructor.
	 */
	private final DescriptionTreeModel newModel;

	public ModelRunNotifierListner(DescriptionTreeModel newModel) {
		super();
		this.newModel = newModel;
	}

	@Override
	public void guiNotifyTestStarted(Description description) {
		description.setState(Description.State.Ongoing);
		this.newModel.nodeUpdated(description);
	}

	@Override
	public void guiNotifyTestAssumptionFailed(Failure failure) {
		final Description description = failure.getDescription();
		// An assumption failure maps to Failed, which is kept apart from the Failure state set for
		// a real failure.
		description.setState(Description.State.Failed);
		this.newModel.nodeUpdated(description);
	}

	@Override
	public void guiNotifyTestFailure(Failure failure) {
		final Description description = failure.getDescription();
		description.setState(Description.State.Failure);
		this.newModel.nodeUpdated(description);
	}

	@Override
	public void guiNotifyTestFinished(Description description) {
		// Finished also follows a failure or assumption failure of the same test, so only a test
		// that is still ongoing becomes Success.
		if (description.isState(Description.State.Ongoing)) {
			description.setState(Description.State.Success);
		}
		this.newModel.nodeUpdated(description);
	}

	@Override
	public void guiNotifyTestAborted(Description description) {
		description.setState(Description.State.Aborted);
		this.newModel.nodeUpdated(description);
	}

	@Override
	public void guiUpdateDescription(Description description) {
		// This only forwards the node and leaves its state unchanged.
		this.newModel.nodeUpdated(description);
	}

}
