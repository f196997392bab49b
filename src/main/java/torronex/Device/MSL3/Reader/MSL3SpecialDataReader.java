/*
 * Sends special request 17 and unpacks the reply into the device's slave data: slave ID, state,
 * device type and version. It then signals change code 987456. Echoed frames, Modbus errors, CRC
 * failures and short replies are logged instead, and received is set at the end either way.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseSpecial;
import torronex.Device.Common.Modbus.ModbusSpecialRequest;
import torronex.Device.MSL3.MSL3Device;

public class MSL3SpecialDataReader extends MSL3BasicReader{
	
	public MSL3SpecialDataReader(MSL3Device _device)
	{
		super(_device,"MSL3SpecialDataReader_"+_device.getName());
	}
	public ModbusRequest getSequence() {
		ModbusSpecialRequest modbus = new ModbusSpecialRequest(device,17);
		return modbus;
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (!active) return;
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3) 	
		{
			try{
				ModbusResponseSpecial modbus = new ModbusResponseSpecial(device,data);
				// The echo test comes before the error and CRC tests, so a frame flagged by isEcho
				// is rejected before anything reads it as data.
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
					device.getSlaveData().setSlaveID(modbus.getByteFromIndex(0));
					device.getSlaveData().setState(modbus.getShortFromIndex(2));
					// The byte offsets follow on from each other: the 20-long type text from
					// offset 4 ends at 24, where the 21-long version text starts.
					device.getSlaveData().setDeviceType(modbus.getTextFromIndex(4, 20));
					device.getSlaveData().setVersion(modbus.getTextFromIndex(24, 21));
					device.dataChanged(this, 987456);
					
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
