/*
 * Drives the launcher end to end through its own windows. Each test starts a LaunchGui on a fresh
 * temporary "tests" directory that holds one passing and one failing shell script, clicks buttons
 * found by their text, and reads results from the Description tree model, the IO window's text
 * pane and the files written. Reads and changes of Swing components go through
 * GUIHelper.invokeAndWait, either directly or through get. waitFor polls a condition until it
 * holds or 20 seconds pass, and waitRun builds on it with the runner's lock to tell when a run has
 * ended. setUp and tearDown clear the remembered settings, windows, listeners, repaint manager and
 * streams so that no test sees another's.
 */
package ext.cmg.tools.ffs.guirunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cmg.tools.ffs.testsuit.Description;
import cmg.tools.ffs.testsuit.Description.State;
import cmg.tools.ffs.testsuit.RecursiveRunner;

import ext.cmg.tools.ffs.guirunner.helpers.GUIHelper;
import ext.cmg.tools.ffs.guirunner.jtree.DescriptionTreeModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.AWTEventListenerProxy;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job of the LaunchGui, each driving the program as a user does: buttons and menu items
 * are found by their text in the open windows, results are read in the tree, the IO window and the
 * files written.
 */
public class LaunchGuiTest {

	/**
	 * Shebang prefix. RecursiveRunner starts the file itself as a process, so each script needs an
	 * interpreter line.
	 */
	private static final String SH = "#!/bin/sh\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured when the test object is built, before any test or IO window replaces them, so that
	 * tearDown can put them back.
	 */
	private final PrintStream out = System.out, err = System.err;

	/**
	 * The "tests" folder inside the TemporaryFolder, made fresh for each test. Every script path
	 * is relative to it.
	 */
	private File dir;

	/**
	 * Set by open and choose. waitRun reads this instance's private runner, so it must be the
	 * LaunchGui that runs.
	 */
	private LaunchGui gui;

	@Before
	public void setUp() throws IOException {
		// The settings file sits in the working directory. It is removed so that flags and window
		// positions saved by an earlier test do not leak into this one.
		new File(LaunchGui.LAUNCHGUI_PROPERTIES).delete();
		dir = tmp.newFolder("tests");
		// pass.sh prints "passed" and exits 0, while fail.sh exits 1. Sorted by name, fail.sh
		// comes before pass.sh.
		script("pass.sh", SH + "echo passed");
		script("fail.sh", SH + "echo failed; exit 1");
	}

	@After
	public void tearDown() {
		disposeAll();
		// Each LaunchGui keeps its window listener in the toolkit; a later test must not see it.
		GUIHelper.invokeAndWait(() -> {
			for (AWTEventListener l : Toolkit.getDefaultToolkit().getAWTEventListeners()) {
				AWTEventListener listener = ((AWTEventListenerProxy) l).getListener();
				// Removes only listeners whose class is nested directly in LaunchGui. Other
				// toolkit listeners stay.
				if (listener.getClass().getEnclosingClass() == LaunchGui.class) {
					Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
				}
			}
		});
		// Drops any manager a test installed, such as the one that reports repaints off the event
		// thread, so later tests get Swing's default.
		RepaintManager.setCurrentManager(null);
		System.setOut(out);
		System.setErr(err);
	}

	@Test
	public void startWithDirectoriesShowsTheTreeAndItsWindows() throws Exception {
		open(dir.getPath());
		// The root is made for user.dir. Its first child is the suite for the directory passed in.
		Description suite = model().getRoot().getChildren().get(0);
		assertEquals(dir, suite.getFile());
		assertEquals(Arrays.asList("fail.sh", "pass.sh"), names(suite.getChildren()));
		window("IO Window");
		window("Override Dialog");
		// showing matches by title prefix. The loading window must be gone once the program has
		// been built.
		assertNull(showing("LaunchGUI Loading"));
	}

