/*
 * Swing launcher for a recursive test runner: it takes test directories from the arguments or from
 * a file chooser, builds a tree model of Description nodes, and runs or aborts the tests on a
 * background thread pool while notifier listeners update the tree and the IO window. User choices,
 * chooser memory and window bounds are kept in one SettingsProperties store, and a global AWT
 * listener restores and saves every window's position. The constructor must run on the event
 * dispatch thread, which main ensures, and it creates all fields before the menus and buttons that
 * use them. Runs are serialized by the runner's lock.
 */
package ext.cmg.tools.ffs.guirunner;

import cmg.tools.ffs.testsuit.AbstractRunNotifierListener;
import cmg.tools.ffs.testsuit.Description;
import cmg.tools.ffs.testsuit.Description.State;
import cmg.tools.ffs.testsuit.Failure;
import cmg.tools.ffs.testsuit.RecursiveRunner;
import cmg.tools.ffs.testsuit.RunNotifier;
import cmg.tools.ffs.util.NamedThreadFactory;

import ext.cmg.tools.ffs.guirunner.components.BooleanBackedSettingsReadCheckboxMenuItem;
import ext.cmg.tools.ffs.guirunner.components.PathMenuItem;
import ext.cmg.tools.ffs.guirunner.components.PropertyBoolean;
import ext.cmg.tools.ffs.guirunner.components.StringProperty;
import ext.cmg.tools.ffs.guirunner.helpers.GUIHelper;
import ext.cmg.tools.ffs.guirunner.helpers.LaterAction;
import ext.cmg.tools.ffs.guirunner.jtree.DescriptionTreeCellEditorAndRender;
import ext.cmg.tools.ffs.guirunner.jtree.DescriptionTreeModel;
import ext.cmg.tools.ffs.guirunner.runnotifier.GuiRunNotifierListener;
import ext.cmg.tools.ffs.guirunner.runnotifier.ModelRunNotifierListner;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

/**
 * Holds all GUI state for one launcher. If the chooser is cancelled or yields nothing, the
 * constructor returns early and leaves the remaining fields null.
 */
public class LaunchGui {

	/**
	 * Suffix used both by the chooser filter and to decide whether the first selection is an
	 * override file rather than a directory.
	 */
	private static final String PROPERTIES = ".properties";

	public static final String versionString = LaunchGuiVersion.VERSION + "." + LaunchGuiVersion.BUILDNUMBER;

	/**
	 * Settings key for the last chosen directory. It is only used when no last file is stored.
	 */
	public static final String CHOOSER_LASTDIR = "chooser.lastdir";

	public static final String CHOOSER_LASTFILE = "chooser.lastfile";

	/**
	 * Keeps a reference to the instance that main builds.
	 */
	@SuppressWarnings("unused") // See main function
	private static LaunchGui launchGui;

	public static final String LAUNCHGUI_PROPERTIES = "launchgui.properties";

	public static final String OVERRIDE_PROPERTIES = "override.properties";

	/**
	 * Backing store for every PropertyBoolean and StringProperty below, the chooser's memory and
	 * the window bounds.
	 */
	private SettingsProperties settings = new SettingsProperties(LAUNCHGUI_PROPERTIES, "Settings for the LaunchGui");

	/**
	 * Starts without a file name and is replaced once the chooser picks a file or directory. When
	 * directories come from the arguments it keeps the null name.
	 */
	private SettingsProperties overrideProperties = new SettingsProperties(null, "Override properties");

	private PropertyBoolean deletelogsonsuccess;
	private PropertyBoolean showioframe;
	private PropertyBoolean showoverridedialog;

	private PropertyBoolean collapseSucceededTests;
	private PropertyBoolean expandOnStartedTests;

	private StringProperty logPath;

	private JFrame frame;

	private RecursiveRunner recursiveRunner;

	private DescriptionTreeModel newModel;

	private RunNotifier runNotifier;

