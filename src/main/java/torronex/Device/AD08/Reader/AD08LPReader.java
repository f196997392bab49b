/*
 * Reads a device's logged records for a time window over Modbus. startReading runs four steps in
 * order: clear stored data and size one record from LPConfig; write the from/till window to
 * registers 307; read file and record start positions from holding registers 311; then fetch file
 * records block by block. Each step sets `type` and resets `dataOK`, then waits for deviceReceive,
 * which parses the reply by `type`. initData joins the raw bytes into records and keeps those
 * inside the window. Records reach the device, and a job when one is set.
 */
package torronex.Device.AD08.Reader;

import torronex.Debug;
import torronex.Device.AD08.AD08Data;
import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.LPConfig;
import torronex.Device.Common.Modbus.ModbusFileRecordResponse;
import torronex.Device.Common.Modbus.ModbusReadFileRecord;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.TCPPort;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;
import torronex.job.AD08.AD08Job;

import java.util.ArrayList;

public class AD08LPReader extends AD08BasicReader
{
	/**
	 * Tells deviceReceive which reply parser to use for the request in flight.
	 */
	final static int TYPE_FROM_TILL = 1;
	final static int TYPE_FILE_START = 2;
	final static int TYPE_FILE_DATA = 3;
	
	/**
	 * Upper bound on registers asked for in one file-record read; getSequenceReadFileData lowers
	 * it near a file end.
	 */
	final static int MAX_REGISTER = 122;
	
	/**
	 * Window bounds in milliseconds, inclusive on both ends in initData.
	 */
	long from = 0;
	long till = 0;
	
	int type = 0;
	/**
	 * Time of the newest valid record decoded; the main loop stops once it reaches `till`.
	 */
	long lastTime = 0;
	/**
	 * Filled from the six start registers; only fileStartWert, recordStartWert and recordLength
	 * steer the read.
	 */
	int fileStartWert = 0;
	int fileEndWert = 0;
	int recordStartWert = 0;
	int recordEndWert = 0;
	long recordLength = 0;

	int currentFileNumber = 0;
	int currentRecordNumber = 0;
	int blockRegisterCount = 0;
	int callRegisterCount = 0;

	/**
	 * Set false by initData when a reply holds no bytes, which ends the main read loop.
	 */
	boolean dataReceived = true;
	
	LPConfig config = null;
	
	DataBuffer dataBuffer = null;
	
	AD08Job job = null;

	public AD08LPReader(AD08Device device, long from, long till, boolean isJob)
	{
		super(device, "AD08LPReader_" + device.getName());
		this.from = from;
		this.till = till;
		// jobs with short intervals read at most half a day
		if (isJob && device.getIntervallDauer()<=60)
		{
			// Example: from=0 and till two days later gives dif=172,800,000 ms, above
			// hDay=43,200,000, so till becomes 43,200,000.
			long dif = till - from;
			long hDay = 12 * 60 * 60 * 1000;
			if (dif > hDay)
			{
				this.till = from + hDay;
			}
		}
		config = device.getLPConfig();
	}

