/*
 * Reads stored record blocks for a time window from the device over Modbus in three steps. It
 * writes the from/till window, then reads six holding registers that give the start and end
 * positions and a length, then requests file records in chunks of at most 122 registers. Each
 * start* method sends its request and polls the shared dataOK flag, which deviceReceive sets; the
 * type field tells deviceReceive how to parse the reply. initData joins the file payloads in a
 * DataBuffer, cuts them into blocks sized by initBlockLength, and hands the EABox2Data built from
 * them to the device.
 */
package torronex.Device.EABox2.Reader;

import torronex.Debug;
import torronex.Device.Common.Modbus.ModbusFileRecordResponse;
import torronex.Device.Common.Modbus.ModbusReadFileRecord;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.EABox2.EABox2Data;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EABox2.LPConfig;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

import java.util.ArrayList;

public class EABox2LPReader extends EABox2BasicReader
{
	/**
	 * Each start* method sets type before it sends, so deviceReceive picks the matching parser;
	 * the first two types share the register parser.
	 */
	final static int TYPE_FROM_TILL = 1;
	final static int TYPE_FILE_START = 2;
	final static int TYPE_FILE_DATA = 3;
	final static int MAX_REGISTER = 122;

	/**
	 * initData uses from and till again to keep only blocks whose time lies inclusively between
	 * them. lastTime holds the time of the last valid block parsed, whether or not it is inside
	 * the window.
	 */
	long from = 0, till = 0;
	int type = 0;
	long lastTime = 0;

	/**
	 * The file-start reply fills these fields; the start pair seeds the read cursor, and half of
	 * recordLength bounds how many registers startReading counts.
	 */
	int fileStartWert = 0;
	int fileEndWert = 0;
	int recordStartWert = 0;
	int recordEndWert = 0;
	long recordLength = 0;

	/**
	 * The cursor for the next request, plus the block size and the register count of the current
	 * request, which startReading adds to the cursor after each call.
	 */
	int currentFileNumber = 0;
	int currentRecordNumber = 0;
	int blockRegisterCount = 0;
	int callRegisterCount = 0;

	boolean dataReceived = true;
	LPConfig config = null;
	DataBuffer dataBuffer = null;

	public EABox2LPReader(EABox2Device aDevice, long aFrom, long aTill)

	{
		super(aDevice, "EABox2LPReader_" + aDevice.getName());
		from = aFrom;
		till = aTill;
		config = device.getLPConfig();
	}

