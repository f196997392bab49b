/*
 * Reads the initial output value of each of the four analog outputs from holding registers into
 * the device's AnalogOutput. The reply is accepted only after the echo, Modbus-error and CRC
 * checks. The values are then stored, the output is marked as read, and address 384 is reported
 * through dataChanged.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.AnalogOutput;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44AnalogOutputInitValueReader extends AD44BasicReader {
	
	public AD44AnalogOutputInitValueReader(AD44Device device) {
		super(device, "AD44AnalogOutputInitValueReader_" + device.getName());
	}

	
	@Override
	public ModbusRequest getSequence() {
		// Four holding registers from 384, one per analog output.
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 384, 4);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);

		if (data != null && data.length > 3) {
			try {
				// Built before the echo test because the error and CRC branches use it. A parse
				// failure goes to the catch and sets neither dataOK nor the read flag.
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
				} else if (para.isError()) {
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else if (para.checkCRC()) {
					// The local named analogInput holds the device's AnalogOutput. Register offset
					// i is stored unscaled as the initial value of output i.
					AnalogOutput analogInput = device.getAnalogOutput(); 
					analogInput.setInitValue(0, 	para.getRegister(0));	// Ausgangswert Ausgang 1
					analogInput.setInitValue(1, 	para.getRegister(1));	// Ausgangswert Ausgang 2
					analogInput.setInitValue(2, 	para.getRegister(2));	// Ausgangswert Ausgang 3
					analogInput.setInitValue(3, 	para.getRegister(3));	// Ausgangswert Ausgang 4
					
					// Marks the AnalogOutput as read only on a fully checked reply.
					analogInput.setReaded(true);
					
					device.dataChanged(this, 384);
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
		// Set on every path, so the caller can tell a finished exchange from a pending one even
		// when dataOK stays false.
		received = true;
	}


}
