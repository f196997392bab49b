/*
 * Reads the settings of one tank from an MSL2 device and passes the checked reply to the device's
 * initTank. A missing, short, corrupt or unparsable reply stops the reader, and a good one writes
 * OK.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;
import torronex.Tools.TimeOutListener;

public class MSL2TankReader extends MSL2BasicReader implements TimeOutListener {
	
	int tankNr = 0;
	
	public MSL2TankReader(MSL2Device device,int tankNr) {
		super(device,"MSLTankReader_"+device.getName());
		this.tankNr = tankNr;
	}

	public byte[] getSequence(){
		char[] readSequence = new char[4];
		readSequence[0] = 'S';
        readSequence[1] = deviceAddress;
		readSequence[2] = '-';
		// The request carries tankNr minus one, so tank 1 goes out as 0, and a tankNr of 0 would
		// wrap to char 0xFFFF.
		readSequence[3] = (char)(tankNr-1);
		MSL2Request para = new MSL2Request(readSequence);
		return para.getData();
		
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
				device.initTank(para);
				received = true;
				write("OK");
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
	
}
