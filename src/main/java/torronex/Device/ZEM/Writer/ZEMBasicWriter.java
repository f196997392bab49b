/*
 * Builds and sends framed byte commands for a ZEM device and retries on port timeouts. Subclasses
 * put the frame in the buffer data and return it from getSequence. startWriting sends that frame
 * with the end finder, and calls dataChanged with 9999 if no reply was flagged as received. Before
 * sending, getData writes the payload length into byte 7 and a 16-bit byte-sum checksum into the
 * last two bytes.
 */
package torronex.Device.ZEM.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.Common.BitTool;
import torronex.Device.ZEM.ZEMDevice;

import java.io.FileOutputStream;

public abstract class ZEMBasicWriter extends BasicWriter {

	protected ZEMDevice device = null;
	protected int count = 0, length = 0;
	/**
	 * Counts timeouts across retries; the first timeout retries and the second stops the writer.
	 */
	protected int tryCount = 0;
	protected char deviceAddress = 0;

	public static final int READ_OK = 0xE5;

	/**
	 * Frame buffer with an 8-byte header, then the payload, then 2 checksum bytes; it must be set
	 * and at least 10 bytes long before getData is called.
	 */
	byte[] data = null;

	public ZEMBasicWriter(ZEMDevice device, String name) {
		super(device, name);
		this.device = device;
		deviceAddress = device.getDeviceAddressAsChar();
	}

	public void startWriting() {

		try {
			write("Send sequence. Wait...(max " + this.getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");
			device.send(getSequence(), this.getEndFinder());
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			if (!received) {
				device.dataChanged(this, 9999);

			}
		}
	}

	public void onPortTimeOut() {
		writeError(this, 0, "timeout");
		tryCount++;
		boolean retry = true;
		if (tryCount >= 2) {
			retry = false;
			stopIt();
		}
		if (retry) {
			try {
				sleep(1000);
			} catch (InterruptedException iex) {
			}

			run();

		}
	}

	public void writeFile(String fileName, byte[] data) {
		try {
			FileOutputStream file = new FileOutputStream(fileName);
			file.write(data);
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract byte[] getSequence();

	public void setLaenge(int length) {
		data[7] = BitTool.convertToByte(length);
	}

	/**
	 * Sums all bytes except the first one and the two checksum bytes.
	 */
	public byte[] getCRC() {
		byte ret[] = new byte[2];
		char sum = 0;
		// The char sum wraps modulo 65536; with a 12-byte frame, bytes 1 to 9 are added.
		for (int i = 1; i < data.length - 2; i++) {
			sum += BitTool.toChar(data[i]);
		}
		ret = BitTool.getBytes(sum);
		return ret;
	}

	public byte[] getData() {

		// Payload length is the total minus header and checksum, so a 12-byte frame gives 2.
		setLaenge(data.length - 8 - 2);
		byte[] crc = getCRC();
		data[data.length - 2] = crc[1];
		data[data.length - 1] = crc[0];

		return data;

	}

}
