/*
 * Reads the current state of the four analog inputs, packed two per register, and stores them on
 * the device's AnalogInput. On a reply that passes the echo, Modbus-error and CRC checks, it
 * unpacks the states, reports address 526 through dataChanged and sets dataOK.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44AnalogStateReader extends AD44BasicReader {
	
	public AD44AnalogStateReader(AD44Device device) {
		super(device, "AD44AnalogStateReader_" + device.getName());
	}

	
	@Override
	public ModbusRequest getSequence() {
		// Four holding registers from 526. The states of all four channels fit in the first two.
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 526, 4);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);

		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
				} else if (para.isError()) {
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else if (para.checkCRC()) {

					// Register 0 carries channels 0 and 1, and register 1 carries channels 2 and
					// 3. In each register, the high byte belongs to the lower channel number and
					// the low byte to the higher one.
					device.getAnalogInput().setState(0, 	para.getRegisterOnlyHighByte(0));	// Analog-Eingang 1
					device.getAnalogInput().setState(1, 	para.getRegisterOnlyLowByte(0));	// Analog-Eingang 2
					device.getAnalogInput().setState(2, 	para.getRegisterOnlyHighByte(1));	// Analog-Eingang 3
					device.getAnalogInput().setState(3, 	para.getRegisterOnlyLowByte(1));	// Analog-Eingang 4
					
					// Raised only when all four states are written. Failed replies leave the
					// previous states untouched.
					device.dataChanged(this, 526);
					dataOK = true;

				} else {
					writeError(this, 0, "CheckSum failed\r\n");
				}

			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		} else {
			// Covers null replies and replies too short to parse, and reports them with the same
			// message as a CRC mismatch.
			writeError(this, 0, "CheckSum failed\r\n");
		}
		received = true;
	}


}
