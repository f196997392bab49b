/*
 * SMSJob runs as its own thread that opens the modem's serial port through a ComHandler, puts the
 * modem into SMS text mode and then loops, sending either queued outgoing requests or read
 * requests for storage slots 1 to MAX_SMS_COUNT. addCall and receive both put requests into
 * requestListBuffer, and doWork moves them into requestList before sending them. receive is the
 * listener callback for modem answers: it sets or clears the shared pause flag, schedules
 * deletions of read messages and passes messages to the SMSJobListener. Every text written by this
 * job goes through filter, which turns read and delete command echoes into a short timer line or
 * drops them.
 */
package torronex.Device.SMS2.SMS;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.SMS2.SMS.Serial.IProtocol;
import torronex.Device.SMS2.SMS.Serial.IProtocolListener;
import torronex.Device.SMS2.SMS2Device;
import torronex.PortOwner;
import torronex.Tools.LineReader;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Toolbox;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class SMSJob extends Thread implements IProtocolListener, PortOwner {
	/**
	 * Loop condition for run and doWork; cleared by stopIt or by a failed openPort.
	 */
	boolean active = true;

	DBFactory factory = null;
	SMS2Device smsDevice = null;


	ComHandler handler = null;
	CountDownLatch latch = null;

	/**
	 * Last constructed instance, returned by getDefault.
	 */
	static SMSJob smsJob = null;
	/**
	 * Overwritten in openPort with the name of the device modem's port.
	 */
	String portName = "/dev/ttyACM2";
	/**
	 * Number of storage slots polled per pass, counted from 1 to 10.
	 */
	int MAX_SMS_COUNT = 10;
	
	SMSJobListener smsJobListener = null;
	/**
	 * Rebuilt on each pass of doWork; receive removes entries whose read came back with an error
	 * code.
	 */
	ArrayList<ModemReadSMS> listSMSRead = new ArrayList<ModemReadSMS>();
	
	/**
	 * Requests from addCall and receive collect here while doWork sends the previous batch from
	 * requestList.
	 */
	ArrayList<IProtocol> requestListBuffer = new ArrayList<IProtocol>();
	ArrayList<IProtocol> requestList = new ArrayList<IProtocol>();
	/**
	 * Starts true, so doWork waits after initModem until a receive on the read-all answer clears
	 * it.
	 */
	boolean pause = true;
	boolean first = true;
	
	/**
	 * Set after each sent batch and used by getWaitTime for the READ timer.
	 */
	long startTime = 0;
	
	boolean isConnected = false;

	public SMSJob (SMS2Device smsDevice) {
		super ("SMSJob");
		this.smsDevice = smsDevice;
		smsJob = this;
	}
	public static SMSJob getDefault () {
		return smsJob;
	}

	/**
	 * Closes any open handler first, opens port settings "9600:8:1:0" with this job as owner, and
	 * returns the negation of error. If the open throws, it waits 2 seconds and reports failure.
	 */
	public boolean openPort () {
		boolean error = false;
		try {
			portName = smsDevice.getModem().getPort().getName();
			close ();
			Debug.p ("######################### TRY OPEN " + portName + " ####################################");
			int count = 0;
			try {
				handler = ComHandler.getComHandler (1, portName, "9600:8:1:0");
				Debug.p ("handler: " + handler);
				error = ! handler.open (this);
				Debug.p ("######################### OPEN " + portName + " Error: " + error + " ####################################");
			}
			catch (Exception r) {
				error = true;
				r.printStackTrace ();
				this.sleep (2000);
			}
			handler.setListener (this);
			this.sleep (500);
		}
		catch (Exception e) {
			e.printStackTrace ();
		}
		return ! error;
	}

	/**
	 * Waits 200 ms only when a handler was actually closed; isConnected is reset in every case.
	 */
	public void close () {
		if (handler != null && ! handler.isClosed ()) {
			handler.close ();
			try {
				this.sleep (200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
			
		isConnected = false;
	}

	public String getOwnerName () {
		return this.getName  ();
	}

	public void openState (int state, String msg) {
	}

	/**
	 * Both writers append CRLF and pass through write, so filter applies to them as well.
	 */
	public void writeRequest (String text) {
		write (text + "\r\n");
	}

	public void writeAnswer (String text) {
		write (text + "\r\n");
	}

	public void sendReady (IProtocol request, boolean error) {
		// Ein Request abgearbeitet
	}


	/**
	 * Closing the port also ends the inner loop of doWork, which checks handler.isClosed.
	 */
	public void stopIt () {
		active = false;
		close ();
	}



	/**
	 * Opens the port only once. After that, doWork is called again whenever it returns, and
	 * exceptions are logged without ending the loop.
	 */
	public void run () {
		try {
			if (openPort ()) {
				isConnected = true;
				smsDevice.setSMSConnectState(true);
				while (active) {
					try {
						doWork ();
					}
					catch (Exception e) {
						e.printStackTrace ();
					}
				}
			}
			else {
				smsDevice.setSMSConnectState(false);
				active = false;
			}
		}
		catch (Exception e) {
			e.printStackTrace ();
		}
	}

	/**
	 * Builds the text from description plus value, trims it and cuts it to at most 160 characters,
	 * so a 170-character text keeps its first 160. It queues a connect request and then the text
	 * request, each tried once and set to break on error.
	 */
	public void addCall (MyMessage dbMessage) {
		String telephone = dbMessage.getTarget ();
		String message = dbMessage.getDescription ();
		String value = dbMessage.getValue ();
		String t = message + " " + Toolbox.nvl (value);

		t = t.trim ();
		if (t.length () > 160)
			t = t.substring (0, 160).trim ();

		Debug.p ("######## ADD CALL " + telephone + " Text: " + t + "##########"); 

		int type = 145;
		if (! telephone.startsWith("+")) // Inland Anruf ?
			type = 129;

		ModemWriteSMSConnect modemWriteSMSConnect = new ModemWriteSMSConnect (smsDevice, telephone); 
		modemWriteSMSConnect.setBreakOnError ();
		modemWriteSMSConnect.setTryCount (1);
		modemWriteSMSConnect.setWaitAfter (1000);
		requestListBuffer.add (modemWriteSMSConnect);

		ModemWriteSMSText modemWriteSMSText = new ModemWriteSMSText (dbMessage, t); // Text senden
		modemWriteSMSText.setTryCount (1);
		modemWriteSMSText.setBreakOnError ();
		requestListBuffer.add (modemWriteSMSText);
	}
	
	
	/**
	 * Sends the four setup requests as one list, in order. The read-all answer decides the pause
	 * state in receive.
	 */
	public void initModem () {
		{
			ArrayList<IProtocol> requestListLocal = new ArrayList<IProtocol>(); 
			ModemSMSCSNS modemSMSCSNS = new ModemSMSCSNS ();	// Versuche Modem auf Textmodus zu stellen
			ModemSMSCMGF modemSMSCMGF = new ModemSMSCMGF ();	// Setze auf Textmodus
			ModemSMSCNMI modemSMSCNMI = new ModemSMSCNMI ();	// Setze auf direktem Empfang
			ModemReadAllSMS2 modemReadAll = new ModemReadAllSMS2 ();	// Testet ob neue Nachrichten vorliegen
			requestListLocal.add (modemSMSCSNS);
			requestListLocal.add (modemSMSCMGF);
			requestListLocal.add (modemSMSCNMI);
			requestListLocal.add (modemReadAll);
			Debug.p ("############### INIT MODEM ############################");
			handler.send (requestListLocal);
		}
	}
	
	/**
	 * Each call re-initialises the modem, waits while paused, and then polls or sends until the
	 * job stops or the handler closes.
	 */
	public void doWork () {
		try {

			if (active && handler != null && ! handler.isClosed ()) {
				// Modems initialisieren
				initModem ();
			}
			else {
				Thread.dumpStack ();
			}

			int w = 0;
			while (pause && active) {
				this.sleep (500);
				if (w++ % 10 == 0)
					Debug.p ("PAUSE");
			}
			
			ModemReadSMS modemReadSMS = null;
			w = 0;
			while (active && ! (handler == null || handler.isClosed ())) {
			
				// Versuche alle Nachrichten zu lesen

				listSMSRead.clear ();
				{
				// Fresh read requests are created for every slot on each pass, each tried once
				// with a 500 ms wait afterwards.
				for (int pos = 1; pos <= MAX_SMS_COUNT; pos++) {
					
					modemReadSMS = new ModemReadSMS (pos);	// Versucht alle verfügbaren Nachrichten einzulesen
					modemReadSMS.setTryCount (1);
					modemReadSMS.setWaitAfter (500);
					listSMSRead.add (modemReadSMS);
				}
				// Bearbeite Request
				requestList = new ArrayList<IProtocol> (requestListBuffer); // Kopiere Requestzeilen damit requestListBuffer neue Befehle speichern kann
				requestListBuffer.clear ();
	
				// Bearbeite Requests aus der RequestListe
				if (requestList.size () > 0) {
					// Es sind Requests vorhanden
					handler.breakReading (); // Beende Lesen in Schleife: ModemReadSMS im Beauftragen eines Modems
					this.sleep (1000);
					// Bearbeite Requests
					for (IProtocol p :  requestList)
						if (active) {
							handler.send (p);
							this.sleep (100);
						}
					
					requestList.clear ();
					startTime = System.currentTimeMillis ();
					
				}
				else {
					// Es sind keine Requests Vorhanden;
					for (int index = 0; index < listSMSRead.size () && requestListBuffer.size () == 0 && ! handler.isClosed (); index++) {
						if (active && ! pause) {
							handler.send (listSMSRead.get(index));
						}
					}
					Debug.p ("listSMSRead.size(): " + listSMSRead.size () + " handler.isClosed():" + handler.isClosed () + " requestListBuffer.size():" + requestListBuffer.size ());
				}
				}
				
				// Warte falls Pause gesetzt ist
				w = 0;
				// A buffered request ends this wait even while paused, so outgoing messages are
				// not held until pause clears.
				while (pause && active && requestListBuffer.size () == 0) {
					this.sleep (500);
					if (w++ % 10 == 0)
						Debug.p ("PAUSE");
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace ();
		}
	}


	/**
	 * Numbers match if they are equal, or if their last n characters match, where n is the shorter
	 * length minus 3. For example, +491701234567 and 01701234567 give n = 8, and both end in
	 * 01234567. Null values or numbers of 4 characters or fewer never match.
	 */
	public boolean isMyTelephone (String t1) {	
		boolean ret = false;
		String t2 = smsDevice.getTelephone ();
		if (t1 != null && t1.length () > 4 && t2 != null && t2.length () > 4)
			if (t1.equalsIgnoreCase (t2))
				ret = true;
			else {
				int l1 = t1.length ();
				int l2 = t2.length ();
				int max = l1;
				if (l1 > l2)
					max = l2;
				max -= 3;
				t1 = t1.substring (t1.length () - max);
				t2 = t2.substring (t2.length () - max);
				ret = t1.equalsIgnoreCase (t2);
			}
		return ret;
	}

	/**
	 * Pads single digits, so 7 gives "07"; values of 10 or more stay unchanged.
	 */
	public String fill (int nr) {
		String ret = "" + nr;
		if (ret.length () == 1) 
			ret = "0" + ret;
		return ret;
	}
	
	/**
	 * Elapsed seconds since startTime shown as minutes:seconds, so 125 s gives "02:05". Minutes
	 * are not capped.
	 */
	public String getWaitTime () {
		int t = (int) ((System.currentTimeMillis () - startTime) / 1000);
		int min = t / 60;
		int sec = t % 60;
		return fill (min) + ":" + fill (sec);
	}

	/**
	 * Dispatches on the answer's type. Each branch changes the pause state, the read list or
	 * requestListBuffer.
	 */
	public void receive (IProtocol protocol) {
		if (smsJobListener != null)
			Debug.p ("# ###### ## SMSJob receive: " + protocol.getClass () + " #");
		else
			Debug.p ("# SMSJob receive: " + protocol.getClass () + " #");
					
		if (protocol instanceof ModemWriteSMSText) {
			ModemWriteSMSText m = (ModemWriteSMSText) protocol;
			// A failed text send puts the job back into its wait loop.
			if (m.getErrorCode () > 0) {
				setPause (true); // Starte Warteschleife
			}
		}
		else if (protocol instanceof ModemReadAllSMS2) {
			ModemReadAllSMS2 m = (ModemReadAllSMS2) protocol;
			// A read-all answer with text clears pause so slot polling starts. An empty answer
			// pauses again.
			if (m != null && m.getMessage () != null && m.getMessage ().length () > 0) { 
				Thread.dumpStack ();
				Debug.p ("m.getMessage():" + m.getMessage ());
				setPause (false);
			}
			else {
				setPause (true); // Starte Warteschleife
			}
		}
		else if (protocol instanceof ModemReadSMS) { // Eine SMS
			ModemReadSMS m = (ModemReadSMS) protocol;
			Debug.p ("SMSJob ModemReadSMS: m.getErrorCode():" + m.getErrorCode () + " #" + m.getMessage () + "#");
			if (m.getErrorCode () > 0) {
				listSMSRead.remove (m);
			}
			else {
				Debug.p ("ModemReadSMS:" + m.getTelephone () + " " + m.getMessage () + " telephone ok:" + isMyTelephone (m.getTelephone ())+ " smsJobListener:" + smsJobListener);
				if (m.getMessage () != null && m.getMessage ().length () > 1 && isMyTelephone (m.getTelephone ())) {
					
					// The deletion for slot m.getIndex() + 1 is queued twice, the first time with
					// a one-second wait afterwards. Then the message is passed to the listener
					// when one is set.
					ModemDeleteSMS modemDeleteSMS1 = new ModemDeleteSMS (m.getIndex () + 1);
					modemDeleteSMS1.setBreakOnError ();
					modemDeleteSMS1.setTryCount (1);
					modemDeleteSMS1.setWaitAfter (1000);
					
					ModemDeleteSMS modemDeleteSMS2 = new ModemDeleteSMS (m.getIndex () + 1);
					modemDeleteSMS2.setBreakOnError ();
					modemDeleteSMS2.setTryCount (1);
					
					requestListBuffer.add (modemDeleteSMS1);
					requestListBuffer.add (modemDeleteSMS2);

					if (smsJobListener != null) // Empfangsfunktion des Devices ?
						{
						write ("Receive: " + m.getMessage () + "\r\n");
						smsJobListener.smsJobReceive (m);
						}
				}
				else if (m.getMessage () != null && m.getMessage ().length () > 1) { // Fremde Nummer Löschen
					
					ModemDeleteSMS modemDeleteSMS1 = new ModemDeleteSMS (m.getIndex () + 1);
					modemDeleteSMS1.setBreakOnError ();
					modemDeleteSMS1.setTryCount (1);
					modemDeleteSMS1.setWaitAfter (1000);
					
					ModemDeleteSMS modemDeleteSMS2 = new ModemDeleteSMS (m.getIndex () + 1);
					modemDeleteSMS2.setBreakOnError ();
					modemDeleteSMS2.setTryCount (1);
					
					requestListBuffer.add (modemDeleteSMS1);
					requestListBuffer.add (modemDeleteSMS2);

					write ("Delete: " + m.getMessage () + "\r\n");
					
				}
			}
		}
		else if (protocol instanceof ModemWriteSMSConnect) { // Verbindungsaufbau
			ModemWriteSMSConnect connect = (ModemWriteSMSConnect) protocol;
		}
		
		else if (protocol instanceof ModemWriteSMSText) { // Texttransfer
			ModemWriteSMSText m = (ModemWriteSMSText) protocol;
			write (m.getAnswerText() + "\r\n");
		}
	}

	/**
	 * Last timer shown, so repeated slot-1 reads within the same second produce no output.
	 */
	String oldWaitTime = "";
	
	/**
	 * Echoes starting with AT+CMGR=1, which also matches slot 10, become "READ mm:ss" once per new
	 * time value. Other read and delete echoes and +CMGR replies become empty, and only non-blank
	 * lines from the LineReader are joined.
	 */
	public String filter (String t) {
		String org = t;
		// filter AT+CMGR=1
		if (t.toUpperCase ().startsWith ("AT+CMGR=1")) {
			String w = getWaitTime ();
			if (! oldWaitTime.equals(w))
				t = "READ " + w + "\r\n";
			else
				t = "";
			oldWaitTime = w;
		}
		else if (t.toUpperCase ().startsWith ("AT+CMGR"))
			t = "";
		else if (t.toUpperCase ().startsWith ("AT+CMGD"))
			t = ""; 
		else if (t.toUpperCase ().startsWith ("\r\n+CMGR"))
			t = "";
		else if (t.toUpperCase ().startsWith ("+CMGR"))
			t = "";
		
		LineReader r = new LineReader (t);
		String ret = "";
		String x = null;
		while ((x = r.next ()) != null) {
			if (x.trim ().length () > 0)
				ret += x;
		}
		return ret;
	}
	
	/**
	 * Filtered text goes to the listener if one is set, otherwise to the debug log.
	 */
	public void write (String text) {
		text = filter (text);
		if (smsJobListener != null)
			smsJobListener.smsJobWrite (text);
		else
			Debug.p ("Write: " + text + "#");
	}

	/**
	 * Runs the job against the device named "smstest" for 400 seconds and then exits the process.
	 */
	public static void main (String args[]) {
		Debug.init ();
		try {
			SMS2Device smsDevice = (SMS2Device) BasicDevice.find ("smstest");
			
			SMSJob smsJob = new SMSJob (smsDevice);
			smsJob.start ();
			Thread.sleep (400000);
		}
		catch (Exception e) {
			e.printStackTrace ();
		}
		System.exit (0);
	}
	public SMSJobListener getSmsJobListener() {
		return smsJobListener;
	}
	public void setSmsJobListener(SMSJobListener smsJobListener) {
		this.smsJobListener = smsJobListener;
	}
	public boolean isPause() {
		return pause;
	}
	/**
	 * Read by the wait loops in doWork and by the send check in its polling loop.
	 */
	public void setPause(boolean pause) {
		this.pause = pause;
	}
	public boolean isActive() {
		return active;
	}
	public boolean isConnected() {
		return isConnected;
	}
	

}
