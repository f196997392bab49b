/*
 * Reads the device's event log by requesting one block per position value until the device reports
 * the log complete or the reader is deactivated. Each reply is validated in deviceReceive and
 * handed to device.initEventData, whose return value ends the loop. startReading uses isOK on the
 * flags deviceReceive sets to decide whether to retry or advance. Listeners get CHANGE_EVENT when
 * any event data was collected.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;

public class MSLEventReader extends MSLBasicReader {

	public MSLEventReader(MSLDevice device) {
		super(device,"MSLEventReader_"+device.getName());
	}

	boolean checkSumError = false;

	boolean ready = false;

	/**
	 * Block index sent as the last request byte; startReading does not reset it, so a later run
	 * resumes from where the last one stopped.
	 */
	char  position = 0;

	@Override
	public void startReading() {
		try {
			byte[] readSeq = null;
			int count =0;
			device.mslEventData().clear();
			ready = false;
			// The bound 'n' + 1 is 111, so positions up to 110 are requested.
			while ((position < ('n' + 1)) && active && !ready) {
				received = false;
				write("Send readsequence. Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000) + "sec ) \r\n");
				checkSumError = false;
				readSeq = getSequence();
				device.send(readSeq, getEndFinder());
				// A failed block is retried; once count exceeds 3 the position advances without
				// data. Because count is reset only on success, later failures then advance
				// immediately.
				if(!isOK()) {
					count++;
					if(count > 3) {
						position++;
					}
				} else {
					position++;
					count = 0;
				}
			}
		} catch (Exception e) {
			write("Error:" + e.getMessage() );
		} finally {
			if (device.mslEventData().size() > 0) {
				device.dataChanged(this, MSLDevice.CHANGE_EVENT);
				write("OK" + "\r\n");
			} else {
				// Reports code 9999 instead of CHANGE_EVENT when nothing was collected.
				device.dataChanged(this, 9999);
			}
		}

	}


	// Prüfen ob alles OK ist
	public boolean isOK() {
		boolean ret = true;
		if ( checkSumError || !received) {
			ret = false;
		}
		return ret;
	}

	@Override
	public byte[] getSequence() {
		char[] readSequence = new char[]{'S',deviceAddress, 0xfa, position};
		MSLRequest para = new MSLRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		// Replies of 5 bytes or fewer count as checksum errors. An error reply from the device
		// calls stopIt but leaves checkSumError false; received stays false, so isOK still fails.
		if(data != null  && data.length > 5) {
			try {
				MSLPara para = new MSLPara(data,device);
				if(!para.checkCRC_FW()) {
					writeError(this, 0, "CheckSum failed");
					checkSumError = true;
					stopIt();
				} else if(para.isError()){
					writeError(this, 0, para.getErrorText());
					stopIt();
				} else {
					received = true;
					// ready takes whatever initEventData returns, and true ends the read loop.
					ready =	 device.initEventData(para);
				}

			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
				checkSumError = true;
			}
		} else {
			writeError(this, 0, "No data received");
			checkSumError = true;
		}

	}

}
