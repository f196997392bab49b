/*
 * Applies the spreadsheet rows to the configured devices. For each device of type 25, every MBus
 * device is matched with the rows whose MSL name equals the device name and whose primaer equals
 * the MBus address. edit() then renames a channel for each match. Matched rows collect in
 * foundList and are removed from the shared row list, which parse() returns as the unmatched rows.
 */
package torronex.Borgfeld;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.MSL3MBusChannel;
import torronex.Device.MSL3.MSL3MBusDevice;

import java.io.File;
import java.util.ArrayList;

public class BorgfeldParser {
	BorgfeldExcel borgfeldExcel = null;
	ArrayList<BorgfeldData> foundList = new ArrayList<BorgfeldData>();
	public BorgfeldParser(BorgfeldExcel borgfeldExcel) {
		this.borgfeldExcel=borgfeldExcel;
	}

	public ArrayList<BorgfeldData> parse() {
		ArrayList<BorgfeldData> borgfeldList = null;
		try {
			MSL3Device msl3Device = null;
			ArrayList<BorgfeldData> myList = new ArrayList<BorgfeldData>();
			foundList.clear();
			
			borgfeldList = borgfeldExcel.list();
			for (BasicDevice device : BasicDevice.list()) {
				if (device.getDeviceType() == 25) {
					msl3Device = (MSL3Device)device;
					Debug.println("Device:" + msl3Device.getName());
					for (MSL3MBusDevice mb : msl3Device.getMBusConfig().mBusDevices()) {
						Debug.println("MBusDevice:" + mb.getName()+" "+mb.getSerialNr());
						myList.clear();
						for (BorgfeldData d : borgfeldList) {
							// Names compare case-insensitively and the address as its decimal
							// text, e.g. address 5 matches 5 but not 05.
							if (d.getMSLName().equalsIgnoreCase(device.getName()) && d.getPrimaer().equalsIgnoreCase("" + mb.getAddress())) {
								myList.add(d);
								Debug.println("Data        :" + d);
							}
						}
						edit(mb,myList);
					}
				}
				// Every listed device is saved, whatever its type, and found rows are removed
				// after each device.
				device.save();
				borgfeldList.removeAll(foundList);
				for (BorgfeldData d : borgfeldList) {
					Debug.println("NF:"+d);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return borgfeldList;
	}
	public void edit(MSL3MBusDevice mb, ArrayList<BorgfeldData> list) {
		for (BorgfeldData d :list) {
			// Only the first channel marked for logging is renamed, to wohnung plus medium; a
			// second row for the same MBus device renames that same channel again.
			for (MSL3MBusChannel c : mb.mBusChannel()) {
				if (c.isLogData()) {
					c.setName(d.getWohnung() + " " + d.getMedium());
					foundList.add(d);
					break;
				}
			}
		}
	}

	public static void main(String[] args) {
		try {
			Debug.init();
			File file = new File("c:\\work\\WS_FOF\\BorgFeld\\Zählerinformationen Borgfeld.xls");
			BorgfeldExcel borgfeldExcel = new BorgfeldExcel(file);
			BorgfeldParser p = new BorgfeldParser(borgfeldExcel);
			p.parse();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

}
