/*
 * Wraps a U1600Device as a database device: initDBDevice fills and stores its record with one
 * channel per channel name of the device, and getReadChannelCount and getWaitTime size the wait
 * that U1600Job allows for a read.
 */
package torronex.job.U1600;

import torronex.Device.U1600.ChannelName;
import torronex.Device.U1600.U1600Device;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Measure.Medium;

public class DBU1600Device extends DBDevice {
	
	public DBU1600Device(U1600Device device,DBFactory factory) {
		super(device,factory);
		this.factory=factory;
	}
	
	public U1600Device getU1600Device() {
		return (U1600Device)device;
	}
	
	public void initDBDevice() throws Exception {
		dbDevice.setName(device.getName());
		dbDevice.setShortName(device.getName());
		dbDevice.setSourceHost(getSourceAddress());
		dbDevice.setSourceName(device.getName());
		dbDevice.setSourceID(""+device.getDeviceID());
		dbDevice.setType(12);
		dbDevice.setDescription("U1600-Automatisch erzeugt");
		
		
		Medium medium=Medium.get(factory, 1);
		dbDevice.setPeriod(900);
			
		Channel channel=null;
		// Each new channel gets factor 1 and medium 1; U1600Job later multiplies stored values by
		// this factor.
		for (ChannelName n:getU1600Device().channelNames()) {
			channel=dbDevice.createChannel();
			channel.setName(n.getName());
			channel.setChannelNr(n.getNr());
			channel.setFactor(1);
			channel.setMedium(medium);
		}
		
		dbDevice.store();
	}
		
	public int getReadChannelCount() {
		// Counts from the from-channel up to and including the till-channel, as the reader requests
		// them. For example, 1 to 9 gives 9.
		return getU1600Device().getTillChannel()-getU1600Device().getFromChannel()+1;
	}
	
	public int getWaitTime(long from,long till) {
		// Grundzeit 100 plus 5 je Kanal und Stunde
		int ret=100;
		
		// Only whole hours count: 24 hours with channels 1 to 9 gives 100+9*5*24 = 1180, and 90
		// minutes counts as one hour.
		int dif=(int)((till-from)/1000)/3600;
		ret=ret+getReadChannelCount()*5*dif;
		return ret;
	}
}
