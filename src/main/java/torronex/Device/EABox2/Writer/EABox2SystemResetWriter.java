/*
 * Sends a user-defined Modbus request that fills two registers from 101 with a fixed value, which
 * the class heading describes as an application restart. The reply is checked as a
 * write-multiple-registers response. On a valid reply it sets dataOK and notifies the device with
 * the code 115597, without writing an OK line.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusUserRequest;
import torronex.Device.EABox2.EABox2Device;

/**
 * <b>Description: Run a system reset in the EABox (restart application)</b><br>
 * <b>File:</b> EABox2SystemResetWriter.java , <b>Package:</b> torronex.Device.EABox2.Writer <br>
 * 
 ***************************************************************************/
public class EABox2SystemResetWriter extends EABox2BasicWriter {

	/**************************************
	 * @param dev
	 **************************************/
	public EABox2SystemResetWriter(EABox2Device dev) {
		super(dev, "EABox2SystemResetWriter_"+dev.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		// The count of two covers indices 0 and 1, which are both set below.
		ModbusUserRequest w = new ModbusUserRequest(device, 101, 2);
		w.setRegister(0, 257);
		w.setRegister(1, 257);
		return w;
	}

	/* (non-Javadoc)
	 * ---------------------------------------------------------
	 * @see torronex.Device.EABox2.Writer.EABox2BasicWriter#deviceReceive(byte[])
	 **********************************************************/
	@Override
	public void deviceReceive(byte[] r) {
		if (r == null || r.length <= 3) {
			writeError(this, 0, "CheckSum failed");
		}
		else {
			received = true;
			try{
				// The reply is parsed as a write-multiple-registers response even though the
				// request was a user request, so isError and checkCRC decide the outcome.
				ModbusResponseWriteMultipleRegister rep = new ModbusResponseWriteMultipleRegister(device, r);
				if (rep.isError()) {
					lastError = rep.getErrorCode();
					writeError(this, 0, "Error: " + rep.getErrorCode() + "\r\n");
				}
				else if (rep.checkCRC()) {
					dataOK = true;
					device.dataChanged(this, 115597);
				}
				else {
					writeError(this, 0, "CheckSum failed\r\n");
				}

			}catch(Exception e){
				writeError(this, 0, "init failed\r\n");
				e.printStackTrace();
			}
		}
		device.getPort().setTimeOutListener(null);
	}
}