	@Test
	public void chosenDirectoryIsRunWithItsOverrideFileAndRemembered() throws Exception {
		// The override file is read from the chosen directory.
		Files.writeString(new File(dir, LaunchGui.OVERRIDE_PROPERTIES).toPath(), "GREETING=from the file\n");
		choose(dir);
		assertEquals(Arrays.asList("fail.sh", "pass.sh"), names(node("tests").getChildren()));
		assertTrue(text(window("Override Dialog")).contains("GREETING=from the file"));
		// The last chosen directory is remembered as an absolute path.
		assertEquals(dir.getAbsolutePath(), settings().getProperty(LaunchGui.CHOOSER_LASTDIR));
	}

	@Test
	public void chosenPropertiesFileIsOfferedAgainAndCancelExits() throws Exception {
		File properties = new File(dir, "mine.properties");
		Files.writeString(properties.toPath(), "GREETING=mine\n");
		// A properties file is accepted in place of a directory. The tests beside it still load,
		// and its contents fill the override dialog.
		choose(properties);
		assertNotNull(node("pass.sh"));
		assertTrue(text(window("Override Dialog")).contains("GREETING=mine"));
		// The settings file is kept, so the second start sees the earlier choice.
		disposeAll();

		// Uses invokeLater so the test thread is not held while the constructor shows the chooser
		// and waits for an answer.
		SwingUtilities.invokeLater(() -> new LaunchGui());
		JFileChooser chooser = find(window("Choose test directory"), JFileChooser.class, c -> true);
		assertEquals(properties.getPath(), get(chooser::getSelectedFile).getPath());
		GUIHelper.invokeAndWait(chooser::cancelSelection);
		// answer reads the message and then dismisses the dialog with OK.
		assertEquals("Aborted. Exiting", answer("Message"));
		assertNull(showing("FFS Launcher"));
	}

	@Test
	public void runColoursEachTestByItsResultAndPrintsFailuresInBlue() throws Exception {
		// The named interpreter does not exist, so the process cannot start. The test ends Failed,
		// not Failure, which is what a nonzero exit gives.
		script("nointerpreter.sh", "#!/no/such/interpreter\n");
		open(dir.getPath());
		run();
		assertEquals(State.Success, node("pass.sh").getState());
		assertEquals(State.Failure, node("fail.sh").getState());
		assertEquals(State.Failed, node("nointerpreter.sh").getState());
		// A suite takes Failure when any test below it failed.
		assertEquals(State.Failure, node("tests").getState());
		assertEquals(new Color(214, 255, 214), background("pass.sh"));
		assertEquals(new Color(255, 214, 214), background("nointerpreter.sh"));
		// Failure.toString gives "path: message", for example ".../tests/fail.sh: exit code 1".
		String failure = node("fail.sh").getFile().getPath() + ": exit code 1";
		// The failure text reaches the IO window later than the end of the run, so it is polled
		// for.
		waitFor(failure, () -> io().contains(failure));
		assertEquals(Color.blue, ioColour(failure));
		// Test output is echoed to System.out, which the IO window shows.
		assertTrue(io().contains("passed\n"));
	}

	@Test
	public void abortStopsTheRunningTestAndASecondRunIsBusy() throws Exception {
		// Sorts last, after fail.sh and pass.sh. It keeps the run, and the runner's lock, busy
		// until it is aborted.
		script("sleep.sh", SH + "sleep 60");
		open(dir.getPath());
		// Clicks instead of calling run(), because run() would wait for the end.
		click(frame(), "Run");
		waitFor("sleep.sh to start", () -> node("sleep.sh").isState(State.Ongoing));
		assertEquals(new Color(214, 214, 255), background("sleep.sh"));
		// The runner's lock is still held, so the second run is refused and a warning dialog
		// appears.
		click(frame(), "Run");
		assertEquals("Runner is busy", answer("Warning"));
		assertEquals(State.Ongoing, node("sleep.sh").getState());
		// Abort kills the test's process and its descendants, which here includes the sleep
		// started by sh.
		click(frame(), "Abort");
		waitRun();
		assertEquals(State.Aborted, node("sleep.sh").getState());
		// The runner stops after the aborted child, so the suite is marked Aborted as well.
		assertEquals(State.Aborted, node("tests").getState());
	}

