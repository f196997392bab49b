/*
 * Sends queued SMS messages through one modem on a background thread. initDefault replaces the
 * shared default job, stopping the previous one first. run checks the modem, then polls the queue
 * every few seconds until stopIt clears the active flag. Each queued message is handed to a new
 * SMSModemDialer, and dialFinished signals the waiting loop that the dial is over, while modem
 * output is forwarded to whichever listeners are set.
 */
package torronex.job;

import torronex.Log.LogCenter;
import torronex.Modem;
import torronex.PortOwner;
import torronex.SMS.SMSMessage;
import torronex.SMS.SMSModemDialer;
import torronex.Tools.DataChangeListener;
import torronex.Tools.DialerListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.util.ArrayList;

public class ModemJob extends Thread
    implements DialerListener, WriteListener, ErrorListener,
    PortOwner {
    /**
     * Cleared by stopIt; run and checkSMSMessage test it between steps, so a stop takes effect
     * after the current sleep or wait.
     */
    boolean active=true;
    static ModemJob defaultModemJob=null;  //Sorgt dafür, das immer nur ein Job aktiv ist.

    WriteListener writeListener=null;
    ErrorListener errorListener=null;
    ArrayList<DataChangeListener> changeListenerList=null;

    ArrayList<SMSMessage> messageList=new ArrayList<SMSMessage>();
    Modem modem=null;
    /**
     * Set by dialFinished from the dialer and polled by checkSMSMessage.
     */
    boolean ready=false;
    SMSModemDialer smsDialer=null;

    @Override
    public String getOwnerName() {
        return "ModemJob";
    }

    public ModemJob(Modem modem) {
        super("ModemJob");
        this.modem=modem;
        // Registering this job routes the modem's output through write and writeError to the job's
        // own listeners.
        modem.setWriteListener(this);
        modem.setErrorListener(this);
    }

    /**
     * Leaves modem null and registers no modem listeners.
     */
    public ModemJob() {
        super("DemoModemJob");
    }

    public static ModemJob initDefault(Modem modem) {
        if (ModemJob.defaultModemJob!=null) {
            //aktiven job beenden
            ModemJob.defaultModemJob.stopIt();
            // The one-second pause gives the old job's loop time to notice its cleared flag before
            // a new job uses the modem.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        ModemJob.defaultModemJob=new ModemJob(modem); //Aktuellerjob
        ModemJob.defaultModemJob.start();
        return ModemJob.defaultModemJob;
    }

    public static ModemJob getDefault() {
        return ModemJob.defaultModemJob;
    }

    public void add(SMSMessage message) {
        messageList.add(message);
    }

    public void write(Object source, String text) {
        if (writeListener!=null) {
            writeListener.write(source, text);
        }
    }

    public void writeError(Object source, int type, String text) {
        if (errorListener!=null) {
            errorListener.writeError(source, type, text);
        }
    }

    public void addChangeListener(DataChangeListener listener) {
        if (changeListenerList==null) {
            changeListenerList=new ArrayList<DataChangeListener>();
        }
        if (!changeListenerList.contains(listener)) {
            changeListenerList.add(listener);
        }
    }

    public void stopIt() {
        active=false;
    }

    public void setWriteListener(WriteListener writeListener) {
        this.writeListener=writeListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener=errorListener;
    }

    public void run() {
        // If check throws, the catch prints 0 as the error code, because err was never assigned.
        int err = 0;
        try {
            err = modem.check(this);
            if (err != 0) {
                System.err.println("Modem error:" + err);
                if (modem != null) {
                    System.err.println("Modem:" + modem.getName());
                    System.err.println("Init 1:" + modem.getFirstInit());
                    System.err.println("Init 2:" + modem.getSecInit());
                    System.err.println("Init 3:" + modem.getThirdInit());
                    if (modem.getPort() != null) {
                        System.err.println("Port:" + modem.getPort().getName());
                    }

                }
            }
        }
        catch (Exception ex) {
            System.err.println("Modem:" + err);
            ex.printStackTrace();
        }
        // Timeout in milliseconds, set only after the modem check.
        modem.setTimeOut(1000l);
        LogCenter.getDefault().add(2, modem.getPort(),
                                   "START MODEM JOB:"+modem.getPort().getName());

        // One cycle is a three-second sleep, a queue pass and a two-second sleep, so a new message
        // waits at least three seconds.
        while(active) {
            try {
                if (active) {
                    sleep(3000l);
                    checkSMSMessage();
                    if (active) {
                        sleep(2000l);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Runs once the loop ends; the modem is released with this job as its owner.
        modem.close(this);
        LogCenter.getDefault().add(2, modem.getPort(),
                                   "END MODEM JOB:"+modem.getPort().getName());
    }

    public void checkSMSMessage() {
        if (messageList.size()>0) {
            SMSMessage message=null;
            int count=0;
            // Walks the list from the end, so removing by index never shifts entries not yet
            // visited; the newest message is sent first.
            for(int index=(messageList.size()-1);index>=0 && active;index--) {
                message=messageList.get(index);
                smsDialer=new SMSModemDialer(modem,message.getTelephone(),message.getText());
                smsDialer.setDialerListener(this);
                smsDialer.start();
                count=0;
                ready=false;
                //Max. 30s auf das Ende des Wählvorgangs warten
                while(!ready && count++ < 30 && active) {
                    try {
                        sleep(1000);
                    }
                    catch (InterruptedException iex) {
                        ;
                    }
                }
                // If stopIt breaks the wait, the current message is still removed and the loop
                // ends, leaving the older ones queued.
                messageList.remove(index); //Entfernen
                if (active) {
                    try {
                        sleep(1000);
                    }
                    catch (InterruptedException iex) {
                        ;
                    }
                }
            }
        }
    }

    /**
     * dialFinished - DialerListener
     * @param status int
     */
    public void dialFinished(int status) {
        // Detaches and drops the dialer before setting ready, so the next message starts with a
        // fresh dialer.
        smsDialer.setDialerListener(null);
        smsDialer=null;
        ready=true;
    }

    /**
     * connectionClosed - DialerListener
     *
     */
    public void connectionClosed() {
    }

    public String getLast(String text) {
        String ret=null;
        // Returns the last seven characters, so "0123456789" gives "3456789"; text of seven
        // characters or fewer gives null.
        if (text.length()>7) {
            int end=text.length();
            ret=text.substring(end-7,end);
        }
        return ret;
    }

}
