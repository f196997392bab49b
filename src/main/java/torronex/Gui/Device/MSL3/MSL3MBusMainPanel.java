/*
 * Keeps everything of MSL3MBusPanel but swaps the logging-configuration reader and writer that
 * "lesen" and "schreiben" use, through the configReader and configWriter hooks.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3MBusChannelConfigMBusReader;
import torronex.Device.MSL3.Writer.MSL3MBusChannelConfigMBusWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.MainFrame;

/**
 * M-Bus tab of the M-Bus main variant of the MSL 3 (sub type 4), which keeps its M-Bus logging
 * configuration in the blocks from register 3300.
 */
public class MSL3MBusMainPanel extends MSL3MBusPanel {

	private static final long serialVersionUID = 1L;

	public MSL3MBusMainPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	/**
	 * Called by readers() and writers() of MSL3MBusPanel; this is the only difference from the
	 * base M-Bus tab.
	 */
	protected BasicReader configReader() {
		return new MSL3MBusChannelConfigMBusReader(device);
	}

	protected BasicReader configWriter() {
		return new MSL3MBusChannelConfigMBusWriter(device);
	}
}
