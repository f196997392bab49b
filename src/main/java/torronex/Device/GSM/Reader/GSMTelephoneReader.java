/*
 * Reads telephone entries with request 0x31 and passes up to four ';'-terminated strings to the
 * device's initTelephone. A reply with type 0xFF is reported by its error code instead. A failed
 * check only sets checkSumError and does not stop the reader.
 */
package torronex.Device.GSM.Reader;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMPara;
import torronex.Device.GSM.GSMRequest;
import torronex.Tools.Toolbox;

public class GSMTelephoneReader extends GSMBasicReader
{
	boolean checkSumError = false;
	int currentPos = 0;
	GSMDevice device = null;

	public GSMTelephoneReader(GSMDevice device)
	{
		super(device, "GSMTelephoneReader_" + device.getName());
		this.device = device;
		
	}

	public byte[] getSequence()
	{
		char[] readSequence = new char[3];
		readSequence[0] = 'S';
		// The second character is not assigned and stays zero.
		readSequence[2] = 0x31;
		GSMRequest para = new GSMRequest(readSequence);
		return para.getData();
	}

	public void deviceReceive(byte[] data)
	{
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 5)
		{
			try
			{
				GSMPara para = new GSMPara(data,device);
				if (para.checkCRC_FW())
				{
					int type = para.getByteAsChar(6);
					received = true;
					if (type != 0xFF)
					{
						device.initTelephone(readData(para));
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
		}
		else
		{
			writeError(this, 0, "no data received");
			checkSumError = true;
		}
	}
	private String[] readData(GSMPara para)
	{
		String [] list = new String [4];
		String s = null;
		int length = para.getDataLength() - 4;
		if (length > 0)
		{
			byte [] data = para.getData();
			byte [] d= new byte [16];
			int i = 7;
			int x=0;
			int l = 0;
			int index = 0;
			// entries are separated by ';'
			while ((x=find(i,data)) > 0)
			{
				l =(x-i);
			    d= new byte [l];
				
				System.arraycopy(data, i, d, 0, l);
				i=x+1;
				s =  new String(d,0,l,Toolbox.getDefaultCharset());
				list[index] = s;
				index++;
				
			}
			
		}
		return list;
	}
	public int find (int start, byte[] data)
	{
		// Returns the index of the first ';' at or after start, or -1 if there is none.
		int ret = -1;
		for (int i = start; i < data.length;i++)
			if (data[i] == ';')
			{
				ret = i;
				break;
			}
		return ret;
		
	}
}
