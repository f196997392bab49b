/*
 * Requests the serial number as four holding registers from 375. On a valid reply it stores their
 * text on the device and signals change code 35. Short replies, Modbus error replies and CRC
 * failures are logged instead and leave the stored number as it was.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

public class MSL3SerialReader extends MSL3BasicReader{
	
	public MSL3SerialReader(MSL3Device _device)
	{
		super(_device,"MSL3SerialReader_"+_device.getName());
	}

	public ModbusRequest getSequence() {
		// 0x177 is register 375; the four registers read here are the ones turned into text below.
		ModbusReadHoldingRegister modbus = new ModbusReadHoldingRegister(device,0x177,4); // [375]
		return modbus;
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (!active) return;
		device.getPort().setTimeOutListener(null);
		// Null or too-short replies are logged with the same checksum message as a CRC failure.
		if (data != null && data.length > 3) 	
		{
			try{
				ModbusResponseRegister modbus = new ModbusResponseRegister(device,data);
				if (modbus.isError())
				{
					lastError = modbus.getErrorCode();
					writeErrorModbus(this, modbus.getErrorCode());
				}
				else 				
				if (modbus.checkCRC())
				{
					//hier was bekommen
					String nr = modbus.getRegisterText(0, 4);
					
					device.setSerialNr(nr);
					device.dataChanged(this, 35);
					
					dataOK = true;
					
					device.getPort().setTimeOutListener(null);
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
		// Set after success and failure alike; only an inactive reader returns before reaching it.
		received = true;
	}

}
