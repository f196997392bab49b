/*
 * Collects the name and ID of each device with type 25 into a JSON job result, and marks the
 * result as a connection failure if any exception occurs.
 */
package torronex.JSon;

import torronex.Device.Common.BasicDevice;

import java.util.ArrayList;

public class JSonListDevicesJob {
	JSonJobResult result = new JSonJobResult();

	public JSonListDevicesJob() {
	}

	public JSonJobResult execute() {
		try {
			String[] headers = { "\"DeviceName\"", "\"DeviceID\"" };
			ArrayList<String> values = new ArrayList<String>();
			String v = null;
			BasicDevice.relodedList();
			for (BasicDevice d : BasicDevice.list()) {
				// only devices of type 25 are listed
				if (d.getDeviceType()==25) {
					// Only the name is escaped and quoted; the ID is written bare, so a device
					// named Lamp with ID 7 gives "value":"Lamp","id":7.
					v = "\"value\":\""+JSonParser.esc(d.getName())+"\",\"id\":"+d.getDeviceID();
					values.add(v);
				}
			}
			result.setHeaders(headers);
			result.setValues(values);
		}
		catch (Exception e) {
			result.setErrorCode(JSonJobResult.ERROR_CONNECTION_FAILED);
			e.printStackTrace();
		}
		return result;
	}
}
