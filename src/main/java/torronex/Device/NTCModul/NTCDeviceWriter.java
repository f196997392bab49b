/*
 * Writes to the NTC module: startWriting sends the frame from device.getData once with a write end
 * finder. deviceReceive prints the reply as text and sets received. Afterwards the device is
 * notified with 0 if a reply came, otherwise with 9999.
 */
package torronex.Device.NTCModul;

import torronex.Device.Common.BasicWriter;
import torronex.Tools.DebugListener;
import torronex.Tools.Toolbox;

/**
 * Schreiben des NTCModul
 * 
 * 
 */
public class NTCDeviceWriter extends BasicWriter{
	NTCModulDevice device=null;
	DebugListener debugListener=null;
	public static final long MAX_WAIT=10000;
	NTCModulPara devicePara = null;
	public boolean debug=false;
	
	public NTCDeviceWriter(NTCModulDevice device)
	{
		super(device,"NTCModulDeviceWriter");
		this.device=device;
	}
	public void setDebug(boolean debug){
		this.debug = debug;
	}
	public void setDebugListener(DebugListener listener){
		debugListener = listener;
	}
	/**
	 * starten Schreiben
	 */
	public void startWriting()
	{
		try{
			byte[] seq=null;
				received=false;
				seq=getSequence();
				// MAX_WAIT appears only in this message (10000 / 1000 = 10 sec) and is not passed
				// to send.
				write("\r\nSend sequence. Wait...(max "+(MAX_WAIT/1000) +"sec)");
				received=false;
				device.send(seq,new NTCModulWriteEndFinder(this));
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			// Runs even when send throws, so an outcome is reported in every case.
			if (received==false)
			{
				device.dataChanged(this,9999);
			}else{
				device.dataChanged(this,0);
			}
			}
	}
	public byte[] getSequence()
	{
		return device.getData();
		
	}

	public void deviceReceive(byte[] data)
	{
		this.devicePara= new NTCModulPara(data); 	
		if (devicePara == null){
			writeError(this, 0, "No data received");
		}else{
			// A null reply or one shorter than two bytes is reported as a write failure. Longer
			// replies are decoded with the default charset and printed.
			if (data != null && data.length>1){
				String s=new String(data,Toolbox.getDefaultCharset());
				write("\r\n"+s+"\r\nOK");
			}else {
				writeError(this, 0, "failed to write Data");
			}
		}
		received = true;
	}


}
