/*
 * Renames channels on M-Bus devices that belong to MSL3 devices, using rows from ArbergenExcel.
 * For each device of type 25, each M-Bus device's serial number is compared, ignoring case, with
 * the rows' Sekundaer column, and the matching rows go to edit. Each row that renames a channel is
 * collected in foundList and removed from the ArbergenExcel list, which parse returns as the
 * unmatched rest.
 */
package torronex.Arbergen;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.MSL3MBusChannel;
import torronex.Device.MSL3.MSL3MBusDevice;

import java.io.File;
import java.util.ArrayList;

public class ArbergenParser {

	ArbergenExcel arbergenExcel = null;
	ArrayList<ArbergenData> foundList = new ArrayList<ArbergenData>();
	
	public ArbergenParser(ArbergenExcel arbergenExcel) {
		this.arbergenExcel=arbergenExcel;
	}
		
    public ArrayList<ArbergenData> parse() {
    	
       	ArrayList<ArbergenData> arbergenList = null;
    	
    	try {
    		MSL3Device          	msl3Device     = null;
    		MSL3MBusDevice      	mb             = null;
    		ArrayList<ArbergenData> myList         = new ArrayList<ArbergenData>();
    		// Cleared so a repeated parse on the same instance starts with no found rows.
    		foundList.clear();
    		
    		// This is the ArbergenExcel object's own list, so removeAll below shrinks it as well.
    		arbergenList = arbergenExcel.list();
    		
    		for (BasicDevice device:BasicDevice.list()) {
    			// Only type 25 devices are cast to MSL3Device; other devices skip matching but are
    			// still saved.
    			if (device.getDeviceType() == 25) {
    				msl3Device = (MSL3Device) device;
    				Debug.println("Devcice:"+msl3Device.getName());
    				for (MSL3MBusDevice mb1:msl3Device.getMBusConfig().mBusDevices()) {
    					mb = mb1;
    					Debug.println("MBusDevice:"+mb.getName()+" "+mb.getSerialNr());
    					// One list is reused for each M-Bus device, so it must be emptied before
    					// collecting that device's rows.
    					myList.clear();
    					// The serial number is turned into a string by appending "", so 12345678
    					// is compared as "12345678" against the cell text.
    					for (ArbergenData d:arbergenList)
    						if (d.getSekundaer().equalsIgnoreCase(mb.getSerialNr()+"")) {
    							myList.add(d);
    							Debug.println("Data        :"+d);
    						}
    					edit(mb, myList);
    				}    				
    			}
    			device.save();
    			// Runs after every device, so later devices are matched only against rows that no
    			// earlier device consumed.
    			arbergenList.removeAll(foundList);
    			for (ArbergenData d:arbergenList)
    				Debug.println("NF:"+d);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return arbergenList;
    }
	
	/**
	 * For each row, the first channel whose non-null unit fits is named from Wohnung and Medium
	 * joined by a space. Several rows can rename the same channel, and the last one wins.
	 */
	public void edit(MSL3MBusDevice mb, ArrayList<ArbergenData> list) {
		
		MSL3MBusChannel c=null;
		for (ArbergenData d:list) {
			// only the first channel with a matching unit is renamed
			for (MSL3MBusChannel c1:mb.mBusChannel()) {
				c = c1;
				if (c.getUnit()!=null) {
					// A row with unit m³ also matches a channel whose unit is l, ignoring case.
					if (c.getUnit().equalsIgnoreCase(d.getEinheit()) ||
						(d.getEinheit().toLowerCase().equals("m³") && c.getUnit().equalsIgnoreCase("l"))) {
						c.setName(d.getWohnung()+" "+d.getMedium());
						foundList.add(d);
						break;
					}
				}
			}
		}
	}
	

	/**
	 * Standalone run reading Arbergen.xls and matching it against the devices in
	 * BasicDevice.list().
	 */
	public static void main(String[] args) {
		try {
			
			Debug.init();
			File file = new File("Arbergen.xls");
			ArbergenExcel arbergenExcel = new ArbergenExcel(file);
			ArbergenParser p = new ArbergenParser(arbergenExcel);
			p.parse();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
	
}
