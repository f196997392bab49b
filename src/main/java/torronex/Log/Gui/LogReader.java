/*
 * Runs one request against a log service on its own thread and passes the reply to a LogPanel, or
 * to Debug output when no panel is set. The constructor picks the mode: a TEST probe, a GET_LOG
 * query for a type, port name and time window, or a BREAK stop request. A query is answered
 * in-process from LogCenter instead when Main reports a connection. Socket replies are read in
 * chunks until a stop marker appears, ten seconds pass without data, or a watchdog clears the
 * shared active flag.
 */
package torronex.Log.Gui;

import torronex.Debug;
import torronex.Log.LogCenter;
import torronex.Log.LogData;
import torronex.Main;
import torronex.Tools.Toolbox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class LogReader extends Thread
{
  /**
   * Receives each reply chunk and the readerReady call when reading ends; when null, output goes
   * to Debug instead.
   */
  LogPanel listener = null;
  /**
   * Mode set by the constructor and dispatched in run: 99 sends TEST, 1 runs a log query, 2 sends
   * BREAK.
   */
  int requestType = 0;
  /**
   * Query window bounds in epoch milliseconds; runLocal uses them only when both are positive.
   */
  long from = 0;
  long till = 0;
  int type = 0;
  int port = 0;
  /**
   * Shared by all instances and by check; initPara replaces it.
   */
  static String sourceHost = "localhost";
  String portName = "";
  /**
   * Static, so one connection slot is shared by every LogReader; getSocket closes whatever it
   * holds before opening a new one.
   */
  private static Socket socket = null;

  /**
   * Cleared by the watchdog, by stopIt and by the read loops; each loop in runComServer and
   * stopComServer stops once it is false.
   */
  boolean active = true;
  static File file = null;
  /**
   * Either text anywhere in the accumulated reply ends reading in runComServer.
   */
  String[] stopText = new String[] { "_READY_", "_ERROR_" };

  public LogReader(LogPanel pp, int port)
  {
    super("LogReader");
    this.listener = pp;
    this.port = port;
    // Covers the last two hours: 2 × 3,600,000 ms = 7,200,000 ms before now.
    from = System.currentTimeMillis()-2*3600000;
    till = System.currentTimeMillis();
    requestType = 99;
  }

  public LogReader(int port)
  {
    super("LogReader");
    this.port = port;
    requestType = 2;
  }

  public LogReader(LogPanel pp, int type, String portName, long from,
      long till, int port)
  {
    this.listener = pp;
    this.portName = portName;
    this.from = from;
    this.till = till;
    this.type = type;
    this.requestType = 1;
    this.port = port;
  }

  public static File getParaFile()
  {
    if (file == null)
    {
      // Built once from the work path and then reused by readPara.
      file = new File(Toolbox.getWorkPath()+File.separator+"initlogclient.txt");
    }
    return file;
  }
  
  public void readPara() throws Exception
  {
    // Relies on getParaFile having set the static file first; a missing file leaves the defaults
    // in place.
    if (file.exists())
    {
      String line = null;

      BufferedReader f = new BufferedReader(new FileReader(file));
      while ((line = f.readLine()) != null)
      {
        line = line.trim();
        // Skips blank lines, one-character lines and lines starting with #.
        if (line.length() > 1 && !line.startsWith("#"))
        {
          initPara(line);
        }
      }
      f.close();
    }
  }

  public void initPara(String line)
  {
    // Splits on '=', so "Host = server1" gives name Host and value server1; a line with no '=' has
    // no second token and is ignored, and any text after a second '=' is dropped.
    StringTokenizer s = new StringTokenizer(line, "=");
    String name = s.nextToken().trim();
    if (s.hasMoreTokens())
    {
      String value = s.nextToken().trim();

      if (name.equalsIgnoreCase("Host"))
      {
        // Sets the static host, so it affects every LogReader and later check calls; a value of
        // only spaces trims to empty and falls back to localhost.
        this.sourceHost = value;
        if (this.sourceHost == null || this.sourceHost.length() < 1)
        {
          this.sourceHost = "localhost";
        }
      }
    }
  }
  
  public void run()
  {
    Thread watchDog = new Thread("LogReaderWatchDog")
    {
      public void run()
      {
        try
        {
          int count = 0;
          // Gives the request at most 600 × 500 ms = 300 seconds; on timeout or interrupt active
          // is cleared, so the read loops finish.
          while (active && count++ < 600)
          {
            sleep(500);
          }
        }
        catch (InterruptedException ex)
        {

        }
        active = false;
      }
    };
    watchDog.start();

    String request = null;
    try
    {
      if (requestType == 99)
      {
        request = "TEST\r\n";
        this.runComServer(request);
      }
      else if (requestType == 1)
      {
        // With a connection in this process, the log is read straight from LogCenter instead of
        // over the socket.
        if (Main.isConnected() || Main.isConnectActive())
        {
          runLocal();
        }
        else
        {
          // For example, type 3, port COM1 and window 1000 to 2000 give "GET_LOG;3;COM1;1000;2000"
          // followed by CR LF.
          request = "GET_LOG;" + type + ";" + portName + ";" + from + ";" + till
              + "\r\n";
          runComServer(request);
        }
      }
      else if (requestType == 2)
      {
        this.stopComServer();
      }
    }
    catch (Exception exx)
    {
      System.err.println("from =" + from + " till:" + till);
      System.err.println("type =" + type);
      exx.printStackTrace();
    }
  }

  public void runLocal()
  {
    ArrayList<LogData> list = null;
    // A window is used only when both bounds are positive; otherwise list(type) is called, or
    // list(10) when type is 0 or less.
    if (from > 0 && till > 0)
    {
      list = LogCenter.getDefault().list(type, portName, from, till);
    }
    else
    {
      if (type > 0)
      {
        list = LogCenter.getDefault().list(type);
      }
      else
      {
        list = LogCenter.getDefault().list(10);
      }
    }
    for (LogData d : list)
    {
      // Each entry goes out as its own line ending in CR LF.
      write(d.toString() + "\r\n");
    }
  }

  public void runComServer(String request)
  {
    // Opens a fresh connection; when that fails the method skips to the end and still reports
    // readerReady.
    socket = this.getSocket();
    OutputStream out = null;
    InputStream in = null;
    byte[] buffer = new byte[40000];
    int length = 0;
    String line = null;
    int count = 0;
    if (socket != null)
    {
      try
      {
        out = socket.getOutputStream();
        out.write(request.getBytes());
        out.flush();

        in = socket.getInputStream();
        do
        {
          count = 0;
          // Waits up to 100 × 100 ms = 10 seconds for the first bytes of the next chunk.
          while (active && !socket.isClosed() && in.available() <= 0 && count < 100)
          {
            sleep(100);
            count++;
          }
          // No data after the wait, or a closed socket, ends the exchange after this pass.
          if (socket.isClosed() || in.available() <= 0)
          {
            active = false;
          }
          line = "";
          while (active && !socket.isClosed() && in.available() > 0)
          {
            // Reads only what is already buffered and appends it, so a marker split across reads
            // is still found in the accumulated text.
            length = in.read(buffer, 0, in.available());
            line += new String(buffer, 0, length );
            count = 0;
            if (isEnd(line))
            {
              active = false;
              // Drops the last nine characters of the accumulated text before it is written, which
              // removes a seven-character marker when two more characters follow it.
              line = line.substring(0, line.length()-9);
            }
          }
          this.write(line);
        }
        while (active);
      }
      catch (IOException ex)
      {
        System.err.println("Socket:" + socket + " " + in);
        ex.printStackTrace();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
      finally
      {
        try
        {
          // Closing in finally frees the static socket slot even when reading fails.
          closeSocket();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    active = false;
    // Tells the panel that no more output will come, after success or failure.
    if (listener != null)
    {
      listener.readerReady();
    }
  }

  public boolean isEnd(String line)
  {
    boolean ret = false;
    for (String element : stopText)
    {
      if (line.indexOf(element) >= 0)
      {
        ret = true;
      }
    }
    return ret;    
  }

  public void stopComServer()
  {
    // Sends BREAK on a fresh connection and waits for a reply containing READY.
    socket = this.getSocket();
    OutputStream out = null;
    InputStream in = null;
    String request = "BREAK;\r\n";
    byte[] buffer = new byte[4000];
    int length = 0;
    String line = null;
    int count = 0;
    if (socket != null)
    {
      try
      {
        out = socket.getOutputStream();
        out.write(request.getBytes());
        out.flush();

        in = socket.getInputStream();
        do
        {
          count = 0;
          try
          {
            // Waits up to 500 × 500 ms = 250 seconds for a reply, or less if the watchdog or
            // stopIt clears active.
            while (active && in.available() <= 0 && count < 500)
            {
              sleep(500);
              count++;
            }
            if (in.available() <= 0)
            {
              active = false;
            }
          }
          catch (InterruptedException ex)
          {
            ex.printStackTrace();
          }
          catch (IOException ex)
          {
            active = false;
          }
          // Reads until READY is seen or the peer closes the stream and read returns -1.
          while (active && (length = in.read(buffer, 0, buffer.length)) != -1)
          {
            line = new String(buffer, 0, length);
            count = 0;
            if (line != null && line.indexOf("READY") >= 0)
            {
              active = false;
            }
          }
        }
        while (active);
      }
      catch (Exception exx)
      {
        exx.printStackTrace();
      }
      finally
      {
        try
        {
          closeSocket();
        }
        catch (Exception e)
        {
        }
      }
    }
    active = false;
  }

  /**
   * Synchronized on this reader; it sets the static socket to null, so the next getSocket starts
   * from an empty slot.
   */
  public synchronized void closeSocket()
  {
    if (socket != null)
    {
      try
      {
        if (!socket.isClosed())
        {
          socket.setKeepAlive(false);
          socket.setTcpNoDelay(true);
          socket.close();
        }
      }
      catch (IOException ex1)
      {
        ex1.printStackTrace();
      }
      socket = null;
    }
  }

  int x = 0;
  static boolean socketOK = false;
  static boolean lastSocketOK = true;
  protected synchronized Socket getSocket()
  {
    closeSocket();
    try
    {
      socket = new Socket(sourceHost, port);
      socketOK = true;
    }
    catch (Exception ex)
    {
      socketOK = false;
      ex.printStackTrace();
      socket = null;
      System.err.println("LogReader.getSocket:" + sourceHost + ":" + port + " "
          + ex.getMessage());
      if (listener != null)
      {
        // Reports the failure to the panel only on a change from connected to failed, so repeated
        // failures show one message.
        if (socketOK != lastSocketOK)
        {
          listener.writeServiceNotActive("no connection " + sourceHost + ":"
              + port);
        }
      }
      try
      {
        // Pauses one second after a failed connect before returning null.
        Thread.sleep(1000);
      }
      catch (Exception xx)
      {
      }
    }
    lastSocketOK = socketOK;    
    return socket;
  }

  public void stopIt()
  {
    if (active)
    {
      try
      {
        // Interrupts this thread so that a pending sleep in the read loops ends at once.
        this.interrupt();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    active = false;
  }

  public void readerReady()
  {
    // Ends the whole JVM.
    System.exit(0);
  }

  public void write(String answer)
  {
    if (listener != null)
    {
      listener.write(answer);
    }
    else
    {
      Debug.println("Answer: " + answer);
    }
  }

  public static boolean check(int port)
  {
    // Returns true only if a TCP connection to the static host and the given port can be opened;
    // the probe socket is closed at once.
    boolean ret = false;
    try
    {
      Socket socket = new Socket(sourceHost, port);
      socket.close();
      ret = true;
    }
    catch (Exception e)
    {
      ret = false;
    }
    return ret;
  }
  
}
