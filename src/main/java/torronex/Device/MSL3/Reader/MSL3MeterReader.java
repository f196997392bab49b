/*
 * Reads the meter counters: forty holding registers from 0x012E are combined into twenty long
 * values, stored on the device, and the device is notified with code 0x0002. Error handling
 * matches the other MSL3 register readers: echo first, then Modbus exception, then CRC, with short
 * replies reported as checksum failures.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

public class MSL3MeterReader extends MSL3BasicReader {
	
	
	public MSL3MeterReader(MSL3Device device) {
		super(device, "MSL3MeterReader_" + device.getName());
	}


	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x012E, 40);
		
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
					// 20 counters, two registers each
					long[] c = new long[20];
					for(int i=0;i<c.length;i++) {
						// Counter i starts at register 2*i, so counter 19 uses registers 38 and
						// 39, the last two of the forty read.
						c[i] = para.getRegisterULong(i*2);
					}
					device.setMeterCount(c);			
					device.dataChanged(this, 0x0002);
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
