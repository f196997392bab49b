/*
 * Writes the Modbus device and channel table into registers starting at 3300, retrying until a
 * reply confirms it. startWriting walks every configured Modbus device, gets its requests from
 * getSequences, sends each one and then polls dataOK, which deviceReceive sets when a reply is
 * error-free with a valid CRC. getSequences and getSequence advance the shared startIndex, so each
 * device's block is placed right after the previous one. With no Modbus devices configured, only
 * the two zero registers from getSequence are written at 3300.
 */
package torronex.Device.MSL3.Writer;

import torronex.Address;
import torronex.Debug;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.MSL3ModbusChannel;
import torronex.Device.MSL3.MSL3ModbusDevice;

import java.util.ArrayList;

public class MSL3ChannelConfigModbusWriter extends MSL3BasicWriter
{
	/**
	 * Register offset from 3300 where the next request starts. It is reset at the start of each
	 * attempt in startWriting and advanced by getSequences and getSequence.
	 */
	int startIndex = 0;
	public MSL3ChannelConfigModbusWriter(MSL3Device device)
	{
		super(device, "MSL3ChannelConfigModbusWriter_" + device.getName());

	}

	@Override
	public void startWriting()
	{
		try
		{
			int count = 0;
			dataOK = false;
			startIndex = 0;
			do
			{
				received = false;
				// Resetting startIndex on every attempt makes a retry rewrite the whole table from
				// register 3300 again.
				startIndex = 0;
				if (device.getModbusConfig().modbusDevices().size() > 0)
				{
					for (MSL3ModbusDevice d : device.getModbusConfig().modbusDevices())
					{
						for(ModbusRequest request : getSequences(d))
						{
							write("Send sequence[" + request.getStartingAddress() + "/" + request.getQuantity() + "]. Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
							if (device.getPort().isClosed())
							{
								try
								{
									device.open(this);
								}
								catch (Exception e)
								{
									write("Error Open Port:" + e.getMessage() + "\r\n");
									e.printStackTrace();
								}
							}
							dataOK = false;
							device.send(request.getData(), getEndFinder());
							int x = 0;
							// Waits at most 10 × 100 ms, about one second, for deviceReceive to
							// set dataOK, and stops early if the writer is no longer active.
							while (active && x++ < 10 && !dataOK)
								sleep(100);
							// An unconfirmed request skips the rest of this device's requests, and
							// the check after the inner loop skips the remaining devices, so the
							// whole attempt counts as failed.
							if (!dataOK)
								break;
						}
						if (!dataOK)
							break;
					}
				}
				else
				{
					ModbusRequest request = getSequence();
					write("Send sequence[" + request.getStartingAddress() + "/" + request.getQuantity() + "]. Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
					if (device.getPort().isClosed())
					{
						try
						{
							device.open(this);
						}
						catch (Exception e)
						{
							write("Error Open Port:" + e.getMessage() + "\r\n");
							e.printStackTrace();
						}
					}
					device.send(request.getData(), getEndFinder());
					int x = 0;
					while (active && x++ < 10 && !dataOK)
						sleep(100);
				}
				// Attempts repeat until one is confirmed, maxTryCount attempts have been made, or
				// a reply has stored a Modbus exception code in lastError.
				if(dataOK)
					break;
				count++;
			}
			while (count < maxTryCount && lastError == 0);
		}
		catch (Exception e)
		{
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		}
		finally
		{
			// The 9999 code is only reported when the writer is still active and no reply was
			// confirmed. Success reports 99999 from deviceReceive instead.
			if(active && !dataOK)
				device.dataChanged(this, 9999);
			stopIt();
		}
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 3300, 2);
		para.setValue(0, 0);
		para.setValue(1, 0);
		return para;	
	}
	// splits the channels into requests of at most 8 channels (14 registers each) plus a 2-register terminator
	public ArrayList<ModbusRequest> getSequences(MSL3ModbusDevice d)
	{
		ArrayList<ModbusRequest> list = new ArrayList<>();
		int currentChannelCount = d.modbusChannel().size(); 
		if(currentChannelCount > 8)
			currentChannelCount = 8;
		// Each channel takes 14 registers: the address/period word, the channel address, the
		// length, the type and 10 name registers. Two terminator registers are added, so 8
		// channels give 8 × 14 + 2 = 114 registers.
		int max = currentChannelCount * 14 + 2;
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 3300 + startIndex, max);
		list.add(para);
		int adressAZ = 0;;
		int i = 0;
		MSL3ModbusChannel  c = null;
		for(int pos = 0; pos < d.modbusChannel().size(); pos++)
		{
			c = d.modbusChannel().get(pos);
			// The device address goes in the high byte and the period in the low byte. For
			// example, address 5 and period 10 give 0x050A = 1290.
			adressAZ = ((d.getAddress() << 8) | d.getPeriod());
			para.setValue(i, adressAZ);
			i++;
			para.setValue(i, c.getAddress());
			i++;
			para.setValue(i, c.getLength());
			i++;
			para.setValue(i, c.getType(), c.isInput());
			i++;
			para.setValue(i, c.getName(), 10);
			i += 10;
			// After every eighth channel (pos 7, 15, ...), startIndex advances by the 112
			// registers written and a new request begins. Example with 10 channels: the first
			// request starts at 3300 with 114 registers; then startIndex becomes 112, and the
			// second request starts at 3412 with 2 × 14 + 2 = 30 registers.
			if(pos > 0 && ((pos+1) % 8 == 0))
			{
				startIndex += i;
				i = 0;
				// This counts the channels not yet covered by the requests already in the list.
				// With exactly 8 channels it gives 0, so the last request holds only the two
				// terminator registers.
				currentChannelCount = d.modbusChannel().size() - (list.size() * 8); 
				if(currentChannelCount > 8)
					currentChannelCount = 8;
				max = currentChannelCount * 14 + 2;
				para = new ModbusWriteMultipleRegisters(device, 3300 + startIndex, max);
				list.add(para);
			}
		}
		// The two zero registers follow the last channel but are not counted in startIndex. The
		// next device's block therefore starts on them, and the last device's pair ends the table.
		startIndex += i;
		para.setValue(i, 0);
		para.setValue(i+1, 0);
		return list;
	}
	public ModbusRequest getSequence(MSL3ModbusDevice d)
	{
		// Puts all of the device's channels in one request without the 8-channel split. For
		// example, 3 channels give 3 × 14 + 2 = 44 registers.
		int max = d.modbusChannel().size() * 14 + 2;
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 3300 + startIndex, max);
		int adressAZ = 0;;
		int i = 0;
		for(MSL3ModbusChannel c : d.modbusChannel())
		{
			adressAZ = ((d.getAddress() << 8) | d.getPeriod());
			para.setValue(i, adressAZ);
			i++;
			para.setValue(i, c.getAddress());
			i++;
			para.setValue(i, c.getLength());
			i++;
			para.setValue(i, c.getType());
			i++;
			para.setValue(i, c.getName(), 10);
			i += 10;
		}
		startIndex += i;
		para.setValue(i, 0);
		para.setValue(i+1, 0);
		return para;
	}
	@Override
	public void deviceReceive(byte[] data)
	{
		// Same reply handling as the other writers: a Modbus error stores lastError, and a valid
		// CRC sets dataOK, which unblocks the polling loop in startWriting.
		if (data != null && data.length > 3)
		{
			received = true;
			try
			{
				ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
				if (para.isError())
				{
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				}
				else
				{
					if (para.checkCRC())
					{
						dataOK = true;
						device.dataChanged(this, 99999);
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
	
	/**
	 * Looks up a named device, builds the requests for each of its Modbus devices and prints their
	 * starting addresses without sending anything. Because one writer is reused, startIndex
	 * carries over from one device to the next, as it does in startWriting.
	 */
	public static void main(String[] args)
	{
		Debug.init();
		try
		{
			MSL3Device device = (MSL3Device) Address.findDevice("MSL3-TestKofferMuster");
			Debug.println("Device:" + device.getName());
			MSL3ChannelConfigModbusWriter w = new MSL3ChannelConfigModbusWriter(device);
			for (MSL3ModbusDevice d : device.getModbusConfig().modbusDevices())
			{
				Debug.println("ModbusDevice:" + d.getName());
				ArrayList<ModbusRequest> l = w.getSequences(d);
				ModbusWriteMultipleRegisters p = null;
				for(ModbusRequest r : l)
				{
					p = (ModbusWriteMultipleRegisters)r;
					Debug.println("R:"+r.getStartingAddress());
				}
			}
				
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		System.exit(0);
	}

}
