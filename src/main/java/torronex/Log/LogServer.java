/*
 * Serves one client connection of the log socket. run greets the client with "START" and reads
 * until the first CR-terminated request arrives. It hands that one request to handleRequest and
 * then closes the connection. Requests either dump entries from LogCenter followed by "_READY_",
 * run a timed test reply, or stop the owning LogSocket.
 */
package torronex.Log;

import torronex.job.DBDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

public class LogServer extends Thread {
    private Socket socket = null;
    private LogSocket dataSocket = null;
    PrintWriter out      = null;
    DBDevice dbDevice    = null;
    boolean  jobReady    = false;
    int      jobWaitCount= 0;
    boolean active = true;

    public LogServer(LogSocket dataSocket, Socket socket) {
        super("LogServer");
        this.dataSocket = dataSocket;
        this.socket   = socket;
        try {
			// Reads block at most 5 seconds; a timeout is an IOException but not a
			// SocketException, so it lands in the general catch below.
			socket.setSoTimeout(5000);
		} catch (SocketException e) {
			e.printStackTrace();
		}
    }

    @Override
	public void run() {
        BufferedReader in = null;

        try {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            char[] buf = new char[4000];
            int length = 0;
            String request = new String();
            String line    = "";
            int index = 0;
            boolean ok = true;
            int toRead = 1000;

            out = new PrintWriter(socket.getOutputStream());
            out.print("START\r\n");
            out.flush();
            
            ok     = false;
            request= "";
            line   = "";
            // read until the first CR-terminated request has been handled
            while (!ok)
            {
                // Reads up to 1000 characters at a time and appends them to line until a CR shows
                // up; end of stream ends the loop with no request handled.
                length = in.read(buf,0,toRead);
                if (length==-1)
                    break;
                line += new String(buf,0,length);
                index = line.indexOf('\r');
                if (index>=0)
                {
                    request = line.substring(0,index);
                    line    = line.substring(index+1);
                    // Only the first request is handled; the loop ends after it and the connection
                    // is closed in finally.
                    handleRequest(out,request);
                    ok = true;
                }
            }
        }
        catch(SocketException se)
        {
            System.err.println("LogServer : "+se.getMessage());
        }
        catch (Exception e) {
        	e.printStackTrace();
            String t = "";
            for (StackTraceElement m : e.getStackTrace())
            {
                t += "\n"+m.toString();
            }
        } finally {
            try {
                out.close();
                in.close();
                socket.close();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }
    public void handleRequest(PrintWriter out, String request) throws Exception
    {
        LogRequest r = new LogRequest(request);

        // Request type 1 dumps log entries, 99 runs the test reply, 2 stops the listening socket;
        // other codes get no reply.
        if (r.getRequestType()==1)
            handleGetLog(r);
        else if (r.getRequestType() == 99)
            handleTest(r);
        else if (r.getRequestType() == 2)
        {
        	active = false;
        	dataSocket.stopIt();
        }
    }
    public void handleGetLog (LogRequest r)
    {
    	ArrayList<LogData> list = null;
    	
    	// A range query is used only when both from and till are positive; otherwise a positive
    	// type selects entries by type, else list(10) is used.
    	if ((r.getFrom()>0)&&(r.getTill()>0))
    		list = LogCenter.getDefault().list(r.getType(), r.getPortName(), r.getFrom(), r.getTill());
    	else if (r.getType()>0)
    		list = LogCenter.getDefault().list(r.getType());
    	else list = LogCenter.getDefault().list(10);
    	
    	for (LogData d : list)
    	{
    		write(d.toString()+"\r\n");
    	}
    	// Clears the list that LogCenter's list() returns once the entries are sent, before the
    	// closing marker.
    	LogCenter.getDefault().list().clear();
        write("_READY_\r\n");
    }
    public void handleTest (LogRequest r) throws Exception
    {
    	jobReady = false;
        write("Test 1\r\n");
        Thread.sleep(500);
        write("Test 2\r\n");
        Thread.sleep(500);
        write("Test 3\r\n");
        Thread.sleep(500);
        write("Test _READY_\r\n");
    }
    public void stateChanged(int type)
    {
        // Only state type 10 sets the jobReady flag.
        if (type == 10)
            jobReady = true;
    }
    public String rep(String o)
    {
        // Makes line breaks visible, e.g. "a\r\n" becomes "a$#".
        String r = o.replace('\n', '#');
        r = r.replace('\r', '$');

        return r;
    }
    public void write(String text)
    {
        // Writing resets jobWaitCount; with no writer yet the text is dropped.
        jobWaitCount = 0;
        if (out!=null)
        {
            out.write(text);
            out.flush();
        }
    }
}
