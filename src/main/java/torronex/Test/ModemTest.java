/*
 * Tests a modem. Only when the modem is closed does the thread register itself as receive
 * listener, ask the modem to check with itself as owner and wait 200 ms. Start and end are logged
 * with the instance id, and replies are logged by receive.
 */
package torronex.Test;

import torronex.Debug;
import torronex.Modem;
import torronex.PortOwner;
import torronex.Tools.ReceiveListener;

public class ModemTest extends Thread implements PortOwner ,ReceiveListener {

    long   id   = 0;
    
    Modem modem = null;

	public ModemTest(Modem modem ) {
		id   = System.currentTimeMillis(); 
		this.modem = modem;
	}

	public long getID(){
		return id;
	}
	
	@Override
	public void run() {
		Debug.println("Start: "+modem.getName()+" "+id);
		try{
			if(modem.isClosed()) {
				modem.setReceiveListener(this);
				modem.check(this);
				try{sleep(200);}catch(Exception e){}
		    }
			Debug.println("END : "+modem.getName()+" "+id);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public String getOwnerName(){
		return "ModemTest"+id;
	}

	@Override
	public void receive(byte[] data) {
		if(data != null){
			Debug.println("Modem RECEIVE:"+ new String(data).trim());
		}else {
			Debug.println("Modem RECEIVE NULL");
		}
	}
}
