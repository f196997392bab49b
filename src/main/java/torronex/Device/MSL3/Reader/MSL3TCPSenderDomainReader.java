/*
 * Reads 100 holding registers from 2608 as text into TCPData's sender domain and signals change
 * code 2608, which matches the start register. Echoed frames, Modbus errors, CRC failures and null
 * or short replies are logged instead, and received is set at the end either way.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.TCPData;

/***
 * Read IP-Configuration 
 * fetch values: MSL3Device.TCPData 
 *
 */

public class MSL3TCPSenderDomainReader extends MSL3BasicReader{
	
	public MSL3TCPSenderDomainReader(MSL3Device _device) {
		super(_device,"MSL3TCPSenderDomainReader"+_device.getName());
	}
	public ModbusRequest getSequence() {
		// 0xa30 is 2608, right after the e-mail server block (2508 to 2607); 100 registers reach
		// 2707, just below the sender address at 2708.
		ModbusReadHoldingRegister modbus = new ModbusReadHoldingRegister(device,0xa30,100); // [2608]
		return modbus;
	}


	public void deviceReceive(byte[] data) {
		if (!active) return;
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3) 	
		{
			try{
				ModbusResponseRegister modbus = new ModbusResponseRegister(device,data);
				if (isEcho(data))
				{
					writeError(this,0,"Error echo!");
				}				
				else if (modbus.isError())
				{
					lastError = modbus.getErrorCode();
					writeErrorModbus(this, modbus.getErrorCode());
				}
				else if (modbus.checkCRC())
				{
					//hier was bekommen
					TCPData tcpData = device.getTCPData();
					tcpData.setSenderDomain(modbus.getRegisterText(0, 100));
					
					device.dataChanged(this, 2608);
					dataOK = true;
					
				}
				else writeError(this,0,"CheckSum failed");
			}
			catch (Exception ex)
			{
				writeError(this,0,"init failed");
				ex.printStackTrace();
			}
		}
		else writeError(this,0,"CheckSum failed");
		received = true;
	}

}
