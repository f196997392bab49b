/*
 * Reads holding register 306 over Modbus and stores its raw value as the device's measure period.
 * The request comes from getSequence, and deviceReceive checks the reply for an echo, a Modbus
 * error and the CRC in that order. Only a reply that passes all three updates the device and
 * reports code 29.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.SV9.SV9Device;

public class SV9MeasurePeriodReader extends SV9BasicReader {
	public SV9MeasurePeriodReader(SV9Device device) {
		super(device, "SV9MeasurePeriodReader_" + device.getName());
	}

	@Override
	public byte[] getSequence() {
		// Parameter 306 Messperiode, Minuten

		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,
				306, 1);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);

		// A missing reply, or one of three bytes or fewer, is logged as a checksum failure and not
		// parsed.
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
					int measurePeriod = para.getRegister(0);
					device.setMeasurePeriod(measurePeriod);
					dataOK = true;
					device.dataChanged(this, 29);
				} else
					writeError(this, 0, "CheckSum failed");
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			} // end try
		} else
			writeError(this, 0, "CheckSum failed");
		received = true;
	}
}
