/*
 * Reads 32 parameter entries one request at a time. It first clears the device's parameter list,
 * then adds one ParaData for each valid reply. It overrides startReading with a loop and builds
 * each request with getSequence(pos).
 */
package torronex.Device.GSM.Reader;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMPara;
import torronex.Device.GSM.GSMRequest;
import torronex.Device.MSL2.ParaData;
import torronex.TimeOutException;

public class GSMParaReader extends GSMBasicReader
{
	boolean checkSumError = false;
	static int PARA_COUNT = 32;
	int currentPos = 0;
	GSMDevice device = null;

	
	public GSMParaReader(GSMDevice device)
	{
		super(device, "GSMParaReader_" + device.getName());
		this.device = device;		
		
	}
	

	public void startReading()
	{

		byte[] readSeq = null;
		int count = 0;
		long maxWait = 12000;
		try
		{
			device.paraData().clear();
			// currentPos advances only when send returns without a timeout, so an entry that timed
			// out is requested again, and count resets after each success.
			while (currentPos < PARA_COUNT && active)
			{
				received = false;
				write("Send readsequence. Wait...(max " + maxWait / 1000 + "sec )  \r\n");
				checkSumError = false;
				readSeq = getSequence(currentPos);
				try
				{
					device.send(readSeq, getEndFinder());
					count = 0;
					currentPos++;
				}
				catch (TimeOutException t)
				{
					// give up after more than three consecutive timeouts
					count++;
					if (count > 3)
						break;
				}
			}
		}
		catch (Exception e)
		{
			write("Error:" + e.getMessage() + "\r\n");
		}
		finally
		{
			// received is reset on every pass, so this reports only the outcome of the last
			// request.
			if (received)
				write("OK\r\n");
			else
			{
				device.dataChanged(this, 9999);
			}
		}
	}

	public byte[] getSequence()
	{
		return null;
	}

	public byte[] getSequence(int pos)
	{
		// Entry pos maps to address pos / 4 and sub index pos % 4. For example, entry 13 gives
		// address 3 and sub index 1, and 32 entries cover addresses 0 to 7.
		char address = (char) (pos / 4);
		char[] readSequence = new char[4];
		readSequence[0] = 'S';
		readSequence[1] = address;
		readSequence[2] = '\r';
		readSequence[3] = (char) (pos % 4);
		GSMRequest para = new GSMRequest(readSequence);
		return para.getData();
	}

	public void deviceReceive(byte[] data)
	{
		device.getPort().setTimeOutListener(null);
		if (data != null && 
			data.length > 5)
		try
		{
			GSMPara para = new GSMPara(data,device);
			if (para.checkCRC_FW())
			{

				int type = para.getByteAsChar(6);
				received = true;
				// A type byte of 0xFF marks an error reply whose code is in byte 7. Codes 3 and 4
				// have fixed messages, and any other code is printed by number.
				if (type != 0xFF)
				{
					device.addParaData(getParaData(para));

				}
				else
				{
					int error = para.getByteAsChar(7);
					switch (error)
					{

					case 3:
						write("Zeitstempel nicht plausibel");
						break;
					case 4:
						write("Kein Wert vorhanden");
						break;
					default:
						write("Fehlernr.:" + error);
					}
				}
			}
			else
			{
				writeError(this,0, "CheckSum failed");
				checkSumError = true;
		
			}
		}
		catch (Exception ex)
		{
			writeError(this,0, "init failed");
			ex.printStackTrace();
			checkSumError = true;
		}
		else
		{
			writeError(this, 0, "no data received");
			checkSumError = true;
		}


	}
	private ParaData getParaData(GSMPara para)
	{
		ParaData s = null;
		// The text starts at absolute offset 8 and is as long as the data length less four. When
		// nothing is left, a ParaData without text is made for currentPos.
		int length = para.getDataLength() - 4;
		if (length > 0)
		{
			String text = para.getStringAbs(8, length);
			s = new ParaData(currentPos, text);
		}
		else
		{
			s = new ParaData(currentPos);
		}
		return s;
	}
}
