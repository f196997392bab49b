/*
 * Reads the version number with request code 6, taking it as a short from byte 7 of a CRC-checked
 * reply. It stores the value with setVersionNr and signals change code 15.
 */
package torronex.Device.GSM.Reader;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMPara;
import torronex.Device.GSM.GSMRequest;

public class GSMVersionNrReader extends GSMBasicReader
{

	public GSMVersionNrReader(GSMDevice device)
	{
		super(device, "GSMVersionNrReader_" + device.getName());
	}

	public byte[] getSequence()
	{
		char[] readSequence = new char[3];
		readSequence[0] = 'S';
		readSequence[1] = deviceAddress;
		readSequence[2] = 6;
		GSMRequest para = new GSMRequest(readSequence);
		return para.getData();
	}

	public void deviceReceive(byte[] data)
	{
		// The timeout listener is cleared on any reply; a null or short reply counts as a checksum
		// failure and stops the reader.
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 5)
		{
			try
			{

				GSMPara para = new GSMPara(data,device);
				if (para.checkCRC_FW())
				{
					int versionNr = para.getShort(7);
					device.setVersionNr(versionNr);
					received = true;
					write("OK\r\n");
					device.dataChanged(this, 15);
				}
				else
				{
					writeError(this, 0, "CheckSum failed");
					this.stopIt();
				}
			}
			catch (Exception ex)
			{
				writeError(this, 0, "init failed");
				ex.printStackTrace();
				this.stopIt();
			}
		}
		else
		{
			writeError(this, 0, "CheckSum failed");
			this.stopIt();
		}
	}
}