	@Test
	public void refreshReadsTheDirectoriesAgain() throws Exception {
		open(dir.getPath());
		// The disk changes after the tree was read. The tree shows the change only after Refresh.
		script("added.sh", SH);
		new File(dir, "fail.sh").delete();
		click(frame(), "Refresh");
		waitFor("the new tree", () -> node("added.sh") != null && node("fail.sh") == null);
	}

	@Test
	public void onlyTickedTestsRunAndAMixedSuiteIsUndecided() throws Exception {
		open(dir.getPath());
		// Every test starts ticked, so this unticks fail.sh.
		tick("fail.sh");
		assertEquals(Boolean.FALSE, node("fail.sh").getToExecute());
		// With one test ticked and one not, the suite reads null (mixed).
		assertNull(node("tests").getToExecute());
		// The mixed suite is drawn with an icon on its box.
		assertNotNull(((JCheckBox) renderer("tests")).getIcon());
		run();
		// The unticked test is skipped and stays Unset. The suite counts only pass.sh, so it ends
		// Success.
		assertEquals(State.Unset, node("fail.sh").getState());
		assertEquals(State.Success, node("tests").getState());
		// Ticking a suite sets every node below it.
		tick("tests");
		assertEquals(Boolean.TRUE, node("fail.sh").getToExecute());
	}

	@Test
	public void doubleClickSelectsOnlyThatNodeAndRunsIt() throws Exception {
		open(dir.getPath());
		// A MOUSE_CLICKED event with click count 2 counts as a double click.
		mouse("pass.sh", MouseEvent.MOUSE_CLICKED, 2, false);
		waitRun();
		assertEquals(State.Success, node("pass.sh").getState());
		assertEquals(State.Unset, node("fail.sh").getState());
		// Select only also unticks the other tests.
		assertEquals(Boolean.FALSE, node("fail.sh").getToExecute());
	}

	@Test
	public void rightClickOffersTheFilesAndLogsAndSelectOnlyAndRun() throws Exception {
		open(dir.getPath());
		// Runs first so that fail.sh has a log file to offer in the menu.
		run();
		// MOUSE_PRESSED with popupTrigger set and button 3 acts as a right click.
		mouse("fail.sh", MouseEvent.MOUSE_PRESSED, 1, true);
		waitFor("the popup", () -> popup() != null);
		List<String> items = new ArrayList<String>();
		for (Component c : popup().getComponents()) {
			if (c instanceof AbstractButton) {
				items.add(((AbstractButton) c).getText());
			}
		}
		// Items are compared in menu order, repeated names included.
		List<String> expected = new ArrayList<String>(Arrays.asList("Select only", "Select only and Run", "fail.sh",
				"fail.sh.log", "pass.sh", "fail.sh.log"));
		// Open is offered, as the first item, only where the Desktop API is supported.
		if (java.awt.Desktop.isDesktopSupported()) {
			expected.add(0, "Open");
		}
		assertEquals(expected, items);
		// Clears here by hand because this run is not started through run().
		clearResult();
		click(popup(), "Select only and Run");
		waitRun();
		assertEquals(State.Failure, node("fail.sh").getState());
		assertEquals(State.Unset, node("pass.sh").getState());
	}

	@Test
	public void selectOnlyFailedTicksTheTestsThatFailed() throws Exception {
		open(dir.getPath());
		run();
		click(frame(), "Select only failed");
		// Failed tests are ticked and passed ones unticked.
		waitFor("the failed selection", () -> node("fail.sh").getToExecute() && !node("pass.sh").getToExecute());
	}