	/**
	 * Runs each step only if the previous one succeeded, then walks file records. The walk stops
	 * when half of recordLength registers are counted, 10000 iterations pass, a step fails, a
	 * reply is empty, or lastTime reaches till. Example: with a recordLength of 1000 and full
	 * calls of 122 registers, the walk ends after five calls (610 ≥ 500).
	 */
	public void startReading()
	{
		boolean isOK = false;
		try
		{
			// Clears data from an earlier run, since initData only appends.
			device.eaBox2Data().clear();
			// Must run before any file data arrives, because initData sizes its blocks from
			// blockRegisterCount.
			initBlockLength();
			isOK = startReadingFromTill();
			if (isOK)
				isOK = startReadingFileStart();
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
				while (readCount < recordLength / 2 && controlCount++ < 10000 && isOK && dataReceived
						&& lastTime < till)
				{
					if (controlCount % 10 == 0)
					{
						t = System.currentTimeMillis() - startTime;
						startTime = System.currentTimeMillis();
					}
					isOK = startReadingFileData();
					// Advances the cursor by the size of the request just made, even when the call
					// failed; in that case isOK ends the loop.
					currentRecordNumber += callRegisterCount;
					readCount += callRegisterCount;
					// Wraps the ring: past the last record of the last file, reading restarts at
					// file 1, record 0; otherwise a record number past 9999 moves to the next
					// file, wrapping after the last file.
					if (currentFileNumber == config.getMaxFileNr() && currentRecordNumber > config.getMaxRecNr())
					{
						currentRecordNumber = 0;
						currentFileNumber = 1;
					}
					else if (currentRecordNumber > 9999)
					{
						currentRecordNumber = 0;
						currentFileNumber++;
						if (currentFileNumber > config.getMaxFileNr())
							currentFileNumber = 1;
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
			// dataOK reflects the last step that ran, so the device gets 9999 after any failing
			// step and 1305 after success.
			if (!dataOK)
			{
				device.dataChanged(this, 9999);
			}
			else
			{
				device.dataChanged(this, 1305);
				write("OK\r\n");
			}
		}
	}

	/**
	 * Sends the window write and waits for deviceReceive to confirm it; nothing from the reply is
	 * stored. count is tested only after a failed try, so with a getTryCount() of 2 up to four
	 * sends happen. A device error code or an inactive reader stops the retries early.
	 */
	public boolean startReadingFromTill()
	{
		type = TYPE_FROM_TILL;
		boolean ret = true;
		dataOK = false;
		try
		{
			int count = 0;
			do
			{
				received = false;
				ModbusRequest request = getSequenceSetFromTill();
				seq = request.getData();
				Debug.p("------------ EABox2LPReader send sequence");
				write("Send sequence [" + request.getStartingAddress() + "/" + request.getQuantity() + "]. Wait..."
						+ "(max " + (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
				try
				{
					device.send(seq, getEndFinder());
				}
				catch (TimeOutException timeOut)
				{
					timeOut.printStackTrace();
					if (active)
						writeError(this, 0, "Error:" + timeOut.getMessage() + "\r\n");
				}
				int x = 0;
				// Waits up to about one second (20 × 50 ms) for deviceReceive to set dataOK.
				while (x++ < 20 && !dataOK && active)
					sleep(50);

				Debug.p("EABox2LPReader getTryCount():" + getTryCount() + " count:" + count + "  lastError:"
						+ lastError + " " + active);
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
			{
				ret = false;
			}
			else
			{
				ret = true;
				write("OK\r\n");
			}

		}
		return ret;
	}

	/**
	 * Uses the same retry scheme, but the reply fills the file-start fields, the poll is 50 × 10
	 * ms, and an unanswered try adds a one-second pause before the resend.
	 */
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
				write("Send sequence [" + request.getStartingAddress() + "/" + request.getQuantity() + "]. Wait..."
						+ "(max " + (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
				try
				{
					device.send(seq, getEndFinder());
				}
				catch (TimeOutException timeOut)
				{
					timeOut.printStackTrace();
					if (active)
						writeError(this, 0, "Error:" + timeOut.getMessage() + "\r\n");
				}

				int x = 0;
				while (x++ < 50 && !dataOK && active)
					sleep(10);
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
			{
				ret = false;
			}
			else
			{
				ret = true;
				write("OK\r\n");
			}

		}
		return ret;
	}

	/**
	 * Requests one chunk at the cursor with the same retries, polling up to about five seconds
	 * (100 × 50 ms) per try; on success, initData has already stored the chunk.
	 */
	public boolean startReadingFileData()
	{
		type = TYPE_FILE_DATA;
		boolean ret = true;
		dataOK = false;
		Debug.println("startReadingFileData..");
		try
		{
			int count = 0;
			do
			{
				received = false;
				ModbusReadFileRecord request = getSequenceReadFileData();
				seq = request.getData();
				write("Send file sequence [" + currentFileNumber + "/" + currentRecordNumber + "]. Wait..."
						+ "(max " + (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
				try
				{
					Debug.println("sendData..");
					device.send(seq, getEndFinder());
				}
				catch (TimeOutException timeOut)
				{
					timeOut.printStackTrace();
					if (active)
						writeError(this, 0, "Error:" + timeOut.getMessage() + "\r\n");
				}
				int x = 0;
				while (x++ < 100 && !dataOK && active)
					sleep(50);
				Debug.p(getName() + " getTryCount():" + getTryCount() + " count:" + count + "  lastError:"
						+ lastError + " " + active);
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
			{
				ret = false;
			}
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
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 307, 4);
		para.setTime(0, from);
		para.setTime(2, till);
		return para;
	}

	public ModbusRequest getSequenceReadFileStart()
	{
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 311, 6);
		return para;
	}

	/**
	 * Sets callRegisterCount as a side effect. A request stops at RECORDS_PER_FILE, or on the last
	 * file at maxRecNr inclusive. Example: with a maxRecNr of 500 and the cursor at 450, 450+122
	 * exceeds 500, so 500-450+1 = 51 records (450 to 500) are requested.
	 */
	ModbusReadFileRecord getSequenceReadFileData()
	{
		callRegisterCount = MAX_REGISTER;
		if (currentRecordNumber + callRegisterCount > LPConfig.RECORDS_PER_FILE)
			callRegisterCount = LPConfig.RECORDS_PER_FILE - currentRecordNumber;
		else if (currentFileNumber == config.getMaxFileNr()
				&& currentRecordNumber + callRegisterCount > config.getMaxRecNr())
			callRegisterCount = config.getMaxRecNr() - currentRecordNumber + 1;

		ModbusReadFileRecord para = new ModbusReadFileRecord(device, currentFileNumber, currentRecordNumber,
				callRegisterCount);// number of registers
		return para;
	}

	public ModbusRequest getSequence()
	{
		ModbusReadInputRegister para = new ModbusReadInputRegister(device, 311, 4);
		return para;
	}

	/**
	 * Clears the port timeout listener first. A reply of three bytes or fewer counts as a checksum
	 * failure. An error reply stores its code in lastError, which stops the start* retry loops.
	 * Every path sets received, but only a valid reply sets dataOK.
	 */
	public void deviceReceive(byte[] data)
	{
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3)
		{
			try
			{
				if (type == TYPE_FROM_TILL || type == TYPE_FILE_START)
				{
					ModbusResponseRegister para = new ModbusResponseRegister(device, data);
					if (isEcho(data))
						writeError(this, 0, "Error echo!\r\n");
					else if (para.isError())
					{
						lastError = para.getErrorCode();
						writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
					}
					else if (para.checkCRC())
					{
						if (type == TYPE_FILE_START)
						{
							// Registers 0 to 3 give the start file, start record, end file and end
							// record; registers 4 and 5 form the length.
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
				else
				{
					ModbusFileRecordResponse response = new ModbusFileRecordResponse(device, data);
					if (response.checkCRC())
					{
						if (!response.isError())
						{
							dataReceived = initData(response);
							dataOK = true;
						}
						else
							writeError(this, 0, "Error: " + response.getErrorCode() + "\r\n");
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
			writeError(this, 0, "CheckSum failed\r\n");

		received = true;
	}

	/**
	 * Block size in registers is 10 plus 16 per enabled value group; for example, with max and
	 * momentan values enabled it is 42 registers, or 84 bytes.
	 */
	public void initBlockLength()
	{
		LPConfig lpConfig = device.getLPConfig();
		blockRegisterCount = 8 + 2;
		if (lpConfig.isMax())
			blockRegisterCount += 16;
		if (lpConfig.isMin())
			blockRegisterCount += 16;
		if (lpConfig.isMittel())
			blockRegisterCount += 16;
		if (lpConfig.isMomentan())
			blockRegisterCount += 16;
	}

	int testCount = 0;

	/**
	 * Appends this reply's callRegisterCount*2 bytes to dataBuffer, which lives across replies,
	 * then parses blocks until a read does not return a full block. Valid blocks update lastTime
	 * even outside the window, so startReading can stop once past till; only blocks inside the
	 * window reach the device. Returns false when the reply's block is empty.
	 */
	public boolean initData(ModbusFileRecordResponse response)
	{
		byte[] block = null;
		int blockByteCount = blockRegisterCount * 2;
		ArrayList<EABox2Data> list = new ArrayList<EABox2Data>();
		EABox2Data eaBox2Data = null;

		byte[] buffer = new byte[blockByteCount];
		byte[] testBuffer = new byte[blockByteCount];
		int read = -1;
		block = response.getBlock(0, callRegisterCount * 2);
		if (dataBuffer == null)
			dataBuffer = new DataBuffer(block);
		else
			dataBuffer.add(block);

		boolean ok = block.length > 0;

		while ((read = dataBuffer.read(buffer, blockByteCount)) == blockByteCount)
		{
			eaBox2Data = new EABox2Data(device, buffer);

			if (eaBox2Data.isValid())
			{
				lastTime = eaBox2Data.getTime();
			}

			if (eaBox2Data.isValid() && eaBox2Data.getTime() >= from && eaBox2Data.getTime() <= till)
			{
				if (eaBox2Data.getValueMomentan(0) > 1000
						|| eaBox2Data.getValueMomentan(1) > 1000
						|| eaBox2Data.getValueMomentan(2) > 1000
						|| eaBox2Data.getValueMomentan(3) > 1000
						|| eaBox2Data.getValueMomentan(4) > 1000
						|| eaBox2Data.getValueMomentan(5) > 1000
						|| eaBox2Data.getValueMomentan(6) > 1000
						|| eaBox2Data.getValueMomentan(7) > 1000)
				{
				}

				if (testCount++ > 100)
				{
					System.err.println(Toolbox.getTimeString(eaBox2Data.getTime()) + " currentFileNumber:"
							+ currentFileNumber + " currentRecordNumber:" + currentRecordNumber + " callRegisterCount:"
							+ callRegisterCount);
					testCount = 0;
					System.gc();
				}
				list.add(eaBox2Data);
			}
		}

		device.addEABox2Data(list);
		device.dataChanged(this, 1305);
		return ok;
	}
}
