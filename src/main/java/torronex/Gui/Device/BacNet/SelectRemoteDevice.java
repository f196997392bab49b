/*
 * Combo box listing a BACnet device's remote devices, with a parallel list that maps the selected
 * index back to the remote device object. init must run before select or getSelected can return a
 * result. Each item reads as the instance number followed by the index in brackets.
 */
package torronex.Gui.Device.BacNet;

import torronex.Device.BacNet.BacNetDevice;
import torronex.Device.BacNet.BacNetRemoteDevice;

import java.util.ArrayList;

import javax.swing.JComboBox;

public class SelectRemoteDevice extends JComboBox {

	private static final long serialVersionUID = -8719255348003248805L;
	ArrayList<BacNetRemoteDevice> list = new ArrayList<BacNetRemoteDevice>();

	public SelectRemoteDevice() {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void init(BacNetDevice bacNetDevice) {
		String n = null;
		removeAllItems();
		list.clear();
		
		// With no remote devices, a placeholder item is shown while the list stays empty.
		// getSelected then returns null even though index 0 is selected.
		if(bacNetDevice.bacNetRemoteDevices().size()!=0)
		{
			for (BacNetRemoteDevice Modem : bacNetDevice.bacNetRemoteDevices()) {			
				list.add(Modem);
				try {
					addItem(Modem.getInstanceNumber()+" ["+Modem.getIndex()+"]");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else
		addItem("No remote device");
		
		revalidate();
	}

	private void jbInit() throws Exception {
	}

	/**
	 * Matches by instance number and selects the first match; with no match the selection is
	 * unchanged. The argument must not be null.
	 */
	public void select(BacNetRemoteDevice bacNetRemoteDevice) {
		int i=0;
		for (BacNetRemoteDevice modem : list) {
			if(modem.getInstanceNumber() == bacNetRemoteDevice.getInstanceNumber())
			{
				setSelectedIndex(i);
				break;
			}
			i++;
		}
	}

	/**
	 * Relies on list positions matching combo box positions, as init builds them in the same
	 * order.
	 */
	public BacNetRemoteDevice getSelected() {
		if (list.size() > 0 && getSelectedIndex() >= 0)
		{
			return list.get(getSelectedIndex());
		}
		return null;
	}

	public int length() 
	{
		return list.size();
	}

}
