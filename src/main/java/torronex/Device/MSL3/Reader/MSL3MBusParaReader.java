/*
 * Reads four holding registers from 0x015A and stores the first three on the device as the last
 * M-Bus baud, parity and address, then notifies with code 0x015B. A reply of three bytes or fewer
 * and a reply that fails the CRC both produce "CheckSum failed". A Modbus exception reply stores
 * its code in lastError.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

public class MSL3MBusParaReader extends MSL3BasicReader {
	
	
	public MSL3MBusParaReader(MSL3Device device) {
		super(device, "MSL3MBusParaReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x015A, 4);
		
		return para;
	}
	
	@Override
	public void deviceReceive(byte[] data) {
		
		if(!active)
			return;
		
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!");
				}else if (para.isError()) {
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				}else if(para.checkCRC()) {
					device.setLastMBusBaud(para.getRegister(0));
					device.setLastMBusParity(para.getRegister(1));
					device.setLastMBusAddress(para.getRegister(2));
					device.dataChanged(this, 0x015B);
					this.dataOK = true;
				} else {
					writeError(this, 0, "CheckSum failed");
				}
				
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "CheckSum failed");
		}
		this.received = true;
	}
}
