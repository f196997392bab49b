/*
 * Reads a device's online data in one of three ways: through an MSL3 Modbus request, through a
 * secondary-address selection followed by a request to address 0xFD, or through a direct
 * primary-address request. Each way sends through the device with a fresh end finder and waits for
 * deviceReceive to set received. deviceReceive treats a single 0xE5 byte as an acknowledgement and
 * passes replies longer than 20 bytes to device.initData. The loops retry on failure, and the
 * primary and secondary ways flip the toggle between tries. If nothing is received, the device
 * gets code 9999.
 */
package torronex.Device.MBus.Reader;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MBus.MBusDevice;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

/**
* This is the reader for online data 
*/

public class MBusReader extends MBusBasicReader {
        
       
    /**
    * Create a new instance of the MBUS-reader
    */
    public MBusReader(MBusDevice device) {
        super(device,"MBusReader_"+device.getName());        
    }
    
    /**
    * Chooses the reading mode: MSL3, secondary address or primary address.
    */
    @Override
    public void startReading() {
    	// MSL3 takes precedence. Otherwise a secondary address whose trimmed text is not empty is
    	// used, and a null one is read through nvl as empty.
    	if(device.isUseMSL3()) {
        	startReadingMSL3();
        } else {
        	if(Toolbox.nvl(device.getSecAddress()).trim().length()>0) {
        		startReadingSecAddress();
        	}else {
        		startReadingPrimaryAddress();
        	}
        } 
    }

    
    /**
    * Reads the device via the MSL3 Modbus request.
    */
    public void startReadingMSL3() {
        try {
        	// The received test comes first, so tryCount grows only on failure. Starting from 0,
        	// this allows up to four sends: 0, 1 and 2 pass and 3 stops.
        	do {
	    		// The port's data length and write flags are reset before every attempt.
	    		device.getPort().setDataLength(0);
	    		device.getPort().setWriteData(false);
        	    device.getPort().setWriteDataLength(false);
	    		
	    		write("Send sequence. Wait...(max "+(getEndFinder().getMaxTimeOut()/1000)+"sec)\r\n");
	           
	    		try {
	            	received=false;
	            	byte[] data=getSequenceMSL3().getData();
	            	device.send(data,getEndFinder());
	            } catch(TimeOutException t) {
	            	System.err.println("Device:"+device.getName());
	            	write(t.getMessage()+"\r\n");
	            	t.printStackTrace();
	            	sleep(1000);
	            }
	            // Unlike the other two ways, MSL3 retries without flipping the toggle.
	            if(!received) sleep(500);
	    	} while (!received && this.tryCount++ < 3);
	    	if(received) write("OK\r\n");
	    	else write("ERROR\r\n");
	    	
        } catch(Exception e) {
        	write("Error:"+e.getMessage()+"\r\n");
        	e.printStackTrace();
        } finally {
        	if(!received) device.dataChanged(this,9999);
        }
    }

    /**
    * Reads the device via its primary address.
    */
    public void startReadingPrimaryAddress() {
        try {
        	do {
	    		device.getPort().setDataLength(0);
	    		device.getPort().setWriteData(false);
        	    device.getPort().setWriteDataLength(false);
	    		
	    		write("Send sequence. Wait...(max "+(getEndFinder().getMaxTimeOut()/1000)+"sec)\r\n");
	           
	    		try {
	            	received=false;
	            	device.send(getSequence(),getEndFinder());
	            } catch(TimeOutException t) {
	            	System.err.println("Device:"+device.getName());
	            	write(t.getMessage()+"\r\n");
	            	t.printStackTrace();
	            	sleep(1000);
	            }
	            if(!received) {
	            	sleep(500);
	            	// Flipped so that the next short frame carries the other control byte.
	            	toggle();
	            }
	    	} while (!received && this.tryCount++ < 3);
	    	if(received) write("OK\r\n");
	    	else write("ERROR\r\n");
	    	
        } catch(Exception e) {
        	write("Error:"+e.getMessage()+"\r\n");
        	e.printStackTrace();
        } finally {
        	if(!received) device.dataChanged(this,9999);
        }
    }
    
