/*
 * A saveable table, with a popup if asked, whose model is set to a PWMDeviceTableModel in the
 * constructor.
 */
package torronex.Gui.Device.PWMBox.PWMJob;

import torronex.Gui.Common.SaveableJTable;

/**
 * The PWM boxes of the device list; the Active column chooses the boxes the job logs.
 */
public class PWMDeviceTable extends SaveableJTable
{
	private static final long serialVersionUID = 1L;

	public PWMDeviceTable(boolean withPopup)
	{
		super(withPopup);
		setModel(new PWMDeviceTableModel());
	}

	public PWMDeviceTableModel getPWMDeviceTableModel()
	{
		// The cast holds only as long as no other model is set on the table.
		return (PWMDeviceTableModel) getModel();
	}
}
