/*
 * Reads the user name and password stored on an MSL3 device and copies them into the device's TCP
 * data. getSequence requests 100 holding registers from 0x0AF8 (2808 decimal, the same code later
 * passed to dataChanged). deviceReceive rejects echoes, Modbus errors and bad CRCs, then splits
 * the register bytes into the two strings.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.TCPData;
import torronex.Tools.Toolbox;

public class MSL3TCPUserPasswordReader extends MSL3BasicReader  {

	
	
	public MSL3TCPUserPasswordReader(MSL3Device d) {
		super(d, "MSL3TCPUserPasswordReader"+d.getName());
	
	}

	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device , 0x0AF8, 100);
		return para;
	}

	public void deviceReceive(byte[] data) {
		if ( !active) return;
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
							
							TCPData tcpData = device.getTCPData();
							
							byte p[] = para.getRegisterBytes(0, 100);
							int index1 = -1;
							int index2 = -1;
							int i = 0;
							// index1 is the first zero byte after byte 0 and ends the user name;
							// index2 is the first 0xFF byte and ends the password; later matching
							// bytes move neither index.
							for ( byte d:p) {
								if ( i > 0 && index1 == -1 && d == 0 ) {
									index1 = i; 
								}else
									if ( BitTool.uInt(d) == 255 && index2 == -1) {
										index2 = i;
									}
								i++;
							}
							
							String user = "";
							String pass = "";
							// Example: bytes [x,'a','b',0,'p','w',0xFF] give index1 = 3 and index2
							// = 6, so user is "ab" (2 bytes from position 1) and password is "pw"
							// (6 - 3 - 1 = 2 bytes from position 4); with no zero byte both
							// strings stay empty.
							if ( index1 > 0 ) {
								byte pp[] = new byte[index1 -1];
								System.arraycopy(p, 1, pp, 0, pp.length);
								user = new String(pp,Toolbox.getDefaultCharset() );
							}
							
							if ( index1 > 0 && index2 > 0 ) {
								byte pp[] = new byte[index2 - index1 -1];
								System.arraycopy(p, index1 + 1, pp, 0, pp.length);
								pass = new String(pp, Toolbox.getDefaultCharset() );
							}
							
							tcpData.setUser(user);
							tcpData.setPassword(pass);
							device.dataChanged(this, 2808 );	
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
