/*
 * Runs a device's open on its own thread so another thread can abort the dial through stopIt. The
 * result of open goes to the optional listener, and then status changes from 0 to 1 to mark the
 * thread as finished.
 */
package torronex;

import torronex.Device.Common.BasicDevice;
import torronex.Tools.DialerListener;

/**
	Diese Klasse dient dazu ein Device zu Dialen.
	Notwendig um event. das Modem per Dialbreak zu unterbrechen
 */
public class DeviceDialer extends Thread implements PortOwner{
	BasicDevice device = null;
	DialerListener listener = null;
	int status = 0;
	
	public DeviceDialer(BasicDevice dev){
		super("DeviceDialer_"+dev.getName());
		device = dev;
	}
	
	public String getOwnerName(){
		return "DeviceDialer_"+device.getName();
	}
	
 	public void setDialerListener(DialerListener dl){
 		this.listener = dl;
 	}
 	
 	public void run(){
 		int ret = device.open(this);
 		if (listener != null){
 			listener.dialFinished(ret);
 		}
 		status = 1;
 	}
 	
 	public void stopIt(){
 		Debug.println("DeviceDialer stopIt");
 		//Port ist Modem
 		int count = 0;
 		// A modem dial is broken and waited on for up to 100 × 500 ms = 50 s; any other port gets
 		// breakReading and up to 5 s. The method returns after the wait even if status is still 0.
 		if (status == 0 && device.getPort() instanceof Modem){
 			Modem port = (Modem)device.getPort();
 			Debug.println("DeviceDialer break");
 			port.breakDial();
 			count = 0;
 			while (status == 0 && count < 100){
 				count++;
 				try {
					DeviceDialer.sleep(500);
				} catch (InterruptedException e) {
				}
 			}
 		}
 		else if (status == 0){ //alles andere Stoppen
 			device.getPort().breakReading();
 			count = 0;
 			while (status == 0 && count < 10){
 				count++;
 				try {
					DeviceDialer.sleep(500);
				} catch (InterruptedException e) {
				}
 			}
 		}
 	}
}
