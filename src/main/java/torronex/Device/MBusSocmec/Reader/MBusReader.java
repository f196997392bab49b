/*
 * Reads a Socomec M-Bus device by one of three paths chosen in startReading. When MSL3 is on it
 * sends a Modbus register write. With a secondary address it selects the device by that address,
 * then sends a short request to address 0xFD. Otherwise it sends a short request to the primary
 * address. Each attempt resets the port write settings, sends, and leaves received to
 * deviceReceive, which accepts a single 0xE5 acknowledge or passes a reply longer than 20 bytes to
 * device.initData. A path that ends without received reports code 9999 to the device.
 */
package torronex.Device.MBusSocmec.Reader;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MBusSocmec.MBusSocomecDevice;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

public class MBusReader extends MBusBasicReader 
{
	public MBusReader(MBusSocomecDevice device)
	{
		super(device,"MBusReader_"+device.getName());
	}
	
	
	public void startReading()
	{
		if(device.isUseMSL3())
		{
			startReadingMSL3();
		}
		else if(Toolbox.nvl(device.getSecAddress()).trim().length()>0)
		{
			startReadingSecAddress();
		}
		else
		{
			startReadingPrimaryAddress();
		}
	}
	
	
	public void startReadingMSL3()
	{
		try
		{
	
			// received is tested before tryCount++, so from tryCount 0 there are at most four
			// sends; a TimeOutException is logged and followed by a 1 s pause so the loop retries
			// instead of aborting.
			do
			{
				device.getPort().setDataLength(0);
				device.getPort().setWriteData(false);
				device.getPort().setWriteDataLength(false);
				write("Send sequence. Wait...(max "+ (getEndFinder().getMaxTimeOut()/1000) +"sec)\r\n");

				try
				{
					received = false;
					byte[] data = getSequenceMSL3().getData();
					device.send(data,getEndFinder());
				}
				catch(TimeOutException t)
				{
					System.err.println("Device:"+device.getName());
					write(t.getMessage()+"\r\n");
					t.printStackTrace();
					sleep(1000);
				}
				
				if (!received) 
				{
					sleep(500);
				}
			}
			while (!received && tryCount++ < 3);
			
			if(received)
			{
				write("OK\r\n");
			}
			else
			{
				write("ERROR\r\n");
				
			}
		}
		catch (Exception e)
		{
			write("Error:" + e.getMessage()+"\r\n");
			e.printStackTrace();
		}
		finally
		{
			if (!received) device.dataChanged(this,9999);
		}
	}
	
	
	public void startReadingPrimaryAddress()
	{
		try
		{
	
			// At most three sends from tryCount 0, and each miss flips toggle so the next short
			// request carries the other control byte.
			do
			{
				device.getPort().setDataLength(0);
				device.getPort().setWriteData(false);
				device.getPort().setWriteDataLength(false);
				write("Send sequence. Wait...(max "+ (getEndFinder().getMaxTimeOut()/1000) +"sec)\r\n");

				try
				{
					received = false;
					device.send(getSequence(),getEndFinder());
				}
				catch(TimeOutException t)
				{
					System.err.println("Device:"+device.getName());
					write(t.getMessage()+"\r\n");
					t.printStackTrace();
					sleep(1000);
				}
				
				if (!received) 
				{
					sleep(500);
					toggle();
				}
			}
			while (!received && tryCount++ < 2);
			
			if(received)
			{
				write("OK\r\n");
			}
			else
			{
				write("ERROR\r\n");
				
			}
		}
		catch (Exception e)
		{
			write("Error:" + e.getMessage()+"\r\n");
			e.printStackTrace();
		}
		finally
		{
			if (!received) device.dataChanged(this,9999);
		}
	}

