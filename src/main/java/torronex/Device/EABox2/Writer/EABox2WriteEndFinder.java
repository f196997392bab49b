/*
 * Builds a reply end finder for a write, taking the start, maximum and data time-outs from the
 * writer's device, so writes follow the device's own settings.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.EABox2.Reader.EABox2EndFinder;

/**
 * End of the reply to an EA-Box 2 write, with the device's time-outs.
 */
public class EABox2WriteEndFinder extends EABox2EndFinder
{
	public EABox2WriteEndFinder(BasicWriter writer)
	{
		super(writer, writer.getDevice().getStartTimeOut(), writer.getDevice().getMaxTimeOut(),
				writer.getDevice().getDataTimeOut());
	}
}
