/*
 * Reader for an iLon device whose reading step does nothing when started.
 */
package torronex.Device.ILon.Reader;

import torronex.Device.ILon.ILonDevice;
import torronex.Device.ILon.ILonReader;

public class ILonDateReader extends ILonReader 
{
  
  public ILonDateReader(ILonDevice device)
  {
    super(device, "ILonDateReader"+device.getName());
  }
  
  @Override
  public void startReading()
  {
  }
  
}
