package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.LoadPara;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;

/**
 * Reads the parameters of one load, chosen by the number given to the constructor, and stores them
 * on the device as a LoadPara.
 */
public class OptoLogLoadParaReader extends OptoLogBasicReader {
   char loadNr =0;

	public OptoLogLoadParaReader(OptoLogDevice device, int loadNr) {
		super(device, "OptoLogLoadParaReader_"+device.getName());
		// Only the low 16 bits survive the cast to char.
		this.loadNr = (char)loadNr;
	}

	@Override
	public byte[] getSequence() {
		// After '&', four zero positions come before the load number; for load 3 the array is 'S',
		// address, '&', 0, 0, 0, 0, 3.
		char readSequence[]={'S',deviceAddress,'&',0,0,0,0,loadNr};
		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		if ((data != null) && (data.length>5)){
			try {
				OptoLogPara para = new OptoLogPara(device,data);
				if (para.checkCRC_FW()){
					byte d[] = new byte[47];
					// The 47 bytes from offset 7 are copied, so the reply needs at least 54 bytes;
					// a shorter one throws and is caught as "init failed".
					System.arraycopy(data,7,d,0,d.length);
					LoadPara loadPara = new LoadPara(device,d);
					device.setLoadPara(loadPara);
					received = true;
					write("OK\r\n");
				} else {
					writeError(this,0,"CheckSum failed");
					stopIt();
				}

			} catch (Exception ex){
				writeError(this,0,"init failed");
				ex.printStackTrace();
				stopIt();
			}
		} else {
			if (data!=null){
				stopIt();
			} else {
				writeError(this,0,"CheckSum failed");
				stopIt();
			}
		}
	}
}
