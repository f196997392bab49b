package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusBasic;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.MSL3.Writer.MSL3UpdateEndFinder;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.EndFinder;
import torronex.Gui.Device.Sequencer.SequencerUpdatePanel;
import torronex.TCPPort;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileInputStream;

/**
 * Sends the start sequence, and only when the device answers with 0xE5 does it stream the file in
 * blocks. Failures are reported through write() and never thrown to the caller.
 */
public class SequencerUpdateWriter extends SequencerBasicWriter{
	
	File file = null;
	String fileName = null;
	byte[] fileData = null;
	int e5Count = 0;
	int MAXWAIT = 25000;
	boolean isVario41 = false;

	SequencerUpdatePanel sequencerUpdatePanel = null;
	/**
	 * 
	 * @param device
	 */
	public SequencerUpdateWriter( SequencerDevice device) {
		super(device, "SV9UpdateWriter_"+device.getName());
		isVario41 = device.isVario41();
	
		fileName = device.getUpdateFile();
		file = new File( fileName);
		
		if( !file.exists()){
			write( file.getAbsolutePath()+" not exists");
			return;
		}
		if( !file.canRead()){
			write( file.getAbsolutePath()+" unable to read");
			return;
		}
	
		initFile();
		e5Count = 0;
	}
	
	public SequencerUpdatePanel getSequencerUpdatePanel() {
		return sequencerUpdatePanel;
	}

	public void setSequencerUpdatePanel(
			SequencerUpdatePanel sequencerUpdatePanel) {
		this.sequencerUpdatePanel = sequencerUpdatePanel;
	}

	public void initFile(){
		try{
			
			int length = (int)file.length();
			fileData = new byte[length];
			FileInputStream fi = new FileInputStream( file);
			
			fi.read(fileData, 0, length); 
			 
			fi.close();

		}catch( Exception ex){
			fileData = null;
			write( file.getAbsolutePath()+" unable to read");
			ex.printStackTrace();
		}
	}
	public void run(){
		try{
			received = false;
			int i = 0;
			if( fileData == null){
				write( fileName+" unable to read\r\n");
				return;
			}

			EndFinder endFinder = getEndFinder();
			long time = endFinder.getMaxTimeOut();
			
			write("Send sequence. Wait...(max "+(time / 1000)+"sec)\r\n");
			
			// Rejects a file whose name does not match the hardware type before anything is sent.
			// "vario4.bin" is not a substring of "vario41.bin", so the two checks do not overlap.
			if( isVario41 == false && device.getUpdateFile() != null && device.getUpdateFile().toLowerCase().indexOf("vario41.bin") >= 0){
				write("Ungültige Datei für diese Hardwareversion\r\n");
				return;
			}
			if( isVario41 == true && device.getUpdateFile() != null && device.getUpdateFile().toLowerCase().indexOf("vario4.bin") >= 0){
				write("Ungültige Datei für diese Hardwareversion\r\n");
				return;
			}
			if( isVario41 ) write("Type Vario4.1\r\n"); else write("Type Vario4\r\n");
			
			// deviceReceive sets received, so the blocks below are sent only after the first reply
			// starts with 0xE5.
			device.setReader(this);
			device.send( getMySequence(), endFinder);
			
			long blockWait = device.getBlockWait();
			if( received){
				/*
				 * write Block 
				 */
				int block = 100;
					
				device.setReader( this);
				
				int l = 0;
				byte[] b = null;
				int length = fileData.length;
				
				// Data goes in 100-byte blocks, and the last block holds the remainder. For
				// example, 250 bytes are sent as 0-100, 100-200 and 200-250.
				for( i = 0; i < length;){
					if( i + block < length ){
						b = new byte[block];
						write("WRITE "+i+" - "+(i+block)+"\n");
						System.arraycopy( fileData, i, b, 0, block);
						i+=block;
					}else{
						l = length - i;
						write("WRITE "+i+" - "+(i+l)+"\n");
						b = new byte[l];
						System.arraycopy( fileData, i, b, 0, l);
						i+=l;
					}
				
					// The pause comes before every block, including the first. On a serial line the
					// last block goes out below, with the end finder.
					sleep( blockWait);
					if( i < length || device.getPort() instanceof TCPPort)
						device.send(b);
				}
				// Over TCP it waits 5 s, then polls canConnect up to 15 times at 2 s intervals.
				// READY is printed whether or not the connection came back.
				if( device.getPort() instanceof TCPPort){
					write("PLEASE WAIT... \n");
					TCPPort tcp = (TCPPort)device.getPort();
					int x = 0;
					while( x++ < 5) {
						sleep(1000);
						write(".");
					}
					x = 0;
					while( x++ < 15 && tcp.canConnect() == false) {
						sleep(2000);
						write(".");
					}
					write("READY\n");

					if( sequencerUpdatePanel != null)
						sequencerUpdatePanel.updateReady();
				}else{
					write("PLEASE WAIT... \n");
					// The last block is sent with an end finder, so the device's final reply reaches
					// deviceReceive.
					device.send(b, getEndFinder());
				}
			}
			
		}catch( Exception ex){
			write("Error:"+ex.getMessage()+"\r\n");
			ex.printStackTrace();
		}finally{
			// Runs on every exit path. dataChanged is signalled only when no acknowledgement
			// arrived.
			device.getPort().setTimeOutListener( null);
			if( received == false){
				device.dataChanged(this, 9999);
			}
		}
    }
    
	
    public EndFinder getEndFinder(){
    	return new MSL3UpdateEndFinder( this);
    }