	@Test
	public void showMenuHidesAndShowsTheWindowsAndRemembers() throws Exception {
		open(dir.getPath());
		// These menu items are toggles. Both windows start shown, so each click hides one.
		click(frame(), "Show IO Window");
		click(frame(), "Show Override Dialog");
		assertNull(showing("IO Window"));
		assertNull(showing("Override Dialog"));
		// The settings file is rewritten on each change, so reading it right away sees the new
		// values.
		assertEquals("false", settings().getProperty("LaunchGui.showioframe"));
		assertEquals("false", settings().getProperty("LaunchGui.showoverridedialog"));
		click(frame(), "Show IO Window");
		window("IO Window");
	}

	@Test
	public void deleteLogsOnSuccessKeepsOnlyTheFailedLogs() throws Exception {
		open(dir.getPath());
		run();
		// Logs of passed tests are deleted by default. The click turns that off, so the second run
		// keeps pass.sh.log.
		assertFalse(new File(dir, "pass.sh.log").exists());
		assertTrue(new File(dir, "fail.sh.log").exists());
		click(frame(), "Delete logs on Success");
		run();
		assertEquals("passed\n", Files.readString(new File(dir, "pass.sh.log").toPath()));
	}

	@Test
	public void startedTestsAreShownAndPassedSuitesCollapse() throws Exception {
		// script creates the subfolders, giving two nested suites.
		script("good/ok.sh", SH);
		script("bad/broken.sh", SH + "exit 2");
		open(dir.getPath());
		run();
		// After a run, a suite with a failure is left expanded and a passed suite is collapsed.
		// The click turns that off, and the next run leaves the passed suite expanded.
		assertTrue(get(() -> tree().isExpanded(path("bad"))));
		assertFalse(get(() -> tree().isExpanded(path("good"))));
		click(frame(), "Collapse on Success");
		run();
		assertTrue(get(() -> tree().isExpanded(path("good"))));
	}

	@Test
	public void logPathTakesTheLogsUntilCleared() throws Exception {
		File logs = tmp.newFolder("logs");
		open(dir.getPath());
		// The menu item shows the current log path in parentheses, which is empty here.
		click(frame(), "Set path ()");
		JFileChooser chooser = find(window("Choose log directory"), JFileChooser.class, c -> true);
		GUIHelper.invokeAndWait(() -> {
			chooser.setSelectedFile(logs);
			chooser.approveSelection();
		});
		waitFor("the log path", () -> settings().getProperty("LaunchGui.logPath").length() > 0);
		run();
		// With a log path set, each log goes into that folder under the test file's name plus
		// ".log".
		assertTrue(new File(logs, "fail.sh.log").exists());
		assertFalse(new File(dir, "fail.sh.log").exists());
		click(frame(), "Clear path (use default)");
		run();
		// Once the path is cleared, the log goes next to the test file again.
		assertTrue(new File(dir, "fail.sh.log").exists());
	}

	@Test
	public void ioWindowShowsOutAndErrAndCanHandTheStreamsBack() throws Exception {
		// Set before open, so this is the stream that IO Override hands output back to.
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setOut(new PrintStream(console, true));
		open(dir.getPath());
		Window io = window("IO Window");
		System.out.println("to the window");
		System.err.println("an error");
		waitFor("the output", () -> io().contains("to the window\n") && io().contains("an error\n"));
		// Text from System.err is shown in red.
		assertEquals(Color.red, ioColour("an error"));
		// The IO window's title gains the memory use, which is why window titles are matched by
		// prefix.
		waitFor("the memory use", () -> ((Dialog) io).getTitle().contains("memory usage"));
		click(io, "Clear buffer");
		waitFor("an empty buffer", () -> io().isEmpty());
		click(io, "IO Override");
		System.out.println("to the console");
		assertEquals("to the console\n", console.toString());
	}

