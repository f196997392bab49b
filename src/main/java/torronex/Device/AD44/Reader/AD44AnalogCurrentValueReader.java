/*
 * Polls four per-channel float measurements from Modbus input registers and stores them as
 * calculated values on the device's analog input. getSequence builds the request, and
 * deviceReceive checks the reply for echo, then Modbus error, then CRC. On success it reports the
 * start address through dataChanged.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44AnalogCurrentValueReader extends AD44BasicReader {
	
	public AD44AnalogCurrentValueReader(AD44Device device) {
		super(device, "AD44AnalogCurrentValueReader_" + device.getName());
	}

	
	@Override
	public ModbusRequest getSequence() {
		// Eight registers starting at 1008, two per float for the four channels.
		ModbusReadInputRegister para = new ModbusReadInputRegister(device, 1008, 8);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		// Cleared before any parsing, so the timeout listener is removed even when the reply is
		// rejected.
		device.getPort().setTimeOutListener(null);

		// Null replies and replies of three bytes or fewer are not parsed and are reported with
		// the checksum message.
		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
				} else if (para.isError()) {
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else if (para.checkCRC()) {
					// Channel index reads its float at register offset index*2, so channel 3 uses
					// offsets 6 and 7, the last of the eight.
					for(int index = 0; index < 4; index++){
						device.getAnalogInput().setCalcValue(index, 	para.getRegisterFloat(index * 2));	// Temperatur/Widerstandswert
					}
					device.dataChanged(this, 1008);
					dataOK = true;
				} else {
					writeError(this, 0, "CheckSum failed\r\n");
				}

			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "CheckSum failed\r\n");
		}
		// Set after every outcome, including errors and exceptions, while dataOK is set only on
		// success.
		received = true;
	}


}
