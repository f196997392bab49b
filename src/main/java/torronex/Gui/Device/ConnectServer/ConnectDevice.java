/*
 * Holds a pair of serial number and display name, set once in the constructor and only read
 * afterwards.
 */
package torronex.Gui.Device.ConnectServer;

/**
 * A device registered at the connection server: reached there by its serial number.
 */
public class ConnectDevice {

  String serialNr = null;
  String name = null;

  public ConnectDevice(String serialNr, String name) {
    this.serialNr = serialNr;
    this.name = name;
  }

  public String getSerialNr() {
    return serialNr;
  }

  public String getName() {
    return name;
  }
}
