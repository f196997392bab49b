/*
 * Reads eight temperatures in two requests. Both use command 18 but go to the fixed addresses '!'
 * and '"' instead of the device's address. Each reply puts four values into the shared temperature
 * array at the index held in pos, which starts at 0. startReading therefore sets pos to 4 between
 * the sends, so the second half lands in slots 4 to 7. Change code 25 is sent only when both
 * replies were received; otherwise the code is 9999.
 */
package torronex.Device.EABox.Reader;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.Device.EABox.EABoxRequest;

public class EABoxTempReader extends EABoxBasicReader {

	/**
	 * Slots 0 to 3 hold the first reply's values and 4 to 7 the second's; pos is where the next
	 * reply's four values go.
	 */
	int[] temperature = new int[8];
	int pos = 0;

	public EABoxTempReader(EABoxDevice device) {
		super(device, "EABoxTempReader_" + device.getName());
	}

	@Override
	public void startReading() {
		boolean firstReceived = false;
		try {
			byte[] readSeq = null;

			received = false;
			write("Send first sequence. Wait...(max "
					+ (getEndFinder().getMaxTimeOut() / 1000L) + "sec )\r\n");
			readSeq = getFirstSequence();
			device.send(readSeq, getEndFinder());
			firstReceived = received;
			// received is reset so it reflects the second reply; the first result is kept in
			// firstReceived. pos must change to 4
			// before that reply arrives.
			received = false;
			pos = 4;
			write("Send second sequence. Wait...(max "
					+ (getEndFinder().getMaxTimeOut() / 1000L) + "sec )\r\n");
			readSeq = getSecSequence();
			this.device.send(readSeq, getEndFinder());

		} catch (Exception e) {
			write("Error:" + e.getMessage());
		} finally {
			// An exception from either send also ends up here and reports 9999 unless both replies
			// were already received.
			if (received && firstReceived) {
				device.dataChanged(this,
						25);
				write("OK\r\n");
			} else {
				device.dataChanged(this,
						9999);

			}
		}
	}

	public byte[] getFirstSequence() {
		char[] readSequence = new char[3];
		readSequence[0] = 'S'; // Start byte
		readSequence[1] = '!'; // master address EABox
		readSequence[2] = 18; // request EABox Temperatur read Part 1

		EABoxRequest para = new EABoxRequest(readSequence);
		return para.getData();
	}

	public byte[] getSecSequence() {
		char[] readSequence = new char[3];
		readSequence[0] = 'S'; // Start byte
		readSequence[1] = '\"'; // master address EABox
		readSequence[2] = 18; // request EABox Temperatur read Part 2
		EABoxRequest para = new EABoxRequest(readSequence);
		return para.getData();
	}


	@Override
	public byte[] getSequence() {
		// Returns null; startReading uses the two fixed sequences instead.
		return null;
	}

	@Override
	public void deviceReceive(byte[] data) {
		// Cleared on every reply, whether it is accepted or not.
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 5) {
			try {
				EABoxPara para = new EABoxPara(data);
				if (para.checkCRC_FW()) {
					// Only the first four entries of readTemperature's array are filled, and only
					// those four are copied.
					System.arraycopy(readTemperature(para), 0, temperature, pos,
							4);
					this.received = true;
					// Only the first reply writes this; OK for the full read comes from
					// startReading.
					if (pos == 0)
						write("FIRST OK\r\n");
				} else {
					writeError(this, 0, "CheckSum failed");
					stopIt();
				}

			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
				stopIt();
			}
		} else {
			writeError(this, 0, "CheckSum failed");
			stopIt();
		}
	}

	/**
	 * Values are read at offsets 7, 11, 15 and 19. The array has eight slots, but only 0 to 3 are
	 * set.
	 */
	public int[] readTemperature(EABoxPara para) {
		int[] temperature = new int[8];
		for (int i = 0; i < 4; i++) {
			temperature[i] = para.getIntHiLo(7 + i * 4);
		}
		return temperature;
	}

}
