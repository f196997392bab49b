/*
 * Reads eight temperature channels with two requests sent one after the other, first to address
 * '!' and then to '"'. startReading sets pos before each send so that deviceReceive copies each
 * answer's four values into the matching half of the shared temperature array. A temperature
 * change is announced only when both answers arrived; otherwise code 9999 is reported.
 */
package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;
import torronex.TimeOutException;

public class OptoLogTempReader  extends OptoLogBasicReader {
	int temperature[] = new int[8] ;
	/**
	 * This is the index where deviceReceive writes the next four values: 0 for the first answer
	 * and 4 for the second.
	 */
	int pos = 0;
	
	public OptoLogTempReader(OptoLogDevice device) {
		super(device,"OptoLogTempReader_"+device.getName());
	}		
	

	public void startReading() {
		boolean firstReceived = false;
		try {
			byte[] readSeq = null;
			initTimeOut();
			received = false;
			pos = 0;
			write("Send first sequence. Wait...(max "+(maxWait/1000)+"sec )\r\n");
			readSeq = getFirstSequence();
			try {
				device.send(readSeq,getEndFinder());
			} catch (TimeOutException t) {
				writeError(this,0,"timeout");
				t.printStackTrace();
			}

		// 'received' is cleared here for the second answer; the first result is kept in
		// firstReceived.
		firstReceived = received;
		received = false;
		// second answer fills channels 5-8
		pos = 4;
		write("Send second sequence. Wait...(max "+(maxWait/1000)+"sec )\r\n");
		try {
			readSeq = getSecSequence();			
			device.send(readSeq,getEndFinder());
		} catch (TimeOutException t) {
			writeError(this,0,"timeout");
			t.printStackTrace();
		}
		
		}
		catch (Exception e) {
			write("Error:"+e.getMessage());
		} finally {
			// This block runs even after an exception, so every call ends with one dataChanged
			// notification.
			if (received && firstReceived) {
				device.dataChanged(this, OptoLogDevice.CHANGE_TEMP);
				write("OK\r\n");
			} else {
				device.dataChanged(this, 9999);
			}		
		}
	}

	
	public byte[] getFirstSequence() {
			// start byte, address 33 ('!'), command 18 (temperature)
			char[] readSequence = new char[]{ 'S', '!', '\u0012' };
			OptoLogRequest para = new OptoLogRequest(readSequence);
			return para.getData();
		}

	public byte[] getSecSequence() {
		// start byte, address 34 ('"'), command 18 (temperature)
		char[] readSequence = new char[]{ 'S', '\"', '\u0012' };
		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}
	
	
	public byte[] getSequence() {
		return null;
	}

	public void deviceReceive(byte[] data) {
		// The timeout listener is cleared for every reply, whether it is valid or not.
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 5) {
			try {
				OptoLogPara para = new OptoLogPara(device, data);
				if (para.checkCRC_FW()) {
					// Only the first four of the eight returned values are copied; with pos 4 they
					// land in temperature[4] through temperature[7].
					System.arraycopy(readTemperature(para), 0, temperature, pos, 4);
					received = true;
					if (pos==0) {
						write("FIRST OK\r\n");						
					} 							
				}  else {
					writeError(this,0,"CheckSum failed");
					stopIt();
				} 				
			} catch (Exception ex) {
				writeError(this,0,"init failed");
				ex.printStackTrace();
				stopIt();
			}
		} else {
			writeError(this,0,"CheckSum failed");
			stopIt();
		}

	}



	public int[] readTemperature(OptoLogPara para) {
		// four 4-byte values starting at offset 7
		int temperature[] = new int[8];
		for (int i = 0;i<4;i++) {
			// The offsets are 7, 11, 15 and 19 for i = 0 to 3; indices 4 to 7 of this local array
			// stay zero.
			temperature[i] = para.getIntHiLo(7+i*4);			
		}
		
		return temperature;
	}
		
}
