/*
 * Sends one SMS on its own thread by driving a modem through the AT+CMGS exchange. First the
 * command with the number is sent, and the code waits for a '>' prompt. Then the text is sent,
 * ended by character 26, and the code waits for a reply containing +CMGS. The modem hands replies
 * to receive, which sets the volatile fields that waitForReceive polls. run opens the modem
 * directly, installs itself as receive listener and reports SEND_OK or 0 to the optional
 * DialerListener. It then closes the modem and puts back the previous listener.
 */
package torronex.SMS;

import torronex.Modem;
import torronex.PortOwner;
import torronex.Tools.DialerListener;
import torronex.Tools.ReceiveListener;

public class SMSModemDialer extends Thread implements ReceiveListener, PortOwner {
	public static final int SEND_OK = 1;
	Modem modem = null;
	DialerListener listener = null;
	String text = null;
	/**
	 * Volatile because receive writes these fields while run's thread polls them.
	 */
	volatile String lastData = null;
	volatile boolean received = false;
	String telephone = null;
	boolean active=true;
	
	
	public SMSModemDialer(Modem modem, String telephone, String text) { 
		super("SMSModemDialer_"+modem.getName()); 
		this.text = text;
		this.modem = modem;
		this.telephone = telephone;
	}


	public String getOwnerName() {
		return "SMSModemDialer_"+modem.getName();
	}
	
	public void setDialerListener(DialerListener listener) {
		this.listener = listener;
	}
	
	public void run() {
		int ret = 0;
		// Saved before the swap so it can be restored after closing.
		ReceiveListener receiveTemp = modem.getReceiveListener();
		try { 
			modem.openDirect(this);
			modem.setTimeOut(2000);
			modem.setReceiveListener(this);

			String t = "AT+CMGS="+telephone; char z = 26;
			received=false;
			lastData = null;
			modem.sendEcho(t+"\r\n");

			waitForReceive();
			// On a timeout lastData is still null, so ret stays 0 and the listener is told 0.
			if ( lastData!=null && lastData.indexOf(">")>=0 ) {
				received=false;
				lastData = null;
				modem.sendEcho(text+z);
				waitForReceive();
				// Upper-casing makes the confirmation match regardless of case.
				if ( lastData!=null && lastData.toUpperCase().indexOf("+CMGS")>=0 ) {
					ret = SEND_OK;
				} 
			}
			if ( listener!=null ) {
				listener.dialFinished(ret);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if ( listener!=null ) {
				listener.dialFinished(0);
			}
		} finally {
			try { modem.close(this); } catch(Exception e) {e.printStackTrace();}
		}
		modem.setReceiveListener(receiveTemp);
	}
	
	
	public void stopIt() {
		active = false;
	}
	
	/**
	 * This polls up to 20 times 500 ms, about 10 seconds. The caller clears received and lastData
	 * before sending, so an earlier reply is not read as this one.
	 */
	public boolean waitForReceive() {
		int count=0;
		while( !received && count++<20 ) {
			try { sleep(500); } catch(InterruptedException e) {}
		}
		return received;
	}
	
	/**
	 * Any call ends the current wait, even one with null data. Null data keeps lastData as run
	 * cleared it, so the reply counts as empty. new String uses the platform default charset.
	 */
	public void receive(byte data[]) {
		if ( data!=null ) {
			lastData = new String(data);
		}
		received = true;
	}

}
