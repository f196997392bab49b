/*
 * Reads holding register 331 and passes the reply's flags to the device as its relais mask.
 * deviceReceive rejects an echo, which also stops the reader, then a Modbus error, then a bad CRC.
 * A good reply sets the mask, reports code 38 and sets dataOK.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.SV9.SV9Device;

public class SV9RelaisMaskReader extends SV9BasicReader {

	public SV9RelaisMaskReader(SV9Device device) {
		super(device, "SV9RelaisMaskReader_" + device.getName());
	}

	@Override
	public byte[] getSequence() {
		// Parameter 331 Relais Maske
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,
				331, 1);
		return para.getData();
	} // end getSequence

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);

		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(
						device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!");
					this.stopIt();
				} else if (para.isError())
					this.writeErrorModbus(this, para.getErrorCode());
				else if (para.checkCRC()) {
					device.setRelaisMaskFlags(para.flags());
					device.dataChanged(this, 38);
					dataOK = true;
				} else
					writeError(this, 0, "CheckSum failed");
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			} // end try
		} else
			writeError(this, 0, "Data is null");
		received = true;
	}// end deviceReceive
}
