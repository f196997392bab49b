/*
 * Reads an EABox load profile into the database and, when enabled, corrects the device clock.
 * execute registers the job as write, error and change listener on the device. readLP then fixes
 * the from/till window, starts the device read and polls lpIsReceived, which dataChanged sets on
 * type 10; when no window was given, initTime derives it from the job period and the last stored
 * timestamp. An hourly clock check follows: checkTime reads the device time, checkTime(Calendar,
 * Calendar) picks a target time and writeDeviceTime sends it. save stores the rows as a
 * DataPackage, and texts from write and writeError collect in errorLogText for the failure
 * message.
 */
package torronex.job.EABox;

import torronex.DataRow;
import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.Reader.EABoxDateReader;
import torronex.Device.EABox.Writer.EABoxDateWriter;
import torronex.PortControl;
import torronex.TCPPort;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.DBException;

import java.io.File;
import java.util.Calendar;

public class EABoxJob extends BasicJob implements WriteListener,  ErrorListener, DataChangeListener
{
        DBEABoxDevice device = null;
		/**
		 * Limit in milliseconds (about 115.7 days) for resuming from the last stored timestamp in
		 * initTime; a last row further than this before the period start is ignored.
		 */
		public static final long MAXDIF = 9999999000L;
         /**
          * Read window as epoch milliseconds; both zero means readLP computes it through initTime.
          */
         long from  = 0;
         long till = 0;
         int year = 0;
         int month = 0;

        /**
         * Concatenation of every text passed to write and writeError. execute starts it empty, and
         * it becomes the message of the JobException thrown when no profile arrived.
         */
        String errorLogText = null;
        /**
         * Set on the device side by dataChanged on type 10 and polled by readLP; execute and reset
         * clear it before a run.
         */
        boolean lpIsReceived = false;
	EABoxDevice eaBoxDevice = null;
	/**
	 * Set by dataChanged on type 11; checkTime clears it before starting the date reader and then
	 * polls it.
	 */
	boolean checkTimeReady = false;

        /**
         * Leaves from and till at zero, so readLP derives the window from the job period and the
         * stored data.
         */
        public EABoxJob(DBEABoxDevice device)
        {
        	super(device);
        	this.device = device;
        	eaBoxDevice = device.getEABoxDevice();
        }

    	@Override	
    	public String getJobTypeName()
    	{
    		return "EABoxJob";
    	}
    	
        /**
         * Fixed window; a nonzero from or till makes readLP skip initTime and request exactly this
         * range.
         */
        public EABoxJob(DBEABoxDevice device, long from,  long till)
        {
           super(device);
           this.device = device;
           eaBoxDevice = device.getEABoxDevice();
           this.from = from;
           this.till = till;
        }

        @Override
		public void execute() throws Exception
        {
           // Cleared first because a previous run may have left lpIsReceived true, which would end
           // the wait in readLP at once.
           lpIsReceived = false;
           errorLogText = "";
           // Listeners must be registered before readLP starts the read. Without the change
           // listener the type 10 notice never arrives, and readLP runs into its timeout.
           device.getEABoxDevice().setWriteListener(this);
           device.getEABoxDevice().setErrorListener(this);
                //Siehe DataCHangeListener - da wird eine Message ausgewertet
           device.getEABoxDevice().addChangeListener(this);
           
                // Any failure of the read, including the timeout, leaves execute here. The clock
                // check and save below therefore run only after a profile arrived.
                try
                {
            	   readLP();
                }
                catch (Exception e)
                {
                    throw e;
                }

        // Clock sync runs only if the device enables it and the last sync is over an hour
        // (3,600,000 ms) old. lastSync is stamped whenever checkTime returns, whether or not it
        // wrote a new time, so a device is checked at most hourly. Exceptions are only printed and
        // do not fail the job.
        if ( eaBoxDevice.isSyncTime() && eaBoxDevice.getDBDevice().getLastSync() < (System.currentTimeMillis()-3600000L))
        {
            try
            {
                checkTime();
                eaBoxDevice.getDBDevice().setLastSync(System.currentTimeMillis());
                eaBoxDevice.getDBDevice().store();
            } catch (Exception e)
            {
                e.printStackTrace();
            }


        }
               notifyReadReady();
                if (lpIsReceived)
                {
                   save();
                }
                //Im Fehlerfall die Fehlermeldung
                else
                    {
                            throw new JobException(errorLogText);
                    }

        }



//**************************************** readLP **************************************

