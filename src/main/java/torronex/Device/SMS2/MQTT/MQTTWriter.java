/*
 * Writes the device's MqttObject settings to the device as one framed block and waits up to 15
 * seconds for an answer. deviceReceive stores each reply as a DevicePara and scans it for modem AT
 * text, and it counts a reply as received only when it is longer than 300 bytes. After the wait, a
 * CRC-valid reply is loaded back into the MqttObject. The finally block always tells the device
 * 11111 or 9999, depending only on received. With debug set, the outgoing bytes go to the debug
 * listener first.
 */
package torronex.Device.SMS2.MQTT;

import torronex.Debug;
import torronex.Device.Common.BasicWriter;
import torronex.Device.Common.CRCCalculator;
import torronex.Device.Common.DevicePara;
import torronex.Device.SMS2.SMS2Device;
import torronex.Device.SMS2.SMS2EndFinder;
import torronex.Tools.DebugListener;
import torronex.Tools.Toolbox;

public class MQTTWriter  extends BasicWriter

{
	SMS2Device device=null;
	DebugListener debugListener=null;
	public final static long MAX_WAIT=15000;
	DevicePara devicePara=null;
	public boolean debug=false;
	
	public static MQTTWriter getDeviceWriter(SMS2Device device)
	{
		return new MQTTWriter(device);
	}

	protected MQTTWriter(SMS2Device device)
	{
	   super(device,"DeviceWriter");
	   this.device=device;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}
	
	public void setDebugListener(DebugListener debugListener) {
		this.debugListener = debugListener;
	}

	public void startWriting()
	{
		received = false;
		try {
			write("Send data. Wait 15 sec\r\n");
			byte[] w=device.getMqttObject().getData();
			// Turning debug on requires a listener from setDebugListener; otherwise this call
			// throws and the send is skipped.
			if(debug)
				debugListener.debug(w);
			device.send(w, new SMS2EndFinder(this));
			// The stored reply is examined only when waitFor returns true; otherwise only the
			// finally block runs.
			if(waitFor(MAX_WAIT))
		 	{
			  if(devicePara==null)
				  this.writeError(this, 0, "No data received\r\n");  
			  else
			  {
		   	   if (devicePara.checkCRC_FW()) 
		   	   {
		   		// init checks the CRC again itself and leaves the object untouched if it fails.
		   		device.getMqttObject().init(devicePara.getData());
		
			    this.write("OK\r\n");
		   	   }
		   	   else
				   this.writeError(this,0, "CheckSum failed");   
			  }
		 	}
		}catch(Exception e){e.printStackTrace();}
		finally
		{
		   // This runs after exceptions too, and it depends only on the length test in
		   // deviceReceive, not on the CRC check above.
		   if(received)
        	   device.dataChanged(this, 11111);
		   else
        	 device.dataChanged(this, 9999);
		}
	}
	
	
	public byte[] getSequence()
	{
		byte[] readSequence=new byte[5];
		readSequence[0]=0x02;
		readSequence[4]=0x03;
		System.arraycopy(CRCCalculator.getCRC_FW(readSequence), 0, readSequence, 2, 2);
		return readSequence;
	}
	
	public void deviceReceive(byte[] data)
	{
		checkAT(data);
		devicePara=new DevicePara(data);
		// Short replies are still stored in devicePara, but they don't count as received. A full
		// settings reply runs through offset 554 (see MqttObject.init).
		if(data.length>300)
			received=true;
	}
	
	
	public void checkAT(byte[] data) {
		if (data != null) {
			try {
				String s = new String(data, Toolbox.getDefaultCharset());
				Debug.println("s:" + s);
				// indexOf > 0 means the command text is flagged only when something comes before
				// it; text at position 0 is not flagged.
				if (s.indexOf("AT+CSNS=") > 0)
					this.write("MODEM INIT ERROR");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
