package torronex.Device.SMS2.SMS.Serial;

import torronex.EndFinder;

/**
 * End finder of a block the port reads without a request (Port.readBlock).
 */
public class BlockFinder extends EndFinder {
}