	/**
	 * A cached pool creates a new thread when all existing ones are busy, so an abort submitted
	 * during a run is not queued behind it.
	 */
	private Executor testExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("TestRunners", "TestRunner"));

	private IOFrame ioFrame;

	private OverrideDialog overrideDialog;

	private JTree testTree;

	/**
	 * Installs the thread-checking repaint manager before any component exists, then builds the
	 * GUI synchronously on the event thread so startup failures surface here.
	 */
	public static void main(final String[] args) throws Throwable {
		RepaintManager.setCurrentManager(new CheckThreadViolationRepaintManager());

		Throwable t = null;
		try {
			GUIHelper.invokeAndWait(new Runnable() {

				@Override
				public void run() {
					launchGui = new LaunchGui(args);
				}

			});
		} catch (Exception e) {
			t = e;
		} catch (NoClassDefFoundError e) {
			// Wrapped so the dialog can point to the likely cause, a missing ffs.jar beside this
			// jar.
			t = new RuntimeException("Class not found, check so ffs.jar is in same path.", e);
		}

		if (t != null) {
			// String.valueOf turns a null message into the text "null" instead of failing.
			final StringBuilder sb = new StringBuilder(String.valueOf(t.getMessage())).append("\n\n");
			StringWriter out = new StringWriter();
			t.printStackTrace(new PrintWriter(out));
			sb.append(out);

			// The dialog is only queued, and the throw below happens right away, ending main with
			// the original error.
			invokeLater(new Runnable() {

				@Override
				public void run() {
					JOptionPane.showMessageDialog(null, sb.toString(), "Exception", JOptionPane.ERROR_MESSAGE);
				}

			});

			throw t;
		}
	}

	public LaunchGui() {
		this(null);
	}

	/**
	 * Collects directories, sets up settings-backed options, the runner, the model and the
	 * listeners, then shows the main frame and the override dialog. The loading frame stays up
	 * until the main frame is built.
	 */
	public LaunchGui(String[] args) {

		// Optional status window, enabled with -Dlaunchgui.statusframe=true.
		if (Boolean.getBoolean("launchgui.statusframe")) {
			new StatusFrame();
		}

		JFrame loading = new LoadingFrame();

		List<String> dirs = new ArrayList<String>();

		if (args != null) {
			for (String arg : args) {
				dirs.add(arg);
			}
		}

		// The chooser is shown only when no arguments were given.
		if (dirs.isEmpty()) {
			JFileChooser chooser = new JFileChooser();
			chooser.setMultiSelectionEnabled(true);
			chooser.setDialogTitle("Choose test directory");
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.setFileFilter(new FileFilter() {

				@Override
				public boolean accept(File f) {
					return f.isDirectory() || f.getName().endsWith(PROPERTIES);
				}

				@Override
				public String getDescription() {
					return "Propertie files (" + PROPERTIES + ")";
				}

			});
			setSelectedFileOrCurrentDirectory(chooser);

			int ret = chooser.showOpenDialog(loading);

			if (ret != JFileChooser.APPROVE_OPTION) {
				JOptionPane.showMessageDialog(null, "Aborted. Exiting");
				loading.dispose();
				return;
			}

			File[] selectedFiles = chooser.getSelectedFiles();
			// Only the first selection decides the override file. Selecting /t/a/x.properties uses
			// that file and replaces the entry with /t/a, while selecting the directory /t/a uses
			// /t/a/override.properties.
			if (selectedFiles.length > 0) {
				File firstSelectedFile = selectedFiles[0];
				{
					String overrideFilename;
					if (firstSelectedFile.getName().endsWith(PROPERTIES)) {
						overrideFilename = firstSelectedFile.getPath();
						selectedFiles[0] = firstSelectedFile.getParentFile();
						settings.setProperty(CHOOSER_LASTFILE, overrideFilename);
					} else {
						String firstDir = firstSelectedFile.getAbsolutePath();
						overrideFilename = firstDir + File.separator + OVERRIDE_PROPERTIES;
						settings.setProperty(CHOOSER_LASTDIR, firstDir);
					}
					overrideProperties = new SettingsProperties(overrideFilename, overrideProperties.getComment());
				}

				// Convert file to relative path
				for (File file : selectedFiles) {
					String path = file.getPath();
					// For example, with working directory /p and selection /p/tests/a this yields
					// "tests/a/". A path outside the working directory is returned by
					// URI.relativize unchanged, so it stays absolute.
					String relative = new File(".").toURI().relativize(new File(path).toURI()).getPath();
					dirs.add(relative);
				}
			}

		}

		// Still empty when the chooser was approved with nothing selected.
		if (dirs.isEmpty()) {
			JOptionPane.showMessageDialog(null, "No directorys choosen. Exiting");
			loading.dispose();
			return;
		}

		// Registered before the windows are created so that their WINDOW_OPENED events restore
		// saved bounds.
		setupWindowSettingsHandler();

		showioframe = new PropertyBoolean(settings, getClass().getSimpleName() + ".showioframe", true);
		showoverridedialog = new PropertyBoolean(settings, getClass().getSimpleName() + ".showoverridedialog", true);
		deletelogsonsuccess = new PropertyBoolean(settings, getClass().getSimpleName() + ".deletelogsonsuccess", true);
		collapseSucceededTests = new PropertyBoolean(settings, getClass().getSimpleName() + ".collapseSucceededTests",
				true);
		expandOnStartedTests = new PropertyBoolean(settings, getClass().getSimpleName() + ".expandOnStartedTests", true);

		logPath = new StringProperty(settings, getClass().getSimpleName() + ".logPath", "");

		frame = new JFrame("FFS Launcher " + versionString);

		ioFrame = new IOFrame(frame, settings);
		ioFrame.setSize(600, 200);

		// Closing the IO window clears its setting, so it stays hidden on the next launch until
		// re-enabled from the Show menu.
		ioFrame.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				showioframe.set(false);
			}

		});

		ioFrame.setVisible(showioframe.get());
		// The runner scans the chosen directories, and its root becomes the model's root.
		recursiveRunner = new RecursiveRunner(dirs.toArray(new String[0]));
		Description root = recursiveRunner.getRoot();

		newModel = new DescriptionTreeModel(root);
		runNotifier = new RunNotifier();

		runNotifier.addListner(new ModelRunNotifierListner(newModel));
		runNotifier.addListner(new PrintFailedListner());
		// Registered before createTreePanel assigns testTree, which is why this listener checks
		// testTree for null.
		runNotifier.addListner(new TestTreeCollapserAndExpanderListner());

		frame.setJMenuBar(createJMenuBar());
		frame.setLayout(new BorderLayout());
		frame.add(createButtons(), BorderLayout.NORTH);
		frame.add(createTreePanel(), BorderLayout.CENTER);

		// Closing the main window disposes every frame on the event thread, then a daemon timer
		// forces System.exit after 2000 ms so that any thread still running, such as a test in the
		// executor, cannot keep the JVM alive.
		frame.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {

				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						Frame[] frames = Frame.getFrames();
						if (frames != null) {
							for (Frame f : frames) {
								f.dispose();
							}
						}
					}
				});

				Timer timer = new Timer("System.exit(0)", true);

				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						System.out.println("System.exit(0)");
						System.exit(0);
					}

				}, 2000);
			}

		});

		loading.dispose();

		frame.setSize(400, 800);
		frame.setVisible(true);

		// Created after the main frame is visible, with the frame as owner. Closing it clears its
		// setting in the same way as the IO window.
		overrideDialog = new OverrideDialog(frame, "Override Dialog (" + OVERRIDE_PROPERTIES + ")", overrideProperties);
		overrideDialog.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				showoverridedialog.set(false);
			}

		});
		overrideDialog.setVisible(showoverridedialog.get());
	}

	/**
	 * A remembered override file takes precedence. Otherwise the chooser opens in the last
	 * directory, or in "." when none is stored.
	 */
	private void setSelectedFileOrCurrentDirectory(JFileChooser chooser) {
		String lastFile = settings.getProperty(CHOOSER_LASTFILE, null);
		if (lastFile != null) {
			chooser.setSelectedFile(new File(lastFile));
		} else {
			chooser.setCurrentDirectory(new File(settings.getProperty(CHOOSER_LASTDIR, ".")));
		}
	}

	public static void invokeLater(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	/**
	 * Submits a run to the executor so the event thread never blocks. Each run copies the current
	 * log, override and delete-on-success settings into the runner.
	 */
	private void startExecution() {
		final Description root = newModel.getRoot();

		final Runnable test = new Runnable() {

			@Override
			public void run() {
				// The warning is shown whenever start returns false, which also covers
				// recursiveRunner.run itself returning false.
				if (!start()) {
					showWarningPopUp("Runner is busy");
				}
			}

			private boolean start() {
				ReentrantLock runLock = recursiveRunner.getRunLock();
				if (!runLock.tryLock()) {
					return false;
				}
				try {
					// States and times are reset only once the lock is held, so a Run pressed
					// while the runner is busy leaves the ongoing run's results alone.
					root.recursiveSetState(State.Unset);
					root.clearTime();
					recursiveRunner.setRemoveLogsOnSuccess(deletelogsonsuccess.get());
					recursiveRunner.setOverrideProperties(overrideProperties.asMap());
					recursiveRunner.setLogPath(logPath.getValue());
					return recursiveRunner.run(runNotifier);
				} finally {
					runLock.unlock();
				}

			}

		};
		testExecutor.execute(test);
	}

	/**
	 * Runs on the executor and does not take the run lock, so it can reach a runner that is
	 * currently holding it.
	 */
	private void abortExecution() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				recursiveRunner.abort();
			}

		};
		testExecutor.execute(runnable);
	}

	/**
	 * Rebuilds the Description tree from disk through the runner and swaps the new root into the
	 * model, which drops earlier states and selections.
	 */
	private void refreshDescriptions() {
		Description root = recursiveRunner.refreshRoot().getRoot();
		newModel.setRoot(root);
	}

	private JMenuBar createJMenuBar() {

		{
			JMenu selection = new JMenu("Selection");

			selection.add(new JMenuItem(new AbstractAction("Select only failed") {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Deferred to the event thread because it mutates nodes shown by the tree.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							Description root = newModel.getRoot();
							setSelectedIfFailed(root);
							newModel.nodeUpdated(root);
						}

						// Suites recurse. Every leaf is marked to execute exactly when its state
						// is Failed or Failure, and all other leaves are cleared, so one pass
						// replaces the whole selection before a single nodeUpdated on the root.
						private void setSelectedIfFailed(Description node) {
							if (node.isSuite()) {
								for (Description child : node.getChildren()) {
									setSelectedIfFailed(child);
								}
							} else {
								State state = node.getState();
								switch (state) {
								case Failed:
								case Failure:
									node.setToExecute(true);
									break;
								default:
									node.setToExecute(false);
								}
							}
						}
					});
				}
			}));

			JMenu show = new JMenu("Show");
			show.add(new BooleanBackedSettingsReadCheckboxMenuItem("Show IO Window", showioframe) {
				private static final long serialVersionUID = 1L;

				@Override
				public void afterActionPerformed(ActionEvent e, PropertyBoolean data) {
					ioFrame.setVisible(data.get());
				}
			});
			show.add(new BooleanBackedSettingsReadCheckboxMenuItem("Show Override Dialog", showoverridedialog) {
				private static final long serialVersionUID = 1L;

				@Override
				public void afterActionPerformed(ActionEvent e, PropertyBoolean data) {
					overrideDialog.setVisible(data.get());
				}
			});

			// Inside this block, settings names this menu and shadows the settings field.
			JMenu settings = new JMenu("Settings");
			settings.add(new BooleanBackedSettingsReadCheckboxMenuItem("Delete logs on Success", deletelogsonsuccess) {
				private static final long serialVersionUID = 1L;

				@Override
				public void afterActionPerformed(ActionEvent e, PropertyBoolean data) {
					recursiveRunner.setRemoveLogsOnSuccess(data.get());
				}

			});
			{
				JMenu expandCollapseSubMenu = new JMenu("Expand/Collapse");
				// These two items have no follow-up action, because the expander listener reads
				// the properties each time it is notified.
				expandCollapseSubMenu.add(new BooleanBackedSettingsReadCheckboxMenuItem("Collapse on Success", collapseSucceededTests));
				expandCollapseSubMenu.add(new BooleanBackedSettingsReadCheckboxMenuItem("Expand on Start", expandOnStartedTests));
				settings.add(expandCollapseSubMenu);
			}
			{
				JMenu logSubMenu = new JMenu("Log path");
				logSubMenu.add(new PathMenuItem("Set path (%s)", logPath));
				logSubMenu.add(new JMenuItem(new AbstractAction("Clear path (use default)") {

					@Override
					public void actionPerformed(ActionEvent e) {
						// An empty value means the runner's default log location. It is passed to
						// the runner at the start of each run.
						logPath.setValue("");
					}
				}));
				settings.add(logSubMenu);
			}

			JMenuBar bar = new JMenuBar();
			bar.add(settings);
			bar.add(selection);
			bar.add(show);
			return bar;
		}

	}

	private Component createButtons() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JButton(new LaterAction("Refresh") {

			@Override
			public void perform() {
				refreshDescriptions();
			}
		}), BorderLayout.WEST);

		LaterAction runAction = new LaterAction("Run") {

			@Override
			public void perform() {
				startExecution();

			}
		};
		panel.add(new JButton(runAction), BorderLayout.CENTER);

		panel.add(new JButton(new LaterAction("Abort") {

			@Override
			public void perform() {

				// Re-queued on the event thread, after which abortExecution hands the actual abort
				// to the executor.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						abortExecution();
					}
				});

			}

		}), BorderLayout.EAST);

		return panel;
	}

	private Component createTreePanel() {
		testTree = new JTree(newModel);

		DescriptionTreeCellEditorAndRender cellEditorAndRenderer = new DescriptionTreeCellEditorAndRender();
		testTree.setCellEditor(cellEditorAndRenderer);
		testTree.setCellRenderer(cellEditorAndRenderer);
		testTree.setEditable(true);

		testTree.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click on a node selects only that node and starts a run.
				if (e.getClickCount() > 1) {
					doubleClicked(e);
				}
			}

			private void doubleClicked(MouseEvent e) {
				TreePath selPath = testTree.getPathForLocation(e.getX(), e.getY());
				if (selPath == null) {
					return;
				}
				Object lastPathComponent = selPath.getLastPathComponent();
				if (lastPathComponent instanceof Description) {
					selectOnlyAndRun((Description) lastPathComponent);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// The popup trigger is checked on both press and release because platforms differ
				// in which of the two events reports it.
				if (e.isPopupTrigger()) {
					showTreeContexMenu(e);
				}
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showTreeContexMenu(e);
				}
			}
		});

		return new JScrollPane(testTree);
	}

	/**
	 * getClosestPathForLocation picks the nearest row even for clicks below the last one. The cast
	 * assumes every tree node is a Description.
	 */
	protected void showTreeContexMenu(MouseEvent e) {
		if(e.getSource() instanceof JTree) {
			JTree tree = (JTree) e.getSource();
			int x = e.getX();
			int y = e.getY();
			TreePath closestPathForLocation = tree.getClosestPathForLocation(x, y);
			Description lastPathComponent = (Description) closestPathForLocation.getLastPathComponent();
			DescriptionTreePopup popup = new DescriptionTreePopup(tree, lastPathComponent);
			popup.show(tree, e.getX(), e.getY());
		}
	}

	/**
	 * Can be called from any thread, such as an executor thread, because the dialog is queued on
	 * the event thread.
	 */
	public void showWarningPopUp(final String message) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				JOptionPane.showMessageDialog(frame, message, "Warning", JOptionPane.WARNING_MESSAGE);
			}
		});
	}

	/**
	 * Both ordinary failures and assumption failures are printed to the IO window.
	 */
	private final class PrintFailedListner extends AbstractRunNotifierListener {

		public void notifyTestAssumptionFailed(Failure failure) {
			ioFrame.printFailed(failure.toString());
		}

		public void notifyTestFailure(Failure failure) {
			ioFrame.printFailed(failure.toString());
		}
	}
	
	private final class TestTreeCollapserAndExpanderListner extends GuiRunNotifierListener {
		@Override
		public void guiNotifyTestStarted(Description description) {
			if(testTree == null)
				return;
			if(!expandOnStartedTests.get())
				return;
			
			// scrollPathToVisible also expands the ancestors, so the started test becomes visible.
			TreePath path = newModel.getPathToRoot(description);
			testTree.scrollPathToVisible(path);
		}

		@Override
		public void guiNotifyTestFinished(Description description) {
			if(testTree == null)
				return;
			if(!collapseSucceededTests.get())
				return;
			
			TreePath path = newModel.getPathToRoot(description);
			
			Description node = description;
			
			// Collapses upward while the node has succeeded, stopping at the root or at the first
			// ancestor not in Success. For leaf t in suite S, with both succeeded, both t's path
			// and S's path collapse. If S is still running, only t's path does.
			while(node != null && node != newModel.getRoot() && node.isState(State.Success)) {
				testTree.collapsePath(path);
				path = path.getParentPath();
				node = (Description) path.getLastPathComponent();
			}
		}
	}

	/**
	 * Context menu for one node: Open when the desktop is supported, the select actions, then the
	 * files beside the node and the log files of its subtree, each group preceded by a separator.
	 */
	public class DescriptionTreePopup extends JPopupMenu {

		private static final long serialVersionUID = 1L;

		private final JTree tree;

		public DescriptionTreePopup(JTree tree, Description desc) {
			this.tree = tree;

			if (Desktop.isDesktopSupported()) {
				add(new OpenAction("Open", desc.getFile()));
				addSeparator();
			}

			add(new SelectOnlyAction("Select only", desc));
			// Shown bold because it is the same action a double click performs.
			add(new SelectOnlyAndRunAction("Select only and Run", desc), Font.BOLD);

			addOpenTestfiles(desc);
			addOpenLogfiles(desc);
		}

		/**
		 * Routes plain actions through the styled variant, so every item gets its own JMenuItem
		 * with a derived font.
		 */
		@Override
		public JMenuItem add(Action a) {
			return add(a, Font.PLAIN);
		}
		public JMenuItem add(Action a, int style) {
			JMenuItem menuItem = new JMenuItem(a);
			Font font = menuItem.getFont().deriveFont(style);
			menuItem.setFont(font);
			return super.add(menuItem);
		}

		/**
		 * For a file node this lists its directory, and for a directory node its contents,
		 * skipping hidden and dot-prefixed entries. listFiles returns null when the target is not
		 * a readable directory, and nothing is added in that case.
		 */
		private void addOpenTestfiles(Description description) {
			File descFile = description.getFile();
			if (descFile.isFile()) {
				descFile = descFile.getParentFile();
			}

			File[] listFiles = descFile.listFiles(new java.io.FileFilter() {

				@Override
				public boolean accept(File pathname) {
					if (pathname.isHidden() || pathname.getName().startsWith(".")) {
						return false;
					}
					return true;
				}
			});

			if (listFiles == null || listFiles.length == 0) {
				return;
			}

			// Sorted by File's natural order, which compares path names.
			Arrays.sort(listFiles);

			add(new JPopupMenu.Separator());
			for (File f : listFiles) {
				add(new OpenAction(f.getName(), f));
			}
		}

		private void addOpenLogfiles(Description description) {
			// Log files are collected from the whole subtree of the node.
			List<String> logfiles = description.recursiveGetLogfiles();
			if (logfiles == null || logfiles.isEmpty()) {
				return;
			}

			Collections.sort(logfiles);

			add(new JPopupMenu.Separator());
			for (String e : logfiles) {
				File file = new File(e);
				add(new OpenAction(file.getName(), file));
			}

		}

		/* Helper classes */

		private final class OpenAction extends AbstractAction {
			private static final long serialVersionUID = 1L;
			private final File file;

			private OpenAction(String name, File file) {
				super(name);
				this.file = file;
				// Existence is checked once, when the popup is built.
				if (file == null || !file.exists()) {
					setEnabled(false);
				}
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				if (!Desktop.isDesktopSupported()) {
					return;
				}

				// The open is deferred to the event thread, and an IOException is only printed.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						try {
							Desktop.getDesktop().open(file);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				});
			}

		}

		private final class SelectOnlyAction extends AbstractAction {
			private static final long serialVersionUID = 1L;
			private final Description desc;

			private SelectOnlyAction(String name, Description desc) {
				super(name);
				this.desc = desc;
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				selectOnly(desc);
			}
		}

		private final class SelectOnlyAndRunAction extends AbstractAction {
			private static final long serialVersionUID = 1L;
			private final Description desc;

			private SelectOnlyAndRunAction(String name, Description desc) {
				super(name);
				this.desc = desc;
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				selectOnlyAndRun(desc);
			}
		}

	}

	public void selectOnly(Description description) {
		newModel.selectOnly(description);
	}

	public void selectOnlyAndRun(Description description) {
		selectOnly(description);
		startExecution();
	}

	private void setupWindowSettingsHandler() {

		// One global listener for all windows of the application. With WINDOW_EVENT_MASK it
		// receives only window events, so the cast holds. Opening restores the bounds, and both
		// closing and closed save them.
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			@Override
			public void eventDispatched(AWTEvent event) {
				WindowEvent wev = (WindowEvent) event;
				Window window = (Window) wev.getComponent();
				switch (event.getID()) {
				case WindowEvent.WINDOW_OPENED:
					loadPosition(window);
					break;
				case WindowEvent.WINDOW_CLOSING:
				case WindowEvent.WINDOW_CLOSED:
					savePosition(window);
					break;
				}
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
	}

	/**
	 * Keys are the window's simple class name, so windows of the same class share one entry. Size
	 * is restored only for resizable frames and dialogs. A stored value that is not a number makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	private void loadPosition(Window w) {
		String header = w.getClass().getSimpleName();
		Rectangle bounds = w.getBounds();
		if (w instanceof Frame && ((Frame) w).isResizable()) {
			bounds.height = Integer.valueOf(settings.getProperty(header + ".height", Integer.toString(bounds.height)));
			bounds.width = Integer.valueOf(settings.getProperty(header + ".width", Integer.toString(bounds.width)));
		} else if (w instanceof Dialog && ((Dialog) w).isResizable()) {
			bounds.height = Integer.valueOf(settings.getProperty(header + ".height", Integer.toString(bounds.height)));
			bounds.width = Integer.valueOf(settings.getProperty(header + ".width", Integer.toString(bounds.width)));
		}
		bounds.x = Integer.valueOf(settings.getProperty(header + ".x", Integer.toString(bounds.x)));
		bounds.y = Integer.valueOf(settings.getProperty(header + ".y", Integer.toString(bounds.y)));

		Rectangle maximumWindowBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();

		// Only the top-left corner is checked. A saved x of 3000 on a 1920-pixel-wide screen moves
		// the window to the screen's usable origin and keeps its size.
		if (!maximumWindowBounds.contains(bounds.x, bounds.y)) {
			bounds.x = maximumWindowBounds.x;
			bounds.y = maximumWindowBounds.y;
		}
		w.setBounds(bounds);
	}

	/**
	 * Mirrors loadPosition: it writes size only for resizable frames and dialogs and always writes
	 * the position, under the same class-name keys.
	 */
	protected void savePosition(Window w) {
		String header = w.getClass().getSimpleName();
		Rectangle bounds = w.getBounds();
		if (w instanceof Frame && ((Frame) w).isResizable()) {
			settings.setProperty(header + ".height", Integer.toString(bounds.height));
			settings.setProperty(header + ".width", Integer.toString(bounds.width));
		} else if (w instanceof Dialog && ((Dialog) w).isResizable()) {
			settings.setProperty(header + ".height", Integer.toString(bounds.height));
			settings.setProperty(header + ".width", Integer.toString(bounds.width));
		}
		settings.setProperty(header + ".x", Integer.toString(bounds.x));
		settings.setProperty(header + ".y", Integer.toString(bounds.y));
	}

}
