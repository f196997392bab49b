/*
 * Shared send-and-retry logic for the sequencer's Modbus write commands. A subclass builds the
 * request in getSequence and parses the reply in deviceReceive. startWriting sends the request and
 * polls dataOK, repeating until success, until a Modbus error code lands in lastError, or until
 * maxTryCount tries are used. dataOK and lastError are the state that deviceReceive hands back to
 * startWriting.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.Common.Modbus.ModbusPara;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.MSL3.Writer.MSL3WriteEndFinder;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.EndFinder;
import torronex.PortOwner;

import java.io.FileOutputStream;

public abstract class SequencerBasicWriter extends BasicWriter implements PortOwner{
	protected SequencerDevice device = null; 
		
	protected int count = 0;
	protected ModbusPara para = null;
	protected int length = 0;
	protected int tryCount = 0;
	protected char deviceAddress = 0;

	public final static int WRITE_OK = 0xe5;
	
	protected int lastError = 0; 
	protected boolean dataOK = false;  

	public int maxTryCount = 6;
	
	public SequencerBasicWriter(SequencerDevice device, String name) {
		super(device, name);
		this.device = device;
		deviceAddress = device.getDeviceAddressAsChar();
		// device must be assigned before this call, because getEndFinder reads the device's Modbus
		// TCP flag and its timeouts.
		setEndFinder(getEndFinder());
	
		maxTryCount = 6;
	}
	
	public String getOwnerName(){
		return "SequencerBasicWriter_"+device.getName();
	}

	

	public void startWriting() {
		int x;
		ModbusRequest request;
		
		
		try{
			
			int count=0;
			
			// Reset so that a success from an earlier run does not end this one at once. lastError
			// is not reset here, so after a Modbus error has been recorded, later runs make a
			// single try.
			dataOK = false; 
			do{
				
				received = false;

				// Rebuilt on each try, so every send carries the device values current at that
				// moment.
				request = getSequence();
				
				// Integer division, so a max timeout of 2500 ms shows as "max 2sec".
				write("Send sequence. Wait...(max "+(getEndFinder().getMaxTimeOut()/1000)+"sec)\r\n");

				
				if(device.getPort().isClosed()){
					try{
						device.open(this);
					}
					catch(Exception ex){
						write("Error Open Port:"+ex.getMessage()+"\r\n");
						ex.printStackTrace();
					}
				}				
				
				device.send(request.getData(), getEndFinder());
			
				// Waits at most 10 × 100 ms, about one second, for deviceReceive to set dataOK,
				// and stops sooner once the writer is no longer active.
				x=0;
				while(active && x++<10 && !dataOK) sleep(100);
				
				// Returning here still runs the finally block, which calls stopIt but skips the
				// failure notice because dataOK is true.
				if (dataOK) return;
				
				count ++;
				
			}while (count < maxTryCount && lastError==0);
			
			
		}  catch (Exception ex) {
			write("Error:"+ex.getMessage()+"\r\n");
			ex.printStackTrace();
		}
		finally{
			// 9999 reports to the device that no try succeeded. It is not sent when the writer was
			// stopped, that is, when it is no longer active.
			if(active && !dataOK) device.dataChanged(this, 9999);
			stopIt();			
		}
		
		
	}
	

	/**
	 * Counts timeouts in tryCount, which is separate from the loop counter in startWriting and is
	 * never reset in this class.
	 */
	public void onPortTimeOut() {
		writeError(this, 0, "timeout");
		
		tryCount ++;
		if (tryCount < maxTryCount) run();
		else stopIt();
	}
	
	/**
	 * write to file
	 */
	public void writeFile(String fileName, byte[] d){
		try{
			FileOutputStream file = new FileOutputStream(fileName);
			file.write(d);
			file.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
 
	
	public abstract ModbusRequest getSequence();

	public EndFinder getEndFinder() {
		// Created on first use and then reused for every send by this writer.
		if (endFinder == null)
			endFinder = new MSL3WriteEndFinder(this, device.isModbusTCP(), device.getStartTimeOut(), device.getDataTimeOut(), device.getMaxTimeOut());			
		return endFinder;
	}

	public int getMaxTryCount() {
		return maxTryCount;
	}

	public void setMaxTryCount(int maxTryCount) {
		this.maxTryCount = maxTryCount;
	}
	
	public int getLastError(){
		return lastError;
	}
	
}