    /**
    * Reads the device via its secondary address:
    * 1: send sec. address
    * 2: send broadcast with sec address
    * 3: get data
    */
    public void startReadingSecAddress() {
        try {
        	do {
        		device.getPort().setDataLength(0);
        		device.getPort().setWriteData(false);
	            device.getPort().setWriteDataLength(false);
	    		
	    		write("Send sequence. Wait...(max "+(getEndFinder().getMaxTimeOut()/1000)+"sec)\r\n");
	            received=false;
	            try {
	            	// A NumberFormatException from a bad secondary address is not caught here. It
	            	// ends the read through the outer catch, which reports 9999.
	            	device.send(getSequenceSecAddress(),getEndFinder());
	            } catch(TimeOutException te) {
	            	te.printStackTrace();
	            }
	            
	            if(!received) {
	            	toggle();
	            }
        	} while (!received && this.tryCount++ < 3);
    	
	    	if(received) {
	    		// Phase one was acknowledged. received and tryCount are reset so the request to
	    		// 0xFD gets its own four tries, while the toggle state carries over.
	    		received=false;
	    		this.tryCount=0;
	    		do {
	    			// second/broadcast command
		    		device.getPort().setDataLength(0);
		    		device.getPort().setWriteData(false);
	           	    device.getPort().setWriteDataLength(false);
		    		
		    		write("Send sequence. Wait...(max "+(getEndFinder().getMaxTimeOut()/1000)+"sec)\r\n");
		           
		    		try {
		            	device.send(getSequenceBroadCast(),getEndFinder());
		            } catch(Exception t) {
		            	t.printStackTrace();
		            }
		            if(!received) toggle();
		    	} while (!received && this.tryCount++ < 3);
	    		if(received) write("OK\r\n");
	        	else write("ERROR\r\n");
	    	}else {
	    		write("ERROR\r\n");
	        }
        } catch(Exception e) {
        	write("Error:"+e.getMessage()+"\r\n");
        	e.printStackTrace();
        } finally {
        	if(!received) device.dataChanged(this,9999);
        }
    }
    
    /**
    * Make the current Thread to wait.
    * @param max Wait for the amount of time in ms.
    */
    @Override
    public boolean waitFor(long max) {
        boolean ret=true;
        long i=0;
        // Polls every 200 ms and stops early once data is received or active is cleared; an
        // interrupt is ignored and polling continues.
        while(!received && i<max && active) {
            try {
                Thread.sleep(200);
                i+=200;
            } catch(InterruptedException e) {
            }
        }
        // Only elapsed time counts as failure, so stopping through active returns true. With
        // max=1000, five sleeps bring i to 1000 and the method returns false; with max=0 it fails
        // at once.
        if(i>=max) {
        	writeError(this,0,"timeout");
        	ret=false;
        }
        return ret;
    }
    
    /**
    * Builds the long frame that selects the device by its secondary address
    * (BCD address followed by four wildcard bytes).
    */
    public byte[] getSequenceSecAddress() {
    	char[] address=null;
    	// Only the first 8 characters are used; non-digit text makes parseInt throw.
    	if(device.getSecAddress().length()>8) address=BitTool.getBCDInt(Integer.parseInt(device.getSecAddress().substring(0,8)));
    	else address=BitTool.getBCDInt(Integer.parseInt(device.getSecAddress()));
    	// Three fixed chars, then the BCD address, then four trailing slots that the loop sets to
    	// 0xFF. getLongRequest later replaces list[0] with 0x53 or 0x73.
    	char[] list = new char[7 + address.length];
    	list[0]=(char)0x53;
    	list[1]=(char)0xFD;
    	list[2]=(char)0x52;
    	System.arraycopy(address, 0, list, 3, address.length);
    	for(int i=list.length-4;i<list.length;i++)
    		list[i]=(char)0xFF;
    	return getLongRequest(list);
    }
    
    
    /**
    * Builds the data request for the primary address.
    */
    @Override
    public byte[] getSequence() {
    	// getShortRequest replaces the first char according to toggle.
    	char[] list = {(char)0x7B,device.getDeviceAddressAsChar()};
    	return getShortRequest(list);
    }
    
    /**
    * Builds the data request for the selected device (address 0xFD).
    */
    public byte[] getSequenceBroadCast() {
    	// Same request sent to 0xFD, reaching the device selected by the secondary address.
    	char[] list = {(char)0x7B,(char)0xFD};
    	return getShortRequest(list);
    }
    
    /**
    * Builds the Modbus request used for MSL3 reading.
    */
    public ModbusRequest getSequenceMSL3() {
    	ModbusWriteMultipleRegisters para=null;
    	// Writes three registers starting at 346 with 2400, 69 and the primary address.
    	para=new ModbusWriteMultipleRegisters(device,346,3);
    	para.setValue(0, 2400);
        para.setValue(1, 69);
        para.setValue(2, device.getPrimaryAddress());
    	return para;
    }
    
	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
        // A single 0xE5 byte is only an acknowledgement and carries no data.
        if(data!=null && data.length==1 && data[0]==READ_OK) {
            received=true;
	    	write("E5-OK\r\n");
	    } else if(data!=null && data.length>20) {
	    	try {
	    		if(device.initData(data)) received=true;
	    		else {
		    		writeError(this,0,"CheckSum failed");
		        	stopIt();
		    	}
	    	} catch (Exception ex) {
	    		writeError(this,0,"init failed");
	    		ex.printStackTrace();
	        	stopIt();
	    	}
	    } else if(data!=null) {
	    	// A short reply such as 10 bytes logs "Error: length=10" and stops.
	    	try {
	    		writeError(this,0,"Error: length="+data.length);
	    		stopIt();
	    	} catch (Exception ex) {
	    		writeError(this,0,"init failed");
	    		ex.printStackTrace();
	        	stopIt();
	    	}
	    }
		else {
	    	// A null reply is logged as a checksum failure.
	    	writeError(this,0,"CheckSum failed");
	        stopIt();
	    }
	}
	
}
