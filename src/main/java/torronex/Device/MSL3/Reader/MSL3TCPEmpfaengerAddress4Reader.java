/*
 * Reads 92 holding registers from 3208 as text into TCPData's EmpfaengerAddress4 and signals
 * change code 3208, which matches the start register. Echoed frames, Modbus errors, CRC failures
 * and null or short replies are logged instead, and received is set at the end either way.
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

public class MSL3TCPEmpfaengerAddress4Reader extends MSL3BasicReader{
	
	public MSL3TCPEmpfaengerAddress4Reader(MSL3Device _device) {
		super(_device,"MSL3TCPEmpfaengerAddress4Reader"+_device.getName());
	}
	public ModbusRequest getSequence() {
		// 0xc88 is 3208 and 0x5c is 92, so this block is shorter than the 100 used for the other
		// address blocks and ends at 3299.
		ModbusReadHoldingRegister modbus = new ModbusReadHoldingRegister(device,0xc88,0x5c); // [3208],[92]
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
					// Uses the same count, 0x5c, as the request, so the whole returned block
					// becomes the address text.
					tcpData.setEmpfaengerAddress4(modbus.getRegisterText(0, 0x5c));
					device.dataChanged(this, 3208);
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
