/*
 * Writes the four relay trigger settings as a 32-byte map into 16 registers starting at 2021, then
 * evaluates the reply. Each trigger value n greater than 0 marks byte n-1 with its relay number, 1
 * to 4. A good CRC sets dataOK, notifies the device with code 2021 and writes "OK". Error replies
 * store their code in lastError.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3RelaisTriggerWriter extends MSL3BasicWriter
{
	public MSL3RelaisTriggerWriter(MSL3Device device)
	{
		super(device, "MSL3RelaisTriggerWriter_"+device.getName());
	}

	public ModbusRequest getSequence()
	{
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(this.device, 2021, 16);
		int i;
		// 32 bytes fill the 16 requested registers, two bytes per register.
		byte []b = new byte[32];
		for (i=0;i<32;i++)
		{
			b[i] = 0;
		}
		// A trigger value must lie between 1 and 32 to index the map; 0 or less leaves it unset.
		// The checks run in order, so if two triggers share a value the later relay number wins:
		// triggers 1 and 2 both at 3 give b[2] = 2.
		if ( this.device.getRelaisTrigger1() > 0 ) b[this.device.getRelaisTrigger1()-1] = 1;
		if ( this.device.getRelaisTrigger2() > 0 ) b[this.device.getRelaisTrigger2()-1] = 2;
		if ( this.device.getRelaisTrigger3() > 0 ) b[this.device.getRelaisTrigger3()-1] = 3;
		if ( this.device.getRelaisTrigger4() > 0 ) b[this.device.getRelaisTrigger4()-1] = 4;

		para.setValue(0, b);
		return para;
	}

	public void deviceReceive(byte data[])
	{
		// Null or replies of three bytes or fewer are reported as a checksum failure without being
		// parsed.
		if ((data != null) && (data.length>3)) 
		{
			received = true;
			try
			{
				ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(this.device, data);
				// The CRC is only checked when the reply is not an error reply.
				if (!para.isError() )
				{

					if (para.checkCRC())
					{
						this.dataOK=true;
						this.device.dataChanged(this,2021);	
						write("OK\r\n");
					}
					else writeError(this, 0, "CheckSum failed\r\n");
				}
				else
				{
					this.lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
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
			this.writeError(this, 0, "CheckSum failed");
		}
		this.device.getPort().setTimeOutListener(null);
	}
}
