/*
 * Uploads a local file to a device over TFTP. The constructor only stores the mode, host, local
 * path and remote name, and sendFile does the whole transfer: it opens a commons-net client,
 * streams the file as a write request, and then closes both the client and the file stream in
 * every case. Success or failure is logged through Debug and returned as a boolean rather than
 * thrown.
 */
package torronex.Gui.WebServer;

import torronex.Debug;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;

/**
 * Sends one file by TFTP (write request) to a device, e.g. a web image part "WEB1" to an XPort.
 * The transfer itself is commons-net's TFTPClient.
 */
public class Tftp {
  /**
   * UDP port of the TFTP receiver: 69 unless the system property "tftp.port" names another.
   */
  static int port = Integer.getInteger("tftp.port", TFTP.DEFAULT_PORT);

  int mode = TFTP.BINARY_MODE;
  String ip = null;
  String localFile = null;
  String remoteName = null;

  /**
   * @param mode TFTP.BINARY_MODE (1) or TFTP.ASCII_MODE (0)
   */
  public Tftp(int mode, String ip, String localFile, String remoteName) {
    this.mode = mode;
    this.ip = ip;
    this.localFile = localFile;
    this.remoteName = remoteName;
  }

  /**
   * @return true when the receiver acknowledged the whole file
   */
  public boolean sendFile() {
    TFTPClient client = new TFTPClient();
    // Socket timeout of 5000 ms, set before open() so that the socket opened there uses it.
    client.setDefaultTimeout(5000);
    InputStream in = null;
    try {
      in = new FileInputStream(localFile);
      client.open();
      client.sendFile(remoteName, mode, in, InetAddress.getByName(ip), port);
      Debug.println("TFTP " + localFile + " -> " + ip + ":" + port + " " + remoteName);
      return true;
    }
    catch (Exception e) {
      Debug.println("TFTP " + localFile + " -> " + ip + ": " + e);
      return false;
    }
    finally {
      client.close();
      try {
        if (in != null) {
          in.close();
        }
      }
      catch (Exception e) {
      }
    }
  }
}
