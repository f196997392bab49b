/*
 * Drives a repeated read test against an EA box device on its own thread. run opens the device
 * with retries and then, for up to maxCount cycles, starts a fresh input reader and polls until
 * dataChanged sets isReceived or the timeout runs out. It counts misses and waits the pause
 * between cycles. Progress and errors go back to the owning panel through write and writeStatus.
 * The active flag is shared with the panel's thread, so a Stop click ends both the cycle loop and
 * the pause early.
 */
package torronex.Gui.Device.PowerLine;

import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.Reader.EABoxInputReader;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

public class PowerLineJob extends Thread implements Runnable, DataChangeListener,
        ErrorListener, WriteListener, PortOwner {

    EABoxDevice device = null;
    EABoxInputReader eaBoxInputReader = null;
    boolean active = true;
    /**
     * Set by dataChanged on the listener side and cleared by readData at the start of each cycle,
     * so only a reply to the current request counts.
     */
    public boolean isReceived = false;
    PowerLinePanel powerLinePanel = null;
    private long timeOut = 0;
    private long pause = 0;
    private int maxCount = 0;
    private int failedCount = 0;
    int count = 0;

    public PowerLineJob(PowerLinePanel powerLinePanel, EABoxDevice device, long timeOut, long pause, int maxCount) {
        this.powerLinePanel = powerLinePanel;
        this.device = device;
        this.timeOut = timeOut;
        this.pause = pause;
        this.maxCount = maxCount;
    }

    /**
     * Stop reader
     */
    public void stopIt() {
        try {
            if (eaBoxInputReader != null) {
                eaBoxInputReader.stopIt();
                eaBoxInputReader = null;
            }
            // Waits half a second after stopping the reader before closing the device; close and
            // listener removal also run when no reader was ever started.
            Thread.sleep(500);
            device.close(this);
            device.removeChangeListener(this);
        } catch (Exception ex) {
            write(this, "Error [" + device.getName() + "]: " + ex.getMessage());
        }
        // Cleared even after an error, so both the cycle loop in run and pause come to an end.
        active = false;
        powerLinePanel.jobStoped();
    }

    public void reset() {
        active = true;
        isReceived = false;
        count = 0;
    }

    @Override
    public void run() {
        try {
            // try to open the device up to five more times, state 10 means open
            int i = 0;
            int state = device.open(this);
            while (i < 5 && state != 10) {
                i++;
                Thread.sleep(1000);
                state = device.open(this);
            }
            device.addChangeListener(this);
        } catch (Exception ex) {
            write(this, "Error [" + device.getName() + "]: " + ex.getMessage());
        }

        count = 0;
        long t = 0;
        
        // The post-increment makes count run from 1 to maxCount inside the body and leaves it at
        // maxCount + 1 after a normal finish, which write relies on to stop updating the status.
        while (count++ < maxCount && active) {
        	readData();
            t = 0;
            // Polls every 50 ms; with timeOut 1000 that is at most 20 checks, and a timeout that
            // is not a multiple of 50 is rounded up to the next step.
            while (!isReceived && t < timeOut) {
                t += 50;
                try {
                    sleep(50);
                } catch (Exception e) {
                }
            }
            if (!isReceived) {
                failedCount++;
                if (powerLinePanel != null) {
                    powerLinePanel.writeStatus(count, failedCount);
                }
            }
            pause(pause);
        }
        
        // Runs whether the loop ended by reaching the count or by active being cleared from
        // stopIt.
        stopIt();

    }

    public void pause(long min) {
        try {
            long i = 0;
            // Sleeps in 100 ms steps and quits early once active is false.
            while (active && i < min) {
                i += 100;
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     *
     * @param source Object
     * @param type int
     */
    @Override
    public void dataChanged(Object source, int type) {
        // Any change type other than 9999 counts as a reply for the current cycle.
        if (type != 9999) {
            isReceived = true;

        }
        if (type == 18) {
            isReceived = true;
        }
    }

    /**
     * getText
     *
     * @param b boolean[]
     * @return String
     */
    public String getText(boolean[] b) {
        // Builds a bit string in array order, e.g. {true, false, true} gives "101"; an empty array
        // gives an empty string.
        String ret = "";

        for (boolean element : b) {
            if (element) {
                ret = ret + "1";
            }
            else {
                ret = ret + "0";
            }
        }
        return ret;
    }

    /**
     * write
     *
     * @param source Object
     * @param text String
     */
    @Override
    public void write(Object source, String text) {
        if (powerLinePanel != null) {
            powerLinePanel.write(source, text);
            // Keeps the final status from being overwritten once the loop has pushed count past
            // maxCount.
            if (count <= maxCount){
            	powerLinePanel.writeStatus(count,failedCount);
            }
        }
        else {
            Debug.println("text:" + text);
        }
    }
    /**
     * writeError
     *
     * @param source Object
     * @param type int
     * @param text String
     */
    @Override
    public void writeError(Object source,int type, String text) {
        write(source,text);
    }

    public void readData() {

    	isReceived = false;
        // A new reader is created every cycle, and the device timeout is set to the same value
        // that the wait loop in run uses.
        eaBoxInputReader = new EABoxInputReader(device);
        device.setTimeOut(timeOut);
        BasicReader.startReader(this, this, eaBoxInputReader);

    }

	@Override
	public String getOwnerName() {
		return "PowerLineJob";
	}
}
