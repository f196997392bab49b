/*
 * Reads the names of the four analog outputs from holding registers into the device's
 * AnalogOutput. It follows the same flow as the other AD44 readers: the request comes from
 * getSequence, and deviceReceive validates the reply (echo, Modbus error, CRC) before storing
 * anything and raising dataChanged.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.AnalogOutput;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44AnalogOutputNameReader extends AD44BasicReader {
	
	public AD44AnalogOutputNameReader(AD44Device device) {
		super(device, "AD44AnalogOutputNameReader_" + device.getName());
	}

	
	@Override
	public ModbusRequest getSequence() {
		// 32 registers from 132, exactly four names of eight registers each.
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 132, 32);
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
					// Keeps the Modbus error code on the reader so it remains available after the
					// exchange ends.
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else if (para.checkCRC()) {
					AnalogOutput analogInput = device.getAnalogOutput(); 
					// Name i is read from register offset i*8 as eight registers of text. Output 2
					// covers offsets 16 to 23.
					analogInput.setAnalogOutName(0, 	para.getRegisterText(0, 8));
					analogInput.setAnalogOutName(1, 	para.getRegisterText(8, 8));
					analogInput.setAnalogOutName(2, 	para.getRegisterText(16, 8));
					analogInput.setAnalogOutName(3, 	para.getRegisterText(24, 8));
					
					// Set only after all four names are stored.
					analogInput.setReaded(true);
					
					device.dataChanged(this, 100);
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
		received = true;
	}


}