	@Override
	public void startReading()
	{
		boolean isOK = false;
		try
		{
			// The previous run's records are dropped, and initBlockLength must run before any file
			// data is parsed.
			device.ad08Data().clear();
			initBlockLength();
			isOK = startReadingFromTill();
			if (isOK)
				isOK = startReadingFileStart();
			
			// Pause between the setup requests and the first file-record read.
			sleep(500);
			
			if (isOK)
			{
				currentFileNumber = fileStartWert;
				currentRecordNumber = recordStartWert;
	
				int readCount = 0;
				int controlCount = 0;
	
				dataReceived = true;
				
				long startTime = System.currentTimeMillis();
				long t = 0;
				// Stops when half of recordLength has been counted, after 100,000 passes, on a
				// failed read, on an empty reply, or once records reach `till`.
				while (readCount < recordLength / 2 && controlCount++ < 100000 && isOK && dataReceived && lastTime < till)
				{
					if (controlCount%10==0)
					{
						t = System.currentTimeMillis() - startTime;
						startTime = System.currentTimeMillis();
					}
					isOK = startReadingFileData();
					
					// Moves on by the count actually requested. Example: record 0 with
					// MAX_REGISTER 122 goes to 122, then to 244.
					currentRecordNumber += callRegisterCount;
					readCount += callRegisterCount;
					
					// On the last file past its last record, reading wraps to file 1, record 0.
					if (currentFileNumber == config.getMaxFileNr()
							&& (currentRecordNumber > config.getMaxRecNr()))
					{
						currentRecordNumber = 0;
						currentFileNumber = 1;
						continue;
					}

					if (currentRecordNumber > 9999)
					{
						currentRecordNumber = 0;
						currentFileNumber++;
						if (currentFileNumber > config.getMaxFileNr())
						{
							currentFileNumber = 1;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		}
		finally
		{
			// dataOK holds the result of the most recent request only: 9999 reports failure and
			// 1305 success.
			if (!dataOK)
				device.dataChanged(this, 9999);
			else
			{
				device.dataChanged(this, 1305);
				write("OK\r\n");
			}
		}
	}

	/**
	 * Only TCP ports are reopened; the pause is 5000+t ms, so t=2 waits 5002 ms.
	 */
	public void reOpen(int t)
	{
		if (device.getPort() instanceof TCPPort)
		{
			TCPPort p = (TCPPort) (device.getPort());
			write("ReOpen [" + p.getName() + "]\r\n");
			p.reOpen();
			try
			{
				sleep(4000+t+1000L);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	public boolean startReadingFromTill()
	{
		type = TYPE_FROM_TILL;
		boolean ret = true;
		dataOK = false;
		try
		{
			int count = 0;
			// Tries up to getTryCount()+2 times. It ends early on a reply, on a device error code
			// in lastError, or when the reader goes inactive.
			do
			{
				received = false;
				ModbusRequest request = getSequenceSetFromTill();
				seq = request.getData();
				Debug.p("------------ AD08LPReader send sequence");
				write("Send sequence [" + request.getStartingAddress() + "/" + request.getQuantity() + "][" + count + "]. Wait...(max "
						+ getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");

				try
				{
					device.send(seq, getEndFinder());
				}
				catch (TimeOutException t)
				{
					t.printStackTrace();
					if (active)
					{
						// A timeout of type 99 reopens the port at once.
						if (t.getType() == 99)
						{
							reOpen(count);
						}
						writeError(this, 0, "Error:" + t.getMessage() + "\r\n");
					}
				}
				
				int x = 0;
				// Waits up to 20×50 ms = 1 s for deviceReceive to set dataOK.
				while (x++ < 20 && !dataOK && active)
				{
					sleep(50);
				}
				
				Debug.p("AD08LPReader" + " getTryCount():" + getTryCount() + " count:" + count + "  lastError:" + lastError+ " "+active);
				
				// From the second try on, a missing reply also reopens a TCP port.
				if (count >= 1 && !dataOK)
				{
					if (device.getPort() instanceof TCPPort)
					{
						reOpen(count);
					}
				}
			}
			while (!dataOK && count++ <= getTryCount() && lastError == 0 && active);
		}
		catch (Exception e)
		{
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		}
		finally
		{
			if (!dataOK)
				ret = false;
			else
			{
				ret = true;
				write("OK\r\n");
			}
		}
		return ret;
	}
	
	public boolean startReadingFileStart()
	{
		type = TYPE_FILE_START;
		boolean ret = true;
		dataOK = false;
		try
		{
			int count = 0;
			do
			{
				received = false;
				ModbusRequest request = getSequenceReadFileStart();
				seq = request.getData();
				write("Send sequence [" + request.getStartingAddress() + "/" + request.getQuantity() + "]. Wait...(max "
						+ getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");
				try
				{
					device.send(seq, getEndFinder());
				}
				catch (TimeOutException t)
				{
					t.printStackTrace();
					if (active)
					{
						if (t.getType() == 99)
						{
							reOpen(count);
						}
						writeError(this, 0, "Error:" + t.getMessage() + "\r\n");
					}
				}
				
				int x = 0;
				// Waits up to 50×10 ms, then pauses a further second before the next try if
				// nothing came.
				while (x++ < 50 && !dataOK && active)
				{
					sleep(10);
				}
				
				if (!dataOK && active)
					sleep(1000);
			}
			while (!dataOK && count++ <= getTryCount() && lastError == 0 && active);
		}
		catch (Exception e)
		{
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		}
		finally
		{
			if (!dataOK)
				ret = false;
			else
			{
				ret = true;
				write("OK\r\n");
			}
		}
		return ret;
	}

	public boolean startReadingFileData()
	{
		type = TYPE_FILE_DATA;
		boolean ret = true;
		dataOK = false;
		String time = "";
		try
		{
			int count = 0;
			do
			{
				received = false;
				ModbusReadFileRecord request = getSequenceReadFileData();
				seq = request.getData();
				
				// The log line shows the newest decoded record time, or the window start before
				// any record arrives.
				if (lastTime > 0)
					time = Toolbox.getTimeString(lastTime);
				else if (from > 0)
					time = Toolbox.getTimeString(from);

				write("Send file sequence [" + currentFileNumber + "/" + currentRecordNumber + "][" + count+"]. "+time + "\r\n");
				try
				{
					device.send(seq, getEndFinder());
				}
				catch (TimeOutException t)
				{
					t.printStackTrace();
					if (t.getType() == 99)
					{
						reOpen(count);
					}
					
					if (active)
					{
						writeError(this, 0, "Error:" + t.getMessage() + "\r\n");
					}
				}
				
				int x = 0;
				// Waits up to 100×50 ms = 5 s, longer than the setup requests, since file replies
				// are larger.
				while (x++ < 100 && !dataOK && active)
				{
					try
					{
						sleep(50);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

				if (count >= 1 && !dataOK)
				{
					if (device.getPort() instanceof TCPPort)
					{
						reOpen(count);
					}
				}
			}
			while (!dataOK && count++ <= getTryCount() && lastError == 0 && active);
		}
		catch (Exception e)
		{
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		}
		finally
		{
			if (!dataOK)
				ret = false;
			else
			{
				ret = true;
				write("OK\r\n");
			}
		}
		return ret;
	}

	public ModbusRequest getSequenceSetFromTill()
	{
		// Writes four registers: `from` fills the first two and `till` the next two.
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 307, 4);
		para.setTime(0, from);
		para.setTime(2, till);
		return para;
	}

	public ModbusRequest getSequenceReadFileStart()
	{
		// The six registers are decoded in deviceReceive as start file, start record, end file,
		// end record and a two-register length.
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 311, 6);
		return para;
	}

	ModbusReadFileRecord getSequenceReadFileData()
	{
		callRegisterCount = MAX_REGISTER;
		// Example with maxRecNr 500 on the last file: record 400 gives 400+122=522 > 500, so 101
		// records (400..500) are read. The file-end clamp takes precedence, so only one applies.
		if (currentRecordNumber + callRegisterCount > LPConfig.RECORDS_PER_FILE)
		{
			callRegisterCount = LPConfig.RECORDS_PER_FILE - currentRecordNumber;
		}
		else if (currentFileNumber == config.getMaxFileNr()
				&& ((currentRecordNumber + callRegisterCount) > config.getMaxRecNr()))
		{
			callRegisterCount = config.getMaxRecNr() - currentRecordNumber + 1;
		}
		
		ModbusReadFileRecord para = new ModbusReadFileRecord(device, currentFileNumber, currentRecordNumber, callRegisterCount);
		return para;
	}

	@Override
	public ModbusRequest getSequence()
	{
		ModbusReadInputRegister para = new ModbusReadInputRegister(device, 0x0137, 4);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data)
	{
    	// The timeout listener is cleared as soon as any reply arrives.
    	device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3)
		{
			try
			{
				if (type == TYPE_FROM_TILL || type == TYPE_FILE_START)
				{
					ModbusResponseRegister para = new ModbusResponseRegister(device, data);
					if (isEcho(data))
					{
						writeError(this, 0, "Error echo!\r\n");
					}
					else if (para.isError())
					{
						lastError = para.getErrorCode();
						writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
					}
					else 
					{
						// For the window write, a valid CRC is enough to count as success.
						if (para.checkCRC())
						{
							if (type == TYPE_FILE_START)
							{
								fileStartWert = para.getRegister(0);
								recordStartWert = para.getRegister(1);
								fileEndWert = para.getRegister(2);
								recordEndWert = para.getRegister(3);
								recordLength = para.getRegisterULong(4);
							}
		
							dataOK = true;
						}
						else
							writeError(this, 0, "CheckSum failed\r\n");
					}
				}
				else
				{
					ModbusFileRecordResponse response = new ModbusFileRecordResponse(device, data);
					if (response.checkCRC())
					{
						if (!response.isError())
						{
							// A false result, from an empty block, stops the main loop after this
							// reply.
							dataReceived = initData(response);
							
							dataOK = true;
						}
						else
							writeError(this, 0, "Error: " + response.getErrorCode() + "\r\n");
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
			writeError(this, 0, "CheckSum failed\r\n");
		received = true;
	}

	public void initBlockLength()
	{
		LPConfig l = device.getLPConfig();
		// One record is 10 registers plus 16 per enabled value group. Example: max and mittel
		// enabled give 42 registers, or 84 bytes.
		blockRegisterCount = 10;
		if (l.isMax())
			blockRegisterCount += 16;
		if (l.isMin())
			blockRegisterCount += 16;
		if (l.isMittel())
			blockRegisterCount += 16;
		if (l.isMomentan())
			blockRegisterCount += 16;
	}

	int testCount=0;
	public boolean initData(ModbusFileRecordResponse response)
	{
		byte[] b = null;
		int read = -1;
		int blockByteCount = blockRegisterCount*2;
		ArrayList<AD08Data> list = new ArrayList<AD08Data>();
		AD08Data ad08Data = null;
		byte[] buffer = new byte[blockByteCount];
		
		byte[] testBuffer = new byte[blockByteCount];
		
		// Takes the requested register count as bytes. dataBuffer persists across calls, so a
		// record split between two replies is joined before decoding.
		b = response.getBlock(0,callRegisterCount*2);
		if (dataBuffer == null)
		{
			dataBuffer = new DataBuffer(b);
		}
		else
		{
			dataBuffer.add(b);
		}
		
		boolean ok = b.length>0;
		
		// Decodes only full records. Example: 244 bytes with 84-byte records yields two records
		// from this call.
		while ((read = dataBuffer.read(buffer,blockByteCount)) == blockByteCount)
		{
			ad08Data = new AD08Data(device, buffer);
			
			if (ad08Data.isValid())
			{
				// Every valid record advances lastTime, even outside the window, so the main loop
				// can end once data passes `till`.
				lastTime = ad08Data.getTime();
			}
			
			if (ad08Data.isValid() && ad08Data.getTime() >= from && ad08Data.getTime() <= till)
			{
				if ((ad08Data.getValueMomentan(0) > 1000.0)
				 || (ad08Data.getValueMomentan(1) > 1000.0)
				 || (ad08Data.getValueMomentan(2) > 1000.0)
				 || (ad08Data.getValueMomentan(3) > 1000.0)
				 || (ad08Data.getValueMomentan(4) > 1000.0)
				 || (ad08Data.getValueMomentan(5) > 1000.0)
				 || (ad08Data.getValueMomentan(6) > 1000.0)
				 || (ad08Data.getValueMomentan(7) > 1000.0))
				{
				}
				
				if (testCount++>100)
				{
					System.err.println(Toolbox.getTimeString(ad08Data.getTime())+" currentFileNumber:"+currentFileNumber+" currentRecordNumber:"+currentRecordNumber+" callRegisterCount:"+callRegisterCount);
					testCount=0;
					System.gc();
				}
				
				list.add(ad08Data);
			}
		}
		
		device.addAD08Data(list);
		
		// With a job set, stored data is saved each time the device holds more than 10 records.
		if (job != null && device.ad08Data().size() > 10)
		{
			try
			{
				job.save();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		device.dataChanged(this, 1305);
		return ok;
	}

	public AD08Job getJob()
	{
		return job;
	}

	public void setJob(AD08Job job)
	{
		this.job = job;
	}
}
