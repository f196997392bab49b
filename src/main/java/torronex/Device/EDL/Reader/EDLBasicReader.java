/*
 * Base class for the EDL readers: a subclass builds its request in getSequence and handles the
 * reply in deviceReceive, which sets received on success. startReading registers the reader with
 * the device and sends the request with the shared end finder. It retries while no reply was
 * accepted and active holds, then notifies the device with the failure code or writes "OK".
 */
package torronex.Device.EDL.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.EDL.EDLDevice;
import torronex.Device.EDL.EDLPara;
import torronex.EndFinder;
import torronex.TimeOutException;

import java.io.FileOutputStream;

/**
 * Basisklasse fuer Leser von den EDL Devices
 */
public abstract class EDLBasicReader extends BasicReader {
    protected EDLDevice device = null;
    protected int count = 0;
    protected EDLPara para = null;
    protected int length = 0;
    protected int tryCount = 0;
    /**
     * Narrowed to a char once in the constructor; the simple readers put it second in their
     * request arrays.
     */
    protected char deviceAddress=0x00;

    public static final int READ_OK = 229;

    public EDLBasicReader(EDLDevice device,String name) {
        super(device,name);
        this.device = device;
        this.deviceAddress=(char)device.getDeviceAddress();
        this.setEndFinder(getEndFinder());
    }

    public EndFinder getEndFinder(){
        // Built lazily from the device's start, maximum and data timeouts, then cached in
        // endFinder.
        if (endFinder==null)
            endFinder=new EDLEndFinder(Long.valueOf(this.device.getStartTimeOut()),this.device.getMaxTimeOut(),this.device.getDataTimeOut());
        return endFinder;
    }

    public void startReading() {
        int count = 0;
        boolean ok = false;
        received = false;
        try {
            this.device.setReader(this);
            // count++ < 3 admits count 0, 1 and 2, so three sends at most; this local count hides
            // the field of the same name.
            while (ok == false && count++ < 3 && active) {
                try {
                    write("Send sequence. Wait...(max "+(getEndFinder().getMaxTimeOut()/1000)+"sec)\r\n");
                    device.send(getSequence(),getEndFinder());
                    // received is read right after send returns, so a reply counts only if
                    // deviceReceive has set it by then.
                    if (received == true)
                        ok = true;
                    else {
                        sleep(1000);
                    }
                } catch (TimeOutException t) {
                    // A timeout is logged and the loop goes straight to the next attempt, skipping
                    // the one-second pause.
                    write("Error:" + t.getMessage() + "\r\n" + " " + this + "\r\n");
                    t.printStackTrace();
                }
            }
        } catch (Exception e) {
            write("Error:" + e.getMessage() + "\r\n");
            e.printStackTrace();
        }finally{
            // 9999: Kommunikationsfehler
            if (received==false)
                device.dataChanged(this, 9999);
            else write("OK\r\n");
        }

    }

    /**
     * Abstracte Methode fuer das abfragen der benoetigten Initial-Sequence
     */
    public abstract byte[] getSequence();

    /**
     * Schreibt array als File
     */
    public void writeFile(String fileName, byte[] d) {
        FileOutputStream file;
        try {
            file = new FileOutputStream(fileName);
            file.write(d);
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