	/**
	 * High byte first, so 0x1234 gives {0x12, 0x34}.
	 */
	public synchronized byte[] getBytes(char v){
		byte[] b = new byte[2];
		b[1] = (byte)(v  & 0xff);		
		b[0] = (byte)((v >> 8) & 0xff);
		return b;
	}
    
	/**
	 * Only the low 16 bits are kept, so 70000 (0x11170) gives {0x11, 0x70}.
	 */
	public synchronized byte[] getBytes(int i){
		short v = (short)i;
		byte[] b = new byte[2];
		b[1] = (byte)(v  & 0xff);		
		b[0] = (byte)((v >> 8) & 0xff);
		return b;
	}

	public ModbusRequest getSequence(){
		return null;
	}

	/**
	 * Builds the update start sequence: device address, unlock code,
	 * file CRC, file length and Modbus CRC.
	 */
	public byte[] getMySequence(){
		char[] crc = getCRCMSL( fileData);

	    // Only the low 16 bits of the file length go into the sequence.
	    byte[] b = getBytes( (char)fileData.length);
	    char[] fl = new char[2];
	    fl[0] = (char)BitTool.uInt( b[0]);
	    fl[1] = (char)BitTool.uInt( b[1]);

	    char[] writeSequence = null;
	    
	    // Index 0 is the address and 12-13 are the file CRC. 16-17 are the length and 18-19 are
	    // placeholders for the Modbus CRC. The other bytes are fixed per hardware type.
	    if( isVario41){
			writeSequence = new char[] { 24, 100, 115, 109, 48, 113, 51, 97, 122, 57, 106, 108, (char)crc[0], (char)crc[1], 50, 84, (char)fl[0], (char)fl[1] , 204, 204};						
	    }else{
			writeSequence = new char[] { 24, 100, 107, 113, 48, 109, 50, 102, 103, 55, 53, 52, (char)crc[0], (char)crc[1], 50, 84, (char)fl[0], (char)fl[1] , 204, 204};						
	    }

		writeSequence[0] = (char)device.getDeviceAddress();
		// getCRC skips the last two bytes, so the placeholders do not enter the CRC.
		char[] crcModbus = getCRC( toBytes( writeSequence));

		writeSequence[ writeSequence.length - 2] = crcModbus[0];
		writeSequence[ writeSequence.length - 1] = crcModbus[1];
		
		byte[] ret = toBytes(writeSequence);
		
		return ret;
	}
	
	/**
	 * Only the low byte of each char is kept.
	 */
	public byte[] toBytes( char[] d){
		byte[] b = new byte[ d.length];
		for( int i = 0; i < d.length; i++){
			b[i] =(byte)( d[i] & 0xff);
		}
		return b;
	}
	
    /**
     * The first reply must start with 0xE5. Any later non-empty reply counts as update OK. stopIt
     * is always called.
     */
    public void deviceReceive(byte[] data) {
    	if( data != null && data.length > 0){
    		try{
    			if( e5Count == 0 && uInt(data[0]) == 0xe5 ){
    				received = true;
    				write("E5 OK\r\n");	
    				e5Count++;
    			}else if( e5Count >= 1){
    				received = true;
    				write("UPDATE OK\r\n" + new String( data, Toolbox.getDefaultCharset())+"\r\n");	
    			}else if( e5Count >= 1 && new String( data, Toolbox.getDefaultCharset()).indexOf("\n") >= 0){
    				write(new String( data, Toolbox.getDefaultCharset()));	
    			}else if( e5Count >= 1 && new String( data, Toolbox.getDefaultCharset()).indexOf("!") >= 0){
    				write(new String( data, Toolbox.getDefaultCharset()));	
    			}else if( e5Count >= 1 && uInt(data[0]) == 0xe5 ){
    				received = true;
    				write("UPDATE OK\r\n");	
    			}else if( isPlusPlus( data)){
    				write(new String( data, Toolbox.getDefaultCharset())+"\r\n");	
    				received = true;
    				write("UPDATE OK\r\n");	
    			}else if( e5Count == 0){
    				writeError(this, 0, "NO E5 received\r\n");	
    			}
    		}catch( Exception ex){
				writeError(this, 0, "set relay failed");
				ex.printStackTrace();
			}
    		device.getPort().setTimeOutListener( null);
    	}else{
			writeError(this, 0, "set relay failed");
		}
    	stopIt();
    }
    
