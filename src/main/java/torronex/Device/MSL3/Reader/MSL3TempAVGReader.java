/*
 * Reads the averaged temperature of an MSL3 device. getSequence requests one input register at
 * 1005, and deviceReceive stores its value through setTempAVG, reports change code 1005 and sets
 * dataOK.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

public class MSL3TempAVGReader extends MSL3BasicReader   {
	
	
	public MSL3TempAVGReader(MSL3Device device) {
		super(device, "MSL3TempAVGReader_"+device.getName());		

		
	}

	
	public ModbusRequest getSequence() {
			ModbusReadInputRegister para = new ModbusReadInputRegister(device, 1005, 1);
			return para;
	}
	
	
	
	/**
	 * Does nothing while inactive; otherwise it clears the timeout listener, checks for an echoed
	 * request before a Modbus error and only then the CRC, and sets received on every path,
	 * including too-short data and parse exceptions.
	 */
	public void deviceReceive(byte[] data) {
		if ( !active ) return;
		device.getPort().setTimeOutListener(null);
		if ( data != null && data.length > 3) {
			
			try {
				ModbusResponseRegister para  = new ModbusResponseRegister(device, data);
				
				if ( isEcho(data) ){
					writeError(this, 0, "Error echo!");
				}else
					if ( para.isError() ){
						lastError = para.getErrorCode();
						writeErrorModbus(this, para.getErrorCode());
					} else
						if ( para.checkCRC() ) {
							
							
							int avg = para.getRegister(0);
							device.setTempAVG(avg);
							device.dataChanged(this, 1005 );	
							dataOK = true;
						}else{
							writeError(this, 0,"CheckSum failed" );
						}
			}catch ( Exception ex ) {
				writeError(this,0,"init failed");
				ex.printStackTrace();
			}							
		}else {					
			writeError(this, 0,"CheckSum failed" );
		}
		
		
		received = true;
	}
	
	
	

}
