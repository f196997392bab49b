/*
 * Lazily creates one shared handler whose constructor probes the connection server once with a
 * test connection. isActive reports the result of that single probe from then on.
 */
package torronex.Connect;

import torronex.Config;
import torronex.Debug;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The connection server (relay) of initconfig.txt (ConnectServer, ConnectPort): devices that
 * cannot be reached directly register there and are addressed as "serialNr:connectPort". It is
 * active when a server is set and accepts a connection.
 */
public class ConnectServerHandler {

  /**
   * Connect timeout of the probe in milliseconds.
   */
  static final int CONNECT_TIMEOUT = 2000;
  static ConnectServerHandler connectServerHandler = null;

  boolean active = false;

  /**
   * synchronized, so concurrent first calls create one instance and probe only once.
   */
  public static synchronized ConnectServerHandler getDefault() {
    if (connectServerHandler == null) {
      connectServerHandler = new ConnectServerHandler();
    }
    return connectServerHandler;
  }

  ConnectServerHandler() {
    String server = Config.getDefault().getConnectServerWithOutPort();
    if (server != null && server.trim().length() > 0) {
      // The socket only tests reachability and is closed at once. Any failure, such as a timeout
      // or an unknown host, is logged and leaves active false.
      try (Socket s = new Socket()) {
        s.connect(new InetSocketAddress(server.trim(), Config.getDefault().getConnectPort()),
            CONNECT_TIMEOUT);
        active = true;
      }
      catch (Exception e) {
        Debug.println("ConnectServer " + server + ":" + Config.getDefault().getConnectPort()
            + " not reachable: " + e.getMessage());
      }
    }
  }

  public boolean isActive() {
    return active;
  }
}
