/*
 * Starts the DataSocket listener on a configured port and can stop it later. The port comes from
 * ServicePara unless a nonzero port was given to the constructor. stopIt asks the listener to
 * stop, waits up to about one second, and then forces it to end.
 */
package torronex.Service;

import torronex.Gui.Service.ServicePara;

public class MainDataService {

  public static int port = 2001;
  
  String[] args = null;
  DataSocket socket = null;
  boolean explicitPort = false;
  
  public MainDataService()
  {}
  
  public MainDataService(String[] args, int port) {
    this.args = args;
    // Because port is static, an explicit port also replaces the value seen by every other
    // instance.
    if(port!=0) { MainDataService.port = port; explicitPort = true; }
  }
  
  public void start()
  {
    this.startServer();
  }

  public static void main(String[] args) {
    int port = ServicePara.getDefault().getPort();
    
    MainDataService main = new MainDataService(args, port);
    
    main.startServer();
  }
  
  public void startServer() {
    
    if (!explicitPort) port = ServicePara.getDefault().getPort();
    
    socket = new DataSocket(port); 
    
    socket.start();
  }
  
  public void stopIt()
  {
    if ( socket != null )
    {
      try
      {
        socket.stopIt();
        
        int c = 0;
        
        // Polls up to 10 times at 100 ms intervals, about one second, before forcing the thread
        // with Thread.stop.
        while ( c++ < 10 && socket.isAlive() )
        {
          Thread.sleep( 100 );
        }
        
        if ( socket.isAlive() )
        {
          socket.stop();
        }
      }
      catch ( Exception e )
      {
        e.printStackTrace();
      }
    }
  }
}
