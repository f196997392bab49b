/*
 * Sends a command that moves the device to a new address and applies the change locally only after
 * the device acknowledges it. The request goes to the address held in deviceAddress and carries
 * the target address. The reply handler then updates the device, notifies listeners and stops the
 * writer.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;

public class MSL2AddressWriter extends MSL2BasicWriter {
	
	/**
	 * Target address, kept apart from deviceAddress so the request is still sent to the current
	 * one.
	 */
	char newAddress = 0;


	public MSL2AddressWriter(MSL2Device device, char address) {
		super(device, "MSLAddressWriter_"+device.getName());
		newAddress = address;
		
	}

	public byte[] getSequence(){
		
		char[] writeSequence = new char[4];
		writeSequence[0] = 'S';
		writeSequence[1] = deviceAddress;
		writeSequence[2] = '#';
		writeSequence[3] = newAddress;
		
		MSL2Request para = new MSL2Request(writeSequence);
		return para.getData();	
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {
					received = true;
					// Set only after the acknowledgement byte, so a refused or lost reply leaves
					// the device object on its old address.
					device.setDeviceAddress(newAddress);
					write("OK\r\n");
					device.dataChanged(this, MSL2Device.CHANGE_ADDRESS);
				} else {
					writeError(this, 0, "set address failed" );
				}
			} catch (Exception ex) {
				writeError(this, 0, "set address failed");
				ex.printStackTrace();
			}
			device.getPort().setTimeOutListener(null);
		} else {
			writeError(this, 0, "set address failed" );
		}
		stopIt();

	}

	
}
