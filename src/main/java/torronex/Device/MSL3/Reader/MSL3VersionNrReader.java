/*
 * Reads a single holding register at 0x017C (380 decimal) from an MSL3 device, stores it through
 * setVersion and reports change code 40, using the same reply checks as the other MSL3 readers.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

public class MSL3VersionNrReader extends MSL3BasicReader   {
	
	
	public MSL3VersionNrReader(MSL3Device device) {
		super(device,"MSL3VersionNrReader_"+device.getName() );
	
	}

	
	public ModbusRequest getSequence() {
			ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x017C, 1);
			return para;
	}
	
	
	
	public void deviceReceive(byte[] data) {
				
		if ( !active ) return;
		device.getPort().setTimeOutListener(null);
		if ( data != null && data.length > 3) {			
			try {
				ModbusResponseRegister para  = new ModbusResponseRegister(device, data);
				
				if ( para.isError() ){
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else if ( this.isEcho(data) ) {
					writeError(this,0,"Error echo!");
					stopIt();	
								
				} else
					if ( para.checkCRC() ) {
						int versionNr = para.getRegister(0);
						device.setVersion(versionNr);	
						dataOK = true;
						device.dataChanged(this, 40 );
					}else{
						writeError(this, 0,"CheckSum failed" );
					}
				
			}catch ( Exception ex ) {
				writeError(this,0,"init failed");
				ex.printStackTrace();
			}							
		}else
		{					
			writeError(this, 0,"CheckSum failed" );
		}
		
		
		received = true;
	}
	
	
	

}
