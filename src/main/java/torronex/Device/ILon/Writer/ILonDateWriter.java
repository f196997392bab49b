/*
 * Defines a constructor that accepts an iLon device and keeps nothing from it.
 */
package torronex.Device.ILon.Writer;

import torronex.Device.ILon.ILonDevice;

public class ILonDateWriter
{

	public ILonDateWriter(ILonDevice dev)
	{
	}
}
