/*
 * Builds a one-register Modbus write carrying the device's system offset, then judges the device's
 * reply to it. getSequence supplies the request, and deviceReceive parses the answer. On a valid
 * reply it sets dataOK, tells the device that item 196 changed and writes OK.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.EABox2Device;

/**
 * <b>Description: Writes a single register and reports a system offset change</b><br>
 * <b>File:</b> EABox2SystemOffsetWriter.java , <b>Package:</b> torronex.Device.EABox2.Writer <br>
 * 
 ***************************************************************************/
public class EABox2SystemOffsetWriter extends EABox2BasicWriter {

	/**************************************
	 * @param dev
	 **************************************/
	public EABox2SystemOffsetWriter(EABox2Device dev) {
		super(dev, "EABox2SystemOffsetWriter_"+dev.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		// One register at 196; the success notification below uses the same number.
		ModbusWriteMultipleRegisters w = new ModbusWriteMultipleRegisters(device, 196, 1);
		// Index 0 is the only slot in this one-register request, and the offset is read from the
		// device when the sequence is built.
		w.setValue(0, device.getSystemOffset());
		return w;
	}

	/* (non-Javadoc)
	 * ---------------------------------------------------------
	 * @see torronex.Device.EABox2.Writer.EABox2BasicWriter#deviceReceive(byte[])
	 **********************************************************/
	@Override
	public void deviceReceive(byte[] r) {
		// Replies of three bytes or fewer are refused before parsing, and received stays false for
		// them.
		if (r == null || r.length <= 3) {
			writeError(this, 0, "CheckSum failed\r\n");
		}
		else {
			// Set before parsing, so an exception reply or a bad CRC still counts as received
			// while dataOK stays false.
			received = true;
			try{
				ModbusResponseWriteMultipleRegister rep = new ModbusResponseWriteMultipleRegister(device, r);
				if (rep.isError()) {
					lastError = rep.getErrorCode();
					writeError(this, 0, "Error: " + rep.getErrorCode() + "\r\n");
				}
				else if (rep.checkCRC()) {
					dataOK = true;
					device.dataChanged(this, 196);
					write("OK");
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
