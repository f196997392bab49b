/*
 * Reads the NTC module: startReading sends the address-based read sequence up to three times,
 * stopping at the first send that does not throw TimeOutException. deviceReceive passes the reply
 * to device.init, which parses it only when the CRC check passes. If no reply arrived, the device
 * is notified with code 9999.
 */
package torronex.Device.NTCModul;

import torronex.Device.Common.BasicReader;
import torronex.TimeOutException;

/**
 * Einlesen des NTCModuls
 */
public class NTCDeviceReader extends BasicReader
{
	NTCModulDevice device=null;
	int tryCount=0;

	public NTCDeviceReader(NTCModulDevice device)
	{
		super(device,"NTCModulDeviceReader");
		this.device=device;
	}

	/**
	 * Reader starten
	 */
	public void startReading()
	{
		boolean ok=false;
		int count=0;
		try{
			// The post-increment allows at most three attempts.
			while ((!ok && count++<3))
			{
				try{
					write("\r\nSend readsequence. Wait...(max "+getEndFinder().getMaxTimeOut()+" sec)");
					received=false;
					device.send(getSequence(),getEndFinder());
					ok=true;
				}catch (TimeOutException t){
					t.printStackTrace();
					writeError(this,0,"\r\nTimeOut");
					//Verbindung wurde unterbrochen
					//Port Auffordern neu zu starten
					if (t.getType()==99){
						active=false;
					}
				}
			}
			if (received==false)
			{
				device.dataChanged(this,9999);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Objekt Antwort zurckliefern.
	 * Mit Parametern initialisieren.
	 * @return EndFinder
	 */
	public NTCModulEndFinder getEndFinder()
	{
		// Each call creates a new end finder, so the timeout shown in the message and the one
		// passed to send come from separate instances.
		return new NTCModulEndFinder(this);
	}

	/**
	 * Sequenz zum senden ermitteln
	 * @return
	 */
	public byte[] getSequence()
	{
		NTCModulPara para=new NTCModulPara();
		para.setAddress(device.getDeviceAddress());
		return para.getData();
	}

	/**
	 * Empfng des Antwort
	 */
	public void deviceReceive(byte[] data)
	{
		if (device.init(data)){
			write("\r\nOK");
		}else{
			writeError(this,0,"\r\nCheckSum failed");
		}
		received=true;
	}
}
