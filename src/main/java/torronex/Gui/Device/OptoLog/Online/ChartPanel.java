/*
 * Chart side of the online view. It listens for device change 31 and, on the event thread, adds
 * the latest work value at its second, updates the maximum and recalculates the trend. A status
 * label below the chart can be set from any thread through setText.
 */
package torronex.Gui.Device.OptoLog.Online;

import torronex.Device.OptoLog.OnlineValue;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Gui.Device.OptoLog.SecValue;
import torronex.Tools.DataChangeListener;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Left side of the online view: the chart of the current period with a status line below. Each
 * online value (change 31) adds the work so far at its second, sets the maximum and, once two
 * seconds apart are known, the trend.
 */
public class ChartPanel extends JPanel implements DataChangeListener {

	private static final long serialVersionUID = 1L;
	OptoLogDevice device = null;
	FreeChart freeChart = null;
	JLabel jLStatus = new JLabel(" ");

	public ChartPanel(OptoLogDevice device) {
		this.device = device;
		setLayout(new BorderLayout());
		freeChart = new FreeChart(device);
		add(freeChart, BorderLayout.CENTER);
		add(jLStatus, BorderLayout.SOUTH);
		// The panel registers itself here, so it receives change 31 from the moment it is built.
		device.addChangeListener(this);
	}

	public void setText(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				jLStatus.setText(text);
			}
		});
	}

	public void dataChanged(Object source, int type) {
		if (type == 31) {
			// The value is taken on the notifying thread and then used inside the Runnable.
			final OnlineValue v = device.getOnlineValue();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					freeChart.setValue(new SecValue(v.getSec(), v.getWork()));
					freeChart.setMax(v.getMax());
					// Finds the earliest second in the chart. The trend is only calculated once
					// the current second is at least 2 past it, e.g. first 10 and now 12.
					int first = Integer.MAX_VALUE;
					for (Integer s : freeChart.map.keySet()) {
						first = Math.min(first, s);
					}
					if (v.getSec() - first >= 2) {
						freeChart.calcTrend();
					}
				}
			});
		}
	}
}
