package torronex.Device.ILon;

import torronex.Device.ILon.echelon.ILonService;
import torronex.Log.LogCenter;
import torronex.Modem;

/**
 *
 * Abstract reader class
 */


public abstract class ILonReader extends Thread{
    protected ILonDevice device = null ;
    protected boolean received = false ;
    protected boolean active = true ;
    protected ILonService service = null ;

    public ILonReader() {
      super("ILonReader") ;
    }

    /**
     * The IP is the port name ("host:port" for TCP, which ILonService puts into the URL). On a
     * modem port, a RAS IP longer than 3 characters is used instead. If anything fails, service
     * stays null.
     */
    public ILonReader(ILonDevice device, String name) {
        super(name) ;
        this.device = device ;
        try {
            String ip = device.getPort().getName() ;
            if (device.getRasIP() != null && device.getRasIP().length() > 3 && device.getPort() instanceof Modem) ip = device.getRasIP() ;
            LogCenter.getDefault().add(3, device.getPort(), "ILON["+device.getName()+"] CONNECT IP:"+ip);
            service = new ILonService(ip, device.getUser(), device.getPassword());
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public ILonService getService() {
        return service ;
    }


    /**
     * resend the write data
     * @param text String
     */
    public void write(String text) {
        device.write(this, text);
    }

    /**
     * write an Error
     * @param source Object
     * @param type int
     * @param text String
     */
    public void writeError(Object source, int type, String text) {
        device.writeError(source, type, text);
    }

    abstract public void startReading() ;

    /**
     * Port settings are restored once startReading returns normally.
     */
    public void run() {
        startReading() ;
        resetDevice() ;
    }

  /**
     * causes the reader to wait for max milli seconds before
     * timeout comes
     *
     * @param max long
     */
    public boolean waitFor(long max) {
        // Polls every 200 ms until an answer arrives, stopIt is called, or i reaches max + 200.
        // With max 1000 and no answer, the loop ends at i = 1200 and returns false. An answer seen
        // at i = 1000 also returns false. Interrupts are ignored.
        boolean ret = true ;
        long i = 0 ;
        while (active &&
               !received &&
               i < max + 200 ) {
            try {
                Thread.sleep(200);
                i += 200 ;
            } catch(InterruptedException ex) {}// read again
        }

        if (i >= max) {
            this.writeError(this, 0, "timeout "+i+"/"+max);
            ret = false ;
        }

        return ret ;
    }

    public void finallize() throws Throwable {
        resetDevice() ;
        super.finalize();
    }

    /**
     * resets the device parameter after the reading is finished
     */
    public void resetDevice() {
        // Drops the timeout listener and sets the port timeout back to 500.
        device.getPort().setTimeOutListener(null);
        device.getPort().setWriteData(true);
        device.getPort().setWriteDataLength(true);
        device.getPort().setTimeOut(500) ;
    }

    /**
     * waitFor ends at its next 200 ms poll once active is false.
     */
    public void stopIt() {
        active = false ;
        resetDevice() ;
    }

}
