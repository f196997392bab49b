/*
 * Sends the device's meter constants in one write-multiple-registers request starting at register
 * 1154, one register per constant, and then checks the reply. A Modbus error reply stores its code
 * in lastError. A CRC mismatch reports a checksum failure. Success sets dataOK, notifies the
 * device with code 99998 and writes "OK". The port's timeout listener is cleared after every
 * reply.
 */
package torronex.Device.MSL3.Writer;

import torronex.Debug;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;

public class MSL3MeterConstWriter extends MSL3BasicWriter
{
	public MSL3MeterConstWriter(MSL3Device device)
	{
		super(device, "MSL3MeterConstWriter_" + device.getName());
	}

	public ModbusRequest getSequence()
	{
		// The register count follows the array length, so four constants fill registers 1154 to
		// 1157.
		int meterConst[] = this.device.getMeterConst();
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(this.device, 1154,meterConst.length);
		for (int i=0;i<meterConst.length;i++)
		{
			para.setValue(i, meterConst[i]);
			// Logs each index and value as it is placed.
			Debug.println(i+"  "+meterConst[i]);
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
				// The error flag is tested before the CRC, so an exception reply reports its
				// Modbus code rather than a checksum failure.
				if (!para.isError() )
				{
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
