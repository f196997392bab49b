/*
 * Shared base for the MSL2 readers: it holds the device, its bus address and an end finder built
 * from the device's time-outs, and runs one request/reply cycle. Subclasses supply the request
 * frame through getSequence and set received in deviceReceive when a reply is accepted.
 * startReading registers the reader with the device and sends the frame up to three times while
 * sends end in a TimeOutException and the reader stays active. Afterwards it writes OK if a reply
 * was accepted, or reports 9999 to the device if none was.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.EndFinder;
import torronex.TimeOutException;

public abstract class MSL2BasicReader extends BasicReader {

    protected MSL2Device device = null;
    protected int count = 0;
    protected MSL2Para para = null;
    protected int length = 0;
    protected int tryCount = 0;
    protected char deviceAddress = 0;
    public static final int READ_OK = 0xe5;

    public MSL2BasicReader(MSL2Device device, String name) {
        super(device, name);
        this.device = device;
        deviceAddress = (char) device.getDeviceAddress();

        setEndFinder(getEndFinder());




    }

    /**
     * A new MSL2EndFinder is built on every call from the device's current start, data and maximum
     * time-outs. startReading calls it twice per attempt: once for the message and once for the
     * send.
     */
    public EndFinder getEndFinder() {

        return new MSL2EndFinder(this, device.getStartTimeOut(), device.getDataTimeOut(), device.getMaxTimeOut());
    }

    public void startReading() {


        boolean ok = false;
        int count = 0;
        try {
            device.setReader(this);
            // ok becomes true after the first send that returns without a TimeOutException. Any
            // other exception leaves the loop through the outer catch, so there are at most three
            // sends.
            while (!ok && count++ < 3 && active) {
                try {
                    write("Send sequence. Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
                    device.send(getSequence(), getEndFinder());
                    ok = true;
                } catch (TimeOutException t) {
                    write("Error:" + t.getMessage() + "\r\n");
                    t.printStackTrace();
                    ok = false;
                }
            }

        } catch (Exception e) {
            write("Error:" + e.getMessage() + "\r\n");
            e.printStackTrace();

        } finally {

           // The result depends on received, which only a subclass's deviceReceive sets, and not
           // on ok. A send can therefore return normally and still end in 9999.
           if (!received) {
                device.dataChanged(this, 9999);
            } else {
                write("OK\r\n");
            }

        }
    } 

    /**
     * The first port time-out waits one second and calls run() again on the current thread. The
     * second and any later one stop the reader, because tryCount is not reset in this class.
     */
    public void onPortTimeOut() {


        writeError(this, 0, "timeout");
        tryCount++;
        if (tryCount < 2) {
            try {
                sleep(1000);
            } catch (InterruptedException e) {
            }
            run();

        } else {
            stopIt();
        }
    }
    
    public abstract byte[] getSequence();

    
}
