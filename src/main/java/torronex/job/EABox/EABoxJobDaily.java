/*
 * Runs on its own thread to read an EABox load profile for a given window and write it to a
 * semicolon-separated text file. run calls execute and turns any exception into writeError with
 * type 5. execute reloads the device, registers itself as write, error and change listener, and
 * opens the port with itself as owner. readLP then starts the read and polls lpIsReceived until
 * dataChanged sees type 10, and the port is closed before save writes the file. The outcome
 * reaches the registered change listeners as CHANGE_OK or CHANGE_ERROR, while messages go to the
 * listeners given to setWriteListener and setErrorListener.
 */
package torronex.job.EABox;

import torronex.DataRow;
import torronex.Device.EABox.EABoxDevice;
import torronex.Port;
import torronex.PortOwner;
import torronex.TCPPort;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.JobException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;

public class EABoxJobDaily extends Thread implements WriteListener,  ErrorListener, DataChangeListener, PortOwner 
{
	WriteListener writeListener = null;
	ErrorListener errorListener = null;
	/**
	 * Created on the first addChangeListener call; receives every dataChanged type except 10.
	 */
	ArrayList<DataChangeListener> changeListenerList = null;
	
	public static final int CHANGE_OK = 1;
	public static final int CHANGE_ERROR = 2;
	
	public static final long MAXDIF = 9999999000L;
         long from  = 0;
         long till = 0;
         int year = 0;
         int month = 0;
        EABoxDevice device = null;
        String errorLogText = null;
        boolean lpIsReceived = false;
        /**
         * Target of save; FileWriter without append replaces its content on each save.
         */
        File file = null;

        public EABoxJobDaily(EABoxDevice device, File file, long from,  long till)
        {
           super("EABoxJobDaily_"+device.getName());
           this.device = device;
           this.from = from;
           this.till = till;
           this.file = file;
        }

    	@Override
		public String getOwnerName()
    	{
    		return "EABoxJobDaily_"+device.getName();
    	}
    	
	    public void setWriteListener(WriteListener writeListener)
	    {
	        this.writeListener = writeListener;
	    }
	    public void setErrorListener(ErrorListener errorListener) 
	    {
	    	this.errorListener = errorListener;
	    }
        @Override
		public void write(Object source, String text)
        {
            // Without a listener the text is dropped.
            if (writeListener != null)
            {
                 writeListener.write(source, text);
            }
		}

        public void writeError(Object source, int type, String text)
        {
            if (errorListener != null)
            {
            	errorListener.writeError(source, type, text);
            }
        }
    	public void addChangeListener(DataChangeListener listener)
    	{
    		// Duplicates are ignored, and beyond 100 entries the oldest (index 0) is removed.
    		if (changeListenerList  == null)
    		{
    			changeListenerList = new ArrayList<DataChangeListener>();
    		}
    		if (!changeListenerList.contains(listener))
    		{
    			changeListenerList.add(listener);
    		}
    		if (changeListenerList.size() > 100)
    		{
    			changeListenerList.remove(0);
    		}
    		
    	}

        /**
         * Wird von EABox aufgerufen
         * - Typ 10 markiert das LP als empfangen
         * - alle anderen Typen werden an die Listener weitergereicht
         * 
         * @param type
         */
        @Override
		public void dataChanged(Object source, int type)
        {
                if (type == 10)
                {
                   lpIsReceived = true;
                }
                else if (changeListenerList != null)
                {
            		// execute also sends CHANGE_OK and CHANGE_ERROR through here, so listeners
            		// learn the job's outcome alongside device events.
            		for (DataChangeListener l:changeListenerList)
            		{
            			l.dataChanged(source,type);
            		}
                }
        }

        @Override
		public void run()
        {
        	try
        	{
        		// Nothing escapes the thread: a timeout or a failed save reaches the error
        		// listener only as type 5 with the exception message.
        		execute();
        	}
        	catch (Exception ex)
        	{
        		writeError(this, 5, ex.getMessage());
        	}
        }
        
