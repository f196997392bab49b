/*
 * Reads period data over Modbus by walking currentTime from from to till. startReading sends up to
 * TRYCOUNT requests per position. deviceReceive parses each reply, stores the rows, and calls
 * stepTime to move currentTime forward, so the loop advances only through replies. Replies with
 * error code 4 also advance it. The outer loop stops after TRYCOUNT positions that used every
 * attempt.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadWriteMultipleRegisters;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Channel;
import torronex.Device.MSL3.MSL3ChannelConfig;
import torronex.Device.MSL3.MSL3Data;
import torronex.Device.MSL3.MSL3Device;
import torronex.Tools.Toolbox;

import java.util.ArrayList;

public class MSL3PeriodReaderAlt extends MSL3BasicReader {
	
	/**
	 * Limits both the attempts per position and the number of positions that may use all of them.
	 */
	public static final int TRYCOUNT = 2;
	
	long from = 0;
	long till = 0;

	long currentTime = 0;
	
	MSL3ChannelConfig channelConfig = null;
	long t1 = 0;
	
	int c = 0;
	
	public MSL3PeriodReaderAlt(MSL3Device device, long from, long till){
		super(device, "MSL3Reader_" + device.getName());
		this.channelConfig = device.getChannelConfig();
		this.from = from;
		this.till = till;
	}
	
	@Override
	public void startReading() {
		
		try {
			device.msl3Data().clear();
			currentTime = this.from;
			
			int tryCount = 0;
			int tryCount3 = 0;
			// tryCount3 also counts positions whose final attempt succeeded, because tryCount
			// reaches TRYCOUNT in that case too.
			while(currentTime <= till && active && tryCount3 < TRYCOUNT){
				received = false;
				tryCount = 0;
			    dataOK = false;
			    while(tryCount < TRYCOUNT && dataOK == false && active){
			    	received = false;
			    	dataOK = false;
			    	c++;
			    	write("Send sequence. Wait...(max " + ((getEndFinder().getMaxTimeOut()/1000)) +"sec) " +  Toolbox.getTimeString("dd.MM.yyyy HH:mm", currentTime) + "\r\n");
			    	device.send(getSequence().getData(), getEndFinder());
			    	tryCount++;
			    	// Waits 2 s after each send before checking dataOK.
			    	this.sleep(2000);
			    }
			    if(tryCount >= TRYCOUNT)
			    	tryCount3++;
				
			}
			
			
			// Reported once the loop ends. The finally block may add 9999 if the last attempt
			// failed.
			device.dataChanged(this, 1711);
			
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
	    	if(dataOK == false && active)
	    		device.dataChanged(this, 9999);
	    	else if(active)
		    	write("OK\r\n");
	    }
	}
	
	@Override
	public ModbusRequest getSequence() {
		// Writes currentTime into the request so that the device returns rows starting at that
		// time.
		ModbusReadWriteMultipleRegisters para = new ModbusReadWriteMultipleRegisters(device, 0x0258, 0x0077, 0x01F4, 2);
		para.setTime(0, currentTime);
		return para;
	}
	
	@Override
	public void deviceReceive(byte[] data) {
		this.device.getPort().setTimeOutListener(null);
		if(data != null && data.length > 3 && active){
		   try {
			   ModbusResponseRegister para = new ModbusResponseRegister(device, data);
			   if(isEcho(data)){
				   writeError(this, 0, "Error echo!");
			   }else if(para.isError()){	
				   lastError = para.getErrorCode();
				   writeErrorModbus(this, para.getErrorCode());
				   // Code 4 also steps the time, so the loop moves past a position the device
				   // rejects.
				   if(para.getErrorCode() == 4)
					   stepTime();
			   }else if(para.checkCRC()){
				    init(para);
				    stepTime();
			    	dataOK = true;
			    	write("OK\r\n");
			   }else{
				   writeError(this, 0, "CheckSum failed");
			   }
		   } catch (Exception ex) {
			   writeError(this, 0, "init failed");
			   ex.printStackTrace();
		   }
	   }else{
		   writeError(this, 0, "CheckSum failed");
	   }
	   received = true;
	}
	
	public void stepTime(){
		// Because init sets currentTime to the last row's time, the 25-hour step is counted from
		// that row.
		currentTime = currentTime + (25 * 60 * 60 *1000); // 25 Stunden
	}
	
	/**
	 * Each row starts with a two-register time. A zero time consumes only those two registers and
	 * yields no row. Per channel, type 69 reads 2 registers, type 65 reads 1, and type 77 reads 2
	 * plus one register holding VIF in the high byte and VIFE in the low byte. Other types read
	 * nothing. For example, with channels of type 69 and 65, a 20-byte reply holds two 5-register
	 * rows.
	 */
	public void init(ModbusResponseRegister para){
		int j = 0;
		int registerToRead = 0;
		int currentRegister = 0;
		MSL3Data dataRow = null;
		int type = 0;
		registerToRead = para.getByteCount() / 2;
		currentRegister = 0;
		ArrayList<MSL3Data> list = new ArrayList<MSL3Data>();
		while (registerToRead > 0){
			long rowTime = para.getRegisterTime(currentRegister);
			if(rowTime > 0)
				this.currentTime = rowTime;
			
			registerToRead -= 2;
			currentRegister += 2;
			if(rowTime > 0){
				dataRow = new MSL3Data(currentTime, channelConfig.getCount());
				
				for(j = 0; j < channelConfig.getCount(); j++){
					if(channelConfig.getType(j) == 69){
						type = 69;
						dataRow.setType(j, type);
						dataRow.setMeterCount(j, para.getRegisterULong(currentRegister));
						registerToRead -= 2;
						currentRegister += 2;
					}else if(channelConfig.getType(j) == 65){
						type = 65;
						dataRow.setType(j, type);
						dataRow.setAnalogValue(j, para.getRegister(currentRegister));
						registerToRead -= 1;
						currentRegister += 1;
					}else if(channelConfig.getType(j) == 77){
						MSL3Channel c = channelConfig.getChannel(j);						
						type = 77;
						dataRow.setType(j, type);
						dataRow.setMeterCount(j, para.getRegisterULong(currentRegister));
						// DIF and DIFE come from the channel config, not from the reply.
						dataRow.setDif(j, c.getDif());
						dataRow.setDifE(j, c.getDife());							
						
						currentRegister += 2;
						dataRow.setVif(j, para.getRegisterOnlyHighByte(currentRegister));
						dataRow.setVifE(j, para.getRegisterOnlyLowByte(currentRegister));
						
						registerToRead -= 3;
						currentRegister += 1;
					}
				}
				list.add(dataRow);
			}
		}
		this.device.addMSL3Data(list, from, till);
		device.dataChanged(this,1712);
	}
}
