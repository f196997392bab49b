/*
 * Abstract base that ties ModbusPara telegrams to an SV9Device.
 */
package torronex.Device.SV9;

import torronex.Device.Common.Modbus.ModbusPara;

/**
 * Modbus-Telegramm eines SV9-Lesers oder -Schreibers.
 */
public abstract class SV9Para extends ModbusPara {

	public SV9Para(SV9Device device) {
		super(device);
	}
}