        /**
         * Der Job
         * - öffnet die Verbindung, liest das LP
         *   und schreibt die Daten in die Datei
         * 
         * @throws Exception
         */
        public void execute() throws Exception
        {
           lpIsReceived = false;
           // isClosed records whether the inner finally closed the port. The outer finally closes
           // it only when reload, listener setup or close itself threw before that point.
           boolean isClosed = false;
           
           try
           {
	           device.reload();
	        	boolean wasOK = true;
	        	errorLogText = "";
	            device.setWriteListener(this);
	            device.setErrorListener(this);
	                //Siehe DataCHangeListener - da wird eine Message ausgewertet
	            device.addChangeListener(this);

	            try
	            {
            		//Verbindung öffnen 
	            	if (device.open(this) == Port.PORT_OK)
	            	{
	            		errorLogText = "";
	            		readLP();
	            	}
	            	else
	            	{
	            		wasOK = false;
	            	}
	            }
	            catch (Exception e)
	            {
	                    throw e;
	            }
	            finally
	            {
	            	//Verbindung schließen
	            	device.close(this);
	            	isClosed = true;
	            }

                // An exception from readLP, such as its timeout, propagates without a CHANGE_ERROR
                // notice; run reports it through writeError.
                if (!wasOK)
                {
                	dataChanged(this,EABoxJobDaily.CHANGE_ERROR);
                    throw new JobException(errorLogText);
                }
                else if (lpIsReceived)
                {
                	save();
                	dataChanged(this,EABoxJobDaily.CHANGE_OK);
                }
                //Im Fehlerfall die Fehlermeldung
                else
                {
                	dataChanged(this,EABoxJobDaily.CHANGE_ERROR);
                    throw new JobException(errorLogText);
                }
           }

           finally
           {
           		if (!isClosed)
           		{
           			device.close(this);
           		}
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
            // Windows of three days or more on a non-TCP port read the whole profile without
            // bounds. Otherwise the range runs from from to till plus 25 hours (90,000,000 ms),
            // e.g. a one-day window asks for 49 hours.
            if (
            		!(device.getPort() instanceof TCPPort) && till-from >= 3*3600*24*1000l)
            {
                device.readLP(this, this);
            }
            //oder für einen bestimmten Zeitraum
            else
            {
                    device.readLP(from,till+(25*3600*1000l), this, this);
            }

            // Waits one second per getWaitTime unit; with no cap, a 30-day window waits up to 1500
            // s.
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
     * 
     * @return wartetzeit
     */
    public int getWaitTime()
        {
                // Day-of-year rule: 50 per day for a later day, 366 - dayFrom + dayTill over New
                // Year, and 100 for the same day or a zero bound.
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
                return ret;
        }

        /**
         * Passt from und till an. Nur für TCP-Ausgänge
         * (die letzten 40 Tage)
         * 
         */
        public void tcpTime()
        {
            Calendar c = Calendar.getInstance();

            c.setTimeInMillis(System.currentTimeMillis());
            c.set(Calendar.SECOND, 0);
            till = c.getTimeInMillis();
            c.add(Calendar.DAY_OF_YEAR,-40);
            from = c.getTimeInMillis();
        }

     

        //******************** save **************************************************

        /**
         * Schreibt die gelesenen Daten zeilenweise
         * (Datum;Uhrzeit;Werte) in die Datei
         */
        public void save() throws Exception
        {
            write(this,"SAVE");
            // Each row is written as dd.MM.yyyy;HH:mm in GMT, then one ;value per column, then
            // CRLF. When eaBoxData() is null the file is left empty.
            BufferedWriter f = new BufferedWriter(new FileWriter(file));
            String text = "";
            if ( device.eaBoxData() != null)
            {
        			for (DataRow r: device.eaBoxData(from,till))
        			{
        				f.write(Toolbox.getGMTTimeString("dd.MM.yyyy;HH:mm", r.getTime()));
        				text = "";
        				for (int i = 0; i < r.size();i++)
        				{
        					text += ";"+formatNumber(r.getDouble(i));
        				}
        				f.write(text+"\r\n");
        			}
            }
            f.close();
        }
        /**
         * Builds a NumberFormat for the default locale on each call, with no grouping and at most
         * two fraction digits. For example, 1234.567 becomes 1234.57 with the locale's decimal
         * separator.
         */
        protected synchronized String formatNumber(double n)
        {
            java.text.NumberFormat nf
                      = java.text.NumberFormat.getInstance () ;
            nf.setGroupingUsed (false);
            nf.setMaximumFractionDigits(2);
            String str = nf.format (n);
           return str;
        }
  

        /**
         * Daten zuruecksetzen
         */
       public void reset()
       {
            // Clears the window and the flags; the file, device and listeners are kept.
            from = 0;
            till = 0;
            year = 0;
            month = 0;
            errorLogText = null;
            lpIsReceived = false;
       }


}
