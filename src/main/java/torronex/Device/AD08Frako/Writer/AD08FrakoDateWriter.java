/*
 * Writes the device time as a count of seconds from a 1980 base, the inverse of
 * FrakoReadAnswer.getUTC; the reply is handled like in the other writers.
 */
package torronex.Device.AD08Frako.Writer;

import torronex.Device.AD08Frako.AD08FrakoDevice;

import java.util.Calendar;

public class AD08FrakoDateWriter extends AD08FrakoBasicWriter{
	public AD08FrakoDateWriter(AD08FrakoDevice device) {
		super(device,"AD08FrakoDateWriter_"+device.getName());
	}
	
	public FrakoWriteRequest getSequence(){
		long time = device.getTime();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 1980);
		c.set(Calendar.MONTH, Calendar.JANUARY);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// Subtracts the base from the device time in milliseconds and divides by 1000 with integer
		// division, so a time 90500 ms after the base becomes 90.
		time = (time - c.getTimeInMillis())/1000;
	
		FrakoWriteRequest para = new FrakoWriteRequest(device,7,0,time);
		return  para;
	}
	/**
	 * errorCode is nonzero only when the checksum passed, so the later checkCRC call fails only
	 * for frames the constructor rejected.
	 */
	public void deviceReceive(byte[] data){
		if(data != null && data.length >2){
			received = true;
			try{
				FrakoWriteAnswer para = new FrakoWriteAnswer(data);
				if(para.getErrorCode()>0){
					lastError = para.getErrorCode();
					writeError(this,0,"Error: "+para.getErrorCode() +": "+para.getErrorText() +"\r\n");
				}else if(para.checkCRC()){
					dataOK = true;
					device.dataChanged(this,0x1869f);
				}else{
					writeError(this,0,"CheckSum failed\r\n");
				}
			}catch(Exception ex){
				writeError(this,0,"init failed\r\n");
				ex.printStackTrace();
			}
		}else{
			writeError(this,0,"CheckSum failed\r\n");
		}
		device.getPort().setTimeOutListener(null);
	}

}
