/*
 * Writes the current and new settings of an MSL3MBusDevice to the MSL3 in one
 * write-multiple-registers request, and adopts the new address and baud locally once the device
 * confirms. getSequence builds a five-register block starting at register 346. getEndFinder
 * supplies reply detection with every timeout doubled. deviceReceive judges the reply by its first
 * byte, notifies the MSL3 device and clears the port's timeout listener.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3MBusDevice;
import torronex.EndFinder;

public class MSL3MBusWriter extends MSL3BasicWriter
{
	/**
	 * Set once by the constructor; getSequence and deviceReceive read from it and update it.
	 */
	MSL3MBusDevice mBusDevice = null;
	public MSL3MBusWriter(MSL3MBusDevice mBusDevice)
	{
		// Requests go through the MSL3 device that owns this MBus device, and the writer's name
		// carries the MBus device's name.
		super(mBusDevice.getMSL3Device(), "MSL3MBusWriter_" + mBusDevice.getName());
		this.mBusDevice = mBusDevice;		
	}
	
	public EndFinder getEndFinder()
	{
		// Each base timeout is doubled, e.g. a start timeout of 500 becomes 1000.
		return new MSL3WriteMBusEndFinder(this,
				this.device.isModbusTCP(), 
				this.device.getStartTimeOut()*2,
				this.device.getDataTimeOut()*2,
				this.device.getMaxTimeOut()*2);
	
	 }
	
	public ModbusRequest getSequence()
	{
		// Register order: 0 current baud, 1 parity, 2 current address, 3 new baud, 4 new address.
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(this.device, 346,5);
		para.setValue(0, this.mBusDevice.getBaud());
		para.setValue(1, this.mBusDevice.getParity());
		para.setValue(2, this.mBusDevice.getAddress());
		para.setValue(3, this.mBusDevice.getBaudNew());
		para.setValue(4, this.mBusDevice.getAddressNew());
	
		return para;
	}
	

	public void deviceReceive(byte data[])
	{

		if (data != null)
		{
			received = true;
			try
			{
				// Success is only a first byte of 229 (0xE5); no CRC is checked. An empty array
				// throws and is reported as "init failed".
				if (uInt(data[0])==229)					
				{
					this.dataOK=true;
					// The new values become current only after confirmation, so a rejected write
					// leaves the stored address and baud as they were.
					this.mBusDevice.setAddress(this.mBusDevice.getAddressNew());
					this.mBusDevice.setBaud(this.mBusDevice.getBaudNew());
					this.device.dataChanged(this,99999);
				
					write("OK\r\n");
				}
				else
				{
					writeError(this, 0, "E5 failed\r\n");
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
		// Runs after every outcome, including null data and caught exceptions.
		this.device.getPort().setTimeOutListener(null);
	}

	
	public MSL3MBusDevice getMBusDevice()
	{
		return this.mBusDevice;
	}
	
}
