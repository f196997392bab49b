/*
 * Listens on a TCP port and starts an independent DataServer thread for each accepted connection,
 * without waiting for it. stopIt, called from another thread, closes the server socket, which
 * makes the blocked accept throw and ends the loop. Failing to bind the port exits the whole
 * process with code -1.
 */
package torronex.Service;

import torronex.Debug;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;

public class DataSocket extends Thread {

  private int               port      = 0;
  private boolean           active    = true;
  ServerSocket              serverSocket  = null;

  public DataSocket(int port) {
    super("DataSocket");
    this.port = port;
  }

  @Override
  public void run() {
    ServerSocket listen_socket = null;
    ArrayList<DataServer> dataServer = new ArrayList<DataServer>();
    DataServer ds  = null;
    

    try {
      listen_socket = new ServerSocket(port);
      serverSocket = listen_socket;
      Debug.println("Listen on port: " + port);
    }
    catch (IOException e) {
      e.printStackTrace();
      Debug.println("Could not listen on port: " + port);
      System.exit(-1);
    }

    try {
      while (active) {
        // The DataServer is not kept; each one runs and closes on its own.
        ds = new DataServer(this, listen_socket.accept());

        ds.start();
      }
      
      serverSocket.close();
    }
    catch (IOException e) {
      Debug.println("Could not listen on port: " + port);
    }
  }
  
  public void stopIt()
  {
    try
    {
      // Schliessen des Sockets beendet ein blockierendes accept()
      serverSocket.close();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
    
    // Set after the close, so a loop that is not blocked in accept also stops before the next
    // accept.
    active = false;
  }
}
