/*
 * Prints one line for each device an SVFinder reports: name, MAC, IP and description. main runs
 * the finder for up to ten seconds and then stops it.
 */
package torronex.TCPIP_Discoverer;

public class Main implements SVListener {
	

	public void Main(){
		
	}
	
	@Override
	public void svTCPDeviceFound(SVTCPDevice device) {
		System.out.println("Device:"+device.getName()+" "+device.getMac()+" "+device.getIp() + " "+ device.getDescription());		
	}
	
	public static void main(String args[]){
		try {
			Main m = new Main();
			SVFinder s = new SVFinder(m);
			s.start();
			s.join(10000);
			s.stopIt();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
}
