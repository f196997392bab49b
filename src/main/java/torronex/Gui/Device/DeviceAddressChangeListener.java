/*
 * Declares one callback that receives the new device address as an int.
 */
package torronex.Gui.Device;

/**
 * Told when the device address was changed in another panel of the same device (the "Gerät" tab
 * and the data tab of a device both show it).
 */
public interface DeviceAddressChangeListener {

  public void deviceAddressChanged(int deviceAddress);
}
