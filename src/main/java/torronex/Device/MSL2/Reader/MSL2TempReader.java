/*
 * Reads eight temperature values from an MSL2 device through two requests of four values each and
 * stores them with setTemperature. startReading sends both requests itself, and getSequence
 * returns null. deviceReceive copies each reply's four values into the shared temperature array at
 * offset pos. Listeners get CHANGE_TEMP on success and code 9999 otherwise.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;
import torronex.Modem;
import torronex.TimeOutException;

public class MSL2TempReader extends MSL2BasicReader {

	int[] temperature = new int[8];
	int pos = 0;

	public MSL2TempReader(MSL2Device device) {
		super(device,"MSLTempReader_"+device.getName());
	}

	public void startReading() {
		long maxWait = 8000;
		byte[] readSeq = null;
		try {
		
			// Modem links and rates below 9600 baud get a 4000 ms port timeout; maxWait only
			// appears in the progress messages.
			if(device.getPort() instanceof Modem || device.getBaud() < 9600){
				device.getPort().setTimeOut(4000);
			}
		
			received = false;
			write("Send first sequence. Wait...(max " + maxWait / 1000 + "sec )\r\n");
			readSeq = getFirstSequence();
			try{
				device.send(readSeq,getEndFinder());
			}catch(TimeOutException t){
				this.writeError(this,0,"timeout");
			}
			// Resetting received here means the values are stored only when the second reply
			// arrives, and pos 4 places that reply's values after the first four.
			received = false;
			pos = 4;
			write("Send second sequence. Wait...(max " + maxWait / 1000 + "sec )\r\n");
			try{
				readSeq = getSecSequence();
				device.send(readSeq,getEndFinder());
			}catch(TimeOutException t){
				this.writeError(this,0,"timeout");
			}
			if(received){
				
				device.setTemperature(temperature);
			}
		} catch (Exception e) {
			write("Error:"+e.getMessage()+"\r\n");
		
		} finally {
			if (received){
				device.dataChanged(this, MSL2Device.CHANGE_TEMP);
				write("OK\r\n");
			}else{
				device.dataChanged(this,9999);
			}
		}
	}
	
	public byte[] getFirstSequence(){
		char[] readSequence = new char[3];
		readSequence[0] = 0x53;
		readSequence[1] = 0x15;
		readSequence[2] = 0x12;
		MSL2Request para = new MSL2Request(readSequence);
		return para.getData();
	}
	
	public byte[] getSecSequence(){
		char[] readSequence = new char[3];
		readSequence[0] = 0x53;
		readSequence[1] = 0x16;
		readSequence[2] = 0x12;
		MSL2Request para = new MSL2Request(readSequence);
		return para.getData();
	}
	
	public byte[] getSequence(){
		return null;
	}
	
	public void deviceReceive(byte[] data){
		device.getPort().setTimeOutListener(null);
		if(data == null || data.length <= 5){ 
			writeError(this,0,"CheckSum failed");
			stopIt();
			return;
		}
		try{
			MSL2Para para = new MSL2Para(data,device);
			if(para.checkCRC_FW()){
				System.arraycopy(readTemperature(para),0,temperature,pos,4);
				received = true;
				if(pos == 0)
					write("FIRST OK\r\n");
			}else{
				writeError(this,0,"CheckSum failed");
				stopIt();
			}
		}catch(Exception ex){
			writeError(this,0,"init failed");
			ex.printStackTrace();
			stopIt();
		}
	}

	/**
	 * Values are read at byte offsets 7, 11, 15 and 19; only the first four slots of the returned
	 * array are filled, and deviceReceive copies just those four.
	 */
	public int[] readTemperature(MSL2Para para){
		int[] temperature = new int[8];
		for(int i=0; i < 4; i++){
			temperature[i] = para.getIntLoHiTemp(7+i*4);
		}
		return temperature;
	}
}
