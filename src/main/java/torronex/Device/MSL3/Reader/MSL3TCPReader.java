/*
 * Reads the network settings as eight holding registers from 2500 and unpacks them into the
 * device's TCPData: IPv4 address, host bits, gateway, TCP port and DNS server. A valid reply
 * signals change code 2500 and sets dataOK. Echoed frames, Modbus errors, CRC failures and short
 * replies are logged instead, and received is set at the end either way.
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

public class MSL3TCPReader extends MSL3BasicReader{
	
	public MSL3TCPReader(MSL3Device _device) {
		super(_device,"MSL3TCPReader_"+_device.getName());
	}
	public ModbusRequest getSequence() {
		// 0x9c4 is 2500; the eight registers 2500 to 2507 end just below the e-mail server block
		// at 2508.
		ModbusReadHoldingRegister modbus = new ModbusReadHoldingRegister(device,0x9c4,8); // [2500]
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
					
					// Each IPv4 address takes two registers, high byte before low byte. For
					// example, register 0 holding 0xC0A8 and register 1 holding 0x0001 give
					// 192.168.0.1.
					tcpData.setIPAddress(modbus.getRegisterOnlyHighByte(0),modbus.getRegisterOnlyLowByte(0),modbus.getRegisterOnlyHighByte(1),modbus.getRegisterOnlyLowByte(1));
					// Registers 2 and 5 are used whole rather than split into bytes.
					tcpData.setHostBits(modbus.getRegister(2));
					tcpData.setGatewayIPAddress(modbus.getRegisterOnlyHighByte(3),modbus.getRegisterOnlyLowByte(3),modbus.getRegisterOnlyHighByte(4),modbus.getRegisterOnlyLowByte(4));
					tcpData.setTCPPort(modbus.getRegister(5));
					// Registers 6 and 7 give the DNS address in the same high-then-low byte order
					// as the IP and gateway addresses.
					tcpData.setDNSIPAddress(modbus.getRegisterOnlyHighByte(6), modbus.getRegisterOnlyLowByte(6), modbus.getRegisterOnlyHighByte(7), modbus.getRegisterOnlyLowByte(7));
					
					device.dataChanged(this, 2500);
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
