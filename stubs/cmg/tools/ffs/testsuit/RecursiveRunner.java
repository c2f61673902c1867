/*
 * Stand-in for ffs.jar (the FFS test-suite runner, shipped apart and not to be had here): a small
 * working replacement with only the members that LaunchGui uses.
 */
package cmg.tools.ffs.testsuit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reads directories of tests into a tree of Descriptions and runs the ticked tests, each an
 * executable file run as a process in its own directory.
 */
public class RecursiveRunner {

	private final String[] paths;
	private final ReentrantLock runLock = new ReentrantLock();
	private Description root;
	private volatile boolean removeLogsOnSuccess;
	private volatile Map<String, String> overrideProperties = Collections.emptyMap();
	private volatile String logPath = "";
	private boolean aborted;
	private Process process;

	public RecursiveRunner(String... paths) {
		this.paths = paths;
		refreshRoot();
	}

	public Description getRoot() {
		return root;
	}

	/**
	 * Reads the paths again into a new root.
	 */
	public RecursiveRunner refreshRoot() {
		Description newRoot = new Description(null, new File(System.getProperty("user.dir")), true);
		for (String path : paths) {
			File file = new File(path);
			if (!file.exists()) {
				throw new IllegalArgumentException("No such test path: " + path);
			}
			read(newRoot, file);
		}
		root = newRoot;
		return this;
	}

	private void read(Description parent, File file) {
		if (!file.isDirectory()) {
			new Description(parent, file, false);
			return;
		}
		Description suite = new Description(parent, file, true);
		File[] files = file.listFiles();
		Arrays.sort(files);
		for (File child : files) {
			if (!child.getName().startsWith(".") && (child.isDirectory() || child.isFile() && child.canExecute())) {
				read(suite, child);
			}
		}
	}

	public ReentrantLock getRunLock() {
		return runLock;
	}

	public void setRemoveLogsOnSuccess(boolean removeLogsOnSuccess) {
		this.removeLogsOnSuccess = removeLogsOnSuccess;
	}

	public void setOverrideProperties(Map<String, String> overrideProperties) {
		this.overrideProperties = overrideProperties;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	/**
	 * Returns false at once when another thread is running.
	 */
	public boolean run(RunNotifier notifier) {
		if (!runLock.tryLock()) {
			return false;
		}
		try {
			synchronized (this) {
				aborted = false;
			}
			run(root, notifier);
			return true;
		} finally {
			runLock.unlock();
		}
	}

	/**
	 * Ends the running test's process and the processes it started; the run stops there.
	 */
	public synchronized void abort() {
		aborted = true;
		if (process != null) {
			process.descendants().forEach(ProcessHandle::destroyForcibly);
			process.destroyForcibly();
		}
	}

	private synchronized boolean isAborted() {
		return aborted;
	}

	private synchronized Process start(ProcessBuilder builder) throws IOException {
		if (aborted) {
			throw new IOException("Aborted");
		}
		process = builder.start();
		return process;
	}

	/**
	 * Returns the failed and the run tests below the node; a node with no ticked test is left alone.
	 */
	private int[] run(Description description, RunNotifier notifier) {
		int[] failedAndRun = new int[2];
		if (Boolean.FALSE.equals(description.getToExecute())) {
			return failedAndRun;
		}
		if (!description.isSuite()) {
			failedAndRun[0] = runTest(description, notifier) ? 0 : 1;
			failedAndRun[1] = 1;
			return failedAndRun;
		}
		long start = System.currentTimeMillis();
		notifier.fireTestStarted(description);
		for (Description child : description.getChildren()) {
			if (isAborted()) {
				break;
			}
			int[] childResult = run(child, notifier);
			failedAndRun[0] += childResult[0];
			failedAndRun[1] += childResult[1];
		}
		description.setTime(System.currentTimeMillis() - start);
		if (isAborted()) {
			notifier.fireTestAborted(description);
			return failedAndRun;
		}
		if (failedAndRun[0] > 0) {
			notifier.fireTestFailure(new Failure(description, failedAndRun[0] + " of " + failedAndRun[1] + " tests failed"));
		}
		notifier.fireTestFinished(description);
		return failedAndRun;
	}

	/**
	 * Returns true when the test passed.
	 */
	private boolean runTest(Description test, RunNotifier notifier) {
		notifier.fireTestStarted(test);
		long start = System.currentTimeMillis();
		File file = test.getFile().getAbsoluteFile();
		ProcessBuilder builder = new ProcessBuilder(file.getPath()).directory(file.getParentFile()).redirectErrorStream(true);
		builder.environment().putAll(overrideProperties);
		File log = getLogFile(file);
		int exitCode = -1;
		Failure couldNotRun = null;
		try {
			Process testProcess = start(builder);
			test.setLogfile(log.getPath());
			try (BufferedReader in = new BufferedReader(new InputStreamReader(testProcess.getInputStream()));
					PrintWriter out = new PrintWriter(new FileWriter(log), true)) {
				String line;
				while ((line = in.readLine()) != null) {
					out.println(line);
					System.out.println(line);
				}
			}
			exitCode = testProcess.waitFor();
		} catch (IOException | InterruptedException e) {
			couldNotRun = new Failure(test, e.getMessage());
		}
		test.setTime(System.currentTimeMillis() - start);
		// An abort can break the read of the killed process's output, so it is looked at first.
		if (isAborted()) {
			notifier.fireTestAborted(test);
			return false;
		}
		// As in JUnit, every test that is not aborted ends with finished, after its failure if any.
		boolean passed = couldNotRun == null && exitCode == 0;
		if (couldNotRun != null) {
			notifier.fireTestAssumptionFailed(couldNotRun);
		} else if (exitCode != 0) {
			notifier.fireTestFailure(new Failure(test, "exit code " + exitCode));
		} else if (removeLogsOnSuccess) {
			log.delete();
			test.setLogfile(null);
		}
		notifier.fireTestFinished(test);
		return passed;
	}

	private File getLogFile(File testFile) {
		if (logPath.isEmpty()) {
			return new File(testFile.getPath() + ".log");
		}
		File dir = new File(logPath);
		dir.mkdirs();
		return new File(dir, testFile.getName() + ".log");
	}
}
