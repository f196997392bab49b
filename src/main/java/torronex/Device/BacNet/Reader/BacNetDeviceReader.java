/*
 * Discovers the BACnet devices reachable from a BacNetDevice's local device and registers each one
 * as a BacNetRemoteDevice. run broadcasts Who-Is and waits a second for I-Am replies. For every
 * responder it reads extended information, records the instance number and address, and writes one
 * line. After a further two seconds it signals CHANGE_REMOTE_DEVICE, or CHANGE_ERROR if any step
 * throws.
 */
package torronex.Device.BacNet.Reader;

import com.serotonin.bacnet4j.LocalDevice;
import com.serotonin.bacnet4j.RemoteDevice;
import com.serotonin.bacnet4j.event.DeviceEventAdapter;
import com.serotonin.bacnet4j.service.unconfirmed.WhoIsRequest;
import com.serotonin.bacnet4j.util.RequestUtils;

import torronex.Debug;
import torronex.Device.BacNet.BacNetDevice;
import torronex.Device.BacNet.BacNetRemoteDevice;

public class BacNetDeviceReader extends Thread {
  BacNetDevice bacNetDevice = null;

  public BacNetDeviceReader(BacNetDevice bacNetDevice){
   this.bacNetDevice = bacNetDevice;
  }

  public void run() {
    LocalDevice localDevice = bacNetDevice.getLocalDevice();
    try {
      localDevice.getEventHandler().addListener(new Listener());

      localDevice.sendGlobalBroadcast(new WhoIsRequest());
      this.sleep(1000);

      for (RemoteDevice d : localDevice.getRemoteDevices()) {
        RequestUtils.getExtendedDeviceInformation(localDevice, d);
        if (bacNetDevice!=null){
          BacNetRemoteDevice r = new BacNetRemoteDevice(bacNetDevice,
                  d.getInstanceNumber(), d.getAddress().toString());
          bacNetDevice.addBacNetRemoteDevice(r);
        }
        System.out.println(d);
        bacNetDevice.write(this, "RemoteDevice: "+d+"\r\n");
      }
      this.sleep(2000);
      bacNetDevice.dataChanged(this,BacNetDevice.CHANGE_REMOTE_DEVICE);
    } catch (Exception e) {
      bacNetDevice.dataChanged(this, BacNetDevice.CHANGE_ERROR);
      e.printStackTrace();
    }
  }

  /**
   * Only logs each I-Am reply; the devices themselves are taken from getRemoteDevices after the
   * pause.
   */
  class Listener extends DeviceEventAdapter {
    @Override
    public void iAmReceived(RemoteDevice d) {
      Debug.p("IAm received" + d);
    }
  }

  /**
   * Starts a reader with no device and waits at most three seconds for it to finish.
   */
  public static void main(String args[]) {
    try {
      BacNetDeviceReader r = new BacNetDeviceReader(null);
      r.start();
      r.join(3000);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
