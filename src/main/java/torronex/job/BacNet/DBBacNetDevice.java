/*
 * Links a BacNetDevice to its database device record. initDBDevice stores the record without
 * channels. checkChannel later creates a database channel for each logged channel of each remote
 * device that has none, deriving the medium from the unit text through getMediumType. Existing
 * channels are never updated.
 */
package torronex.job.BacNet;

import torronex.Device.BacNet.BacNetChannel;
import torronex.Device.BacNet.BacNetDevice;
import torronex.Device.BacNet.BacNetRemoteDevice;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Measure.Medium;

public class DBBacNetDevice extends DBDevice {

	public DBBacNetDevice(BacNetDevice device, DBFactory factory) {
		super(device, factory, 900);
	}

	public BacNetDevice getBacNetDevice() {
		return (BacNetDevice)device;
	}

	@Override
	public void initDBDevice() throws Exception {
		dbDevice.setName(device.getName());
		dbDevice.setShortName(device.getName());
		dbDevice.setSourceHost(getSourceAddress());
		dbDevice.setSourceName(device.getName());
		dbDevice.setSourceID("" + device.getDeviceID());
		dbDevice.setType(37);
		dbDevice.setDescription("BacNet-Automatisch erzeugt");
		dbDevice.setPeriod(900);
		dbDevice.store();
	}

	public void checkChannel() throws Exception {
		Channel dbChannel = null;
		Medium medium = null;

		for(BacNetRemoteDevice r : getBacNetDevice().bacNetRemoteDevices()) {
			for(BacNetChannel c : r.bacNetLoggedChannel()) {
				dbChannel = device.getDBDevice().getChannel(c.getChannelNr());
				// A new channel takes its number, name and medium from the BacNet channel and
				// starts with factor 1.0 and type 1.
				if(dbChannel == null) {
					dbChannel = device.getDBDevice().createChannel();
					dbChannel.setChannelNr(c.getChannelNr());
					dbChannel.setName(c.getName());
					medium = Medium.get(device.getDBDevice().getDBFactory(), getMediumType(c.getUnit()));
					dbChannel.setMedium(medium);
					dbChannel.setFactor(1.0);
					dbChannel.setType(1);
					dbChannel.store();
				}
			}
		}
	}

	/**
	 * Checks the lowercased unit in order and returns the first match, defaulting to 1. For
	 * example, "Degrees Celsius" gives 4, while "kPa" gives 1 because it is neither "p" nor
	 * contains "pres".
	 */
	public int getMediumType(String unit) {
		int ret = 1; 
		String u = unit.toLowerCase();
		
		if(u.equalsIgnoreCase("h") || u.equalsIgnoreCase("hour")) {
			ret = 13;
		}
		else if(u.equalsIgnoreCase("k") || u.equalsIgnoreCase("\u00b0c") || (u.indexOf("celsius") >= 0)) {
			ret = 4;
		}
	    else if(u.equalsIgnoreCase("p") || (u.indexOf("pres") >= 0)) {
	        ret = 14;
	    }
	    else if(u.equalsIgnoreCase("m3") || (u.indexOf("water") >= 0)) {
		    ret = 3;
		}
	    else if(u.equalsIgnoreCase("%") || (u.indexOf("percent") >= 0)) {
		    ret = 7;
		}
		return ret;
	}
}
