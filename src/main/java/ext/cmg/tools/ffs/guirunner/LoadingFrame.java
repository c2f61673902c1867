/*
 * Shows a 290×100 window centred on the screen with an indeterminate progress bar. The constructor
 * makes it visible at once, and closing it disposes it.
 */
package ext.cmg.tools.ffs.guirunner;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class LoadingFrame extends JFrame {

	public LoadingFrame() {
		super("LaunchGUI Loading...");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		int width = 290;
		int height = 100;
		setSize(width, height);

		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the window: on a 1920×1080 screen the corner lands at (815, 490).
		setLocation((screensize.width - width) / 2, (screensize.height - height) / 2);

		add(createContents());
		setVisible(true);
	}

	private Component createContents() {
		JPanel panel = new JPanel();

		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);

		panel.add(progressBar);
		return panel;

	}
}
