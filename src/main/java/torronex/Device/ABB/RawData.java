/*
 * Collects bytes or text into one growing buffer and, on store, hands it to
 * ZipFolder.getDefault().zipFile as an entry named name plus ".txt" together with the given file.
 */
package torronex.Device.ABB;

import torronex.Tools.ZipFolder;

import java.io.File;

public class RawData {

	String name = null;
	byte[] data = null;
	File file = null;
	
	public RawData(File file,String name){
		this.file = file;
		this.name = name;
	}
	
    public void add(byte[] b){
		int pos = 0;
		if (data == null){
			data = new byte[b.length];
		}else{
			// Each append allocates a new array and copies both parts, so adding 3 bytes to 5
			// yields an 8-byte buffer with the new bytes at offset 5.
			byte[] bx = new byte[data.length+b.length];
			pos = data.length;
			System.arraycopy(data,0,bx,0,data.length);
			data = bx;
		}
		System.arraycopy(b,0,data,pos,b.length);
	}


	public void add(String text){
		byte[] b = text.getBytes();
		add(b);
	}

	public byte[] getBytes(){
		return data;
	}

	
	public void store(){
		if (getBytes() != null)
			ZipFolder.getDefault().zipFile(name + ".txt",getBytes(),file);
		else System.err.println("ABB RawData null");
	}
}
