/*
 * Writes the device's meter counters in one write-multiple-registers request starting at register
 * 302, using two registers per counter, and then checks the reply. Error replies store their code
 * in lastError. A bad CRC reports a checksum failure. Success sets dataOK and notifies the device
 * with code 99998. The port's timeout listener is cleared afterwards.
 */
package torronex.Device.MSL3.Writer;

import torronex.Debug;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3MeterCountWriter extends MSL3BasicWriter
{
	public MSL3MeterCountWriter(MSL3Device device)
	{
		super(device, "MSL3MeterCountWriter_" + device.getName());
	}

	public ModbusRequest getSequence()
	{
		long meterCount[] = this.device.getMeterCount();
		// Two registers per counter, so three counters write six registers, 302 to 307.
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(this.device, 302,meterCount.length*2);

		for (int i=0;i<meterCount.length;i++)
		{
			// Counter i goes to register offset 2*i as a four-byte value; the cast to int keeps
			// only the low 32 bits of the long.
			para.setValueInt4(i*2, (int)this.device.getMeterCount()[i]);
			
			Debug.println("this.device.getMeterCount()[i]"+this.device.getMeterCount()[i]);
		}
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
				if (!para.isError() )
				{
					// The CRC is only checked when the reply is not an error reply.
					if (para.checkCRC())
					{
						this.dataOK=true;
						this.device.dataChanged(this,99998);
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
