/*
 * Requests the two holding registers starting at 302 over Modbus and stores the time they decode
 * to as the device's last period. getSequence builds the request frame, and deviceReceive handles
 * the reply, rejecting an echo first, then a Modbus error, then a bad CRC. Only a reply that
 * passes all three updates the device and reports code 13.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.SV9.SV9Device;

public class SV9LastPeriodReader extends SV9BasicReader {
	public SV9LastPeriodReader(SV9Device device) {
		super(device, "SV9LastPeriodReader_" + device.getName());
	}

	@Override
	public byte[] getSequence() {
		// Parameter 302 303 Uhrzeit der letzten Auslesung

		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,
				302, 2);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);

		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(
						device, data);
				// An echo of the request is logged and also stops the reader.
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!");
					this.stopIt();
				} else if (para.isError())
					this.writeErrorModbus(this, para.getErrorCode());
				else if (para.checkCRC()) {
					// Auslesezeit bzw. Messzeit
					device.setLastPeriod(para.getRegisterTime(0));
					device.dataChanged(this, 13);
					dataOK = true;
				} else
					writeError(this, 0, "CheckSum failed");
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			} // end try
		} else
			writeError(this, 0, "CheckSum failed");
		// Set on every path, whether the reply failed or not; only dataOK shows that a value was
		// stored.
		received = true;
	}

	// ===============
}
