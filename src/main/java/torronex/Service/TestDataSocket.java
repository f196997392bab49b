/*
 * Listens on a TCP port and starts one TestDataServer thread for each accepted connection, handing
 * it this listener and the accepted socket. main runs a listener on port 88 and then sleeps in
 * one-second steps for as long as the listener thread is alive. A bind or accept failure ends the
 * whole JVM with status -1.
 */
package torronex.Service;

import torronex.Debug;

import java.io.IOException;
import java.net.ServerSocket;

public class TestDataSocket extends Thread {
	private int port = 0;
	
	private boolean active = true;
	
	ServerSocket serverSocket = null;

	public TestDataSocket(int port) {
        super("TestDataSocket");
        this.port = port;
    }

	@Override
	public void run() {
		// Create server socket connection
			
		try{
				serverSocket = new ServerSocket(port);
			}catch (IOException e){ 
				e.printStackTrace();
				Debug.println("Could not listen on port: "+port);
				System.exit (-1);
			}
		// wait for request -----------------------------------------
		  
			try{
				// active is checked only between accepts, so stopIt takes effect once the next
				// accept call returns.
				while (active) {
					new TestDataServer(TestDataSocket.this,serverSocket.accept()).start();
				}
				serverSocket.close();
			}catch (IOException  e){
				Debug.println("Could not listen on port: "+port);
				System.exit(-1);
			}
			
		
	}

	
	public void stopIt(){
		this.active = false;
	}
	
	public static void main(String args[]){
		TestDataSocket main = new TestDataSocket(88);
		main.start();
		while(main.isAlive()){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		
	}
}
