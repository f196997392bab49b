/*
 * Collects text or bytes in memory and writes them as one entry named after name plus ".txt" into
 * a zip through ZipFolder's default instance.
 */
package torronex.Device.EHZ;

import torronex.Tools.ZipFolder;

import java.io.File;

public class RawData {

	String name = null;
	byte[] data = null;
	File file = null;
	
	public RawData (File file, String name) {
		this.file = file;
		this.name = name;
	}

	/**
	 * Each call allocates a new array and copies the old content into it, so the first add just
	 * copies b.
	 */
	public void add(byte[] b) {
		int pos = 0;
		if (data == null)
			data = new byte[b.length];
		else {
			byte[] newData = new byte[data.length + b.length];
			pos = data.length;
			System.arraycopy(data, 0, newData, 0, data.length);
			data = newData;
		}
		System.arraycopy(b, 0, data, pos, b.length);
	}

	public void add(String text) {
		// Uses the platform default charset.
		byte[] b = text.getBytes();
		add(b);
	}
	
	public byte[] getBytes()
	{
		return data;
	}
	
	public void store() {
		if (getBytes() != null)
		{
			ZipFolder.getDefault().zipFile(name + ".txt", getBytes(), file);
		} else
			System.err.println("ABB RawData null");
	}
}
