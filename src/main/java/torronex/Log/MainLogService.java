/*
 * Starts and stops the log listening socket and, when needed, a LogReader on the same port. The
 * constructor settles the port first, moving the default ports up by 11000 when LogReader.check
 * rejects them. The static socket field holds the last started LogSocket, so stopLogSocket reaches
 * it from anywhere.
 */
package torronex.Log;

import torronex.Log.Gui.LogReader;

public class MainLogService {
    public static int PORT_SERVICE = 2009;
    public static int PORT_PROGRAM = 2010;
	String[] args = null;
    static LogSocket socket = null;
    int  port = 0;
	LogReader logReader = null;

    public MainLogService(int port)
    {
    	this.port = checkPortFree(port);
    }
    public void start()
    {
		startServer();
    }

    public int checkPortFree(int p)
    {
    	int ret = p;
    	if (LogReader.check(p)==false)
    	{
    		// Only the two default ports can be moved, e.g. 2010 becomes 13010 when check accepts
    		// that; the static default itself changes too. Any other port is returned as given.
    		if (p==PORT_PROGRAM)
    		{
    			if (LogReader.check(PORT_PROGRAM+11000))
    			{
        			PORT_PROGRAM = PORT_PROGRAM+11000;
        			ret = PORT_PROGRAM;
    			}
    		}
    		else if (p==PORT_SERVICE)
    		{
    			if (LogReader.check(PORT_SERVICE+11000))
    			{
	    			PORT_SERVICE =PORT_SERVICE+11000;
	    			ret = PORT_SERVICE;
    			}
    		}
    	}
    	return ret;
    }
    public void startServer()
    {
    	try
    	{
	    	// When check accepts the port, a LogReader is started first and given one second
	    	// before the LogSocket starts; the LogSocket is started either way.
	    	if (LogReader.check(port))
	    	{
				logReader = new LogReader(port);
				logReader.start();
				Thread.sleep(1000);
	    	}
    	}
    	catch(InterruptedException ex)
    	{
    		ex.printStackTrace();
    	}
		socket = new LogSocket(port);
		socket.start();
    }
    public void startServerIfNotRun()
    {
    	// Runs the check and start on a new thread, so the caller does not wait.
    	Thread t = new Thread ()
    	{
    		@Override
    		public void run()
    		{
    			realStartServerIfNotRun();
    		}
    	};
    	t.start();
    }
    public void realStartServerIfNotRun()
    {
    	try
    	{
	    	// Starts a LogSocket only when check rejects the port, which is the opposite branch
	    	// from startServer.
	    	if (LogReader.check(port)==false)
	    	{
				socket = new LogSocket(port);
				socket.start();
	    	}
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    public static void stopLogSocket()
    {
	    if (socket!=null)
	    {
	        try
	        {
	        	socket.stopIt();
	            int c = 0;
	            while ((c++<0)&&(socket.isAlive()))
	            	Thread.sleep(100);
	            
	            // If the thread is still alive after stopIt, it is stopped forcibly.
	            if (socket.isAlive())
	            	socket.stop();
	        } catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
	    }
    }
    public void stopIt()
    {
    	// The socket is stopped before the LogReader, with the same stop-then-force pattern.
    	stopLogSocket();
	    if (logReader!=null)
	    {
	        try
	        {
	        	logReader.stopIt();
	            int c = 0;
	            while ((c++<0)&&(logReader.isAlive()))
	            	Thread.sleep(100);
	            
	            if (logReader.isAlive())
	            	logReader.stop();
	        } catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
	    }
    }
}
