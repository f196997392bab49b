/*
 * Fetches stored switch records one calendar day at a time between from and till. startReading
 * clears the device's switch list, then sends one dated request per day through device.send, and
 * deviceReceive turns each checksum-valid answer into a SwitchData on the device. After the loop
 * it announces CHANGE_SWITCHDATA when records exist or the last day was answered, and reports code
 * 9999 otherwise.
 */
package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;
import torronex.Device.OptoLog.SwitchData;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

import java.util.Calendar;

public class OptoLogSwitchReader extends OptoLogBasicReader {
	long from = 0;
	long till = 0;
	boolean checkSumError = false;
	
	public OptoLogSwitchReader(OptoLogDevice device,long from,long till) {
		super(device,"OptoLogSwitchReader_"+device.getName());
		this.from = from;
		this.till = till;
	}		
	

	public void startReading() {
		device.switchData().clear();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(from);
		// Truncating to the start of the day makes each request cover a whole calendar day,
		// beginning with the day that contains from.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		byte[] readSeq = null;
		int tries = 0;
		// request one day after the other until 'till' is reached
		while (c.getTimeInMillis()<=till && active) {
			try {
			received = false;
			write("Send readsequence. Wait...(max "+(maxWait/1000)+"sec )  "+Toolbox.getTimeString("dd.MM.yyyy",c.getTime())+"\r\n");
			checkSumError = false;
			
			readSeq = getSequence(c);
			
			device.send(readSeq,getEndFinder());
			// Reaching this point means the send returned without a timeout, so the retry count
			// restarts for the next day.
			tries = 0;
			
			c.add(Calendar.DAY_OF_YEAR,1);
			try {
				sleep(200);
			} catch (InterruptedException e) {				
			}
			
			} catch (TimeOutException t) {	
				t.printStackTrace();
				
				// On a timeout the calendar is not advanced, so the same day is retried. The
				// fourth consecutive timeout ends the loop, and a timeout of type 99 stops it by
				// clearing active.
				if (++tries>3) {
					break;
				} else if (t.getType()==99) {
					active = false;
				}
			}	
		}
		// received reflects only the last request, because it is cleared before every send.
		// Partial data is reported with the time of the last record in the list.
		if (!received && device.switchData().size()>0) {
			device.dataChanged(this, OptoLogDevice.CHANGE_SWITCHDATA);			
			SwitchData r = device.switchData().get(device.switchData().size()-1);
			write("OK TILL "+Toolbox.getTimeString(r.getTime())+"\r\n");
		} else
		if (received) {
			device.dataChanged(this, OptoLogDevice.CHANGE_SWITCHDATA);			
			write("OK\r\n");
		} else {
			device.dataChanged(this, 9999);
		}		
	}
	
	public byte[] getSequence() {
		return null;
	}
	
	public byte[] getSequence(Calendar c) {
		// start byte, sensor address, command ')', then day, month, century, year of century
		char yearC = (char)0;
		char year = (char)0;
		char month = (char)0;
		char day = (char)0;
		// Calendar.MONTH counts from zero, hence the +1; for 15 March 2024 the four bytes are 15,
		// 3, 20 and 24.
		day = (char)c.get(Calendar.DAY_OF_MONTH );
		month= (char)(c.get(Calendar.MONTH )+1);
		yearC= (char)(c.get(Calendar.YEAR )/100);
		year= (char)(c.get(Calendar.YEAR )-100*yearC);
		char[] readSequence = new char[]{ 'S', device.getDeviceAddressAsChar(), ')',
				day,month,yearC,year};
		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}

	public void deviceReceive(byte[] data) {
		
		if (data != null && data.length > 5) {
			// This is set for any answer longer than five bytes, before the checksum is checked,
			// so a corrupt answer still counts as received in startReading.
			received = true;
			try {
				OptoLogPara para = new OptoLogPara(device, data);
				if (para.checkCRC_FW()) {
					SwitchData d = new SwitchData(para);
					device.addSwitchData(d);
				
				} else {
					writeError(this,0,"CheckSum failed");
					checkSumError = true;
				}
				 
			} catch (Exception ex) {
				writeError(this,0,"init failed");
				ex.printStackTrace();
				checkSumError = true;
			}
		} else {
			writeError(this,0,"CheckSum failed");
			checkSumError = true;
		}

	}
	
}
