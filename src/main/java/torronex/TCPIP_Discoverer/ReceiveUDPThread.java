/*
 * Receives UDP datagrams on the socket taken from an SVFinder and passes each long enough packet
 * to SVFinder.receive as lines, with the sender's IP as the first line. stopIt clears active and
 * closes the shared socket. A receive blocked inside the loop then throws, the exception is
 * swallowed, and the loop exits on its next check of active.
 */
package torronex.TCPIP_Discoverer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.locks.ReentrantLock;

public class ReceiveUDPThread extends Thread{
	public DatagramPacket packet;
	public DatagramSocket socket;
	
	String received = " ";
	
	ReentrantLock lock = new ReentrantLock();
	
	boolean active = true;
	
	SVFinder svFinder = null;
	 
	public ReceiveUDPThread(SVFinder svFinder){	
		this.svFinder = svFinder;
		
		socket   = svFinder.getSocket();
	}
	
	@Override
	public void run(){
		try{
			// The 100-byte buffer is refilled with spaces before every receive. The whole buffer
			// is turned into text, not just the packet length, so a shorter packet is followed by
			// spaces rather than leftovers of an earlier one.
			byte buf[] = new byte[100];
			for(int i=0; i<buf.length;i++){
				buf[i] = ' ';
			}
			packet = new DatagramPacket(buf, buf.length);
			// The first datagram is read into received but never passed to svFinder.
			socket.receive(packet);
			received = new String(packet.getData());

			String t = null;
			while(active){
				for(int i=0; i<buf.length;i++){
					buf[i] = ' ';
				}
				packet = new DatagramPacket(buf, buf.length);
				try{
					socket.receive(packet);
				}catch(Exception ex){
					
				}
				
				
				t = new String(packet.getData()).trim();
				// All-blank packets and packets of 36 bytes or fewer are skipped: a 36-byte packet
				// is dropped, a 37-byte one is forwarded.
				if(t.length() <= 0 || packet.getLength() <= 36){
					continue;
				}
				received = new String(packet.getData());

				
				
				if(!received.isEmpty()){
					lock.lock();
					received = packet.getAddress().getHostAddress()+"\n"+received.replace("\r\n", "\n");
					String lines[] = received.split("\n");
					svFinder.receive(lines);
					received = " ";
					lock.unlock();
				}

			}
		}catch(Exception e){
			// if stopIt the socket is closed ->
			e.printStackTrace();
		} finally {
			close();
		}
		System.out.println("Ready ReceiveUDPThread");
	}
		
	public boolean isActive() {
		return active;
	}
		
	public void stopIt() {
		System.out.println("Stopp ReceiveUDPThread");
		active = false;
		close();
		
		this.interrupt();
	}
	
	public void close(){
		if (socket != null){
			socket.close();
			socket = null;
		}
	}
		
}
