/*
 * Shows a 290×100 window whose label shows heap usage, refreshed by a Swing timer every 250 ms.
 * The second label is added to the panel but never given text. The timer stops itself once the
 * window is no longer displayable.
 */
package ext.cmg.tools.ffs.guirunner;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class StatusFrame extends JFrame {

	public StatusFrame() {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		int width = 290;
		int height = 100;
		setSize(width, height);

		add(createContents());
		setVisible(true);
	}

	private Component createContents() {
		JPanel panel = new JPanel();

		final JLabel mem = new JLabel();
		final JLabel threads = new JLabel();

		panel.add(mem);
		panel.add(threads);

		new Timer(250, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Once the frame is disposed the timer stops, so it no longer holds the frame.
				if (!isDisplayable()) {
					((Timer) e.getSource()).stop();
					return;
				}
				long freeMemory = Runtime.getRuntime().freeMemory();
				long allocatedMemory = Runtime.getRuntime().totalMemory();
				long maxMemory = Runtime.getRuntime().maxMemory();
				long usedMemory = allocatedMemory - freeMemory;

				// Used heap as a fraction of the maximum: 256 MB used of a 1024 MB limit gives
				// 0.25, shown as "25%" before "262144/1048576kb".
				double percent = usedMemory / (double) maxMemory;

				DecimalFormat fmt = new DecimalFormat("#.##%");
				mem.setText("Memory usage: " + fmt.format(percent) + " (" + usedMemory / 1024 + "/" + maxMemory / 1024
				+ "kb)");
			}
		}).start();

		return panel;

	}
}
