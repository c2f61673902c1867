/*
 * Mirrors the process's standard output and error into a styled text pane inside a dialog. The
 * constructor first builds the two persisted toggles, since the menu reads them, then the document
 * and styles, then replaces System.out and System.err, and finally starts the timers. While "IO
 * Override" is on, the replacement streams queue each written byte as a character. A daemon timer
 * drains both queues every IO_PERIOD milliseconds and appends the text through appendString, in
 * black, red or blue monospaced styles. A separate Swing timer rewrites the dialog title with heap
 * usage every 250 ms.
 */
package ext.cmg.tools.ffs.guirunner;

import ext.cmg.tools.ffs.guirunner.components.BooleanBackedSettingsReadCheckboxMenuItem;
import ext.cmg.tools.ffs.guirunner.components.PropertyBoolean;
import ext.cmg.tools.ffs.guirunner.helpers.GUIHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Properties;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * A frame (dialog) that contains the output of System.out and System.err.
 */
public class IOFrame extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Delay and period in milliseconds of the queue-draining timer, so captured output shows up at
	 * most about 20 ms after it is written.
	 */
	public static final int IO_PERIOD = 20;

	private DefaultStyledDocument document;

	private Style outStyle, errStyle, failStyle;

	private PropertyBoolean autoScrollDown, iooverride;
	private JScrollPane scrollPane;

	/**
	 * Bytes written to System.out wait here until the writer timer drains them; the deque has no
	 * explicit capacity bound.
	 */
	private Queue<Character> outQueue = new LinkedBlockingDeque<Character>();

	private Queue<Character> errQueue = new LinkedBlockingDeque<Character>();

	private PrintStream oldOut, oldErr;
	private final Properties settings;

	public IOFrame(Window parent, Properties settings) {
		super(parent, "IO Window");
		this.settings = settings;

		// Both toggles are stored in the shared settings under the runtime class's simple name
		// plus a suffix and default to true, so output is captured unless the user has turned that
		// off.
		this.autoScrollDown = new PropertyBoolean(settings, getClass().getSimpleName() + ".autoscolldown", true);
		this.iooverride = new PropertyBoolean(settings, getClass().getSimpleName() + ".iooverride", true);

		// The menu check boxes are bound to the two PropertyBoolean fields, so this call must stay
		// after they are created.
		setJMenuBar(createMenuBar());
		setLayout(new BorderLayout());
		document = new DefaultStyledDocument();
		JTextPane area = new JTextPane(document);
		scrollPane = new JScrollPane(area);

		add(scrollPane, BorderLayout.CENTER);
		// Styles must exist before the writer timer starts, because its task passes outStyle and
		// errStyle to appendStringFromQueue.
		setupStyles();

		setIOOverride();

		// The second argument makes this a daemon thread, so it does not keep the JVM alive. Each
		// tick drains all of stdout before stderr, so text written to both within one 20 ms window
		// is shown grouped by stream, not in the order it was written.
		Timer timer = new Timer("IO-Writer", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				appendStringFromQueue(outQueue, outStyle);
				appendStringFromQueue(errQueue, errStyle);

			}
		}, IO_PERIOD, IO_PERIOD);

		startMemoryInfoTimer();

	}

	private void startMemoryInfoTimer() {
		// The base title is read once, so every tick replaces the memory suffix instead of
		// appending another one.
		final String title = getTitle();
		new javax.swing.Timer(250, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				long freeMemory = Runtime.getRuntime().freeMemory();
				long allocatedMemory = Runtime.getRuntime().totalMemory();
				long maxMemory = Runtime.getRuntime().maxMemory();
				long usedMemory = allocatedMemory - freeMemory;

				// Used memory as a fraction of the heap limit: with 512 MB in use and a 1024 MB
				// maximum this is 0.5, which the "#.##%" pattern shows as "50%", next to
				// "524288/1048576kb".
				double percent = usedMemory / (double) maxMemory;

				DecimalFormat fmt = new DecimalFormat("#.##%");
				String toAppend = " (memory usage: " + fmt.format(percent) + ", " + usedMemory / 1024 + "/" + maxMemory / 1024 + "kb)";

				IOFrame.this.setTitle(title + toAppend);
			}
		}).start();
	}

	/**
	 * The current streams are kept as fallbacks, and the toggle is checked on every byte, so
	 * switching "IO Override" off sends new output straight back to the saved streams without
	 * swapping System.out again.
	 */
	public void setIOOverride() {

		oldOut = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) throws IOException {
				if (iooverride.get()) {
					// Each byte becomes one char, so a character that is encoded as several bytes
					// is queued as several separate characters.
					IOFrame.this.outQueue.offer((char) b);
				} else {
					oldOut.write(b);
				}
			}
		}));

		oldErr = System.err;
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) throws IOException {
				if (iooverride.get()) {
					IOFrame.this.errQueue.offer((char) b);
				} else {
					oldErr.write(b);
				}
			}
		}));
	}

	/**
	 * Unlike stream output, this text skips the queues and is inserted at once in the blue fail
	 * style, so it can appear ahead of output that is still waiting in a queue.
	 */
	public void printFailed(String message) {
		appendString(message, failStyle);
	}

	private JMenuBar createMenuBar() {
		JMenu actions = new JMenu("Actions");

		actions.add(new JMenuItem(new AbstractAction("Clear buffer") {
			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						clearDocument();
					}
				});

			}
		}));

		JMenu settings = new JMenu("Settings");

		JCheckBoxMenuItem autoscrolldownCheckbox = new BooleanBackedSettingsReadCheckboxMenuItem("Auto Scroll-down", autoScrollDown);
		settings.add(autoscrolldownCheckbox);

		JCheckBoxMenuItem iooverrideCheckbox = new BooleanBackedSettingsReadCheckboxMenuItem("IO Override", iooverride);
		settings.add(iooverrideCheckbox);

		JMenuBar bar = new JMenuBar();
		bar.add(actions);
		bar.add(settings);
		return bar;
	}

	/**
	 * The empty check avoids a Swing round trip on every 20 ms tick when nothing was written.
	 * Polling until null also takes in bytes that arrive during the drain, so they go out in this
	 * batch.
	 */
	private void appendStringFromQueue(Queue<Character> queue, AttributeSet attr) {
		if (queue.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();

		Character character;
		while ((character = queue.poll()) != null) {
			sb.append(character);
		}

		appendString(sb.toString(), attr);

	}

	/**
	 * Both the insertion and the scrolling are handed to GUIHelper.invokeAndWait. An insertion
	 * failure is rethrown as a RuntimeException instead of being dropped.
	 */
	private void appendString(final String text, final AttributeSet attr) {
		GUIHelper.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				try {
					document.insertString(document.getLength(), text, attr);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				if (autoScrollDown.get()) {
					// Make sure the last line is always visible
					int maximum = scrollPane.getVerticalScrollBar().getMaximum();
					scrollPane.getVerticalScrollBar().setValue(maximum);
				}
			}
		});

	}

	/**
	 * Removes the whole document from offset 0; a BadLocationException is only printed.
	 */
	private void clearDocument() {
		try {
			document.remove(0, document.getLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * errStyle and failStyle are children of outStyle, so they inherit its monospaced font and add
	 * only a red or blue foreground.
	 */
	private void setupStyles() {
		StyleContext sc = new StyleContext();
		outStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);
		StyleConstants.setFontFamily(outStyle, "monospaced");
		errStyle = sc.addStyle("ConstantWidth", outStyle);
		StyleConstants.setForeground(errStyle, Color.red);

		failStyle = sc.addStyle("ConstantWidth", outStyle);
		StyleConstants.setForeground(failStyle, Color.blue);
	}

}
