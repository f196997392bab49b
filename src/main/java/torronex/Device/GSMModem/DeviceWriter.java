/*
 * Drives a write of the stored parameter bytes to the GSM modem in three phases: two echo commands
 * with pauses, then the data itself sent with a GSMModemWriteEndFinder. The pos field tells
 * deviceReceive which phase is running, and only a phase 2 answer is parsed and shown. The
 * received flag is cleared before each phase and set by deviceReceive; startWriting reads it when
 * it finishes to report 0 or 9999 through dataChanged.
 */
package torronex.Device.GSMModem;

import torronex.Device.Common.BasicWriter;
import torronex.Tools.DebugListener;
import torronex.Tools.Toolbox;

/**
 *
 * This Class writes the parameter sequence
 * to the GSM modem device.
 */

public class DeviceWriter extends BasicWriter {
    GSMModemDevice device = null ;
    DebugListener debugListener = null ;
    public static final long MAX_WAIT = 10000 ;
    GSMModemPara devicePara = null ;
    /**
     * Phase marker set by startWriting: 0 and 1 for the echo commands, 2 for the parameter
     * sequence.
     */
    int pos = 0 ;
    public boolean debug = false ;

    public DeviceWriter(GSMModemDevice device) {
        super(device,"GSMModemDeviceWriter");
        this.device = device ;
    }

    public void setDebug(boolean debug) {
        this.debug = debug ;
    }

    public void setDebugListener(DebugListener listener) {
        this.debugListener = listener ;
    }

    public void startWriting() {
        try {
          byte[] seq = null ;

          received = false ;
          pos = 0 ;
          // Each phase clears received first, so the flag only reflects an answer to the command
          // sent in that phase.
          write("Send init. Wait 1 sec\r\n");
          device.sendEcho("ate0\r");
          sleep(500);

          received = false ;
          pos = 1 ;
          device.sendEcho("~~~");
          sleep(1000);
          seq = getSequence();
          pos = 2 ;
          write("\r\nSend sequence. Wait...(max " +
                (MAX_WAIT / 1000) + "sec)");
          received = false ;
          // Control leaves through the return, but the finally block below still runs and reports
          // the outcome.
          device.send(seq, new GSMModemWriteEndFinder(this));
          return ;
      } catch (Exception ex) {
          ex.printStackTrace();
      } finally {
          // The finally block runs even after an exception, so listeners get 9999 unless
          // deviceReceive has already set received.
          if (!this.received)
              device.dataChanged(this,9999);
          else
              device.dataChanged(this,0);
      }
    }

    public byte[] getSequence() {
        return device.getData() ;
    }


    /**
     * handles the answer of the device to the written sequence
     *
     * @param data byte[]
     */
    public void deviceReceive(byte[] data) {
        // Answers in phases 0 and 1 only set received; only the phase 2 answer is turned into a
        // GSMModemPara and echoed.
        if (pos == 2) {
            GSMModemPara p = new GSMModemPara(data) ;
            devicePara = p ;
            if (devicePara == null) writeError(this,0,"No data received") ;
            else {
                                   
                // An answer of one byte or fewer is reported as a failed write.
                if (data != null && data.length > 1 ) {
                    String s = new String(data, Toolbox.getDefaultCharset()) ;
                    write("\r\n"+s+"\r\nOK") ;
                }  else writeError(this,0,"failed to write Data");
            }
        }
        this.received = true ;
    }
}
