/*
 * Value side of the online view. On each device change 31 it passes the seconds, maximum, trend,
 * correction value and current value of the latest OnlineValue to the ParaPanel, on the event
 * thread.
 */
package torronex.Gui.Device.OptoLog.Online;

import torronex.Device.OptoLog.OnlineValue;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Tools.DataChangeListener;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Right side of the online view: the values of the current period (rest time, maximum, trend,
 * correction, current power), updated on each online value (change 31).
 */
public class ValuePanel extends JPanel implements DataChangeListener {

	private static final long serialVersionUID = 1L;
	OptoLogDevice device = null;
	ParaPanel paraPanel = null;

	public ValuePanel(OptoLogDevice device) {
		this.device = device;
		setLayout(new BorderLayout());
		paraPanel = new ParaPanel(device, "Aktuelle Periode");
		add(paraPanel, BorderLayout.CENTER);
		device.addChangeListener(this);
	}

	public void dataChanged(Object source, int type) {
		if (type == 31) {
			// Read once on the notifying thread, so all five fields shown come from the same
			// OnlineValue.
			final OnlineValue v = device.getOnlineValue();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The rest time is fed with the value's seconds.
					paraPanel.setRestTime(v.getSec());
					paraPanel.setMax(v.getMax());
					paraPanel.setTrend(v.getTrend());
					paraPanel.setCorrectValue(v.getCorrectValue());
					paraPanel.setCurrentValue(v.getCurrentValue());
				}
			});
		}
	}
}
