/*
 * Writes a list of parameters with one request each, addressing each request by the parameter's
 * ID. CHANGE_PARA is reported only when every request was acknowledged. run loops over a private
 * copy of the list while active stays set, deviceReceive sets received for each reply, and run
 * combines these into one result, reporting 9999 otherwise.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;
import torronex.Device.MSL2.ParaData;

import java.util.ArrayList;

public class MSL2ParaWriter extends MSL2BasicWriter {

	ArrayList<ParaData> paraDataList = new ArrayList<ParaData>();
	int position = 0;

	public MSL2ParaWriter(MSL2Device device, ArrayList<ParaData> paraDataList) {
		super(device, "MSLParaWriter_" + device.getName());
		// Copying the list means later changes to the caller's list do not affect a run in
		// progress.
		this.paraDataList = new ArrayList<ParaData>(paraDataList);

	}

	public void run() {
		try {

			boolean failed = false;
			for (ParaData s : paraDataList) {
				if (active) {
					received = false;
					// One-based number used only in progress messages; for example, ID 9 shows as
					// 10.
					position = s.getID()+1;

					write("Send sequence Pos: " + position + ". Wait...(max "
							+ (this.getEndFinder().getMaxTimeOut() / 1000)
							+ "sec)\r\n");
					device.send(getSequence(s), this.getEndFinder());
					// received holds only the latest reply, so any failure is recorded in failed.
					if (!received) {
						failed = true;
					}

				}

			}

			// 30 is reported only if every reply sent was acknowledged.
			if (failed) {
				received = false;
			}
			if (received) {
				device.dataChanged(this, MSL2Device.CHANGE_PARA);
				write("OK\r\n");
			}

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

	/**
	 * run uses the ParaData overload; this form only satisfies the abstract method and returns
	 * null.
	 */
	public byte[] getSequence() {

		return null;

	}

	public byte[] getSequence(ParaData s) {
		// The ID splits into a header address and a slot; for example, ID 9 gives address 2 and
		// slot 1.
		char address = (char) (s.getID() / 4);
		char pos = (char) (s.getID() % 4);

		char[] writeSequence = new char[3];
		writeSequence[0] = 'S';
		writeSequence[1] = (address);
		writeSequence[2] = 10;

		// Two extra bytes are reserved: one for the slot at index 7 and one for the ';' that
		// follows the text written from index 8.
		MSL2Request para = new MSL2Request(writeSequence,
				s.toString().length() + 2);
		para.setByte(7, pos);
		para.setStringAbs(8, s.toString() + ";");

		return para.getData();

	}

	@Override
	public void deviceReceive(byte[] data) {

		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {
					received = true;
					write("" + position + ". OK\r\n");
				} else {
					writeError(this, 0, "save para failed");
				}
			} catch (Exception ex) {
				writeError(this, 0, "save para failed");
				ex.printStackTrace();
			}
			device.getPort().setTimeOutListener(null);
		} else {
			writeError(this, 0, "save para failed");
		}

	}

}