	public void startReadingSecAddress()
	{

		try
		{


			// Selection phase: any exception other than TimeOutException, such as a
			// NumberFormatException from a non-numeric address, skips the retries and goes to the
			// outer catch.
			do
			{
				device.getPort().setDataLength(0);
				device.getPort().setWriteData(false);
				device.getPort().setWriteDataLength(false);
				write("Send sequence. Wait...(max "+ (getEndFinder().getMaxTimeOut()/1000) +"sec)\r\n");

				received = false;
				try
				{
					device.send(getSequenceSecAddress(),getEndFinder());
				}
				catch(TimeOutException te)
				{
					te.printStackTrace();
				}
				if (!received) 
				{
					toggle();
				}
			}
			while (!received && tryCount++ < 2);


			if(received)
			{
				// The second phase reuses the same flags, so received and tryCount are reset to
				// give the 0xFD request its own three tries.
				received = false;
				tryCount = 0;

				do
				{
					device.getPort().setDataLength(0);
					device.getPort().setWriteData(false);
					device.getPort().setWriteDataLength(false);
					write("Send sequence. Wait...(max "+ (getEndFinder().getMaxTimeOut()/1000) +"sec)\r\n");

					// Every exception is caught here, so a failed send costs only one attempt.
					try
					{
						device.send(getSequenceBroadCast(),getEndFinder());
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					if (!received) 
					{
						toggle();
					}
				}
				while (!received && tryCount++ < 2);

				if(received)
				{
					write("OK\r\n");
				}
				else
				{
					write("ERROR\r\n");

				}

			}
			else
			{
				write("ERROR\r\n");
				
			}
		}
		catch (Exception e)
		{
			write("Error:" + e.getMessage()+"\r\n");
			e.printStackTrace();
		}
		finally
		{
			if (!received) device.dataChanged(this,9999);
		}
	}
	
	public boolean waitFor(long max)
	{
		boolean ret = true;
		long i=0;
		// Polls every 200 ms and ends early once received is set or active turns false.
		while (!received && i<max && active)
		{
			try
			{
				Thread.sleep(200);
				i=i+200;
			} 
			catch (InterruptedException e) {
			}
		}
		
		// Only reaching max counts as a timeout, so a loop ended by active turning false returns
		// true even without a reply.
		if(i>=max)
		{
			writeError(this,0,"timeout");
			ret = false;
		}
		
		return ret;
	}

	public byte[] getSequenceSecAddress()
	{
		char[] bcd = null;
		// Only the first eight characters are parsed and BCD-encoded; longer addresses are cut.
		if(device.getSecAddress().length()>8)
		{
			bcd = BitTool.getBCDInt(Integer.parseInt(device.getSecAddress().substring(0,8)));
		}
		else
		{
			bcd = BitTool.getBCDInt(Integer.parseInt(device.getSecAddress()));
		}

		char[] readSequence = new char[7+bcd.length];
		readSequence[0] = 0x53;// command
		readSequence[1] = 0xfd;// address
		readSequence[2] = 0x52;
		System.arraycopy(bcd, 0, readSequence, 3, bcd.length);
		// Positions 0 to 2 hold 0x53, 0xfd and 0x52, the BCD digits follow, and the last four
		// positions get 0xff; with a 4-char BCD result the 11-char payload has digits at 3 to 6
		// and 0xff at 7 to 10. getLongRequest then overwrites position 0 with 0x53 or 0x73 per
		// toggle.
		for(int i=readSequence.length-4;i<readSequence.length;i++)
			readSequence[i] = 0xff;
		return getLongRequest(readSequence);
	}

	public byte[] getSequence()
	{
		char[] readSequence = new char[2];
		// getShortRequest replaces this 0x7b with 0x7b or 0x5b depending on toggle.
		readSequence[0] = 0x7b;
		readSequence[1] = device.getDeviceAddressAsChar();
		return getShortRequest(readSequence);
	}

	public byte[] getSequenceBroadCast()
	{
		char[] readSequence = new char[2];
		readSequence[0] = 0x7b;
		readSequence[1] = 0xfd;
		return getShortRequest(readSequence);
	}
	
	public ModbusRequest getSequenceMSL3()
	{
		ModbusWriteMultipleRegisters para=null;
		// Values at indexes 0 to 2 are 2400, 0x45 and the primary address; startReadingMSL3 sends
		// the request's raw bytes from getData.
		para = new ModbusWriteMultipleRegisters(device,346,3);
		
		para.setValue(0, 2400);
		para.setValue(1, 0x45);
		para.setValue(2,device.getPrimaryAddress());
		
		return para;
	}
	
	
	public void deviceReceive(byte[] data)
	{
		
		// The timeout listener is cleared before the reply is inspected, whatever its content.
		device.getPort().setTimeOutListener(null);

		
		// A lone READ_OK byte is an acknowledge, such as the reply to a secondary-address
		// selection; unlike MBusInitReader, no dataChanged call is made here.
		if (data != null && data.length == 1 && data[0] == READ_OK)
		{
			received = true;
			write("E5-"+"OK"+"\r\n");
			return;
		}
		else if (data != null && data.length > 20)
		{
			// A false result from initData and an exception during parsing both stop the reader.
			try
			{
				if (device.initData(data))
				{
					received = true;
				}
				else
				{
					writeError(this,0,"CheckSum failed");
					stopIt();
				}
			}
			catch (Exception ex)
			{
				writeError(this,0,"init failed");
				ex.printStackTrace();				
				stopIt();
			}
		}
		else if (data!=null)
		{
			// Any other non-null reply is logged with its length; a null reply falls through to
			// the checksum message below.
			try
			{
				writeError(this,0,"Error: length="+data.length);
				stopIt();				
				
			}
			catch (Exception ex)
			{
				writeError(this,0,"init failed");
				ex.printStackTrace();				
				stopIt();
			}			
		}
		else
		{
			writeError(this,0,"CheckSum failed");
			stopIt();
		}		
	}
	
}
