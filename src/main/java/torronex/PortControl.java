/*
 * Wraps each serial port found by the purejavacomm library in a PortControl, kept in one shared,
 * lazily built list sorted by name. open parses a "baud:dataBits:stopBits:parity" string, opens
 * the port, applies the settings and starts a PortReader on it. Every write goes through
 * startPortWriter, which waits for the reader to go idle, replaces any running PortWriter thread
 * and arms a WatchPort when a start timeout is set. send with an EndFinder lets only one caller at
 * a time use the port, then polls flags set by setReady, breakReading and onPortTimeOut. close
 * stops both threads, pulses DTR/RTS and releases the port, and closeOrOpenActive makes isClosed
 * report false while opening or closing.
 */
package torronex;

import torronex.Log.LogCenter;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.RingListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.StringTokenizer;

import purejavacomm.CommPortIdentifier;
import purejavacomm.PortInUseException;
import purejavacomm.SerialPort;
import purejavacomm.SerialPortEvent;
import purejavacomm.SerialPortEventListener;
import purejavacomm.UnsupportedCommOperationException;

public class PortControl extends IPortControl
	implements WriteListener, SerialPortEventListener, CloseListener{


    /**
     * Set by the constructor or by initPort; isClosed treats a null identifier as a closed port.
     */
    protected CommPortIdentifier portId = null;
    /**
     * Stays 0 until open parses a parameter string or changeBaud is called.
     */
    int baud = 0;
    protected ReceiveListener receiveListener = null;
    protected RingListener ringListener = null;
    protected OutputStream out = null;
    protected SerialPort serialPort = null;
    protected PortReader portReader = null;
    protected String portName = null;
    protected ErrorListener errorListener = null;
    /**
     * Together with dataBits and parity this defaults to 8N1. Fields left out of a parameter
     * string keep their previous values across opens.
     */
    protected int stopBits = SerialPort.STOPBITS_1;
    protected int dataBits = SerialPort.DATABITS_8;
    protected int parity = SerialPort.PARITY_NONE;
    /**
     * Watcher for the most recent write. It is marked OK and dropped when the next write starts.
     */
    protected WatchPort watchPort = null;
    protected boolean ctsReceived = false;
    /**
     * Shared by all instances. resetList sets it to null so the next list() call scans the ports
     * again.
     */
    protected static ArrayList<IPortControl> list = null;
    protected long sendStartTime = 0;
    /**
     * Start timeout in ms; when above 0 each write starts a WatchPort. send with an EndFinder
     * overwrites it with the finder's value.
     */
    protected long startTimeOut = 30000;
    /**
     * Application name handed to portId.open; being static, it is the same for every port.
     */
    public static String owner = "ComServer";

    /**
     * Copied into each new reader by open and reOpen, so changes take effect at the next open.
     */
    private boolean useDSR = true;

    @Override
    public void closeAll(PortOwner owner) {
        // Exceptions are printed per port, so one port that fails to close does not stop the rest.
        for (IPortControl p : list()) {
            try {
                p.close(owner);
            } catch(Exception ex) {
                ex.printStackTrace();
                
            }
        }
    }

    /**
     * Close all ports directly and remove existing port list
     */
    public static void resetList(){
        // Only the underlying SerialPort is closed here: no reader or writer is stopped, no line
        // is toggled and nothing is logged.
        if(list!=null){
            for(IPortControl p:list){
                try{
                    ((PortControl)p).closeDirect();
                }catch(Exception e){
                    e.printStackTrace();
                }
                
            }
        }
        list = null;
    }
  
    /**
     * Create a list of all serial ports, sorted by name
     * @return ArrayList with all Connection Ports
     */
    public static synchronized ArrayList<IPortControl> list() {
        // Built once and then reused. The synchronized modifier keeps two first callers from
        // building two lists. Identifiers of every type are collected and sorted, but only
        // PORT_SERIAL ones become controls.
        if (list == null) {
            list = new ArrayList<IPortControl>();
            Enumeration portList = CommPortIdentifier.getPortIdentifiers();
            ArrayList<CommPortIdentifier> tempList = new ArrayList<CommPortIdentifier>();
            CommPortIdentifier portId = null;
            while (portList.hasMoreElements()) {
                portId = (CommPortIdentifier) portList.nextElement();
                tempList.add(portId);
            }
            sortByName(tempList);
            for(CommPortIdentifier pId:tempList){
                if (pId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    list.add(new PortControl(pId));
                }
            }
        }
        return list;
    }
    
    /**
     * Orders by name length first, then case-insensitively, so "COM9" (4 chars) comes before
     * "COM10" (5 chars). With plain string order "COM10" would come first.
     */
    protected static synchronized void sortByName(ArrayList<CommPortIdentifier> list) {
        Comparator<CommPortIdentifier> myComparator = new Comparator<CommPortIdentifier>() {

            @Override
            public int compare(CommPortIdentifier o1, CommPortIdentifier o2) {
                int result = 0;
                result = o1.getName().length() - o2.getName().length();
                // Equal length and equal text ignoring case give 0, and Collections.sort keeps
                // such entries in enumeration order.
                if (result == 0) {
                    result = o1.getName().compareToIgnoreCase(o2.getName());
                }
                return result;
                
            }
            
        };
        Collections.sort(list, myComparator);
        

    }

    @Override
    public void sendBreak(int time) {
        // Sleeping for the same time makes the call return only after the break has ended; an
        // interruption just ends the wait early.
        getSerialPort().sendBreak(time);
        try {
            Thread.sleep(time);
        } catch (Exception e) {
            
        }
    }

    @Override
    public int getPortType() {
        return 1;
    }
    
    @Override
    public String getName() {
        return portName;
    }

    @Override
    public IPortControl findPortControl(String portName) {
        // The name is matched ignoring case. When nothing matches, the first listed port is
        // returned, or null if the system has no serial port.
        IPortControl ret = null;
        int i = 0;
        for (IPortControl p : list()) {
            if (p.getPortName().equalsIgnoreCase(portName)) {
                ret = p;
                break;
            }
            i++;
        }
        if (ret == null) {
            ret = getDefault();
        }
        return ret;
    }


    
    /**
     * get the name of serial port
     * @return serial port name
     */
    @Override
    public String getPortName() {
        // The constructor already fills portName, so this only covers a name that was cleared
        // later.
        if(portName == null && portId != null){
            portName = portId.getName();
        }
        return portName;
        
    }

    /**
     * create the control for the given serial port
     * @param portId identifier of the serial port
     */

    private PortControl(CommPortIdentifier portId) {
        // Private, so instances exist only through list().
        this.portId = portId;
        portName = portId.getName();
    }

    /**
     * set the ringlistener (call if ring-signal on serial port included)
     * @param ringListener 
     */
    @Override
    public void setRingListener(RingListener ringListener) {
        this.ringListener = ringListener;
    }

    /**
     * set the size of the read-buffer
     * @param size
     */
    @Override
    public void setReadBufferSize(int size) {
        // Has no effect before open has created a reader.
        if (portReader != null) {
            portReader.setReadBufferSize(size);
        }
    }

    @Override
    public void ringReceived() {
        if (ringListener != null) {
            ringListener.ringReceived();
        }
    }


    /**
     * get the first Port of the List
     * @return first port
     */
     protected static PortControl getDefault(){
        PortControl ret = null;
        
        // An empty or missing cache forces a rescan. The result stays null when the rescan still
        // finds no serial port.
        if(list==null || list.size()==0){
            list = null;
            list();
        }
        if(list().size()>0){
            ret =(PortControl) list.get(0);
        }
        return ret;
           
    }

    /**
     * Init the Port
     */
    protected void initPort() {
        // Only searches while portId is null, so a port that already has an identifier is left
        // unchanged.
        Enumeration portList = CommPortIdentifier.getPortIdentifiers();
        CommPortIdentifier p = null;
        while (portList.hasMoreElements() && portId == null) {
            p = (CommPortIdentifier) portList.nextElement();
            if (p.getPortType() == CommPortIdentifier.PORT_SERIAL && p.getName().equalsIgnoreCase(portName)) {
                portId = p;
            }
        }
        // Without an exact serial match ignoring case, the first serial port of any name is taken
        // instead.
        if (portId == null) {
            portList = CommPortIdentifier.getPortIdentifiers();
            while (portList.hasMoreElements() && portId == null) {
                p = (CommPortIdentifier) portList.nextElement();
                if (p.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    portId = p;
                }
            }

        }
    }


    /**
     * set the object with the receiver-function
     * @param receiveListener 
     */
    @Override
    public void setReceiveListener(ReceiveListener receiveListener) {
        this.receiveListener = receiveListener;
    }

    /**
     * return the receiver-object
     * @return receiver-object
     */
    @Override
    public ReceiveListener getReceiveListener() {
        return this.receiveListener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void writeError(Object source, int errorCode, String errorMessage) {
        if (errorListener != null) {
            errorListener.writeError(source, errorCode, errorMessage);
        }
    }

    @Override
    public void changeBaud(int baud) {
        try {
            
            // The new baud is stored even if applying it fails. On a closed port getSerialPort
            // returns null, and the resulting exception is caught and printed.
            this.baud = baud;
            getSerialPort().setSerialPortParams(baud, dataBits, stopBits, parity);
        } catch (Exception e) {
            System.err.println("Baud:" + baud);
            e.printStackTrace();
        }
        
    }

    @Override
    public void changeParity(int parity) {
        // Takes a SerialPort parity constant as is, unlike open, which maps its parity number.
        try {
            this.parity = parity;
            getSerialPort().setSerialPortParams(baud, dataBits, stopBits, this.parity);
        } catch (Exception e) {
            System.err.println("Baud:" + baud);
            e.printStackTrace();
        }
    }

    @Override
    public int open(PortOwner owner, String params) {
        // While this flag is true isClosed answers false. portPara is kept so reOpen can reuse the
        // same string.
        this.closeOrOpenActive = true;
        this.portPara = params;
        // A port owned by anyone, this application or another, is refused with -1 before the
        // string is parsed.
        if(!portId.isCurrentlyOwned()){
            portOwner = owner;
            // For example "9600:8:1:1" sets baud 9600, 8 data bits, stop value 1 and even parity.
            // "19200" alone changes only the baud.
            StringTokenizer st = new StringTokenizer(params, ":");
            if (st.hasMoreTokens()) {
                baud = Integer.parseInt(st.nextToken());
            }
            if (st.hasMoreTokens()) {
                dataBits = Integer.parseInt(st.nextToken());
            }
            if (st.hasMoreTokens()) {
                stopBits = Integer.parseInt(st.nextToken());
            }
            if (st.hasMoreTokens()) {
                parity = Integer.parseInt(st.nextToken());
                // 0 means no parity; any other number selects even parity.
                if (parity == 0) {
                    parity = SerialPort.PARITY_NONE;
                } else {
                    parity = SerialPort.PARITY_EVEN;
                }
                
            }
            // open() returns 10 on success and -1 otherwise, and an exception from it is turned
            // into -1.
            int ret = -1;
            try{
                ret = open();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                this.closeOrOpenActive = false;
            }
            return ret;
        }else{
            System.err.println(getName() + " Port already opened");
            Thread.dumpStack();
            this.closeOrOpenActive = false;
            return -1;
        }
    }
    /**
     * Shared by all controls: 1 while the port is claimed, 2 while streams and reader are set up,
     * 3 when done, then back to 0. Any non-zero value makes another control's open return -1 at
     * once.
     */
    static int portOpenState = 0;
    /**
     * open the port
     */
    private int open() {
        int ret = -1;
        if(this.portId.isCurrentlyOwned()){
            this.closeOrOpenActive = false;
            return ret;
        }
        
        try {
            if (portOpenState > 0){
                System.err.print("In Open portOpenState:" + portOpenState);
                this.closeOrOpenActive = false;
                return -1;
            }
            resetLastUseTime();
            portOpenState = 0;
            try {
                portOpenState = 1;
                // Waits up to 500 ms for ownership under the static owner name.
                serialPort = (SerialPort) portId.open(owner, 500);
                if(serialPort == null){
                    portOpenState = 0;
                    write(this, "OPEN " + portName + " FAILED\n\r");
                    return ret;
                }
                getSerialPort().notifyOnRingIndicator(true);
                getSerialPort().notifyOnBreakInterrupt(true);
                getSerialPort().notifyOnCTS(true);
                getSerialPort().notifyOnDSR(true);
                // Carrier-detect notification is switched off; the other listed line and error
                // events are switched on.
                getSerialPort().notifyOnCarrierDetect(false);
                getSerialPort().notifyOnOverrunError(true);
                getSerialPort().notifyOnParityError(true);
                getSerialPort().notifyOnFramingError(true);
                getSerialPort().notifyOnDataAvailable(true);

                try {
                    Debug.println("Baud: " + baud + " Databits" + dataBits + " Stopbits: " + stopBits + " Parity:" + parity);
                    getSerialPort().setSerialPortParams(baud, dataBits, stopBits, parity);
                    getSerialPort().setDTR(true);
                    // DTR is always raised; RTS follows useRTS, so setUseRTS must be called before
                    // open to matter.
                    getSerialPort().setRTS(useRTS);
                } catch (UnsupportedCommOperationException e) {
                    System.err.println("Baud:" + baud);
                    e.printStackTrace();
                }
                try {
                    portOpenState = 2;
                    out = getSerialPort().getOutputStream();
                    // The reader is built on the freshly opened port and needs its output stream
                    // and serialPort, so it must come after them. Any older reader is stopped
                    // first.
                    reloadReader();
                    portReader.setUseDSR(useDSR);
                    portReader.start();
                    ret = 10;
                    write(this, "OPEN SERIAL" + "\n" + baud + ":" + dataBits + ":" + stopBits + ":" + parity + "\r\n");
                    LogCenter.getDefault().add(4, this, "OPEN SERIAL[" + getName() + "] " + baud + ":" + dataBits + ":" + stopBits + ":" + parity);
                    SessionLog.getDefault().reset();
                    SessionLog.getDefault().addWithDate("Port " + getName(), "OPEN SERIAL");
                    portOpenState = 3;
                } catch(Exception ex1){
                    ex1.printStackTrace();
                }
            } catch (PortInUseException ex) {
                ex.printStackTrace();
                write(this,ex.getMessage());
            }
            
            Debug.p("Open port: " + this + " " + getName() + " PORT_OK(10): " + ret + " " + getOwner() + " " + getPortOwner().getOwnerName() + " Baud:" + baud + ":" + dataBits + ":" + stopBits + ":" + parity);
            // A failed open calls initLastUseTime; a successful one keeps the time reset at the
            // start.
            if(ret != 10){
                initLastUseTime();
            }
        } finally {
            this.closeOrOpenActive = false;
        }
        portOpenState = 0;
        return ret;
    }

    /**
     * Returns null while the port is not open and dumps the stack so the calling path is visible.
     * Callers that use the result directly then throw.
     */
    public SerialPort getSerialPort() {
        if(serialPort == null){
            Thread.dumpStack();
        }
        return serialPort;
    }

    /**
     * Closes the port but leaves serialPort set and neither stops threads nor toggles lines.
     */
    public void closeDirect(){
        if(serialPort!=null){
            serialPort.close();
        }
    }

    public int getBaud() {
        return baud;
    }

    /**
     * reload-reader for new data and reset readerThread
     */
    public void reloadReader() {
        // Asks the old reader to stop and waits up to 100 × 10 ms = 1 s for its thread to end,
        // then replaces it anyway.
        if (portReader != null) {
            portReader.stopIt();
            int count = 0;
            while (count < 100 && portReader.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                count++;
            }
            portReader = null;
        }
        // The new reader gets the current data timeout but is not started here; open and reOpen
        // start it.
        portReader = new PortReader(this, getSerialPort(), timeOut);
    }

    @Override
    public String getOwner() {
        // The owner name comes from the library and can belong to another application.
        return this.portId.getCurrentOwner();
    }

    int checkCloseCount = 0;
    @Override
    public boolean isClosed() {
        
        boolean isClosed = true;
        int i = 0;
        // During open or close the port counts as not closed. Otherwise it is closed exactly when
        // the library reports no current owner, whoever that owner is.
        if(this.closeOrOpenActive == true){
            return false;
        }
        while(this.closeOrOpenActive == true && i++ < 1){
            try {
                Thread.sleep(100);
                Debug.println(this.getName() + "  closeOrOpenActive");
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if(this.closeOrOpenActive == true){
            return false;
        }
        if(this.portId != null){
            if (this.portId.isCurrentlyOwned()) {
                isClosed = false;
            } else {
                isClosed = true;
            }
        } else {
            Debug.println(this.getName() + "  this.isClosed() portId null");
            isClosed = true;
        }
        return isClosed;
    }

    //Methoden -------------------------------------------------------
    /**
     * <p>
     * set max time out for waiting to more data</p>
     *
     * @param timeOut timeout for read function in ms
     */
    @Override
    public void setTimeOut(long timeOut) {
        // Kept in the inherited field as well, so a reader created later by reloadReader starts
        // with the same timeout.
        this.timeOut = timeOut;
        if (portReader != null) {
            portReader.setTimeOut(timeOut);
        }
    }

    @Override
    public void setStartTimeOut(long timeOut) {
        startTimeOut = timeOut;
    }

    @Override
    public long getStartTimeOut() {
        return startTimeOut;
    }

    @Override
    public void reset() {
        if (portReader != null) {
            portReader.reset();
        }
    }
    
    @Override
    public void setEndFinder(EndFinder endFinder) {
        // Clears the break flag so a reused finder does not end the next read at once.
        if (endFinder != null) {
            endFinder.setIsBreaked(false);
        }
        if (portReader != null) {
            portReader.setEndFinder(endFinder);
        }
    }
    
    Runtime runtime = Runtime.getRuntime();

    /**
     * Starts port-thread for writing to the output-port
     */
    protected void startPortWriter(byte[] data){
        // Waits up to 100 × 100 ms = 10 s for the reader to go idle. After the first 10 polls,
        // about 1 s, it also asks the reader to break on each poll.
        resetLastUseTime();
        if(portReader != null && portReader.isWorking()){
            int x = 0;
            while(x++<100 && portReader.isWorking()){
                try {
                    Thread.sleep(100);
                    if(x>10)portReader.breakReading();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // An active writer is asked to stop and given up to 10 s, with "W" printed after 5 s. If
        // it is still active, Thread.stop ends it.
        if(portWriter!=null && portWriter.isActive()){
            portWriter.stopIt();
            int x = 0;
            while(x++ < 100 && portWriter.isActive()){
                try {
                    Thread.sleep(100);
                    if (x > 50) {
                        System.out.print("W");
                        
                    }
                    
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (portWriter != null && portWriter.isActive()) {
            portWriter.stop();
        }

        sendStartTime = System.currentTimeMillis();
        // The writer gets the reader and the output stream. join(200) lets short writes finish
        // before returning, while longer ones go on in the background.
        portWriter = new PortWriter(this, portReader,out, data);
        portWriter.setPriority(Thread.MAX_PRIORITY);
        portWriter.start(); // Thread starten

        try {
            portWriter.join(200);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // The previous watcher is marked OK so it does not report a timeout for an earlier write.
        // A new one is started only when a start timeout is set.
        if(watchPort!=null){
            watchPort.setOK();
            watchPort = null;
        }
        if(getStartTimeOut() > 0){
            watchPort = new WatchPort(this);
            watchPort.start();
        }
    }
    @Override
    public void send(String s){
        // Nothing is sent on a closed port. The text is also echoed to the listener and sent as
        // bytes in the platform default charset.
        if (!isClosed()) {
            portReader.reset();

            write(this, s);
            startPortWriter(s.getBytes());

        }
    }
    
    @Override
    public void send(String s,EndFinder endFinder) throws TimeOutException{
        // Does not check isClosed. The bytes overload handles locking and waiting.
        endFinder.setIsBreaked(false);
        write(this, s);
        send(s.getBytes(), endFinder);
    }

    /**
     * Marks that a send with an EndFinder is in progress on this port. lastStack holds the call
     * stack of the caller that set it.
     */
    volatile boolean sendActive = false;
    String lastStack = null;
    private final Object sendLock = new Object();
    
    @Override
    public void send(byte[] data, EndFinder endFinder) throws TimeOutException {
        // ownSend makes the finally block release only a send this call started. A caller refused
        // with code 4 leaves the running send in place.
        boolean ownSend = false;
        try {
            synchronized (sendLock) {
                int tt = 0;
                // Waits for a previous send on this port for up to 500 x 10 ms = 5 s. If it is
                // still active after that, code 4 is thrown and the running send keeps the port.
                while(this.sendActive == true && tt++ < 500){
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                endFinder.setIsBreaked(false);
                if(this.sendActive == true){
                    throw(new TimeOutException(4,"Port in use: "));
                }
                this.lastStack = Toolbox.getStack();
                this.sendActive = true;
                ownSend = true;
            }


                // The EndFinder's start timeout goes to the WatchPort and its data timeout goes to
                // the reader.
                portReader.reset();
                this.breakReading = false;
                setStartTimeOut(endFinder.getStartTimeOut());
                setTimeOut(endFinder.getDataTimeOut());
                long start = System.currentTimeMillis();
                this.startTimeOutFlag = false;
                // These flags are cleared before writing so results left over from an earlier send
                // cannot end the wait loop.
                this.ready = false;
                
                portReader.setEndFinder(endFinder);
                startPortWriter(data);// send data
                long t = 0;


                // The reader runs at top priority while this thread polls at the lowest.
                this.portReader.setPriority(Thread.MAX_PRIORITY);
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                // Each pass sleeps 20 ms, so a 1000 ms maximum allows at most 50 passes. t counts
                // sleeps, not elapsed time.
                while (!this.breakReading && !this.ready && !this.startTimeOutFlag && t < endFinder.getMaxTimeOut() && !endFinder.isBreaked()) {
                    try {
                        Thread.sleep(20); // warte auf Endezeichen
                    } catch (InterruptedException e) {
                        Debug.p("send Message: " + e.getMessage());
                    }
                    t += 20;
                }
                Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
                // Code 3 is based on real elapsed time, which can exceed t when sleeps overrun. A
                // break by the finder or by breakReading suppresses both timeout exceptions.
                if (!endFinder.isBreaked() && !this.breakReading && System.currentTimeMillis() - start >= endFinder.getMaxTimeOut()) {
                    this.sendActive = false;
                    throw(new TimeOutException(3,"Max-Timeout: " + endFinder.getMaxTimeOut()));
                }
                // Code 1 is thrown when onPortTimeOut fired before the loop ended.
                if (!endFinder.isBreaked() && !this.breakReading && this.startTimeOutFlag) {
                    this.sendActive = false;
                    throw(new TimeOutException(1,"Start-TimeOut: " + endFinder.getStartTimeOut()));
                }

                // wait up to 20 x 50 ms until the reader has finished receiving
                for (t = 0; t < 20 && !portReader.isReceiveReady(); t++) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }

        } finally {
            // Restores normal priorities and, for the owning send, detaches the finder and frees
            // the port even when an exception was thrown.
            this.portReader.setPriority(Thread.NORM_PRIORITY);
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
            this.portReader.setPriority(Thread.NORM_PRIORITY);
            if (ownSend) this.portReader.setEndFinder(null);
            if (ownSend) this.sendActive = false;
        }
        
    }
    /**
     * Set through setReady; it ends the wait loop of send as a successful reply.
     */
    boolean ready = false;
    public void setReady(){
        this.ready = true;
    }
    
    @Override
    public void send(byte[] data){
        if(!isClosed()){
            portReader.reset();
            startPortWriter(data);
        }
    }

    /** 
     * Call of these-class receiverobject for report
     * receiverfunction of receivedata of serial port
     * @param data 
     */
    public void receive(byte[] data) {
        // Received data is dropped when no listener is set.
        if (receiveListener != null) {
            receiveListener.receive(data);
        }
    }

    /**
     * set the ring mode of the reader
     * @param ringMode 
     */
    @Override
    public void setRingMode(boolean ringMode) {
        if (portReader != null) {
            portReader.setRingMode(ringMode);
        }
    }

    @Override
    public void breakReading() {
        if (portReader != null) {
            portReader.breakReading();
        }
        // Also ends a send wait loop without a timeout exception.
        this.breakReading = true;
    }

    boolean breakReading = false;
    PortWriter portWriter = null;
    /**
     * True only while close runs.
     */
    boolean tryClose = false;

    public void stopReaderAndWriter(){
        
        // Gives the reader up to 10 × 100 ms = 1 s to stop working, asking it again to break after
        // the fifth poll.
        if(portReader != null && portReader.isWorking()){
            portReader.breakReading();
            int x = 0;
            while(x++<10 && portReader.isWorking()){
                try {
                    Thread.sleep(100);
                    if(x>5)portReader.breakReading();
                    
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        // A reader that is still not ready after stopIt and a 100 ms join is ended with
        // Thread.stop.
        if(portReader != null){
            portReader.stopIt();
            try {
                portReader.join(100);
            } catch (InterruptedException ex) {
            }
            if(!portReader.isReady()){
                try{
                    portReader.stop();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

        }
        
        // The writer is handled as in startPortWriter but prints "WA" after 5 s.
        if(portWriter!=null && portWriter.isActive()){
            portWriter.stopIt();
            int x = 0;
            while(x++ < 100 && portWriter.isActive()){
                try {
                    Thread.sleep(100);
                    if (x > 50) {
                        System.out.print("WA");
                        
                    }
                    
                } catch (InterruptedException ex) {
                    
                    ex.printStackTrace();
                    
                }
                
            }
        }
        if (portWriter != null && portWriter.isActive()) {
            portWriter.stop();
        }

    }

    @Override
    public void close(PortOwner portOwner) {
        // Returns early when no port is open, so closing twice is harmless. The owner argument is
        // used only in log texts.
        if (serialPort == null) {
            Debug.println("already closed");
            return;
        }
        try {
            this.closeOrOpenActive = true;
            Debug.println("START CLOSE1");
            this.tryClose = true;
            int i = 0;
            this.tokenTime = 0;
            initLastUseTime();
            try {
                if (serialPort != null) {
                    // The event listener is removed and both threads are stopped before the lines
                    // change and the port closes.
                    getSerialPort().removeEventListener();
                    stopReaderAndWriter();
                    try {
                        // DTR goes low for 100 ms, RTS goes low, then DTR is pulsed high for 500
                        // ms. Failures are ignored so the close still goes ahead.
                        getSerialPort().setDTR(false);
                        Thread.sleep(100);
                        getSerialPort().setRTS(false);
                        try {
                            getSerialPort().setDTR(true);
                            Thread.sleep(500);
                            getSerialPort().setDTR(false);
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                    }
                    try {
                        getSerialPort().close();
                        Debug.println("this.portId.isCurrentlyOwned()" + this.portId.isCurrentlyOwned() + " portOwner:" + portOwner);
                    } catch (Exception ex4) {
                        ex4.printStackTrace();
                    }
                }
                
                // Success is judged by library ownership after the close; a port still owned is
                // logged as FAILED.
                if (!this.portId.isCurrentlyOwned()) {
                    write(this, "CLOSE SERIAL\n");
                    try {
                        LogCenter.getDefault().add(4, this, "CLOSE SERIAL[" + getName() + "]" + " (" + portOwner.getOwnerName() + ")");
                    } catch (Exception e) {
                        System.err.println(getName() + " Owner:" + portOwner);
                        e.printStackTrace();
                    }
                    SessionLog.getDefault().addWithDate("Port " + getName(), "CLOSE SERIAL");
                } else {
                    write(this, "CLOSE SERIAL FAILED\n");
                    LogCenter.getDefault().add(4, this, "CLOSE SERIAL[" + getName() + "] FAILED" + " (" + portOwner.getOwnerName() + ")");
                    SessionLog.getDefault().addWithDate("Port " + getName(), "CLOSE SERIAL FAILED");
                }
                Debug.println("CLOSE SERIAL[" + getName() + "] " + " (" + portOwner.getOwnerName() + ")");
            } catch (Exception ex) {
                Debug.println("LogCenter.getDefault():" + LogCenter.getDefault() + " " + portOwner);
                ex.printStackTrace();
            } finally {
                resetLastUseTime();
                // Cleared even after a failed close, so later calls see a closed port and return
                // early.
                serialPort = null;
            }
        } finally {
            this.closeOrOpenActive = false;
            this.tryClose = false;
            Debug.println("END CLOSE1");
        }
    }

    /**
     * Set by onPortTimeOut and cleared at the start of each send with an EndFinder.
     */
    boolean startTimeOutFlag = false;

    @Override
    public void onPortTimeOut(){
        startTimeOutFlag = true;
    }

    protected void notifyStartReading(){
        try{
            // Marks the current watcher OK so it does not report a start timeout.
            if(watchPort!=null){
                watchPort.setOK();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    @Override
    public void write(Object source, String text) {
        // Text is echoed only when the inherited listener is set.
        if (listener != null) {
            super.write(source, text);
        }
    }

  

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public synchronized void serialEvent(SerialPortEvent event) {
        // Only CTS events are recorded; all other event types are ignored.
        switch (event.getEventType()) {
            case SerialPortEvent.CTS:
                ctsReceived = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void setUseDSR(boolean useDSR){
        this.useDSR = useDSR;
    }
    
    public void switchDTR_RTS(){
        try {
            // Drops DTR and RTS for 100 ms, then raises both, but only on an open port this
            // process holds. Exceptions are ignored.
            if (serialPort != null && this.portId.isCurrentlyOwned()) {
                getSerialPort().setDTR(false);
                getSerialPort().setRTS(false);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                getSerialPort().setDTR(true);
                getSerialPort().setRTS(true);
            } else {
                Debug.pe("switchDTR_RTS: Serial port closed");
            }
        } catch (Exception e) {

        }
    }
    
    @Override
    public void closeEvent(Port port) {
        // Passes this control on, not the port it was given.
        if(closeListener!=null)closeListener.closeEvent(this);
    }
    @Override
    public void setRTS(boolean on) {
        try {
            getSerialPort().setRTS(on);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean getRTS() {
        // Needs an open port, because getSerialPort returns null otherwise.
        return getSerialPort().isRTS();
    }
    
    @Override
    public void setDTR(boolean on) {
        try {
            getSerialPort().setDTR(on);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean getDTR() {
        return getSerialPort().isDTR();
    }

    @Override
    public void setParity(int parity){
        try{
            // Keeps the port's own baud, data and stop bits. Unlike changeParity it leaves the
            // parity field unchanged, so a later open or changeBaud uses the old value.
            getSerialPort().setSerialPortParams(getSerialPort().getBaudRate(),getSerialPort().getDataBits(),getSerialPort().getStopBits(),parity);
        }catch(Exception e){
            e.printStackTrace();
            
        }
    }
    String portPara = null;
    long lastReopen = 0;
    public void reOpen(){
        // Runs at most once per 3,600,000 ms, one hour. A second call 10 minutes after the first
        // does nothing.
        if(lastReopen<System.currentTimeMillis()-3600000){
            lastReopen = System.currentTimeMillis();
            try{
                close(this.portOwner);
            }catch(Exception e){
                e.printStackTrace();
            }
            open(this.portOwner,this.portPara);
            // open already started a reader; reloadReader stops it and a fresh one is started only
            // if the port opened.
            reloadReader();
            if (serialPort != null) {
                portReader.setUseDSR(useDSR);
                portReader.start();
            }
        }
    }

    public boolean isUseRTS() {
        return useRTS;
    }
    /**
     * Read by open when it sets RTS, so it must be set before opening.
     */
    private boolean useRTS = true;

    @Override
    public void setUseRTS(boolean useRTS) {
        this.useRTS = useRTS;
    }
    /**
     * True during open and close; isClosed returns false while it is set.
     */
    boolean closeOrOpenActive = false;

    
}
