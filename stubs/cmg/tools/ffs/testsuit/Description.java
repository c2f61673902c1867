/*
 * Stand-in for ffs.jar (the FFS test-suite runner, shipped apart and not to be had here): a small
 * working replacement with only the members that LaunchGui uses.
 */
package cmg.tools.ffs.testsuit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the test tree: a suite for a directory, a test for a test file.
 */
public class Description {

	public enum State {
		Unset, Ongoing, Success, Failure, Failed, Aborted
	}

	private final File file;
	private final boolean suite;
	private final Description parent;
	private final List<Description> children = new ArrayList<Description>();
	private volatile State state = State.Unset;
	private volatile boolean toExecute = true;
	private volatile Long time;
	private volatile String logfile;

	Description(Description parent, File file, boolean suite) {
		this.parent = parent;
		this.file = file;
		this.suite = suite;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public File getFile() {
		return file;
	}

	public boolean isSuite() {
		return suite;
	}

	public List<Description> getChildren() {
		return children;
	}

	public Description getParent() {
		return parent;
	}

	public Description getRoot() {
		return parent == null ? this : parent.getRoot();
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public boolean isState(State state) {
		return this.state == state;
	}

	public void recursiveSetState(State state) {
		setState(state);
		for (Description child : children) {
			child.recursiveSetState(state);
		}
	}

	/**
	 * A suite reads TRUE when all its tests are ticked, FALSE when none is, null when mixed.
	 */
	public Boolean getToExecute() {
		if (!suite) {
			return toExecute;
		}
		int[] tickedAndTests = new int[2];
		countTests(tickedAndTests);
		if (tickedAndTests[0] == 0) {
			return Boolean.FALSE;
		}
		return tickedAndTests[0] == tickedAndTests[1] ? Boolean.TRUE : null;
	}

	private void countTests(int[] tickedAndTests) {
		if (!suite) {
			tickedAndTests[1]++;
			if (toExecute) {
				tickedAndTests[0]++;
			}
		}
		for (Description child : children) {
			child.countTests(tickedAndTests);
		}
	}

	/**
	 * Setting a suite sets every node below it.
	 */
	public void setToExecute(Boolean toExecute) {
		this.toExecute = toExecute;
		for (Description child : children) {
			child.setToExecute(toExecute);
		}
	}

	void setTime(long time) {
		this.time = time;
	}

	public void clearTime() {
		time = null;
		for (Description child : children) {
			child.clearTime();
		}
	}

	public String showInTree() {
		return time == null ? file.getName() : file.getName() + " (" + time + " ms)";
	}

	void setLogfile(String logfile) {
		this.logfile = logfile;
	}

	public List<String> recursiveGetLogfiles() {
		List<String> logfiles = new ArrayList<String>();
		if (logfile != null) {
			logfiles.add(logfile);
		}
		for (Description child : children) {
			logfiles.addAll(child.recursiveGetLogfiles());
		}
		return logfiles;
	}
}