        /**
         * Verbindet sich mit dem EABox und liest die ZählerStände
         * - das LP wird gelesen
         * 
         * @throws Exception
         */
        public void readLP() throws Exception
        {
            if (from==0 && till==0)
            {
                initTime();
            }
            // Every branch passes the window to the device, with this job as write and error
            // listener. Completion comes back asynchronously through dataChanged.
            if (from > 0 || till > 0)
            {
                if (
                    !(device.getEABoxDevice().getPort() instanceof TCPPort) &&
                            (till-from) >= 3*3600*24*1000l)
                {
                    device.getEABoxDevice().readLP(from,till, this, this);
                }
                else
                {
                    device.getEABoxDevice().readLP(from,till, this, this);
                }
            }
            else if (
                        device.getEABoxDevice().getPort() instanceof TCPPort )
            {
                tcpTime();
                device.getEABoxDevice().readLP(from,till, this, this);
            }
            else
            {
                    device.getEABoxDevice().readLP(from,till, this, this);
            }

            // Polls once per second for up to getWaitTime seconds, e.g. 150 s for a three-day
            // window. On timeout the JobException carries the wait count, and nothing is saved.
            int i = 0;
            int waitTime = getWaitTime();

            //Warten bis das LP gelesen wurde bzw. wahrscheinlich nicht gelesen wurde
            while (!lpIsReceived && i++ < waitTime)
            {
                Thread.sleep(1000);
            }
            if (!lpIsReceived)
            {
                    throw new JobException  ("Timeout: "+waitTime);
            }
        }

    //************************************* getWaitTime ************************************

    /**
     * Ermittelt die Wartezeit für die Funktion readLp, welche auf
     * Daten vom EABox wartet
     * - liefert 100 bei Tagen (1.1.2000 - 1.1.2000)
     * - multipliziert die Differenz in Tagen mit 50 (2 Tage libefert 100)
     * - maximal wird 1200 geliefert
     * 
     * @return wartetzeit
     */
    public int getWaitTime()
        {
                // Works on day of year only. The same day keeps 100, and a later day gives 50 per
                // day. A window over New Year uses 366 - dayFrom + dayTill, e.g. day 364 to day 2
                // gives 4 × 50 = 200. A zero from or till keeps 100, and the 1200 cap is reached
                // at 24 days.
                int ret = 100;
                if (from > 0 && till > 0)
                {
                    Calendar cFrom = Calendar.getInstance();
                    cFrom.setTimeInMillis(from);
                    Calendar cTill = Calendar.getInstance();
                    cTill.setTimeInMillis(till);
                    cFrom.after(cFrom);
                    int dayFrom = cFrom.get(Calendar.DAY_OF_YEAR);
                    int dayTill = cTill.get(Calendar.DAY_OF_YEAR);
                    if (dayTill > dayFrom)
                    {
                        ret = (dayTill - dayFrom) * 50;
                    }
                    else if (dayTill < dayFrom)
                    {
                        ret = (366 - dayFrom + dayTill) * 50;
                    }
                }
                if (ret > 1200)
                {
                    ret = 1200;
                }
                return ret;
        }

        /**
         * Passt from und till an. Nur für TCP-Ausgänge
         * (die letzten 40 Tage)
         * 
         */
        public void tcpTime()
        {
            // till becomes now with seconds zeroed and milliseconds kept, and from lies 40 days
            // earlier; any window already set is overwritten.
            Calendar c = Calendar.getInstance();

            c.setTimeInMillis(System.currentTimeMillis());
            c.set(Calendar.SECOND, 0);
            till = c.getTimeInMillis();
            c.add(Calendar.DAY_OF_YEAR,-40);
            from = c.getTimeInMillis();
        }

     

        //******************** save **************************************************

