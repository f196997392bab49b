/*
 * Polls the device for its MQTT settings. Each loop pass sends a five-byte read frame through the
 * device with a fresh SMS2EndFinder, then waits up to 15 seconds for deviceReceive to set
 * received, then sleeps for the period. deviceReceive checks the end finder's modem-error flag
 * first; otherwise it parses the reply into the device's MqttObject, and every outcome is reported
 * through device.dataChanged. A period of 0 gives a single read.
 */
package torronex.Device.SMS2.MQTT;

import torronex.Device.Common.BasicReader;
import torronex.Device.Common.CRCCalculator;
import torronex.Device.SMS2.SMS2Device;
import torronex.Device.SMS2.SMS2EndFinder;
import torronex.TimeOutException;

public class MQTTReader  extends BasicReader
{
	SMS2Device device=null; 
	public final static long MAX_WAIT=15000;
	long period=0;
	SMS2EndFinder endFinder = null;
	boolean modemError=false;
	
	public MQTTReader(SMS2Device device, int period)
	{
	   super(device,"MQTTReader");
	   // The period arrives in seconds and is kept in milliseconds, e.g. 5 becomes 5000.
	   this.period=1000L*period;
	   this.device=device;
	}
	
	public void startReading()
	{
		received = false;
		try {
			for(;;) 
			{
				this.write("Send readsequence. Wait...(max 15sec)\r\n");
				try {
					// A new end finder per pass; deviceReceive reads the modem-error flag from the
					// latest one, so it must exist before send.
					endFinder = new SMS2EndFinder(this);
					device.send(this.getSequence(), endFinder);
				} catch (TimeOutException t) {
					this.write("Error:" + t.getMessage() + "\r\n");
					t.printStackTrace();
					device.dataChanged(this, 9999);
				}
				waitFor(MAX_WAIT);
				// Code 0 is reported only when no reply of any kind came in during the wait.
				if (!received)
					device.dataChanged(this, 0);
				received = false;
				received = false;
				sleep(period);
				// Checked after the sleep, so a one-shot read (period 0) still passes through
				// sleep(0) before leaving.
				if (!active || period == 0)
					break;
			}
		}catch(Exception e){e.printStackTrace();}
	}
	
	public byte[] getSequence()
	{
		byte[] readSequence=new byte[5];
		readSequence[0]=0x02;
		readSequence[1]=0x03;
		readSequence[4]=0x03;
		// The CRC is computed while bytes 2 and 3 are still zero, then copied into them, in front
		// of the closing byte.
		System.arraycopy(CRCCalculator.getCRC_FW(readSequence), 0, readSequence, 2, 2);
		return readSequence;
	}
	
	public void deviceReceive(byte[] data)
	{

		// A modem error skips parsing altogether, so the MqttObject keeps its previous values.
		if(endFinder.isModemError())
		{
			this.modemError=true;
			this.write("Modem Initialisierung aktiv\r\n");
			device.dataChanged(this, 9999); 
		}
		else if (device.getMqttObject().init(data)) 
		{
			device.setHasReadMQTT(true);
			this.write("OK\r\n");
			device.dataChanged(this, 11111);
		} else {
			this.writeError(this, 0, "CheckSum failed");
			device.dataChanged(this, 9999);
		}
		// Set in every branch so startReading does not also report 0 for this pass.
		received = true;
	}
	
	
	public boolean isModemError() {
		return modemError;
	}

	public void setModemError(boolean modemError) {
		this.modemError = modemError;
	}
}
