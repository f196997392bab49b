/*
 * Sets the MSL3 relays by writing every relay flag as a coil, starting at coil 100, in one
 * write-multiple-coils request. getSequence packs the flags into bytes and reverses the byte order
 * before building the request. deviceReceive parses the reply with the generic response class. It
 * stores any error code, and on a good CRC it sets dataOK, writes "OK" and notifies the device
 * with code 99999.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponse;
import torronex.Device.Common.Modbus.ModbusWriteMultipleCoils;
import torronex.Device.MSL3.MSL3Device;

public class MSL3RelaisWriter extends MSL3BasicWriter {

	
	public MSL3RelaisWriter(MSL3Device device)
	{
		super(device, "MSL3RelaisWriter_"+device.getName());
	}

	/**
	 * Same as the single-argument constructor, but also sets the inherited deviceAddress field.
	 */
	public MSL3RelaisWriter(MSL3Device device, char deviceAddress)
	{
		super(device, "MSL3RelaisWriter_"+device.getName());
		this.deviceAddress = deviceAddress;
	}

	public ModbusRequest getSequence()
	{
		// Zero flags give an empty byte array and a coil count of 0.
		int relaisQuantity = this.device.getRelaisFlags().length;
		
		// pack the relay flags into bytes, 8 flags per byte
		byte relaisData[] = new byte[1];

		int relaisDataIndex = 0;
		for (int i=0; i < relaisQuantity;i++)
		{
			// relaisDataIndex equals i/8 at this point, so flag i sets bit i mod 8 of that byte;
			// e.g. flag 9 sets bit 1 of byte 1, giving 0x02.
			if (this.device.getRelaisFlags()[i])
				relaisData[relaisDataIndex] = (byte)(relaisData[relaisDataIndex] | (byte)(0x01<<(i-(relaisDataIndex*8))));
			// The buffer grows by one byte after every eighth flag, so the next flag always has a
			// byte to land in. For exactly 8 flags this leaves an unused trailing byte.
			if ((i+1)%8 == 0)
			{
				relaisDataIndex++;
				byte tmp[] = new byte[relaisDataIndex+1];
				System.arraycopy(relaisData, 0, tmp, 0, relaisData.length); 
				relaisData = tmp;
			}
		}

		// used bytes in reverse order, an empty trailing byte is left out
		byte relData[] = new byte[(relaisQuantity+7)/8];
		// e.g. 10 flags with flags 0 and 9 set pack to {0x01, 0x02}, and this loop turns them into
		// {0x02, 0x01}.
		for (int i=0; i < relData.length; i++)
		{
			relData[i] = relaisData[relData.length-i-1];
		}

		
		ModbusWriteMultipleCoils para = new ModbusWriteMultipleCoils(this.device, 100, relaisQuantity, relData);
		return para;
	}

	public void deviceReceive( byte data[])
	{
		if ((data != null) && (data.length>3))
		{
			received = true;
			try
			{
				// The reply is parsed with the generic response class, not the
				// write-multiple-registers response.
				ModbusResponse para = new ModbusResponse(this.device, data);

				if (para.isError())
				{
					// Here the error is reported before lastError is set.
					writeErrorModbus(this, para.getErrorCode());
					this.lastError = para.getErrorCode();
				}
				else
					if (para.checkCRC())
					{
						this.dataOK=true;
						write("OK\r\n");
						this.device.dataChanged(this,99999);
					}
					else writeError(this, 0, "set relay failed\r\n");

			}
			catch (Exception ex)
			{
				writeError(this, 0, "set relay failed\r\n");
				ex.printStackTrace();
			}
		}
		else
		{
			this.writeError(this, 0, "set relay failed\r\n");
		}

		this.device.getPort().setTimeOutListener(null);
	}
}