        /**
         * Speichert die gelesenen Daten als DataPackage
         * in der Datenbank
         */
		public void save() throws Exception
        {
            write(this,"SAVE");
            // Only checks that eaBoxData() is non-null. The rows stored are those
            // eaBoxData(from,till) returns for this run's window.
            if ( device.getEABoxDevice().eaBoxData() != null)
            {
        			DataPackage dataPackage = DataPackage.create(device.getDBDevice());
        			DataPackageRow row = null;
        			for (DataRow r: device.getEABoxDevice().eaBoxData(from,till))
        			{
        				// Each DataRow becomes one package row at its timestamp, with its values
        				// appended in column order 0..size-1.
        				row = dataPackage.createRow(r.getTime());
        				for (int i = 0; i < r.size();i++)
        				{
        					row.add(r.getDouble(i));
        				}
        			}
        			// Rows stored already (the range starts an hour before the last one) raise
        			// UNIQUE after the new rows are stored; they are dropped, as MSL3Job does.
        			try { device.getDBDevice().getDBFactory().storeDataPackage(dataPackage); }
        			catch (DBException ex) { if (ex.getID() != DBException.UNIQUE) throw ex; }
            }
        }

   //*********************************************************************************

    /**
     * Wird von EABox aufgerufen
     * 
     * @param type
     */
        @Override
		public void dataChanged(Object source, int type)
        {
                // Type 10 ends the wait in readLP and type 11 the wait in checkTime; every other
                // type is ignored.
                if (type == 10)
                {
                   lpIsReceived = true;
                }
                else if (type == 11)
                {
                    checkTimeReady = true;
                }
        }

   


        public File getFile()
        {
        	return device.getEABoxDevice().getRawDataFile();
        }
        
        
        /**
         * Passt die Zeiten from und till an,
         * abhängig von der Job-Periode und dem
         * letzten gespeicherten Zeitstempel
         */
        public void initTime() throws Exception
        {
            Calendar c = Calendar.getInstance();

            c.setTimeInMillis(System.currentTimeMillis());
            // from is set by period: 1 gives yesterday 00:00, 2 gives 00:00 two weeks back, and 3
            // gives the 1st of the previous month at 00:00. Any other period leaves from
            // unchanged. Seconds are zeroed but milliseconds are not.
            if (job.getPeriod() == 1)
            {
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.add(Calendar.DAY_OF_YEAR,-1);
            from = c.getTimeInMillis();
            }
            else if (job.getPeriod() == 2)
            {
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.add(Calendar.WEEK_OF_YEAR,-2);
            from = c.getTimeInMillis();
            }
            else if (job.getPeriod() == 3)
            {
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH,-1);
            from = c.getTimeInMillis();
            }

            // till is the next hour at minute 45, e.g. now 10:20 gives 11:45:00, so the requested
            // range reaches past the current time.
            c.setTimeInMillis(System.currentTimeMillis());
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 45);
            c.add(Calendar.HOUR_OF_DAY,1);
            till = c.getTimeInMillis();


            // The last stored timestamp can override the period start, in the two cases below.
            long deviceLastTime = device.getDBDevice().getLastTimeStampFromLastData();

            // Values below 1,000,000 ms count as no stored data. c still holds till, so from
            // becomes 00:00 two days before the 1st of till's month, which is the second-to-last
            // day of the previous month.
            if (deviceLastTime < 1000000)
            {
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    c.add(Calendar.DAY_OF_YEAR,-2);
                    from = c.getTimeInMillis();
            }
            else if ((from-deviceLastTime) < MAXDIF)
            {
                c.setTimeInMillis(deviceLastTime);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MINUTE, 0 );
                c.add(Calendar.HOUR_OF_DAY,-1);
                from = c.getTimeInMillis();
            }
            
        }

      
 
        /**
         * Leitet Meldungen weiter und sammelt den Text
         * für die Fehlermeldung
		 */
        @Override
		public void write(Object source, String text)
        {
            if (source instanceof PortControl)
            {
                  super.write(source, text);
            }
            else
            {
                  super.write(source, text);
            }
           //Der Text wird gespeichert
           String str = errorLogText;
           errorLogText = str + text;
		}

        @Override
		public void writeError(Object source, int type, String text)
        {
            // The error type goes to BasicJob but is not kept; only the text joins errorLogText.
            super.writeError(source, type, text);
           //Der Text wird gespeichert
           String str = errorLogText;
           errorLogText = str + text;
    }


        /**
         * Daten zuruecksetzen
         */
       @Override
	public void reset()
       {
            // Zeroing from and till makes the next readLP recompute the window through initTime.
            // execute replaces the null log with an empty string before use.
            from = 0;
            till = 0;
            year = 0;
            month = 0;
            errorLogText = null;
            lpIsReceived = false;
       }


