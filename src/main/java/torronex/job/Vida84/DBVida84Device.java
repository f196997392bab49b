package torronex.job.Vida84;

import torronex.Device.Vida84.Vida84Device;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.DeviceType;
import frontoffice.Database.DBFactory;

/**
 * The DBVida84Device is an DBDevice. It is linked to a Vida84 device, with automatically created
 * DB device entry and DBChannel.
 */
public class DBVida84Device extends DBDevice
{

	/**
	 * Links a Vida84 device to its DB entry; getVida84Device() reads the device back with a cast
	 * to Vida84Device.
	 */
	public DBVida84Device(Vida84Device device,DBFactory factory)
	{
		super(device,factory);
		this.device = device;
	}

	public Vida84Device getVida84Device()
	{
		return (Vida84Device)device;
	}
  /**
  * fills and stores the DB device entry and creates its channel.
  */
  public void initDBDevice() throws Exception
  {
    // The device name is used as the name, the short name and the source name.
    dbDevice.setName(device.getName());
    dbDevice.setShortName(device.getName());
    dbDevice.setSourceHost(getSourceAddress());
    dbDevice.setSourceName(device.getName());
    dbDevice.setSourceID(""+device.getDeviceID());
    dbDevice.setType(10);
    dbDevice.setDescription("Vida84-Automatisch erzeugt");
    dbDevice.setPeriod(900);
    DeviceType.createChannel(dbDevice);
    dbDevice.store();

  }
  
  /**
   * Seconds to wait: 300 plus one per full hour between from and till, e.g. 48 hours apart gives
   * 300 + 48 = 348.
   */
  public int getWaitTime(long from,long till)
  {
		int ret = 300;
		int dif = (int)((till-from)/1000)/3600;
		ret += dif;
      return ret;
  }
}
