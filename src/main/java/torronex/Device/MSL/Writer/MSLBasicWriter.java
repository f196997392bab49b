/*
 * Base class for MSL writers: subclasses build the request in getSequence and judge the reply in
 * deviceReceive. startWriting sends the request and reports failure. The constructor caches the
 * device and its address as a char. It also installs one MSLWriteEndFinder built from the device's
 * start, maximum and data timeouts. If no reply set received, the device gets change code 9999.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.EndFinder;
import torronex.TimeOutException;

public abstract class MSLBasicWriter extends BasicWriter {
    protected MSLDevice device = null;
    protected int count = 0;
    protected MSLPara para = null;
    protected int length = 0;
    protected int tryCount = 0;
    protected char deviceAddress = 0x0;
    /**
     * Compared with uInt(data[0]) in each writer's deviceReceive to recognise a confirmed write.
     */
    public static final int WRITE_OK = 0xE5;
    
    public MSLBasicWriter(MSLDevice device, String name) {
        super(device, name);
        this.device = device;
        deviceAddress = device.getDeviceAddressAsChar();
        // getEndFinder creates the finder once and setEndFinder stores that instance, so later
        // calls reuse it.
        setEndFinder(getEndFinder());
    }
    
    public void startWriting() {
        int count = 0;
        boolean ok = false;
        
        try {
            // At most three attempts, retried only on TimeOutException. ok becomes true as soon as
            // send returns, even if the reply was not WRITE_OK. Any other exception leaves the
            // loop at once.
            while(!ok && count++ < 3) {
                try {
                    write("Send sequence. Wait...(max " + (getEndFinder().getMaxTimeOut()/1000) + "sec)\r\n");
                    device.send(getSequence(), getEndFinder());
                    ok = true;
                }
                catch(TimeOutException t) {
                    t.printStackTrace();
                }
            }
        }
        catch(Exception e) {
            write("Error:" + e.getMessage()+"\r\n");
            e.printStackTrace();
        }
        finally {
            if(!received) {
                device.dataChanged(this, 9999);
            }
        }
    }
    
    public abstract byte[] getSequence();
    
    public EndFinder getEndFinder() {
        if(endFinder == null) {
            endFinder = new MSLWriteEndFinder(this, device.getStartTimeOut(), device.getMaxTimeOut(), device.getDataTimeOut());
        }
        return endFinder;
    }
}
