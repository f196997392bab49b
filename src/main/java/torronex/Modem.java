/*
 * Drives an AT-command modem through a lower-level Port, and keeps each modem's settings as
 * key=value text files in a "modem" folder under the work path. The static list() builds one Modem
 * per file there, and poolModems() caches the ones marked active. A typical session is open():
 * connect() opens the port and probes it with "AT", dial() sends the init strings and ATDT, and
 * the reply decides whether mode becomes MODE_ACTIVE. close() hangs up and closes the port. The
 * modem registers itself as the port's receive, error and write listener, so receive() stores each
 * reply in lastData, which sendEcho() clears and getAnswer(), isOK() and checkAnswer() poll.
 * Repeated calls are blocked only by the openActive and isCloseActive flags, not by locks.
 */
package torronex;

import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.ModemEndFinder;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.RingListener;
import torronex.Tools.Toolbox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class Modem extends Port implements ReceiveListener, ErrorListener, RingListener, PortOwner, CloseListener {

	/**
	 * Timeout in milliseconds (60 s) that connect, dial and check apply to the port before talking
	 * to the modem.
	 */
	public static final long DEFAULT_TIMEOUT = 60000;
	
	public final static int FREE  = 1;
	public final static int TAKEN  = 2;

	public final static int DIAL_NOCARRIER = 11;
	public final static int DIAL_NOANSWER  = 12;
	public final static int DIAL_BLACKLISTED  = 13;
	public final static int DIAL_NODIALTONE  = 14;
	public final static int DIAL_BUSY  = 15;
	public final static int DIAL_FAILED  = 16;
	public final static int DIAL_INIT_1_FAILED  = 20;
	public final static int DIAL_INIT_2_FAILED  = 21;
	public final static int DIAL_INIT_3_FAILED  = 22;

	
	public final static int MODE_ACTIVE  = 30;
	public final static int MODE_HANGEUP  = 31;
	public final static int MODE_CONNECTED  = 32;
	public final static int MODE_CLOSED  = 33;


	public final static int MODE_UNDEFIND  = 34;
	public final static int MODE_SERIAL_CONNECTED  = 34;
	
	public final static int MODE_START_HANGEUP  = 31;

	/**
	 * True while dial() runs; close() sleeps until it drops back to false.
	 */
	boolean dialActive = false;
	
	String   name = null;
	
	int      portType = 1;
	String   portName = null;
	int      baud = 0;
	int      bit = 8;
	int      parity = 0;
	
	/**
	 * Stop flag polled by connect, dial, isOK and waitForReceive; set by breakDial() and cleared
	 * at the start of connect, dial and openDirect.
	 */
	boolean breakDial = false;
	
	Port port = null;
	String statusText = null;
	int status = FREE;
	
	ReceiveListener receiveListener = null;
	ErrorListener   errorListener = null;
	RingListener    ringListener = null;
	/**
	 * Copy of the last non-empty block passed to receive(); null means no reply has arrived since
	 * the last clear.
	 */
	byte[] lastData = null;

	String firstInit = null;
	String secInit = null;
	String thirdInit = null;

	boolean useDSR = false;
	boolean useRTS = true;
	boolean evenOnConnect = false;

	File file = null;
	int  mode = MODE_CLOSED;
	boolean isActive = true;


	static ArrayList<Modem> list = null;
	static File modemFolder = null;

	BasicDevice currentDevice = null;
	/**
	 * End finder of the most recent sendEcho, kept so that breakDial() can pass the stop flag to a
	 * wait that is still running.
	 */
	ModemEndFinder currentModemEndFinder = null;
	boolean tryConnection = false;

	public Modem () {
	}
	
	public Modem (String name, String portName, int baud) {
		this.name = name;
		this.portName = portName;
		this.baud = baud;
	}

	public Modem (File file) throws Exception {
		this.file = file;
		initModem();
	}
	/**
	 * Das der implementionierung des Porthandlers uebergebene Objekt, um 
	 * den Besitzer zu ermitteln.
	 * 
	 * @return Besitzer der Schnittstelle
	 */
	public String getOwnerName () {
		return "Modem_" + getName();
	}

	public void setCurrentdevice (BasicDevice currrentDevice) {
		this.currentDevice = currrentDevice;
	}

	public BasicDevice currentDevice() {
		return currentDevice;
	}

	
	/**
	 * Gibt den Typ der Schnittstelle aus
	 * (EthernetSession.ETHERNETPORT,Serial.SerialPort,Modem)
	 * 
	 * @return Type des Ports
	 */
	public int getPortType () {
		// Fixed type code 2 marks this port as a modem, whatever type the underlying port has.
		return 2;
	}

	/**
	 * Sendet den Burst zum Port
	 * 
	 * @param timmeInterval  Dauer des Breaks
	 * 
	 */
	public void sendBreak(int timmeInterval) {
		resetLastUseTime();
		getPort().sendBreak(timmeInterval);
	}

	/**
	 * Setzt die Single Char Blockade
	 */
	public void breakReading () {
		getPort().breakReading();
	}

	/**
	 * Veraendert die Baudrate der Schnittstelle
	 * 
	 * @param baud neue Baudrate
	 */
	public void changeBaud(int baud) {
		getPort().changeBaud(baud);
	}

	/**
	 * Veraendert die Paritaet der Schnittstelle
	 * 
	 * @param parity neue Paritaet
	 */
	public void changeParity(int parity) {
		getPort().changeParity(parity);
	}


	public boolean isActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean useDSR() {
		return useDSR;
	}

	public void setUseDSR(boolean value) {
		this.useDSR = value;
	}
	
	public boolean evenOnConnect() {
		return evenOnConnect;
	}

	public void setEvenOnConnect(boolean evenOnConnect) {
		this.evenOnConnect = evenOnConnect;
	}
	
	public File getFile() {
		// With no file yet, the default is <modem folder>/<name>.txt.
		if (file == null) file = new File(getModemFolderPath()+File.separator+name+".txt");
		// After a rename, the file on disk is renamed too, so that the file name matches
		// name + ".txt", unless another file already has that name.
		if  (!file.getName().equals(name+".txt")) {
			File r = new File(file.getParentFile().getAbsolutePath()+File.separator+name+".txt");
			if ( ( !r.exists() || r.equals(file) ) && ( !file.exists() || file.renameTo(r) ) ) {
				file = r;
			}
		}
		return file;
	}
	
	/**
	 * Builds, saves and registers a modem in one step; any failure is only printed, and the result
	 * may then be null or a modem that was not added to the list.
	 */
	public static Modem createNew (Port port, String name) {
		Modem d = null;
		try{
			d = new Modem();
			d.setName(name);
			d.setPort(port);
			d.save();
			list().add(d);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}
	
	public void setPort (Port port) {
		this.port = port;
	}
	
	/**
	 * Reads the file line by line: lines are trimmed, those starting with "#", shorter than two
	 * characters or without an "=" after the first character are skipped, and keys match without
	 * regard to case. Unknown keys are ignored, and a non-numeric value for a numeric key throws
	 * NumberFormatException to the caller.
	 */
	public void initModem() throws Exception {
		String line = null;
		BufferedReader f =  new BufferedReader(new FileReader(file));
		String n = null;
		String value = null;
		int index = 0;
		while ((line = f.readLine()) != null) {
			line = line.trim();
			index = line.indexOf("=");
			if (line.length() > 1 && !line.startsWith("#") && index > 0) {
				n = line.substring(0,index).trim();
				value = line.substring(index+1).trim();
				
				if (n.equalsIgnoreCase("name")) name = value;
				else if (n.equalsIgnoreCase("port")) portName = value;
				else if (n.equalsIgnoreCase("portType")) portType = Integer.parseInt(value);
				else if (n.equalsIgnoreCase("baud")) baud = Integer.parseInt(value);
				else if (n.equalsIgnoreCase("firstInit")) firstInit = value;
				else if (n.equalsIgnoreCase("secInit")) secInit = value;
				else if (n.equalsIgnoreCase("thirdInit")) thirdInit = value;
				else if (n.equalsIgnoreCase("bit")) bit = Integer.parseInt(value);
				else if (n.equalsIgnoreCase("parity")) parity = Integer.parseInt(value);
				else if (n.equalsIgnoreCase("IsActive")) isActive = Boolean.parseBoolean(value);
				else if (n.equalsIgnoreCase("UseDSR")) useDSR = Boolean.parseBoolean(value);
				else if (n.equalsIgnoreCase("UseRTS")) useRTS = Boolean.parseBoolean(value);
				else if (n.equalsIgnoreCase("EvenOnConnect")) setEvenOnConnect(Boolean.parseBoolean(value));
			}
		}
		f.close();
	}
	
	public void setName(String text) {
		name = text;
	}

	public String getName() {
		return name;
	}

	public void setFirstInit(String text) {
		firstInit = text;
	}
	public String getFirstInit() {
		return firstInit;
	}
	public void setSecInit(String text) {
		secInit = text;
	}
	public String getSecInit() {
		return secInit;
	}

	public void setThirdInit(String text) {
		thirdInit = text;
	}
	public String getThirdInit() {
		return thirdInit;
	}
	
	
	public Port getPort() {
		if (port == null) {
			// The port is looked up lazily from portName and portType and gets the current timeout
			// when it is first found.
			port = Port.getPort(portName,portType);
			if (port != null) port.setTimeOut(timeOut);
		}
		
		return port;
	}
	
	/**
	 * Gibt die Übertragungsgeschwindigkeit aus.
	 * 
	 * @return	Übertragungsgeschwindigkeit
	 */
	public int getBaud() {
		return baud;
	}

	public void setBaud(int baud) {
		this.baud = baud;
	}


	/**
	 * Gibt die Bits zurück in denen übertragen
	 * wird.
	 * 
	 * @return	Bit
	 */
	public int getBit() {
		return bit;
	}

	public void setBit(int bit) {
		this.bit = bit;
	}



	/**
	 * Gibt die Parität zurück.
	 * 
	 * @return	Parität
	 */
	public int getParity() {
		return parity;
	}

	public void setParity(int parity) {
		this.parity = parity;
	}


	
	/**
	 * Adapterfuntion damit zeichen die mit der Schnittstelle
	 * kommen abgearbeitet werden können.
	 * 
	 * @param	Listener in dem die Zeichen ausgewertet werden
	 */
	public void setReceiveListener (ReceiveListener listener) {
		receiveListener = listener;
	}

	/**
	 * Listener
	 * 
	 * @return Listener; null wenn nicht vorhanden     
	 */
	public ReceiveListener getReceiveListener() {
		return receiveListener;
	}


	/**
	 * Adapterfuntion damit Errors die mit der Schnittstelle	
	 * auftauchen ausgelesen werden
	 * 
	 * @param	Listener der Errors auswertet
	 */
	public void setErrorListener (ErrorListener listener) {
		errorListener = listener;
	}

	public void setRingListener (RingListener listener) {
		// The port is given this modem rather than the listener, so that ring events pass through
		// ringReceived(); the cast requires the port to be a PortControl.
		if (listener != null) {
			((PortControl)getPort()).setRingListener(this);
		}else {
			((PortControl)getPort()).setRingListener(null);
		}
		ringListener = listener;
	}


	/**
	 * Leitet Fehler an den ErrorListener weiter
	 * 
	 * @param	Quelle, Fehlercode und Fehlertext
	 */
	public void writeError (Object source, int code, String text) {
		if (errorListener != null) errorListener.writeError(source,code,text);
	}

	/**
	 * Runs the listener on a new thread named "ModemRing", so the port's thread is not held up by
	 * whatever the listener does.
	 */
	public void ringReceived () {
		if (ringListener != null) {
			Thread t = new Thread ("ModemRing") {
				public void run() {
					ringListener.ringReceived();
				}
			};
			t.start();
		}
	}

	/**
	 * Reentry guard and diagnostics for open(): lastStack holds the caller's stack, and openPos
	 * records how far the last open got (1–7, with 41–45 set inside connect).
	 */
	boolean openActive = false;
	String lastStack = null;
	int openPos = 0;
	/**
	 * Initialisiert und startet die Schnittstelle
	 * 
	 * @param	Besitzer der Schnittstelle
	 * @param	Zu waehlende Rufnummer
	 * 
	 *  @return Fehlercode 
	 */
	public int open (PortOwner portOwner, String telePhoneNr) {
		// Returns dial's code (10 on success), or 0 when connect fails or when open is already
		// running.
		int ret = 0; 
		try{
			// A second call during an open prints the first caller's stack and its progress, then
			// returns 0 at once.
			if (openActive) {
				System.err.println(openPos+" LastStack:"+lastStack);
				Thread.dumpStack();
				return ret;
			}else {
				lastStack = Toolbox.getStack();
			}
			openActive = true;
			openPos = 1;
			resetLastUseTime();
			this.portOwner = portOwner;
			tryConnection = true;

			openPos = 2;
			// Any session that is still open is closed first, so that connect() sees MODE_CLOSED.
			if (getMode() != MODE_CLOSED) { 
				openPos = 3;
				close(portOwner);
			}
			
			tryConnection = true;
			
			openPos = 4;
				if (connect(portOwner)) {
					openPos = 5;
					try {
						Thread.sleep(500);
					}catch (InterruptedException ex) {
				
					}
				    ret = dial(telePhoneNr);
				    openPos = 6;
				    // Only MODE_ACTIVE counts as connected; every other dial result releases the
				    // port again.
				    if (getMode() != Modem.MODE_ACTIVE) {
				    	close(portOwner);
				    }else {
				    	
				    	// Parity is switched to even only after the connection; close() sets it
				    	// back to none before hanging up.
				    	if (evenOnConnect) {
				    		IPortControl p = (IPortControl)getPort();
				    		p.setParity(Serial.PARITY_EVEN);
				    		write(this,"set parity even"+"\r\n");
				    	}

					getPort().setTimeOutListener(this);
					try{
						Thread.sleep(500);
					}catch (InterruptedException ex) {
						
					}
				    }	
				}
			openPos = 7;
		}finally {
			tryConnection = false;
			openActive = false;
		}
		return ret;
	}

	/**
	 * Opens the port without any AT handshake and, if the port reports 10, sets mode to
	 * MODE_SERIAL_CONNECTED.
	 */
	public int openDirect  (PortOwner owner) {
		resetLastUseTime();
		breakDial = false;						
		
		tryConnection = true;

		int ret = 0;
		if (getMode() != MODE_CLOSED) { 
			close(portOwner);
			tryConnection = true;
		}
		
		getPort().setErrorListener(this);
	    getPort().setReceiveListener(this);
	    getPort().setWriteListener(this);
		
	    ret = openSerialPort(owner);
	    if (ret == 10) {
	    	getPort().setTimeOutListener(this);
	    	mode = Modem.MODE_SERIAL_CONNECTED;
	    }
	    
	    tryConnection = false;
	    return ret;
	}
	/**
	 * Oeffnet die serielle Schnittstelle mit Baudrate, Bits und Paritaet
	 * 
	 * @param	Besitzer der Schnittstelle
	 * 
	 *  @return Rueckgabecode des Ports 
	 */
	public synchronized int openSerialPort (PortOwner owner) {
		resetLastUseTime();
			
		// The settings string is baud:bits:stopbits:parity with one stop bit; the defaults with
		// baud 9600 give "9600:8:1:0". A result of 10 means the port opened.
		int ret = getPort().open(owner,getBaud()+":"+getBit()+":1:"+getParity());		    

	    if (ret == 10) {
	    	getPort().setCloseListener(this);
	    }
		return ret;
	}

	public void setRingMode (boolean mode) {
		if (getPort() != null) {
			((PortControl)getPort()).setRingMode(mode);
			getPort().setErrorListener(this);
		    getPort().setReceiveListener(this);
		    getPort().setWriteListener(this);
		}
	}
	
	/**
	 * Returns 99 if the port cannot be opened, 0 if "AT" is answered, and 1, 2 or 3 for a failing
	 * init string. The first init string runs even after a failed AT, so AT failing and firstInit
	 * passing still gives 99. The port is closed afterwards.
	 */
	public int check (PortOwner portOwner) {
		int ret = 99;
		setTimeOut(DEFAULT_TIMEOUT);
		if (openSerialPort(portOwner) == 10) {
			getPort().setErrorListener(this);
		    getPort().setReceiveListener(this);
		    getPort().setWriteListener(this);
			
			try   { 
				
				sendEcho("AT"+"\r");  
			}catch (TimeOutException ex) {
				ex.printStackTrace();
			}
						
			if (isOK()) ret = 0;
			
			
			if (firstInit != null && firstInit.length() > 0) {
				try { sendEcho(firstInit+"\r"); }catch (TimeOutException ex) { ex.printStackTrace(); }
				if (!isOK()) ret = 1;
			}
			if (ret == 0 && secInit != null && secInit.length() > 0) {
				try { sendEcho(secInit+"\r"); }catch (TimeOutException ex) { ex.printStackTrace(); }
				if (!isOK()) ret = 2;
			}
			if (ret == 0 && thirdInit != null && thirdInit.length() > 0) {
				try { sendEcho(thirdInit+"\r"); }catch (TimeOutException ex) { ex.printStackTrace(); }
				if (!isOK()) ret = 3;
			}
			close(portOwner);
		}
		return ret;
	}

	/**
	 * Initialisiertung des Modems
	 * 
	 * @return bool	Verbunden ja/nein
	 */
	public boolean connect (PortOwner owner) {
		resetLastUseTime();
		breakDial = false;						
		setTimeOut(DEFAULT_TIMEOUT);
		
		openPos = 41;
		// Only a closed modem is connected; mode is set before opening because openSerialPort does
		// not set it.
		if (getMode() == MODE_CLOSED) { 
			mode = MODE_SERIAL_CONNECTED;
		    if (openSerialPort(owner) == 10) {
				openPos = 42;
				
				// DSR and RTS use apply only when the port supports IPortControl.
				if (getPort() instanceof IPortControl) {
					((IPortControl)getPort()).setUseDSR(useDSR);
					((IPortControl)getPort()).setUseRTS(useRTS);
				}
				
				int tryCount = 0;
				getPort().setErrorListener(this);
			    getPort().setReceiveListener(this);
			    getPort().setWriteListener(this);
			    boolean ok = false;
			    try  { 
			    	// "AT" is tried at most three times (tryCount 0, 1 and 2 pass the test, 3
			    	// stops), with a 5 s timeout whose exception is ignored, because the result is
			    	// judged by isOK().
			    	do {
			    		try { sendEcho("AT"+"\r",5000);  }catch (TimeOutException ex) { }
			    		ok = isOK();
			    		if (!ok && !breakDial) {
			    			try {
			    				write (this,"\r\nMODEM ERROR: AT FAILED ANSWER:"+getAnswer()+"\r\n");
			    				Debug.println("MODEM ERROR("+getName()+"): AT FAILED ANSWER:"+getAnswer());
			    				
			    				// After a failed probe, "+++" is sent between one-second and
			    				// three-second pauses, then ATH, to bring a modem that is still
			    				// online back to command mode before the next "AT".
			    				if (!getPort().isClosed()) {
			    					Thread.sleep(1000);
			    					send("+++");
			    					Thread.sleep(3000);
			    					send("ATH\r\n");
			    					write (this,"\r\n");
			    					Thread.sleep(1000);
			    				}
			    			}catch (Exception ex) {
			    				ex.printStackTrace();
			    			}
			    		}

			    	}while (!ok && tryCount++ < 2 && !getPort().isClosed() && !breakDial);
			    	openPos = 43;
			    }catch (Exception ex) {
			    	ex.printStackTrace();
			    }
			    
			    if (ok) {
			    	// A nonzero tryCount here means the modem answered only after a retry; that
			    	// count is logged.
			    	if (tryCount > 0) System.err.println(tryCount+" MODEM AT "+getName()+" ANSWER:"+getAnswer()+"\r\n");
			    	
			    	mode = MODE_CONNECTED;
					return true;
				}else {
					// An interrupted connect is not reported as a missing modem.
					if (!breakDial) {
						writeError (this,0,"no modem\r\n");
					}
					if (!getPort().isClosed()) {
						getPort().close(portOwner);
					}
					mode = MODE_CLOSED;
					return false;
				}
		    }else {
		    	// The error names the port and, if it has one, its current owner, for example
		    	// "COM1/Modem_Default".
		    	String p = "";
		    	if (getPort() != null)  {
		    		p = getPort().getName();
		    		if (getPort().getPortOwner() != null) {
		    			p = p + "/"+getPort().getPortOwner().getOwnerName();
		    		}
		    	}
		    	writeError (this,0,"open port ("+p+") failed\r\n");
				getPort().close(portOwner);
				mode = MODE_CLOSED;
				openPos = 44;
				return false;
		    }
		}else {
			openPos = 45;
			write (this,"\r\nNOT OK\r\n"+"Mode:"+getMode());
		}			
		return false;
	}

	/**
	 * Setzt das maximale Warteintervall auf Daten
	 * 
	 * @param timeOut Zeit der Warteschleife
	 */
	public void setTimeOut (long timeOut) {
		// timeOut is also kept in this object, so that a port resolved later by getPort() receives
		// it.
		this.timeOut = timeOut;
		if (getPort() != null) getPort().setTimeOut(timeOut);
	}
	
	/**
	 * Setzt die Puffergroesse des Empfaenger-Buffers. 
	 * 
	 * @param size
	 */
	public void setReadBufferSize(int size) {
		if (getPort() != null) getPort().setReadBufferSize(size);
	}

	/**
	 * Entleert den Lesepuffer
	 */
	public void reset () {
		if (getPort() != null) getPort().reset();
	}

	/**
	 * Sets the stop flag, passes it to the end finder of a running sendEcho, and breaks the port's
	 * pending read, so that waits in progress end early.
	 */
	public void breakDial() {
		breakDial = true;
		if (currentModemEndFinder != null) {
			currentModemEndFinder.setBreakDial(breakDial);
		}
		breakReading();
	}
	

    /**
     * Waehlt eine Rufnummer
     * 
     * @param	telNr
     * @return	Fehlercode
     */
	public int dial (String telNr) {
		dialActive = true;
		long t1 = 0;
		reset();
		setTimeOut(DEFAULT_TIMEOUT);

		breakDial = false;
		// A still active connection is hung up before the init strings are sent again.
		if (getMode() == MODE_ACTIVE) {
			hangUp();
		}

		int ret = DIAL_FAILED;
		String answer = null;
		// A failed first init string only records DIAL_INIT_1_FAILED and dialing goes on; a
		// timeout on it, or a failure of the second or third string, stops dialing through
		// breakDial().
		if (!breakDial && !nvl(firstInit).equals("")) {
			try { sendEcho(firstInit+"\r"); }catch (TimeOutException ex) { ex.printStackTrace(); breakDial(); }
			if (!isOK()) {
				ret = DIAL_INIT_1_FAILED;
				writeError(this,DIAL_INIT_1_FAILED,"DIAL_INIT_1_FAILED"+"\r\n");
				
			}	
		}
		if (!breakDial && !nvl(secInit).equals("")) {
			try { sendEcho(secInit+"\r"); }catch (TimeOutException ex) { ex.printStackTrace(); }
			if (!isOK()) {
				ret = DIAL_INIT_2_FAILED;
				writeError(this,DIAL_INIT_2_FAILED,"DIAL_INIT_2_FAILED"+"\r\n");
				breakDial();
			}
		}
		if (!breakDial && !nvl(thirdInit).equals("")) {
			try { sendEcho(thirdInit+"\r"); }catch (TimeOutException ex) { ex.printStackTrace(); }
			if (!isOK()) {
				ret = DIAL_INIT_3_FAILED;
				writeError(this,DIAL_INIT_3_FAILED,"DIAL_INIT_3_FAILED"+"\r\n");
				breakDial();
			}	
		}

		
		if (!breakDial) {
			try{
				
				try { Thread.currentThread().sleep(200); }catch (InterruptedException ex) { ex.printStackTrace();};
				
				t1 = System.currentTimeMillis();

				// The number goes out as "ATDT" + telNr + CR LF, and t1 times the call for the
				// debug line below.
				sendEcho("ATDT"+telNr+"\r\n");
			}catch (TimeOutException te) {
				writeError(this,0,"TIMEOUT"+"\r\n");
				System.err.println("Modem:"+getName()+" "+telNr);
				te.printStackTrace();
			}
			try { Thread.currentThread().sleep(50); }catch (InterruptedException ex) { ex.printStackTrace();}
			int count = 0;
			// Besides sendEcho's own wait, this waits up to 20 more times 200 ms for a reply.
			while (!breakDial && getAnswer() == null && count++ < 20) {
				try { Thread.currentThread().sleep(200); }catch (InterruptedException ex) { ex.printStackTrace();}
			}		
			answer = getAnswer();
			Debug.println(getName()+" TelNr.: "+telNr+" ["+answer+"] T:"+(System.currentTimeMillis() - t1));
			if (answer != null) {
				// The tests run in order and the first match wins: "NO CARRIER 96" must come
				// before "NO CARRIER" so that it counts as connected, and an answer containing
				// "16" counts as connected only when none of the texts before it matched. A null
				// answer leaves DIAL_FAILED with no error reported.
				if (answer.indexOf("NO CARRIER 96") >= 0)         {  mode = MODE_ACTIVE; ret = 10; }
				else 
				if (answer.indexOf("NO CARRIER") >= 0) { ret = DIAL_NOCARRIER; writeError(this,DIAL_NOCARRIER,answer+"\r\n");}
				else 
				if (answer.indexOf("CONNE") >= 0)      {  mode = MODE_ACTIVE; ret = 10; }
				else 
				if (answer.indexOf("BLACKLISTED") >= 0) { ret = DIAL_BLACKLISTED; writeError(this,DIAL_BLACKLISTED,answer+"\r\n"); }
				else 
				if (answer.indexOf("BUSY") >= 0)        { ret = DIAL_BUSY; writeError(this,DIAL_BUSY,"BUSY"); }
				else 
				if (answer.indexOf("NO DIALT") >= 0)    { ret = DIAL_NODIALTONE; writeError(this,DIAL_NODIALTONE,answer+"\r\n"); }
				else 
				if (answer.indexOf("NO ANSWER") >= 0)   { ret = DIAL_NOANSWER; writeError(this,DIAL_NOANSWER,answer+"\r\n"); }
				else 
				if (answer.indexOf("16") >= 0)   { mode = MODE_ACTIVE; ret = 10; }
				else    {  ret = DIAL_FAILED ; writeError(this,DIAL_FAILED,answer+"\r\n");  }
			}
		}
		// The read buffer is emptied, so that later reads do not see dial replies.
		reset();
		dialActive = false;
		return ret;
	}

	/**
	 * Accepts a reply containing "OK" or "CONNECT", or one that is exactly "0". Each getAnswer()
	 * call itself waits up to 250 ms, so with the 200 ms sleeps a missing reply is given up after
	 * about five seconds. It returns false at once after breakDial.
	 */
	public boolean isOK () {
		if (breakDial) return false;
		int count = 0;
		while (getAnswer() == null && count++ < 10) {
			try { Thread.currentThread().sleep(200); }catch (InterruptedException ex) { ex.printStackTrace();}
		}
		if (getAnswer() == null) return false;
		if (getAnswer().indexOf("OK") < 0 && !getAnswer().equals("0") && getAnswer().indexOf("CONNECT") < 0) {
			return false;
		}else {
			return true;
		}
	}

	
	
	/**
	 * Antwort des Modems
	 * 
	 * @return String Antwort
	 */
	public String getAnswer () {
		String answer = null;
		int count = 0;
		while (lastData == null && count++ < 5) {
			try { Thread.currentThread().sleep(50); }catch (InterruptedException ex) { ex.printStackTrace();}
		}
		// The bytes are decoded with the platform default charset, trimmed and uppercased, so
		// callers match uppercase text.
		if (lastData != null) answer = new String(lastData).trim().toUpperCase();
		return answer;
	}
	/**
	 * Antwort des Modems
	 * 
	 * @return Rohdaten der letzten Antwort
	 */
	public byte[] getLastAnswer () {
		return lastData;
	}
	
	/**
	 * Beendet die Verbindung
	 */
	public void hangUp() {
		// The "+++" escape is sent up to three times with three-second pauses until OK, and
		// DTR/RTS are toggled before the second try. ATH with a 10 s timeout counts as done unless
		// it times out, and the whole round runs up to three times.
		mode = MODE_HANGEUP;
		int count = 0;
		int countPlus = 0;
		boolean ok = false;
		do {
			countPlus = 0;
			do{
				if (countPlus == 1) {
					switchDTR_RTS();
				}
				// send(String) does not clear lastData, so it is cleared here before the OK check.
				lastData = null;
				send("+++");
				try { Thread.sleep(3000); }catch (InterruptedException ex) {};
			}while (!checkAnswer() && countPlus++ < 2);
			try {
				lastData = null;
				
				sendEcho("ATH"+(char)13+(char)10,10000);
				ok = true;
			}catch (TimeOutException ex) {
				ex.printStackTrace();
			}
		}while (count++ < 2 && !ok);
		// If the last reply is still not OK, a short ATH (2 s) and a DTR/RTS toggle are the final
		// attempt.
		if (!checkAnswer()) {
			try {
				sendEcho("ATH"+(char)13+(char)10,2000);
			}catch (TimeOutException ex) {
				ex.printStackTrace();
			}
			switchDTR_RTS();
		}
		
		mode = MODE_HANGEUP;
	}

	public void switchDTR_RTS() {
		try{
			if (getPort() != null && !getPort().isClosed() && getPort() instanceof PortControl) {
				((PortControl)getPort()).switchDTR_RTS();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Prueft ob die letzte Kommandozeile erfolgreich bearbeitet wurde
	 * 
	 * @return Erfolg ja/nein
	 */
	public boolean checkAnswer() {
		boolean ret = false;
		// Unlike isOK(), only "OK" counts here, and the stop flag is not checked.
		if (getAnswer() != null && getAnswer().toUpperCase().indexOf("OK") >= 0) {
			ret = true;
		}
		return ret;
	}

	boolean isCloseActive = false;
	/**
	 * Beendet die Verbindung
	 */
	public void close (PortOwner portOwner) {
		
		// A nested or concurrent close only logs its stack and returns.
		if (isCloseActive) {
			Debug.pe("Modem close already active");
			Thread.dumpStack();
			return;
		}
		
		isCloseActive = true;
		try {
			tokenTime = 0;
			initLastUseTime();
			tryConnection = false;

			try {
				// The stop flag ends a running dial, and the loop waits for dial to clear
				// dialActive before hanging up.
				breakDial();
				while (dialActive) Thread.sleep(100);

				if (getMode() == Modem.MODE_ACTIVE) {
					// The modem takes back the port's listeners, because hangUp relies on
					// receive() filling lastData.
					getPort().setErrorListener(this);
					getPort().setReceiveListener(this);
					getPort().setWriteListener(this);
					if (evenOnConnect) {
			    		IPortControl p = (IPortControl)getPort();
			    		p.setParity(Serial.PARITY_NONE);
			    		write(this,"set parity none"+"\r\n");
			    	}

					hangUp();
				}else {
					switchDTR_RTS();
				}
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if (!getPort().isClosed()) {
				try {
					getPort().close(portOwner);
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			mode = MODE_CLOSED;
			// The stop flag is cleared so that it does not carry over into the next session.
			breakDial = false;
		}finally {
			isCloseActive = false;
		}
	}

	
	
	public boolean isClosed() {
		if (getPort() == null) return true;
		return getPort().isClosed();
	}
	
	public int getMode() {
		// If the port was closed underneath the modem, the mode falls back to MODE_CLOSED here.
		if (mode != Modem.MODE_CLOSED && getPort().isClosed()) {
			mode = Modem.MODE_CLOSED;
		}
		return mode;
	}
	
	protected void resetLastUseTime () {
		// The last-use time is refreshed on both this object and the underlying port.
		super.resetLastUseTime();
		if (getPort() != null) getPort().resetLastUseTime();
	}
	/**
	 * Sendet Daten zur der Schnittstelle
	 * 
	 * @param Daten
	 */
	public void send (String data) {
		resetLastUseTime();
		getPort().send(data);
	}



	/**
	 * Sendet Daten zur der Schnittstelle
	 * und wartet auf ein Echo
	 * 
	 * @param Daten
	 */
	public void sendEcho (String data) throws TimeOutException {
		resetLastUseTime();

		// lastData is cleared before sending, so that getAnswer() returns only the reply to this
		// command; the 40 ms pause follows the send.
		lastData = null;
		currentModemEndFinder = new ModemEndFinder(this,data);
		getPort().send(data,currentModemEndFinder);
		try { Thread.currentThread().sleep(40); }catch (InterruptedException ex) { ex.printStackTrace();};
	}


	public void sendEcho (String data, long timeout) throws TimeOutException {
		resetLastUseTime();

		lastData = null;
		currentModemEndFinder = new ModemEndFinder(this,data);
		// Timeouts are taken from a single value: 5000 gives a start timeout of 5000, a data
		// timeout of 4500 and a maximum of 5500 ms.
		currentModemEndFinder.setStartTimeOut (timeout);
		currentModemEndFinder.setDataTimeOut(timeout-500);
		currentModemEndFinder.setMaxTimeOut(timeout+500);
		getPort().send(data,currentModemEndFinder);
		try { Thread.currentThread().sleep(40); }catch (InterruptedException ex) { ex.printStackTrace();};
	}

	
	/**
	 * Sendet Daten zur der Schnittstelle
	 * mit Endfinder
	 * 
	 * @param Daten
	 * @param EndFinder
	 */
	public void send (String data, EndFinder endFinder) throws TimeOutException {
		resetLastUseTime();

		lastData = null;
		getPort().send(data,endFinder);
	}

	/**
	 * Sendet Daten zur der Schnittstelle
	 * mit Endfinder
	 * 
	 * @param Daten
	 * @param EndFinder
	 */
	public void send (byte[] data, EndFinder endFinder) throws TimeOutException {
		resetLastUseTime();

		lastData = null;
		getPort().send(data,endFinder);
	}
	
	
	
	/**
	 * Sendet Daten zur der Schnittstelle
	 * 
	 * @param Daten
	 */
	public void send (byte[] data) {
		resetLastUseTime();

		lastData = null;
		getPort().send(data);
	}

	/**
	 * Waits for a reply for up to 200 times 500 ms (100 s), and stops early on breakDial.
	 */
	public void waitForReceive() {
		int i = 0;
		while (!breakDial && lastData == null && i++ < 200) {
			try { Thread.currentThread().sleep(500); }catch (InterruptedException ex) { }
		}
	}

	/**
	 * time is in seconds, polled twice a second; 3 gives six polls, about 3 s. The stop flag is
	 * not checked here.
	 */
	public void waitForReceive(int time) {
		int i = 0;
		while (lastData == null && i++ < (time*2)) {
			try { Thread.currentThread().sleep(500); }catch (InterruptedException ex) { }
		}
	}

	/**
	 * Manual test: connects on COM1 at 9600 baud, dials "5", closes, waits 15 s and then connects
	 * and dials again.
	 */
	public static void main (String[] args) {
		Modem modem = new Modem ("Default","COM1",9600);
		
		if (modem.connect(null)) {
			modem.dial("5");
		}else {
			Debug.println("Status: ERROR");
		}
		modem.close(modem);

		try { Thread.sleep(15000); }catch (InterruptedException ex) { }
		


		if (modem.connect(null)) {
			modem.dial("5");	
		}else {
			Debug.println("Status: ERROR");
		}


	}

	/**
	 * Adapterfunktion damit empfangene Daten ausgewertet werden koennen.
	 */
	public void receive(byte[] data) {
		// The receive listener gets the data before lastData is set; an empty block leaves
		// lastData null, and the copy keeps lastData apart from the caller's array.
		lastData = null;
		if (receiveListener != null) receiveListener.receive(data);
		if (data.length > 0) {
			lastData = new byte[data.length];
			System.arraycopy(data,0,lastData,0,data.length);
		}
		
		// Replies are echoed to the write listener only outside MODE_ACTIVE, so data after a
		// connection goes only to receiveListener.
		if (getMode() != MODE_ACTIVE && lastData != null) {
			write(this,new String(lastData));
		}
	}


	public String toString() {
		return name+" "+baud;
	}

	/**
	 * The keys match those that initModem() reads, which ignores case. Without a resolvable port
	 * only an empty "Port=" line is written, and the next load keeps the default portType 1.
	 */
	public void save()  throws Exception{
		BufferedWriter f = new BufferedWriter(new FileWriter(getFile()));
		f.write ("Name="+nvl(name)+"\r\n");
		f.write ("Baud="+baud+"\r\n");
		f.write ("Bit="+bit+"\r\n");
		f.write ("Parity="+parity+"\r\n");
		if (getPort() != null) {
			f.write ("Port="+port.getName()+"\r\n");
			f.write ("Porttype="+port.getPortType()+"\r\n");
		}else {
			f.write ("Port="+"\r\n");
		}
		f.write ("FirstInit="+nvl(firstInit)+"\r\n");
		f.write ("SecInit="+nvl(secInit)+"\r\n");
		f.write ("ThirdInit="+nvl(thirdInit)+"\r\n");
		f.write ("IsActive="+isActive+"\r\n");
		f.write ("UseDSR="+useDSR+"\r\n");
		f.write ("UseRTS="+useRTS+"\r\n");
		f.write ("EvenOnConnect="+evenOnConnect+"\r\n");
		f.close();
		Toolbox.grantRights(getFile());
	}

	public void delete () {
		getFile().delete();
		list().remove(this);
	}

	public String nvl (String s) {
		if (s == null) return "";
		return s;
	}
	public static File getModemFolder() {
		// The folder "modem" under the work path is created when missing and cached in a static
		// field.
		if (modemFolder == null) {
			modemFolder = new File(Toolbox.getWorkPath()+File.separator+"modem");
			if (!modemFolder.exists()) {
				modemFolder.mkdir();
			}
		}
		return modemFolder;
	}

	public static String getModemFolderPath() {
		return getModemFolder().getAbsolutePath();
	}
	
	static ArrayList<Modem> poolList = null;

	/**
	 * The active subset is taken when this is first called and then cached; later changes to
	 * isActive show up only after resetList().
	 */
	public static ArrayList<Modem> poolModems() {
		if (poolList == null) {
			poolList = new ArrayList<Modem>();
			for (Modem modem:list()) {
				if (modem.isActive()) poolList.add(modem);
			}
		}
		return poolList;
	}
	
	/**
	 * Drops both caches and reloads them from the files in the modem folder.
	 */
	public static void resetList() {
		list = null;
		poolList = null;
		list();
		poolModems();
	}
	
	public static ArrayList<Modem> list() {
		if (list == null) {
			list = new ArrayList<Modem>();
			// Every regular file in the folder is loaded as a modem; a file that fails to parse is
			// printed and skipped.
			for (File element:getModemFolder().listFiles()) {
				if (element.isFile()) {
					try {
						Modem modem = new Modem(element);
						if (modem != null) {
							list.add(modem);
						}
					}catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return list;
	}

	public void write (Object source, String text) {
		// Output goes to the write listener held in the inherited listener field, if one is set.
		if (listener != null) listener.write(source,text);
	}

	public void onPortTimeOut() {
		if (timeOutListener != null) timeOutListener.onPortTimeOut();
	}

	public long getDataLength() {
		Port p = getPort();
		// The port's counter is copied into this object first, so that the inherited getter
		// returns the port's value.
		if (p != null) setDataLength(p.getDataLength());
		return super.getDataLength();
	}

	public void setLockedForTime (long time) {
		getPort().setLockedForTime(time);
	}

	public void closeEvent(Port port) {
		Debug.println("closeListener:"+closeListener);
		// Without a close listener the event only shows up as the text "Modem Closed".
		if (closeListener != null) closeListener.closeEvent(port);
		else write(this,"Modem Closed");
	}

	public long getTransferredBytes() {
		Port p = getPort();
		// The port's count is used when there is a port; otherwise the count kept in this object.
		if (p != null) return p.getTransferredBytes();
		return transferredBytes;
	}

	public boolean isUseRTS() {
		return useRTS;
	}

	public void setUseRTS(boolean useRTS) {
		this.useRTS = useRTS;
	}
	




}
