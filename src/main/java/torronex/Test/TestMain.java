/*
 * testModem and testPortControl each start a new test thread every half second, 500 times.
 * testModem uses the first modem whose name begins with "Def", and testPortControl uses the first
 * listed port. main calls neither: it initializes Debug, logs the local host address and exits.
 */
package torronex.Test;

import torronex.Debug;
import torronex.IPortControl;
import torronex.Modem;
import torronex.PortControl;
import torronex.Tools.Toolbox;

import java.util.Iterator;

public class TestMain {

	public  void testModem(){
		try{
		ModemTest p = null;
		int count = 0;
		while(count++ < 500){
			for(Modem m:Modem.list()){
				if(m.getName().startsWith("Def")){
					p = new ModemTest(m);
					p.start();
					break;
				}
			}
			Thread.sleep(500);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public  void testPortControl(){
		try{
		ComTest p = null;
		int count = 0;
		while(count++ < 500){
			// The list is read again on every pass, so a port that appears later is picked up by
			// later passes.
			Iterator iterator = PortControl.list().iterator();
			if(iterator.hasNext()){
				IPortControl t = (IPortControl)iterator.next();
				p = new ComTest(t);
				p.start();
			}
			Thread.sleep(500);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void main(String args[]){
		try {
			
			Debug.init();
			
			Debug.p("Local:"+ Toolbox.getHost().getHostAddress()+" ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.exit(0);
	}
	
}
