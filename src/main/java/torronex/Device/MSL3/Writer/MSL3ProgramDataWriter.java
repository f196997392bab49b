/*
 * Writes one block of twenty program rows, chosen by startAddress, to the MSL3 as 120 registers,
 * and checks the reply. Each row's time and integer temperature are placed in its six-register
 * slot. Rows past the end of the device's list are not filled. Success sets dataOK and notifies
 * the device with code 11111 without writing "OK".
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.ProgramRow;

import java.util.ArrayList;

public class MSL3ProgramDataWriter extends MSL3BasicWriter
{
	/**
	 * Index of the first program row in this block; it also shifts the start register by six per
	 * row.
	 */
	int startAddress=0;
	public MSL3ProgramDataWriter(MSL3Device device, int startAddress)
	{
		super(device, "MSL3ProgramDataWriter_"+device.getName());
		this.startAddress = startAddress;
	}

	public ModbusRequest getSequence()
	{
		// 20 rows starting at startAddress, 6 registers per row
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(this.device, 3433 + (6*this.startAddress),120);
		ProgramRow row = null;
		// e.g. startAddress 20 gives start register 3433 + 120 = 3553 and covers rows 20 to 39.
		ArrayList<ProgramRow> programRows  = this.device.programRows();
		int i,j;
		// i walks the row indices while j walks the register offset of each row's slot, six apart.
		for (i=this.startAddress, j=0; i < this.startAddress+20; i++, j+=6)
		{
			// With fewer rows than the block covers, the remaining slots are not set here.
			if (i < programRows.size())
			{
				row = programRows.get(i);
				// Time begins at offset 0 and temperature sits at offset 2; offsets 3 to 5 of each
				// slot are not set by this loop.
				para.setTime(0 + j, row.getTime());
				para.setValue(2 + j, row.getTemperatureInt());
			}
		}

		return para;
	}

	public void deviceReceive(byte data[])
	{
		if ( (data != null)  &&  (data.length>3) )
		{
			received = true;

			try
			{
				ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(this.device, data);

				// Error replies store their code before any CRC check.
				if (para.isError() )
				{
					this.lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				}
				else
				{
					if (para.checkCRC())
					{
						this.dataOK=true;
						this.device.dataChanged(this,11111);
					}
					else
						writeError(this, 0, "CheckSum failed\r\n");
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
