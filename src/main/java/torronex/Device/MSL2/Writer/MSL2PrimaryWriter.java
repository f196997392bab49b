/*
 * Sets the device's primary address in three steps: switch the device to transparent mode with the
 * configured baud, data bits and parity, send the address write, then switch transparent mode off.
 * state records which step is running, so deviceReceive can name the step that failed. received is
 * reset before each send, so each do-while loop retries until an acknowledgement arrives. Unless
 * an exception is thrown, CHANGE_SET_PRIMARY is reported after the steps whether or not they
 * worked, and 9999 is also reported when the last step was not acknowledged.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;
import torronex.TimeOutException;

public class MSL2PrimaryWriter extends MSL2BasicWriter {
	
	int primaryAddress = 0;
	int state = 0;
	
	public MSL2PrimaryWriter(MSL2Device device) {
		super(device, "MSLPrimaryWriter_"+device.getName());
		primaryAddress = device.getPrimaryAddress();
	}

	
	@Override
	public void run() {
		try {

			boolean ok = false;
			int count = 0;
			if (active) {
				count = 0;
				do {
					// Checking count++ < 5 after each try allows up to six sends.
					runSetTransparent();
				} while (count++ < 5 && !received);
				// The address is written only after transparent mode was acknowledged.
				if (received) {
					count = 0;
					do {
						runSetAddress();
					} while (count++ < 5 && !received);
					// The result is captured now, because the undo step below overwrites received.
					ok = received;
				} else {
					write("Error Set Transparent\r\n");
				}

				// Undo runs even if earlier steps failed, with its own count of tries.
				count = 0;
				do {
					runSetNotTransparent();
				} while (count++ < 5 && !received);

			}
			if (!ok) {
				write("Set primary address failed\r\n");
			}
			device.dataChanged(this, MSL2Device.CHANGE_SET_PRIMARY);

		

		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			device.getPort().setTimeOutListener(null);
			if (!received) {
				device.dataChanged(this, 9999);
			}
		}

	}

	
	public void runSetTransparent(){
		state = 0;
		received = false;

		write("Set transparent: . Wait...("
				+ "max " + (this.getEndFinder().getMaxTimeOut() / 1000)
				+ "sec)\r\n");
		// A timeout is only printed; the caller's loop sees received still false and tries again.
		try {
			device.send(getSequenceTranz(), getEndFinder());
		} catch (TimeOutException e) {
			e.printStackTrace();
		}
	}
	public void runSetAddress() {
		state = 1;
		received = false;
		
		write("Set primary address: " + primaryAddress+ ". Wait...("
				+ "max " + (this.getEndFinder().getMaxTimeOut() / 1000)
				+ "sec)\r\n");
		try {
			device.send(getSequence(), getEndFinder());
		} catch (TimeOutException e) {
			e.printStackTrace();
		}
		
	}
	public void runSetNotTransparent() {
		state = 2;
		received = false;
		write("Set undo transparent: . Wait...("
				+ "max " + (this.getEndFinder().getMaxTimeOut() / 1000)
				+ "sec)\r\n");
		try {
			device.send(getSequenceNotTranz(), getEndFinder());
		} catch (TimeOutException e) {
			e.printStackTrace();
		}
	}


	/**
	 * The baud value becomes two characters via BitTool.getChars, sent as c[0] then c[1], followed
	 * by data bits and parity.
	 */
	public byte[] getSequenceTranz(){
		char[] c;
		c = BitTool.getChars(device.getTranzConfig().getBaud());
BitTool.show(c);
		char[] writeSequence ={'S',deviceAddress,'T',c[0],c[1],device.getTranzConfig().getBitAsChar(),device.getTranzConfig().getParityAsChar()};
		MSL2Request para = new MSL2Request(writeSequence);
		return para.getData();
	}
	public byte[] getSequenceNotTranz(){
		// Same 'T' command as getSequenceTranz, with all four settings set to zero.
		char[] writeSequence ={'S',deviceAddress,'T',0,0,0,0};
		MSL2Request para = new MSL2Request(writeSequence);
		return para.getData();
	}

	
	public byte[] getSequence(){
		// Sent to the fixed value 254 rather than deviceAddress. The one-byte payload holding the
		// primary address goes at request index 9.
		char[] writeSequence = {'S', 254, 'Q', 1, 'z'};
		MSL2Request para = new MSL2Request(writeSequence, 1);
		para.setByte(9, primaryAddress);
		return para.getData();
	}


	@Override
	public void deviceReceive(byte[] data) {

		// All three steps share this handler; only the error text depends on state.
		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {

					received = true;
					write("OK\r\n");
					
				} else {
					if (state == 0) {
						
						writeError(this, state, "set transparent  failed" );
					}else if (state == 1){
						
						writeError(this, state, "set primary address: " + primaryAddress + " failed" );
					}else {
						
						writeError(this, state, "undo transparent  failed" );
					}
					
				}
			} catch (Exception ex) {
				writeError(this, state, "Error "  + ex.getMessage() );
				ex.printStackTrace();
			}
			device.getPort().setTimeOutListener(null);
		} else {
			writeError(this, 0, "set primary address: " + primaryAddress + " failed" );
		}
	}

	
}
