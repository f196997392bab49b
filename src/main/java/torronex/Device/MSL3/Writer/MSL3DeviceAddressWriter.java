/*
 * Writes a new device address, fixed when the writer is constructed, into register 379 and handles
 * the reply. deviceReceive sets dataOK after an error-free reply with a valid CRC and passes 39 to
 * dataChanged.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DeviceAddressWriter extends MSL3BasicWriter
{
	/**
	 * Holds the address passed to the constructor. getSequence writes it unchanged as the value of
	 * a single register.
	 */
	char newAddress = 0;
	public MSL3DeviceAddressWriter(MSL3Device device, char address)
	{
		super(device, "MSL3DeviceAddressWriter_" + device.getName());
		newAddress = address;
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 379, 1);
		para.setValue(0, newAddress);
		return para;
	}
	@Override
	public void deviceReceive(byte[] data)
	{
		if (data != null && data.length > 3)
		{
			received = true;
			try
			{
				ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
				if(para.isError())
                {
                	lastError = para.getErrorCode();
                	writeErrorModbus(this, para.getErrorCode());
                }
				else
				{
					if (para.checkCRC())
					{
						dataOK = true;
						// This writer passes 39 to dataChanged, where most of the other writers
						// pass 99999.
						device.dataChanged(this, 39);
						write("OK\r\n");
					}
					else
					{
						writeError(this, 0, "CheckSum failed\r\n");
					}
				}
			}
			catch (Exception ex)
			{
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		}
		else
		{
			writeError(this, 0, "CheckSum failed\r\n");
		}
		device.getPort().setTimeOutListener(null);
	}

}
