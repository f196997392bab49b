/*
 * Starts or stops memory recording by writing one register at 325: 1 to start, 0 to stop. The
 * choice is fixed for each instance by its constructor. The reply handling confirms the write by
 * CRC and then reports dataChanged with 99999 and "OK".
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44StartMemoryWriter extends AD44BasicWriter
{
	/**
	 * Decides the value getSequence writes: false, the default, writes 1; true writes 0.
	 */
	boolean stopReading = false;
	
	/**
	 * This single-argument form leaves stopReading false and so always builds a start request.
	 */
	public AD44StartMemoryWriter(AD44Device device)
	{
		super(device, "AD44StartMemoryWriter_" + device.getName());
	}
	/**
	 * Passing true gives a writer whose request stops recording instead of starting it.
	 */
	public AD44StartMemoryWriter(AD44Device device, boolean stopReading)
	{
		super(device, "AD44StartMemoryWriter_" + device.getName());
		this.stopReading = stopReading;
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(this.device, 325, 1); //StartMemoryRecording
		if(stopReading)
		{
			para.setValue(0, 0);
		}
		else
		{
			para.setValue(0, 1);
		}
		return para;
	}

	@Override
	public void deviceReceive(byte[] data)
	{
		if (data != null && data.length > 3)
		{
			// Set before parsing, so a failed CRC or parse still counts as a received reply.
			received = true;
			ModbusResponseWriteMultipleRegister para;
			try
			{
				para = new ModbusResponseWriteMultipleRegister(device, data);
				if (para.isError())
				{
					lastError = para.getErrorCode();
					super.writeErrorModbus(this, para.getErrorCode());
				}
				else if (para.checkCRC())
				{
					dataOK = true;
					device.dataChanged(this, 99999);
					write("OK");
				}
				else
				{
					super.writeError(this, 0, "CheckSum failed\r\n");
				}
			}
			catch (Exception ex)
			{
				super.writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		}
		else
		{
			super.writeError(this, 0, "CheckSum failed\r\n");
		}
		// Cleared whatever the outcome, so the port is left without this writer's timeout
		// listener.
		device.getPort().setTimeOutListener(null);
	}
}
