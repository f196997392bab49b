/*
 * Reads the single holding register at 0x08FC, stores it as the device's Modbus baud, and notifies
 * with code 0x08FC. An echoed request, a Modbus exception, a failed CRC or a reply of three bytes
 * or fewer each produce an error message instead, and received is set after every call made while
 * active.
 */
package torronex.Device.MSL3.Reader;

import torronex.Debug;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

public class MSL3ModbusBaudReader extends MSL3BasicReader {


	public MSL3ModbusBaudReader(MSL3Device device) {
		super(device, "MSL3ModbusBaudReader_" + device.getName());
	}
	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x8FC, 1);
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
					// Only register 0 is used, since the request asks for exactly one register.
					device.setModbusBaud(para.getRegister(0));
                     Debug.p("Read Baud:" + device.getModbusBaud());
					device.dataChanged(this, 0x08FC);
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
