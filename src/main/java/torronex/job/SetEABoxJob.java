/*
 * Job that switches relays on an EA box device over its port. execute registers the job as write,
 * error and change listener, opens the port, runs the on or off routine chosen by type, and closes
 * the port again. A relay routine starts a reader with a relay writer and waits for dataChanged to
 * set lpIsReceived. save runs only when the port opened and that flag is set; otherwise a
 * JobException carries the text collected by write and writeError.
 */
package torronex.job;

import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.Writer.EABoxRelaisWriter;
import torronex.PortControl;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;
import torronex.job.EABox.DBEABoxDevice;

import java.io.File;

public class SetEABoxJob
    extends BasicJob
    implements WriteListener, ErrorListener, DataChangeListener, PortOwner {
    DBEABoxDevice device = null;

    /**
     * 9999999000 ms is about 115.7 days.
     */
    public static final long MAXDIF=9999999000L; //ca 115 Tage
    public static final int   SET_RELAIS_ON=1;
    public static final int   SET_RELAIS_OFF=2;
    int year=0,month=0,type=0,value=0;

    String errorLogText = null;
    boolean lpIsReceived=false;

    public SetEABoxJob(DBEABoxDevice device) {
        super(device);
        this.device = device;
    }

    /**
     * type selects SET_RELAIS_ON or SET_RELAIS_OFF; value is passed to setRelaisFlags and to the
     * relay writer.
     */
    public SetEABoxJob(DBEABoxDevice device, int type, int value) {
        super(device);
        this.device = device;
        this.type = type;
        this.value = value;
    }



    public String getOwnerName() {
        return "SetEABoxJob_" + device.getEABoxDevice().getName();
    }

    public String getJobTypeName() {
        return "SetEABoxJob";
    }

    public void execute() throws Exception {
        lpIsReceived=false;
        try {
            boolean wasOK=true;
            // Cleared so the exception text holds only this run's output.
            this.errorLogText="";
            this.device.getEABoxDevice().setWriteListener(this);
            this.device.getEABoxDevice().setErrorListener(this);
            this.device.getEABoxDevice().addChangeListener(this);
            try {
                if (this.device.getDevice().open(this) == Port.PORT_OK) {
                    this.errorLogText = "";

                    // With any other type, neither routine runs, lpIsReceived stays false and the
                    // job fails with a JobException.
                    if (type==SET_RELAIS_ON) {
                        this.runSetRelayOn();
                    } else
                    if (type==SET_RELAIS_OFF) {
                        this.runSetRelayOff();
                    }
                }
                else {
                    wasOK=false;
                }
            }
            catch (Exception e) {
                throw e;
            }
            finally {
                // Closed here whether the relay routine succeeds or throws.
                device.getEABoxDevice().close(this);
            }

            if (!wasOK) {
                throw new JobException(errorLogText);
            }
            else {
                if (!this.lpIsReceived) {
                    throw new JobException(errorLogText);
                }
                else {
                    this.save();
                }
            }
        }
        finally {
            // A second guard that closes the port if it is still open when execute leaves by any
            // path.
            if (!this.device.getEABoxDevice().getPort().isClosed()) {
                this.device.getEABoxDevice().close(this);
            }
        }
    }

    public void runSetRelayOn() throws Exception {
        int i=0;
        this.device.getEABoxDevice().setRelaisFlags(value);
        EABoxRelaisWriter w=new EABoxRelaisWriter(this.device.getEABoxDevice(),this.device.getEABoxDevice().getDeviceAddressAsChar(),value);
        BasicReader.startReader(this,this,w);
        // Polls up to twelve times, one second apart, for the reply signalled through dataChanged.
        while (!this.lpIsReceived &&  i++ < 12) {
            Thread.sleep(1000l);
        }
        if (!this.lpIsReceived) {
            throw new JobException("Timeout ");
        }
    }

    public void runSetRelayOff() throws Exception {
        int i=0;
        // Clears the flags before the writer is sent.
        this.device.getEABoxDevice().setRelaisFlags(0);
        EABoxRelaisWriter w=new EABoxRelaisWriter(this.device.getEABoxDevice(),this.device.getEABoxDevice().getDeviceAddressAsChar(),value);
        BasicReader.startReader(this,this,w);
        while (!this.lpIsReceived &&  i++ < 12) {
            Thread.sleep(1000l);
        }
        if (!this.lpIsReceived) {
            throw new JobException("Timeout ");
        }
    }

    public void save() throws Exception {
        this.write(this,"SAVE");
    }

    /**
     * dataChanged
     *
     * @param source Object
     * @param type int
     */
    public void dataChanged(Object source, int type) {
        // Any change event counts as the reply, whatever its type.
        this.lpIsReceived=true;
    }

    /**
     * getFile
     *
     * @return File
     */
    public File getFile() {
        return device.getEABoxDevice().getRawDataFile();
    }

    /**
     * write
     *
     * @param source Object
     * @param text String
     */
    public void write(Object source, String text) {
        // Both branches pass the text to the base class; the text is then appended to the log used
        // for failure messages.
        if (source instanceof PortControl) {
            super.write(source, text);
        } else {
            super.write(source, text);
        }
        String errorLogText = this.errorLogText;
        this.errorLogText = errorLogText + text;
    }

    /**
     * writeError
     *
     * @param source Object
     * @param type int
     * @param text String
     */
    public void writeError(Object source, int type, String text) {
        super.writeError(source, type, text);
        String errorLogText = this.errorLogText;
        this.errorLogText = errorLogText + text;
    }


    /**
     * Returns the fields to their defaults; with type 0, a following execute would run no routine
     * and fail.
     */
    public void reset() {
        type = 0;
        value = 0;
        year = 0;
        month = 0;
        this.errorLogText = null;
        this.lpIsReceived=false;
    }

    public void removeListener() {
        this.device.getEABoxDevice().removeChangeListener(this);
    }

    public long getMaxTime() {
        // 15 minutes, that is 900000 ms.
        return 1000 * 60 * 15l;
    }
}
