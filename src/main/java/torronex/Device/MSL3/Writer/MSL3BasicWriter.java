/*
 * Base for MSL3 writers that send one Modbus request and retry until a subclass reply handler sets
 * dataOK. startWriting builds the request with getSequence, opens the port if it is closed, sends
 * the request with the shared end finder and polls dataOK. The subclasses' deviceReceive methods
 * set received, dataOK and lastError, which this loop reads. Failure while active is reported
 * through dataChanged code 9999, and the finally block runs stopIt after every attempt sequence.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.Common.Modbus.ModbusPara;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.MSL3.MSL3Device;
import torronex.EndFinder;
import torronex.PortOwner;

import java.io.FileOutputStream;

public abstract class MSL3BasicWriter extends BasicWriter implements PortOwner {
	protected MSL3Device device = null;
	protected int count = 0;
	protected ModbusPara para = null; 
	protected int length = 0;
	protected int tryCount = 0;
	protected char deviceAddress = 0;
	public final static int WRITE_OK = 0xE5;
	protected int lastError=0;
	protected boolean dataOK=false;
	public int maxTryCount = 6;
	
	
	public MSL3BasicWriter(MSL3Device d,String name) {
		super(d,name);
		device = d;
		deviceAddress =  d.getDeviceAddressAsChar();
		// device must be assigned first, because getEndFinder builds the end finder from the
		// device's Modbus TCP flag and timeouts.
		this.setEndFinder(getEndFinder());
		maxTryCount = 6;
		
	}

	public String getOwnerName() {
		return "MSL3BasicWriter "+ device.getName();
	}
	
	public void startWriting() {
		try {
			// A fresh request is built on every attempt, and each attempt polls dataOK ten times
			// at 100 ms. The loop ends after maxTryCount attempts or as soon as a reply has stored
			// a Modbus error code.
			int count = 0;
			dataOK=false;
			do {
				received = false;
				ModbusRequest data = getSequence();
				write("Send sequence. Wait...(max "+ (getEndFinder().getMaxTimeOut() / 1000) +"sec)\r\n" );		
				if ( device.getPort().isClosed() ) {
					try {
						device.open(this);
					}catch ( Exception e ) {
						write("Error Open Port:"+e.getMessage()+"\r\n");
						e.printStackTrace();
					}
				}
				
				device.send(data.getData(), getEndFinder() );
				int x = 0;
				while ( active && x++ < 10 && !dataOK )
					sleep(100);
				if ( dataOK ) return;	
				count++;
			}while ( count < this.maxTryCount && this.lastError == 0);
		}catch ( Exception e ) {
			write("Error:"+e.getMessage()+"\r\n");
			e.printStackTrace();
		}finally {
			if ( active && !dataOK)
				device.dataChanged(this, 9999);		
			stopIt();
		}
			
	}
		
	
		
	public void onPortTimeOut() {
		writeError(this,0,"timeout");		
		tryCount++;
		if ( tryCount < this.maxTryCount  ) {
			run();
		}else {
			stopIt();
		}
	}
	
	public abstract ModbusRequest getSequence();
	
	
	public void writeFile(String fname,byte[] d) {
		try {
			FileOutputStream f = new FileOutputStream(fname);
			f.write(d);
			f.close();			
		}catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	
	public EndFinder getEndFinder() {
		if ( endFinder == null )
			endFinder = new MSL3WriteEndFinder(this, device.isModbusTCP(), device.getStartTimeOut(), device.getDataTimeOut(), device.getMaxTimeOut() );
		return endFinder;
	}
	
	public int getMaxTryCount() {
		return maxTryCount;
	}

	public void setMaxTryCount(int maxTryCount) {
		this.maxTryCount = maxTryCount;
	}

	public int getLastError() {
		return lastError;
	}
	
	
}
