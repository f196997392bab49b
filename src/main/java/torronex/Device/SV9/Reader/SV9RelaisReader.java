/*
 * Reads ten coils starting at 100 with a Modbus read-coils request and stores the returned flags
 * on the device as its relais state. The reply goes through an echo check, which stops the reader,
 * then a Modbus error check, then the CRC; only a valid reply sets dataOK and reports code 17.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadCoils;
import torronex.Device.Common.Modbus.ModbusResponseReadCoils;
import torronex.Device.SV9.SV9Device;

public class SV9RelaisReader extends SV9BasicReader {

	public SV9RelaisReader(SV9Device device) {
		super(device, "SV9RelaisReader_" + device.getName());
	}

	@Override
	public byte[] getSequence() {
		ModbusReadCoils para = new ModbusReadCoils(device,
				100, 10);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);

		if (data != null && data.length > 3) {
			try {
				ModbusResponseReadCoils para = new ModbusResponseReadCoils(
						device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!");
					this.stopIt();
				} else if (para.isError())
					this.writeErrorModbus(this, para.getErrorCode());
				else if (para.checkCRC()) {
					// flags() comes from the coil response type here, not from the register
					// response the mask reader parses.
					device.setRelaisFlags(para.flags());
					dataOK = true;
					device.dataChanged(this, 17);
				} else
					writeError(this, 0, "CheckSum failed");
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			} // end try
		} else
			writeError(this, 0, "CheckSum failed");
		received = true;
	} // end deviceReceive
}
