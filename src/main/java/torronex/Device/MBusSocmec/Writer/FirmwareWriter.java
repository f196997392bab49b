/*
 * Splits a firmware update file into '$'-marked blocks and sends each block unchanged through its
 * own writer, judging the device's one-byte reply. getList reads the file named by
 * device.getUpdateFile() and creates one FirmwareWriter per complete block, in file order.
 * startWriting sends that block with a FirmwareEndFinder. deviceReceive accepts 0x40 as success,
 * and accepts 0xff as received without clearing hasError. A first timeout reruns run() once, and a
 * second timeout stops the writer.
 */
package torronex.Device.MBusSocmec.Writer;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicWriter;
import torronex.Device.Common.BitTool;
import torronex.Device.MBusSocmec.MBusSocomecDevice;
import torronex.EndFinder;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class FirmwareWriter extends BasicWriter {

	protected MBusSocomecDevice device = null;
	protected int count = 0;
	protected int length = 0;
	protected int tryCount = 0;

	protected char deviceAddress = 0;
	/**
	 * This differs from MBusBasicWriter.WRITE_OK because this class extends BasicWriter directly
	 * and checks its own reply codes.
	 */
	public static final int WRITE_OK = 0x40;
	public static final int WRITE_FF = 0xff;
	byte[] data = null;
	boolean hasError = true;

	public FirmwareWriter(MBusSocomecDevice device, byte[] data) {
		super(device, "SocomecFirmware");
		this.device = device;
		this.deviceAddress = device.getDeviceAddressAsChar();
		setEndFinder(getEndFinder());
		this.data = data;
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 0) {
			try {
				if (BitTool.uInt(data[0]) == WRITE_OK) {
					hasError = false;
					received = true;
					write("");
					device.dataChanged(this, 13);
				} else if (BitTool.uInt(data[0]) == WRITE_FF) {
					received = true;
					write("");
					device.dataChanged(this, 13);
				} else {
					writeError(this, 0, "");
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

	public static ArrayList<FirmwareWriter> getList(MBusSocomecDevice device) throws Exception {
		final ArrayList<FirmwareWriter> list = new ArrayList<FirmwareWriter>();
		File file = new File(device.getUpdateFile());
		FirmwareWriter firmwareWriter;
		if (file.exists()) {
			FileInputStream input = new FileInputStream(file);
			// the whole file in one buffer, so that no block is cut at a buffer end
			final int size = (int) Math.max(file.length(), 1);
			// The buffer is at least one byte because read into a zero-length array returns 0 and
			// never -1, so an empty file would loop forever.
			byte flashBlock[] = new byte[size];
			int count = 0;
			int length = 0;
			byte arr[] = null;
			while ((count = input.read(flashBlock)) != -1) {
				// The loop stops one short of count so that flashBlock[i + 1] is always inside
				// what was read.
				for (int i = 0; i < count - 1; i++) {
					// each block starts with '$' followed by its length
					if (flashBlock[i] == '$') {
						length = BitTool.uInt(flashBlock[i + 1]);
						// A block covers indexes i to i + 1 + length, so it must end before count.
						// Example: bytes 24 03 A1 A2 A3 at i = 0 give length 3 and end index 4 <
						// 5, so a 5-byte block is taken and i jumps to 4, letting the loop resume
						// at 5.
						if (i + 1 + length < count) { //not read over border
							arr = new byte[length + 2];
							System.arraycopy(flashBlock, i, arr, 0, arr.length);
							firmwareWriter = new FirmwareWriter(device, arr);
							list.add(firmwareWriter);
							i = i + 1 + length;
						}
					}
				}
			}
			input.close();
		} else {
			throw new Exception("File " + device.getUpdateFile() + " not exists");
		}
		return list;
	}

	@Override
	public void startWriting() {
		try {
			write("Send sequence. Wait...(max " + getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");
			device.send(getSequence(), getEndFinder());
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
		if (tryCount < 2) {
			run(); //-------------- write again -----------------
		} else {
			stopIt();
		}
	}

	public byte[] getSequence() {
		return data;
	}

	public EndFinder getEndFinder() {
		return new FirmwareEndFinder(this);
	}

	public static void main(String[] args) {
		Debug.init();
		try {
			MBusSocomecDevice d = (MBusSocomecDevice) BasicDevice.find("Socomec MBus");
			d.setDeviceAddress(0xfe);
			d.setUpdateFile("c:\\work\\WS_FOF\\CommTool\\Docu\\Socomec\\socomecmbus.efm8");
			ArrayList<FirmwareWriter> list = FirmwareWriter.getList(d);
			int i = 0;
			for (FirmwareWriter f : list) {
				BitTool.show(f.getSequence());
				if (i++ > 3) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	public boolean isHasError() {
		return hasError;
	}

}
