/*
 * Writes the device's stored timestamp into two registers starting at 251 and checks the reply.
 * getSequence places the value with setTime at index 0. deviceReceive treats any reply longer than
 * three bytes as received. It then records the error code, or sets dataOK and notifies the device
 * with code 99999, or reports a checksum failure.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.EABox2Device;

/**
 * <b>Description: Writes the Zeitstempel Ablage timestamp</b><br>
 * <b>File:</b> EABox2ZeitstempelAblageWriter.java , <b>Package:</b> torronex.Device.EABox2.Writer <br>
 * 
 ***************************************************************************/
public class EABox2ZeitstempelAblageWriter extends EABox2BasicWriter {

	/**************************************
	 * @param dev
	 **************************************/
	public EABox2ZeitstempelAblageWriter(EABox2Device dev) {
		super(dev, "EABox2ZeitstempelAblageWriter_"+dev.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusWriteMultipleRegisters w = new ModbusWriteMultipleRegisters(device, 251, 2);
		w.setTime(0,device.getZeitstempelAblage());
		return w;
	}

	/* (non-Javadoc)
	 * ---------------------------------------------------------
	 * @see torronex.Device.EABox2.Writer.EABox2BasicWriter#deviceReceive(byte[])
	 **********************************************************/
	@Override
	public void deviceReceive(byte[] r) {
		if (r == null || r.length <= 3) {
			writeError(this, 0, "CheckSum failed\r\n");
		}
		else {
			// Marked before the reply is parsed, so a reply that later fails the CRC or throws
			// still counts as received.
			received = true;
			try{
				ModbusResponseWriteMultipleRegister rep = new ModbusResponseWriteMultipleRegister(device, r);
				if (rep.isError()) {
					lastError = rep.getErrorCode();
					writeError(this, 0, "Error: " + rep.getErrorCode() + "\r\n");
				}
				else if (rep.checkCRC()) {
					dataOK = true;
					device.dataChanged(this, 99999);
				}
				else {
					writeError(this, 0, "CheckSum failed\r\n");
				}

			}catch(Exception e){
				// Any exception from building or inspecting the response lands here, and dataOK
				// stays false while lastError is left unchanged.
				writeError(this, 0, "init failed\r\n");
				e.printStackTrace();
			}
		}
		device.getPort().setTimeOutListener(null);
	}
}
