/*
 * Tests a serial port. If the port is closed and is a PortControl, the thread opens it at
 * 9600:8:1:0, registers itself for replies, sends AT and sleeps up to two seconds. receive logs
 * the reply and interrupts the thread, which ends that sleep early, and the port is then closed
 * again.
 */
package torronex.Test;

import torronex.Debug;
import torronex.Port;
import torronex.PortControl;
import torronex.PortOwner;
import torronex.Tools.ReceiveListener;

public class ComTest extends Thread implements PortOwner ,ReceiveListener {

    long   id   = 0;
    
    Port port = null;
    
	public ComTest(Port port ) {
		// getOwnerName is built from this millisecond clock value, so it differs between instances
		// unless two are created in the same millisecond.
		id   = System.currentTimeMillis(); 
		this.port = port;
	}

	public long getID(){
		return id;
	}
	
	@Override
	public void run() {
		
		Debug.println("Start: "+port.getName());

		try{
			if(port.isClosed()) {
					if(port instanceof PortControl){
						port.open(this, "9600:8:1:0");
								port.setReceiveListener(this);
								Debug.println("Send AT");
								port.send("AT\r\n");						
							try{sleep(2000);}catch(Exception e){}
					}
								port.close(this);
						}
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	
	@Override
	public String getOwnerName(){
		return "ComTest"+id;
	}

	@Override
	public void receive(byte[] data) {
		if(data != null){
			Debug.println("RECEIVE:"+ new String(data).trim());
		}else {
			Debug.println("RECEIVE NULL");
		}
		this.interrupt();
	}
}
