/*
 * Reads four holding registers from 0x0482, stores them on the device as the meter constant array,
 * and notifies with code 0x0482. The reply is checked for an echo, then a Modbus exception, then
 * the CRC. If building the response throws, "init failed" is reported, and a reply of three bytes
 * or fewer counts as a checksum failure.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

public class MSL3MeterConstReader extends MSL3BasicReader {


	public MSL3MeterConstReader(MSL3Device device) {
		super(device, "MSL3MeterConstReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x0482, 4);
		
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
					// The array holds one int per register, in register order.
					int[] c = new int[4];
					for(int i=0;i<c.length;i++) {
						c[i] = para.getRegister(i);
					}
					device.setMeterConst(c);
					device.dataChanged(this, 0x0482);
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