	@Test
	public void overrideDialogAppliesToTheNextRunAndSavesToTheFile() throws Exception {
		File override = new File(dir, LaunchGui.OVERRIDE_PROPERTIES);
		Files.writeString(override.toPath(), "GREETING=from the file\n");
		// Override properties go into the test process's environment, so the script echoes what it
		// received.
		script("greet.sh", SH + "echo \"GREETING=$GREETING\"");
		choose(dir);
		Window dialog = window("Override Dialog");
		GUIHelper.invokeAndWait(() -> find(dialog, JTextPane.class, p -> true).setText("GREETING=edited\n"));
		click(dialog, "Apply");
		run();
		// The applied text wins over the file's value for the next run.
		assertTrue(io().contains("GREETING=edited\n"));
		click(dialog, "Save to file");
		// Save to file writes the dialog's text back to the override file.
		assertTrue(Files.readString(override.toPath()).contains("GREETING=edited"));
	}

	@Test
	public void settingsAndWindowPositionsAreRestoredAtTheNextStart() throws Exception {
		open(dir.getPath());
		click(frame(), "Delete logs on Success");
		Window frame = frame();
		// Moved on the event thread. disposeAll keeps the settings file, so the next open reads
		// this position.
		GUIHelper.invokeAndWait(() -> frame.setLocation(40, 50));
		disposeAll();
		open(dir.getPath());
		assertEquals(new Point(40, 50), get(frame()::getLocation));
		// Deleting logs on success is on by default, so the earlier click saved it as off.
		assertFalse(find(frame(), AbstractButton.class, b -> "Delete logs on Success".equals(b.getText())).isSelected());
	}

	@Test
	public void aPositionOffEveryScreenComesBackOnScreen() throws Exception {
		// Written before the start, with coordinates off every screen.
		Files.writeString(new File(LaunchGui.LAUNCHGUI_PROPERTIES).toPath(), "JFrame.x=-5000\nJFrame.y=-5000\n");
		open(dir.getPath());
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// The frame is moved to the top-left corner of the usable screen area.
		assertEquals(screen.getLocation(), get(frame()::getLocation));
	}

