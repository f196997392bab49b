/*
 * Holds one OptoLog reply frame together with the device it came from, so decoders can reach the
 * device state.
 */
package torronex.Device.OptoLog;

import torronex.Device.MSL.MSLPara;

/**
 * Reply of an OptoLog: the long frame of the MSL family, 68 L L 68 C A CI payload CS 16, the
 * payload from byte 7, CI 0xFF = error with its code in byte 7; a write is acknowledged by the
 * single byte 0xE5 instead.
 */
public class OptoLogPara extends MSLPara
{
	OptoLogDevice optoLogDevice = null;

	public OptoLogPara(OptoLogDevice device, byte[] data)
	{
		super(data);
		optoLogDevice = device;
	}

	public OptoLogDevice getOptoLogDevice()
	{
		return optoLogDevice;
	}
}