	/**
	 * 
	 * @param data
	 * @return true if the second byte is a '+'
	 */
    public boolean isPlusPlus( byte[] data){
    	boolean ret = false;
    	if( data.length > 2 && data[1] == 0x2b){
    		ret = true;
    	}
    	return ret;
    }
	
    /**
	 * Modbus CRC over all bytes except the last two.
	 * @param data
	 * @return
	 */
	public static synchronized char[] getCRC( byte[] data){
		int[] crc = null;
		crc = ModbusBasic.calculateCRC( data, 0, data.length - 2);
		byte[] d = new byte[ data.length - 2];
        System.arraycopy( data, 0, d, 0, d.length);
        char[] ret = new char[2];
        ret[0] = (char)crc[0];
        ret[1] = (char)crc[1];
		return ret;
	}

    /**
     * CRC16 (mask 0x1021) of the data as 2 chars, high byte first.
     * @param data
     * @return
     */
	public static synchronized char[] getCRCMSL(byte[] data){
		short crc = 0;
        char[] ret = new char[2];
		crc = calcCRC( data, 0, data.length);
	    byte[] b = getBytes(crc);
	    
        ret[0] = (char)BitTool.uInt( b[0]);
        ret[1] = (char)BitTool.uInt( b[1]);
		return ret;
	}

	/**
	 * Splits a short into 2 bytes, high byte first
	 * @param v
	 * @return
	 */
	public static synchronized byte[] getBytes(short v){
		byte[] b = new byte[2];
		b[1] = (byte)( (int)v  & 0xff);		
		b[0] = (byte)(((int)v >> 8) & 0xff);
		return b;
	}
	
    /*****************************************************************************
     * Calculates the CRC16 from a Buffer
     *
     * @param Buffer The Buffer, whose CRC will be calculated
     * @param From The offset of the first Byte to be the Buffer included in the calculation
     * @param Len The Number of Bytes, that will be included in the calculation
     *
     * @return The calculated CRC
     ***/
    public static synchronized short calcCRC(byte[] Buffer, int From, int Len)
    {
        short sCRC = 0;
        short sMask = 0x1021;

        int i = From;
        byte[] b = new byte[ Len];
        System.arraycopy( Buffer, 0, b, 0, Len);
        try{
	        while( i < Len){
	
	        	sCRC = updateCRC(sCRC, (short)(0xff & Buffer[i++]), sMask);
	        }
	        return sCRC;
        }catch( ArrayIndexOutOfBoundsException ex){
        	return 0;
        }        
    }

	/*****************************************************************************
     * Feeds one byte into the CRC16 (MSB first)
     *
     * @param sCRC The current CRC
     * @param sCh The byte to add
     * @param sMask The polynomial
     *
     * @return The updated CRC
     ***/
    static short updateCRC( short sCRC, short sCh, short sMask)
    {
    	// Moves the byte into the top 8 bits so it lines up with the CRC's MSB.
    	sCh <<= 8;
        for( byte j = 0; j < 8; j++)
        {
            if( ((sCRC ^ sCh) & 0x8000) != 0)
                sCRC = (short)((sCRC << 1) ^ sMask);
            else
                sCRC <<= 1;
            sCh <<= 1;
        }

        return sCRC;
    }

	/*****************************************************************************
     * Feeds one byte into the CRC16 (LSB first)
     *
     * @param sCRC The current CRC
     * @param sCh The byte to add
     * @param sMask The polynomial
     *
     * @return The updated CRC
     ***/
    static short updateCRCr( short sCRC, short sCh, short sMask)
    {
        for( byte j = 0; j < 8; j++)
        {
            if( ((sCRC ^ sCh) & 0x1) != 0)
                sCRC = (short)((sCRC >>> 1) ^ sMask);
            else
                sCRC = (short)(sCRC >>> 1);
            sCh = (short)(sCh >>> 1);
        }

        return sCRC;
    }
}