	@Test
	public void statusFrameShowsTheMemoryUse() throws Exception {
		// Cleared in finally, so later tests start without the status frame.
		System.setProperty("launchgui.statusframe", "true");
		try {
			open(dir.getPath());
		} finally {
			System.clearProperty("launchgui.statusframe");
		}
		// The status frame is found by its type, not by a title.
		Window status = get(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof StatusFrame && w.isShowing())
				.findFirst().get());
		waitFor("the memory use", () -> find(status, JLabel.class, l -> l.getText().startsWith("Memory usage:")) != null);
	}

	@Test
	public void repaintsOffTheEventThreadAreReported() throws Throwable {
		// Starts through main on the test thread, not through the constructor on the event thread.
		LaunchGui.main(new String[] { dir.getPath() });
		// A repaint from the test thread on a showing tree is reported on System.err, which the IO
		// window shows. The stack trace includes this method's frame.
		tree().repaint();
		waitFor("the report", () -> io().contains("Repaint request off the event thread")
				&& io().contains("at " + getClass().getName() + ".repaintsOffTheEventThreadAreReported"));
	}

	@Test
	public void aFailureWhileBuildingIsShownAndEndsMain() throws Exception {
		// RecursiveRunner rejects a path that does not exist. The error is shown in a dialog
		// titled Exception and main ends by throwing.
		assertThrows(RuntimeException.class, () -> LaunchGui.main(new String[] { "no/such/dir" }));
		assertTrue(answer("Exception").contains("no/such/dir"));
	}

	/* Helpers */

	private File script(String path, String content) throws IOException {
		File file = new File(dir, path);
		// Creates missing folders for nested paths such as "good/ok.sh".
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content + "\n");
		// The runner reads only executable files, so without this the script would not appear in
		// the tree.
		file.setExecutable(true);
		return file;
	}

	private void open(String... args) {
		GUIHelper.invokeAndWait(() -> gui = new LaunchGui(args));
	}

	private void choose(File choice) {
		// Uses invokeLater because the constructor waits in the chooser, which the test thread
		// must answer.
		SwingUtilities.invokeLater(() -> gui = new LaunchGui());
		JFileChooser chooser = find(window("Choose test directory"), JFileChooser.class, c -> true);
		GUIHelper.invokeAndWait(() -> {
			chooser.setSelectedFiles(new File[] { choice });
			chooser.approveSelection();
		});
		// The override dialog showing means the program has been built.
		window("Override Dialog");
	}

	private void run() throws Exception {
		// Must come before the click, or waitRun could take the last run's end state as this
		// run's.
		clearResult();
		click(frame(), "Run");
		waitRun();
	}

	/**
	 * Waits until the run that was just asked for has ended and let go of the runner.
	 */
	private void waitRun() throws Exception {
		// This empty task returns only after the events queued before it, such as the Run click,
		// have been handled.
		GUIHelper.invokeAndWait(() -> {
		});
		// The runner is a private field, read by reflection to reach its run lock.
		Field runner = LaunchGui.class.getDeclaredField("recursiveRunner");
		runner.setAccessible(true);
		ReentrantLock lock = ((RecursiveRunner) runner.get(gui)).getRunLock();
		// A run has ended once the root holds an end state and no thread holds the lock.
		waitFor("the run", () -> Arrays.asList(State.Success, State.Failure, State.Aborted)
				.contains(model().getRoot().getState()) && !lock.isLocked());
	}

	/**
	 * A run clears the last result only once it holds the runner, so waitRun is kept from taking
	 * that result for the next run's.
	 */
	private static void clearResult() {
		// Only the root is reset. Nodes below keep their states until the run sets them.
		GUIHelper.invokeAndWait(() -> model().getRoot().setState(State.Unset));
	}

	private static void disposeAll() {
		GUIHelper.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	/**
	 * Reads the file again on each call, so asserts see what is on disk.
	 */
	private static Properties settings() throws IOException {
		Properties properties = new Properties();
		try (Reader in = new FileReader(LaunchGui.LAUNCHGUI_PROPERTIES)) {
			properties.load(in);
		}
		return properties;
	}

	private static <T> T get(Supplier<T> supplier) {
		AtomicReference<T> result = new AtomicReference<T>();
		// The AtomicReference carries the supplier's result back from the event thread.
		GUIHelper.invokeAndWait(() -> result.set(supplier.get()));
		return result.get();
	}

	/**
	 * Unlike Supplier, a Condition may throw checked exceptions.
	 */
	private interface Condition {
		boolean holds() throws Exception;
	}

	private static void waitFor(String what, Condition condition) {
		long end = System.currentTimeMillis() + 20000;
		// Any exception counts as "not yet". For example, node("sleep.sh").isState throws
		// NullPointerException while the node is missing.
		Supplier<Boolean> onEdt = () -> {
			try {
				return condition.holds();
			} catch (Exception e) {
				return false;
			}
		};
		while (!get(onEdt)) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Waits 50 ms between checks, so up to about 400 checks fit in the 20 s limit.
			LockSupport.parkNanos(50000000);
		}
	}

	private static Window showing(String title) {
		return get(() -> {
			for (Window w : Window.getWindows()) {
				// Only frames and dialogs have titles. Any other window gets "", which never
				// starts with a non-empty title.
				String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : "";
				if (w.isShowing() && t.startsWith(title)) {
					return w;
				}
			}
			return null;
		});
	}

	private static Window window(String title) {
		// Looks the window up again after waiting. If it closed in between, this returns null.
		waitFor(title, () -> showing(title) != null);
		return showing(title);
	}

	private static <T extends Component> T find(Component c, Class<T> type, Predicate<T> predicate) {
		if (type.isInstance(c) && predicate.test(type.cast(c))) {
			return type.cast(c);
		}
		// A JMenu keeps its items in its popup menu, not as children, so they are read through
		// getMenuComponents.
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			T found = find(child, type, predicate);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(Container c, String text) {
		// If no button has exactly this text, find returns null and the click throws, which fails
		// the test.
		GUIHelper.invokeAndWait(() -> find(c, AbstractButton.class, b -> text.equals(b.getText())).doClick(0));
	}

	private static String answer(String title) {
		JOptionPane pane = find(window(title), JOptionPane.class, p -> true);
		String message = String.valueOf(pane.getMessage());
		// Setting a value on the pane closes its dialog with OK. The message was read before that.
		GUIHelper.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		return message;
	}

	private static String text(Window w) {
		return get(() -> find(w, JTextPane.class, p -> true).getText());
	}

	private static String io() {
		return text(window("IO Window"));
	}

	private static Color ioColour(String text) {
		JTextPane pane = find(window("IO Window"), JTextPane.class, p -> true);
		// Reads the attributes of the text run holding the first character of the first
		// occurrence.
		return get(() -> StyleConstants.getForeground(((StyledDocument) pane.getDocument())
				.getCharacterElement(pane.getText().indexOf(text)).getAttributes()));
	}

	private static JPopupMenu popup() {
		for (Window w : Window.getWindows()) {
			// Checks every window and returns the first popup menu that is showing.
			JPopupMenu popup = find(w, JPopupMenu.class, Component::isShowing);
			if (popup != null) {
				return popup;
			}
		}
		return null;
	}

	private static Window frame() {
		// The full title includes the version. window matches it as a prefix.
		return window("FFS Launcher 1.0.2");
	}

	private static JTree tree() {
		return find(frame(), JTree.class, t -> true);
	}

	private static DescriptionTreeModel model() {
		return (DescriptionTreeModel) tree().getModel();
	}

	private static Description node(String name) {
		return node(model().getRoot(), name);
	}

	private static Description node(Description d, String name) {
		// Matches by file name alone and returns the first hit in depth-first order.
		if (d.getFile().getName().equals(name)) {
			return d;
		}
		for (Description child : d.getChildren()) {
			Description found = node(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static List<String> names(List<Description> descriptions) {
		List<String> names = new ArrayList<String>();
		for (Description d : descriptions) {
			names.add(d.getFile().getName());
		}
		return names;
	}

	private static TreePath path(String name) {
		return model().getPathToRoot(node(name));
	}

	private static Component renderer(String name) {
		JTree tree = tree();
		Description d = node(name);
		// Asks the renderer for the component it would draw for the node: not selected, collapsed,
		// a leaf, row 0, no focus.
		return get(() -> tree.getCellRenderer().getTreeCellRendererComponent(tree, d, false, false, true, 0, false));
	}

	private static Color background(String name) {
		return renderer(name).getBackground();
	}

	/**
	 * Ticks or unticks a node's box through the tree's cell editor, as a click on it does.
	 */
	private static void tick(String name) {
		JTree tree = tree();
		TreePath path = path(name);
		GUIHelper.invokeAndWait(() -> {
			tree.makeVisible(path);
			tree.startEditingAtPath(path);
			// While editing, the editor's check box is placed directly in the tree, so it is
			// picked out by its parent.
			find(tree, JCheckBox.class, b -> b.getParent() == tree).doClick(0);
		});
	}

	private static void mouse(String name, int id, int clicks, boolean popupTrigger) {
		JTree tree = tree();
		TreePath path = path(name);
		GUIHelper.invokeAndWait(() -> {
			tree.makeVisible(path);
			Rectangle r = tree.getPathBounds(path);
			// A press in the centre of the node's row. A popup trigger carries button 3 and its
			// mask, otherwise button 1 with no modifiers.
			tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), popupTrigger ? InputEvent.BUTTON3_DOWN_MASK : 0,
					r.x + r.width / 2, r.y + r.height / 2, clicks, popupTrigger, popupTrigger ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
		});
	}
}