/**
* Meldet den Job beim Gerät als
* DataChangeListener ab
*/
    @Override
	public void removeListener()
    {
        // Detaches only the change listener added in execute; the write and error listeners stay
        // on the device until they are set again.
        device.getEABoxDevice().removeChangeListener((DataChangeListener)this);
    }

    @Override
    public long getMaxTime()
    {
        return 1800000l; //30 Minuten
    }

    /**
     * Wenn die Zeit im Zähler abweicht, wird versucht
     * diese neu zu setzen.
     */
    public void checkTime()
    {
    	Debug.println(" checkTime");
        // Cleared so that only a type 11 notice from this read ends the wait.
        checkTimeReady = false;
        long old = 0;
        // Setting the device time to 0 keeps a stale value from passing the 999,999,999 ms check
        // below if the date reader does not answer.
        eaBoxDevice.setTime(0l);
        long timeStart = System.currentTimeMillis();

        EABoxDateReader dateReader = new EABoxDateReader(eaBoxDevice);

                // The date reader runs with this job as write and error listener. The loop then
                // waits up to 20 × 500 ms = 10 s for dataChanged type 11.
                BasicReader.startReader(this, this, dateReader);
                //Warten bis das EABox gelesen hat

                int count = 0;
                while (!checkTimeReady && count < 20)
                {
                    count++;
                    try
                    {
                        Thread.currentThread().sleep(500);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }

                long timeReady = System.currentTimeMillis();

                long dif = timeReady-timeStart;

                Debug.println(" checkTime dif:"+dif+" checkTimeReady:"+checkTimeReady+" "+eaBoxDevice.getTime());

                // A reading is used only if it came within 15 s of the start (startReader's own
                // time included), the ready flag is set, and the device time is above 999,999,999
                // ms, meaning a real value replaced the 0 set above.
                if ((dif < (15 * 1000l)) &&
                    checkTimeReady &&
                        eaBoxDevice.getTime() > 999999999l)
                {

                    Calendar cd = Calendar.getInstance();
                    cd.setTimeInMillis(eaBoxDevice.getTime());
                    old = eaBoxDevice.getTime();

                    Calendar cs = Calendar.getInstance();
                    cs.setTimeInMillis(System.currentTimeMillis());

                Debug.println(dif+" time: old:"+Toolbox.getTimeString(old)+"->"+Toolbox.getTimeString(eaBoxDevice.getTime()));

                // Both the device time and the system time must exceed a fixed threshold before
                // checkTime(cd, cs) decides. That call stores the target time in eaBoxDevice,
                // which the set time line prints as the new value before writeDeviceTime runs.
                if (eaBoxDevice.getTime() > 1397028015427l &&
                    System.currentTimeMillis() > 1397028015427l &&
                    checkTime(cd,cs)
                    )
                {
                    Debug.println("set time: old:"+Toolbox.getTimeString(old)+"->"+Toolbox.getTimeString(eaBoxDevice.getTime()));
                    writeDeviceTime();
                }
            }
        }


    /**
     * Wenn der Check ergibt, daß die Zeit im Zähler falsch ist,
     * wird diese gesetzt
     *
     */
    public void writeDeviceTime()
    {
        // Called after checkTime(Calendar, Calendar) has stored the target time in eaBoxDevice.
        EABoxDateWriter mslDateWriter = new EABoxDateWriter(eaBoxDevice);

        BasicReader.startReader(this, this, mslDateWriter);

        //Prüfen wann man hier wieder raus geht

        int count = 0;
        // count++ < 20 is tested before isReady, giving at most 20 polls of 500 ms (about 10 s).
        // stopIt runs whether or not the writer reported ready.
        while (count++  < 20 && !mslDateWriter.isReady())
        {
            try
            {
                Thread.currentThread().sleep(500);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        mslDateWriter.stopIt();
    }

    /**
     * @param cDevice Gerät
     * @param cCurrent System
     * @return true, wenn die Zeit im Gerät neu
     *         gesetzt werden soll
     */
    public boolean checkTime(Calendar cDevice, Calendar cCurrent)
    {
        // Sorts the absolute difference into tiers. Under 5 s nothing changes, and under 60 s the
        // device may be set to system time. Under 15 min it moves one minute toward system time
        // inside its quarter hour. Under 2 days with the device behind, it jumps to the last
        // minute of its quarter. Anything else, including a device 15 min or more ahead, gets the
        // current system time. The chosen time goes to eaBoxDevice.setTime, and the result says
        // whether to write it.
        boolean ret = false;
        int minuteDevice = cDevice.get(Calendar.MINUTE);
        int minuteCurrent = cCurrent.get(Calendar.MINUTE);

        long timeDif =cDevice.getTimeInMillis() - cCurrent.getTimeInMillis();
        long timeDifAbs = timeDif;
        if (timeDif < 0)
        {
            timeDifAbs = -timeDif;
        }

        Debug.println("timeDif="+timeDif);
        if (timeDifAbs < (5 * 1000l))
        {
            Debug.println("timeDifAbs < 5000L");
            //Kleiner 5 Sekunden dann bleibt alles so wie es ist
            ret = false;
        }
        else if (timeDifAbs < (60*1000l))
        {
            Debug.println("timeDifAbs < 60000L");
            //Eine Minute weichen die Zeiten ab
            //Wenn sich nicht über den 15. - 30- oder 45. und 60.-genannten Zeitraum 
            //beide Minuten bewegenbewegen, so gehe ich davon aus,
            //dass es sich um nmichtssynchron laufende Uhren
            //- idie Abweichung wird nicht berücksichtigt-
            //  handelt
            //Oder beide Zeiten bewegen sich durch diesen Zeitraum
            if (minuteDevice > 0 && minuteDevice < 14)
            {
                    ret = true;
            }
            else if (minuteDevice > 15 && minuteDevice <29)
            {
                    ret = true;
            }
            else if (minuteDevice > 30 && minuteDevice<44)
            {
                    ret = true;
            }
            else if (minuteDevice > 45 && minuteDevice <59)
            {
                    ret = true;
            }

            else if (minuteDevice >=0 && minuteDevice <15)
            {
                // In the first quarter the system minute must be 1–14; at system minute 0 nothing
                // is set.
                if (minuteCurrent > 0 &&
                    minuteCurrent < 15
                    )
                {
                    ret = true;
                }
            }
            else if (minuteDevice >=15 && minuteDevice < 30)
            {
                if (minuteCurrent >= 15 &&
                    minuteCurrent < 30
                    )
                {
                    ret = true;
                }
            }
            else if (minuteDevice >=30 && minuteDevice < 45)
            {
                if (minuteCurrent >= 30 &&
                    minuteCurrent < 45
                    )
                {
                    ret = true;
                }
            }
            else if (minuteDevice >=45)
            {
                if (minuteCurrent >= 45)
                {
                    ret = true;
                }
            }

            // Only an accepted correction puts cCurrent's time into the device object; otherwise
            // the value read is kept.
            if (ret)
            {
                    eaBoxDevice.setTime(cCurrent.getTimeInMillis());
            }
        }
        //weniger als eine Viertelstunde Differenz
        else if (timeDifAbs < (15*60*1000l))
        {
            Debug.println("timeDifAbs < 900000L minuteDevice:"+minuteDevice);
            // The direction comes from eaBoxDevice.getTime(), which equals cDevice when called
            // from checkTime(). A device behind moves one minute forward, e.g. 10:20:30 against
            // 10:28:00 becomes 10:21:30, but in the quarter's last minute only its seconds go to
            // 59. A device ahead moves one minute back, but in the quarter's first two minutes
            // only its seconds go to 1. Either way the time stays inside its quarter hour.
            if (minuteDevice >=0 && minuteDevice <15)
            {
                if (eaBoxDevice.getTime() <
                    cCurrent.getTimeInMillis()
                    )
                {
                    if (minuteDevice<14)
                    {
                        cDevice.add(Calendar.MINUTE,1);
                    }
                    else
                    {
                        cDevice.set(Calendar.SECOND,59);
                    }
                }
                else
                {
                    if (minuteDevice>1)
                    {
                        cDevice.add(Calendar.MINUTE,-1);
                    }
                    else
                    {
                        cDevice.set(Calendar.SECOND,1);
                    }
                }
            }
            else if (minuteDevice >=15 && minuteDevice<30)
            {
                if (eaBoxDevice.getTime() <
                    cCurrent.getTimeInMillis()
                    )
                {
                    if (minuteDevice<29)
                    {
                        cDevice.add(Calendar.MINUTE,1);
                    }
                    else
                    {
                        cDevice.set(Calendar.SECOND,59);
                    }
                }
                else
                {
                    if (minuteDevice>16)
                    {
                        cDevice.add(Calendar.MINUTE,-1);
                    }
                    else
                    {
                        cDevice.set(Calendar.SECOND,1);
                    }
                }
            }
            else if (minuteDevice >=30 && minuteDevice<45)
            {
                if (eaBoxDevice.getTime() <
                    cCurrent.getTimeInMillis()
                    )
                {
                    if (minuteDevice<44)
                    {
                        cDevice.add(Calendar.MINUTE,1);
                    }
                    else
                    {
                        cDevice.set(Calendar.SECOND,59);
                    }
                }
                else
                {
                    if (minuteDevice>31)
                    {
                        cDevice.add(Calendar.MINUTE,-1);
                    }
                    else
                    {
                        cDevice.set(Calendar.SECOND,1);
                    }
                }

            }
            else if (minuteDevice >=45)
            {
                if (eaBoxDevice.getTime() <
                    cCurrent.getTimeInMillis()
                    )
                {
                    if (minuteDevice<59)
                    {
                        cDevice.add(Calendar.MINUTE,1);
                    }
                    else
                    {
                        cDevice.set(Calendar.SECOND,59);
                    }
                }
                else
                {
                    if (minuteDevice>46)
                    {
                        cDevice.add(Calendar.MINUTE,-1);
                    }
                    else
                    {
                        cDevice.set(Calendar.SECOND,1);
                    }
                }
            }
            eaBoxDevice.setTime(cDevice.getTimeInMillis());
            ret = true;
        }
        else if (timeDifAbs < (2*24l*3600l*1000l) &&
                eaBoxDevice.getTime() <
                cCurrent.getTimeInMillis()
                )
        {
            //Es handelt sicht hier um eine Abweichung von 
            //mehr als 15 Minuten, die Gerätezeit liegt zurück
            Debug.println("timeDifAbs < 2Days minuteDevice:"+minuteDevice);
            // The device lies 15 min to 2 days behind. It jumps to second 1 of the last minute of
            // its current quarter, e.g. 09:05:20 against 09:40 becomes 09:14:01, so one check
            // never moves it past its quarter hour.
            if (minuteDevice >=0 && minuteDevice <15)
            {
                cDevice.set(Calendar.MINUTE,14);
                cDevice.set(Calendar.SECOND,1);
            }
            else if (minuteDevice >=15 && minuteDevice<30)
            {
                cDevice.set(Calendar.MINUTE,29);
                cDevice.set(Calendar.SECOND,1);
            }
            else if (minuteDevice >=30 && minuteDevice<45)
            {
                cDevice.set(Calendar.MINUTE,44);
                cDevice.set(Calendar.SECOND,1);
            }
            else if (minuteDevice >=45)
            {
                cDevice.set(Calendar.MINUTE,59);
                cDevice.set(Calendar.SECOND,1);
            }
            eaBoxDevice.setTime(cDevice.getTimeInMillis());
            ret = true;
        }
        else
        {
            // Reached for differences of 2 days or more, or for a device 15 min or more ahead. The
            // target is a fresh System.currentTimeMillis() rather than cCurrent.
            eaBoxDevice.setTime(System.currentTimeMillis());
            Debug.println("CheckTime:"+ret+" "+
            				" Device:"+eaBoxDevice.getName()+"  "+
                        Toolbox.getTimeString(cDevice.getTimeInMillis())+" Akt.:"+
                        Toolbox.getTimeString(cCurrent.getTimeInMillis()));
            ret = true;
        }
        return ret;
    }

}
