/*
 * Reads the four holding registers 323 to 326 and stores them as text as the device's serial
 * number. There is no echo check: a Modbus error or a CRC failure is logged, and a valid reply
 * sets the serial number, reports code 27 and sets dataOK.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.SV9.SV9Device;

public class SV9SerialReader extends SV9BasicReader {
	public SV9SerialReader(SV9Device device) {
		super(device, "SV9SerialReader_" + device.getName());
	}

	@Override
	public byte[] getSequence() {
		// Parameter 323, 324, 325 und 326 Seriennummer (4 Register)
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,
				323, 4);
		return para.getData();
	} // end getSequence

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);

		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(
						device, data);
				if (para.isError())
					this.writeErrorModbus(this, para.getErrorCode());
				else if (para.checkCRC()) {
					// All four registers, starting at index 0, are decoded together into one
					// string.
					String nr = para.getRegisterText(0, 4);
					device.setSerialNr(nr);
					device.dataChanged(this, 27);
					dataOK = true;
					device.getPort().setTimeOutListener(null);
				} else
					writeError(this, 0, "CheckSum failed");
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			} // end try
		} else
			writeError(this, 0, "CheckSum failed");
		// Set even when nothing was stored; callers need dataOK to tell success from failure.
		received = true;
	} // end deviceReceive
}
