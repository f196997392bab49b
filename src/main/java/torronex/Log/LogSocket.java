/*
 * Listens on a TCP port and starts one LogServer thread per accepted connection. It keeps a
 * bounded list of started handlers and stops the oldest when that list grows too long. When accept
 * fails while still active, it reopens the server socket on the same port. stopIt clears the
 * active flag and closes the socket, which ends the accept loop.
 */
package torronex.Log;

import torronex.Debug;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;

public class LogSocket extends Thread {

    private int port = 0;
    private boolean active = true;
    ServerSocket serverSocket = null;

    public LogSocket(int port)
    {
    	super("LogSocket");
    	this.port = port;
    }
    @Override
	public void run() {
        ArrayList<LogServer> list = new ArrayList<LogServer>();
        LogServer     ds           = null;
        
        try {
            serverSocket = new ServerSocket(port);
            Debug.println("Log: listen on port: " +port);
        } catch (IOException e) {
        	e.printStackTrace();
            Debug.println("Log: Could not listen on port: "+port);
            // With no server socket the loop below is skipped.
            active = false;
        }
        try
        {
            while (active) {
                try
                {
                    ds = new LogServer(this,serverSocket.accept());
                    ds.start();
                    list.add(ds);
                    // keep the number of tracked handler threads bounded
                    if (list.size()>200)
                    {
                        while (list.size()>100)
                        {
                            ds = list.remove(0);
                            try
                            {
                                ds.stop();
                            }
                            catch (Exception e)
                            {

                            }
                            ds = null;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A failure while active rebuilds the listener on the same port; after stopIt
                    // the flag is false and the loop ends instead. If the rebuild throws, the
                    // outer catch ends the thread.
                    if (active)
                    {
                        try
                        {
                            serverSocket.close();
                        } catch (Exception e2)
                        {

                        }
                        serverSocket = new ServerSocket(port);
                        Debug.println("listen on port: "+port);
                    }
                }
            }
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
            Debug.println("Could not listen on port: "+port);
            active = false;
        }
    }
    public void stopIt()
    {
        try
        {
            Debug.println("Stopp listen on port: "+port);
            active = false;
            // Closing the socket makes a blocked accept throw, which is how the run loop notices
            // the stop.
            if (serverSocket!=null)
                serverSocket.close();
        } catch (IOException ex){}
    }    
}
