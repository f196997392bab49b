/*
 * Finds the local IPv4 address by running ipconfig through MyProcess and parsing each output line
 * as it arrives in myLine. Blank lines split the output into adapter blocks, and a block is kept
 * only if it has an IP. init waits up to two seconds for the exit callback, then takes the first
 * kept block whose IP and gateway both contain a dot.
 */
package torronex.Tools;

import torronex.Debug;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MyIP implements MyProcessListener {

	String ip = null;
	ArrayList<MyIPData> list = new ArrayList<>();
	
	MyIPData myIPData = null;
	
	CountDownLatch latch = null;

	public MyIP() {
		init();
	}
	
	public void init(){
		try{
			String[] command = { "ipconfig"};
			MyProcess process = new MyProcess(this, command);
			latch = new CountDownLatch(1);
			process.start();
			
			// Because the wait has a timeout, init goes on after two seconds with whatever blocks
			// have been collected, even if the exit callback never comes.
			latch.await(2000, TimeUnit.MILLISECONDS);
			for(MyIPData info:getList()){
				if(info.getIP() != null && info.getIP().indexOf(".") > 0
						&& info.getGateway() != null && info.getGateway().indexOf(".") > 0){
					ip = info.getIP();
					break;
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void myLine(String line) {
		// a blank line closes the current adapter block
		if(line == null || line.trim().length() == 0) {
			if(myIPData != null ){
				if(myIPData.getIP() != null &&  myIPData.getIP().length() > 0 ){
					list.add(myIPData);
				}
			}
			myIPData = new MyIPData();
		}
		// Lines before the first blank line are ignored because no block exists yet; a block is
		// added to the list only when a blank line follows it.
		if(myIPData == null ||  line == null ||  line.trim().length() == 0) {
			return;
		}
		if( line.toLowerCase().indexOf("ipv4") >= 0 ){
			myIPData.setIP(line.substring(line.lastIndexOf(" ")).trim());
		}else if( line.toLowerCase().indexOf("gate") >= 0 ){
			myIPData.setGateway(line.substring(line.lastIndexOf(" ")).trim());
		}
	}
	
	@Override
	public void myExitValue(int exitValue) {
		Debug.p("E:"+exitValue);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Counting down releases the await in init.
		latch.countDown();
	}
	
	public String getIP() {
		return ip;
	}
	
	public ArrayList<MyIPData> getList() {
		return list;
	}
	
	public static void main(String args[]){
		Debug.init();
		try {
			MyIP m = new MyIP();
			for(MyIPData l:m.getList()){
				Debug.p("L-IP: "+l.getIP()+"   G: "+l.getGateway());
			}
			Debug.p("IP:"+m.getIP());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
}
