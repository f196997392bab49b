/*
 * Shared send-and-retry logic for SV9 Modbus writers. Subclasses supply getSequence and a
 * deviceReceive that sets dataOK. startWriting sends the frame through the device with a fresh end
 * finder and polls dataOK. It resends until dataOK is set, the writer goes inactive or the
 * attempts run out, then reports failure with code 9999 and stops the writer. onPortTimeOut is a
 * separate retry path through run().
 */
package torronex.Device.SV9.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.SV9.SV9Device;
import torronex.Device.SV9.SV9Para;
import torronex.Device.MSL3.Writer.MSL3WriteEndFinder;
import torronex.EndFinder;
import torronex.PortOwner;
import torronex.TimeOutException;

import java.io.FileOutputStream;

/**
 * Base class for writers that send a sequence to the SV9
 */
public abstract class SV9BasicWriter extends BasicWriter implements PortOwner{

    protected SV9Device device = null;
    protected int count = 0;
    protected SV9Para para = null;
    protected int length = 0;  
    protected int tryCount = 0;
    protected char deviceAddress = 0x00;
    public static final int WRITE_OK = 0xE5;
    protected boolean dataOK = false;
			
    public SV9BasicWriter(SV9Device device, String name){
        super(device, name);
        this.device = device;
	deviceAddress = device.getDeviceAddressAsChar();
	// getEndFinder reads the device's timeouts here, so the device must already have them when a
	// writer is built.
	setEndFinder(getEndFinder());
    }
    
    public void startWriting(){
	try{
	    // This local shadows the count field; since count++ < 4 holds for 0 through 3, the loop
	    // sends at most five times.
	    int count = 0;
	    dataOK = false;
	    
	    if(!active || device.getPort().isClosed()) return;
	    getSequence(); // result unused; the sequence is built again for each send

	    do{
		received = false;

		if(active){
		    write("Send sequence. Wait...(max "+(getEndFinder().getMaxTimeOut()/1000L)+"sec)\r\n");
		    try { 
			device.send(getSequence(), getEndFinder());	
		    } catch (TimeOutException e) {			
			e.printStackTrace();
		    }
		}  
		// Each attempt polls dataOK up to four times with sleep(100), then calls sleep(1000) once
		// more if it is still false.
		int x = 0;
		while (active && x++ < 4 && !dataOK) sleep(100);
		if(!dataOK) sleep(1000);
	    }while(active && !dataOK && count++ < 4);	   	    	    
	}catch(Exception e){write("Error:"+e.getMessage()+"\r\n");e.printStackTrace();}
	finally{
	    // Code 9999 is sent only while the writer is still active; stopIt runs in every case,
	    // including after an exception.
	    if(active && !dataOK) device.dataChanged(this, 9999);
	    stopIt();
	}
    }
  
    
    /**
     * Each timeout adds to tryCount, and run() is repeated only while fewer than six timeouts have
     * been counted and the writer is active.
     */
    public void onPortTimeOut(){	
	writeError(this, 0, "timeout");	
	tryCount++;
	if(active && tryCount < 6)run();	
	else stopIt();
    }
    
    /**
     * Replaces the contents of fileName with data; any error is only printed.
     */
    public void writeFile(String fileName, byte[] data){
	try{
	    FileOutputStream file = new FileOutputStream(fileName);	
	    file.write(data);
	    file.close();
	}catch(Exception e){e.printStackTrace();}
    }
        
    public abstract byte[] getSequence();
    
    public EndFinder getEndFinder(){
	// A new end finder is made and stored on every call, so each send in startWriting uses one
	// built from the device's current timeouts.
	endFinder = new MSL3WriteEndFinder(this, device.isModbusTCP(), device.getStartTimeOut(), device.getDataTimeOut(), device.getMaxTimeOut());
	return endFinder;
    }
}
