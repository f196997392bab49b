/*
 * Reads the box's whole flash content with one long request (command 252) and passes the reply to
 * device.initData. startReading clears the port's counters and starts a helper thread. That thread
 * prints progress every five seconds while the shared active and received flags allow. The send
 * then uses an end finder with a 170 s maximum. deviceReceive accepts only replies over 100 bytes
 * that pass the CRC check; a failed read sends change code 9999. test feeds the file test.log
 * through the same initData path without using the port.
 */
package torronex.Device.EABox.Reader;

import torronex.Debug;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.Device.EABox.EABoxRequest;

import java.io.File;
import java.io.FileInputStream;

public class EABoxReader extends EABoxBasicReader {

	public EABoxReader(EABoxDevice device) {
		super(device, "EABoxReader_" + device.getName());
		this.device = device;
	}

	@Override
	public void startReading() {
		try {
			device.getPort().setDataLength(0);
			device.getPort().setWriteData(false);
			device.getPort().setWriteDataLength(false);

			// reports the reading progress every 5 sec
			Thread t = new Thread("EABoxReaderWait") {
				@Override
				public void run() {
					// Ends once received is set or active is cleared. active is cleared at the end
					// of startReading, so the thread also stops after a failure, within one more 5
					// s sleep.
					while (active && !received) {
						show();
						try {
							sleep(5000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			t.start();

			// max 170 sek
			EABoxEndFinder endFinder =
				new EABoxEndFinder(this, 170000L,
						5000L);
			write("Send sequence. Wait...(max "
					+ (endFinder.getMaxTimeOut() / 1000L) + "sec)\r\n");
			device.send(getSequence(), endFinder);
			if (received) {
				write("OK\r\n");
			} else
				write("ERROR\r\n");
		} catch (Exception e) {
			write("Error:" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (!received) {
				device.dataChanged(this, 9999);
			}
		}
		// Cleared after the finally block so the progress thread's loop ends.
		active = false;
	}

	public void show() {
		if (!received && active) {
			// Progress is the port's byte count as a share of 65416: p = 100 / (65416 / n), so
			// 32708 bytes gives 50%. With zero bytes the double division yields infinity and the
			// result shows 0%.
			double p = 65416d / device.getPort().getDataLength();
			p = 100d / p;
			write("ca. " + (int) p + "% gelesen\r\n");
		}
	}

	@Override
	public byte[] getSequence() {
		char[] readSequence = new char[3];
		readSequence[0] = 'S'; // Start byte
		readSequence[1] = device.getDeviceAddressAsChar(); // master address
		// EABox
		readSequence[2] = 252; // request EABox Meterin FLash read
		EABoxRequest para = new EABoxRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 100) {
			Debug.show();
		}
		if (data != null && data.length > 100) {
			try {
				EABoxPara para = new EABoxPara(data);
				if (para.checkCRC_FW()) {
					device.initData(para);
					this.received = true;
				} else {
					writeError(this, 0, "CheckSum failed");
					stopIt();
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
				stopIt();
			}
		} else if (data != null) {
			stopIt();
		} else {
			writeError(this, 0, "CheckSum failed");
			stopIt();
		}
	}

	public void test() {
		try {
			File file = new File("test.log");
			FileInputStream f = new FileInputStream(file);
			byte[] buffer = new byte[255];
			int read = 0;
			byte[] data = null;
			int pos = 0;
			// Grows data to fit each chunk, copying the bytes read so far. An empty file leaves
			// data null.
			while ((read = f.read(buffer)) >= 0) {
				if (data == null) {
					data = new byte[read];
				} else if (data.length < pos + read) {
					byte[] bx = new byte[pos + read];
					System.arraycopy(data, 0, bx, 0, data.length);
					data = bx;
				}
				System.arraycopy(buffer, 0, data, pos, read);
				pos += read;
			}
			EABoxPara mslpara = new EABoxPara(data);
			device.initData(mslpara);
			this.received = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
