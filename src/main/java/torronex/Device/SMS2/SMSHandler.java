/*
 * Runs a single SMS request-and-reply exchange with the device on its own thread. run chooses an
 * SMSData1, SMSData2 or SMSData3 formatter by type, then queues one message with the read or write
 * request text to the device's telephone number. It then unpauses the SMS job and waits up to 300
 * seconds on a latch. smsJobReceive releases the latch when an SMS arrives: a message starting
 * with "*" plus the type is parsed and reported as success, and any other message is reported as
 * failure. The job is paused again afterwards.
 */
package torronex.Device.SMS2;

import torronex.Debug;
import torronex.Device.SMS2.SMS.ModemBasic;
import torronex.Device.SMS2.SMS.ModemReadSMS;
import torronex.Device.SMS2.SMS.ModemWriteSMSText;
import torronex.Device.SMS2.SMS.MyMessage;
import torronex.Device.SMS2.SMS.SMSData.SMSBasicData;
import torronex.Device.SMS2.SMS.SMSData.SMSData1;
import torronex.Device.SMS2.SMS.SMSData.SMSData2;
import torronex.Device.SMS2.SMS.SMSData.SMSData3;
import torronex.Device.SMS2.SMS.SMSJob;
import torronex.Device.SMS2.SMS.SMSJobListener;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SMSHandler extends Thread implements SMSJobListener {

	SMS2Device smsDevice=null;
	SMSJob smsJob=null;
	SMSHandlerListener listener=null;
	int type=0;
	CountDownLatch latch = null;
	SMSBasicData smsBasicData=null;
	boolean writeData=false;
	boolean received=false;

	public SMSHandler(SMSHandlerListener listener,SMS2Device smsDevice, int type,boolean writeData) 
	{
		this.listener=listener;
		this.smsDevice = smsDevice;
		this.smsJob = smsDevice.getSMSJob();
		smsJob.setSmsJobListener(this);
		this.type = type;
		this.writeData=writeData;
	}

	public void run() {
		try 
		{
			smsJob.setSmsJobListener(this);
			// For any type other than 1, 2 or 3, smsBasicData stays null; the request call below
			// then throws, and the catch ends run.
			if (type == 1) {
				smsBasicData = new SMSData1(smsDevice);
			} else if (type == 2) {
				smsBasicData = new SMSData2(smsDevice);
			} 
			else if (type == 3) 
				smsBasicData = new SMSData3(this.smsDevice);
			smsJob.setPause(false);
			MyMessage m=new MyMessage();
			m.setName("Send "+type);
			m.setTarget(smsDevice.getTelephone());
			if(writeData)
				m.setDescription(smsBasicData.getWriteRequest());
			else
				m.setDescription(smsBasicData.getReadRequest());
			m.setSendTime(new Date());
			smsJob.addCall(m);
			latch = new CountDownLatch(1);
			// await returns false on timeout; failure is reported then only if no matching reply
			// has set received.
			boolean released = latch.await(300,TimeUnit.SECONDS );
			if(!released && !received)
			{
				listener.smsHandlerReady(false);
			}
			smsJob.setPause(true);
		}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public void smsJobReceive(ModemBasic modemBasic) 
	{
		if (modemBasic instanceof ModemReadSMS)
		{
			ModemReadSMS modemReadSMS = (ModemReadSMS) modemBasic;
			String t = "*" + type;
			// E.g. type 2 accepts only messages starting with "*2".
			if (modemReadSMS.getMessage().startsWith(t)) {
				smsBasicData.initSMSText(modemReadSMS.getMessage());
				listener.smsHandlerReady(true);
				smsJob.setPause(true);
				received=true;
			} else
				listener.smsHandlerReady(false);
			latch.countDown();
		} 
		else if (modemBasic instanceof ModemWriteSMSText) 
		{
			listener.smsHandlerReady(true);
			smsJob.setPause(true);
		}
	}

	@Override
	public void smsJobWrite(String text) {
		// Text from the SMS job is passed on to the device's own write output.
		Debug.p("Write: " + text);
		this.smsDevice.write(this, text);

	}
}
