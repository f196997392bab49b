/*
 * Reads the stored values of all channels of an OPC device between from and till and puts them on
 * the device. getSequence reopens the port for this owner and builds the request. The base class's
 * startReading sends it, and deviceReceive parses the JSON answer, replaces the device's values,
 * reports CHANGE_LP and sets dataOK.
 */
package torronex.Device.OPC.Reader;

import torronex.Debug;
import torronex.Device.OPC.OPCChannel;
import torronex.Device.OPC.OPCDevice;
import torronex.PortOwner;
import torronex.Tools.Toolbox;

import frontoffice.Database.json.JSONArray;
import frontoffice.Database.json.JSONObject;
import frontoffice.Database.json.JSONTokener;

import java.util.ArrayList;

public class OPCChannelAllValuesReader extends OPCBasicReader implements PortOwner {

	OPCDevice opcDevice = null;

	long from = 0;
	long till = 0;

	public OPCChannelAllValuesReader(OPCDevice opcDevice, long from, long till) {
		super(opcDevice, "OPCChannelValueReader_" + opcDevice.getName());
		this.from = from;
		this.till = till;
		this.opcDevice = opcDevice;
	}

	@Override
	public OPCRequest getSequence() {
		opcDevice.getPort().close(this);
		opcDevice.open(this, device.getPortName());
		// With from 100, till 200 and channels with paths A and B, the request is
		// {GetValueList;100;200;A;B}.
		String r = "{GetValueList;" + from + ";" + till;
		for (OPCChannel c : opcDevice.opcChannel()) {
			r += ";" + c.getPath();
		}
		r += "}";
		OPCRequest para = new OPCRequest(r);
		return para;
	}

	public void deviceReceive(byte[] data) {
		if (!active) {
			return;
		}
		device.getPort().setTimeOutListener(null);
		// Null answers, or answers of three bytes or fewer, are reported as CheckSum failed
		// without being parsed.
		if (data != null && data.length > 3) {
			OPCAnswer para;
			try {
				para = new OPCAnswer(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!");
				} else if (para.isValid()) {
					JSONTokener t = new JSONTokener(para.getAnswer());
					Debug.println("para.getAnswer():" + para.getAnswer());

					JSONObject result = new JSONObject(t);
					JSONArray a;
					try {
						a = result.getJSONArray("opcvalues");
						JSONArray valueArray = null;
						long time = 0;						
						// Cleared only after the opcvalues array was found, so an answer without
						// that array leaves the earlier values in place.
						opcDevice.values().clear();
						JSONObject o = null;
						ArrayList<Double> valueList = new ArrayList<Double>();
						for (int i = 0; i < a.length(); i++) {
							o = a.getJSONObject(i);
							time = Toolbox.getUTC(o.getString("timestamp"), "dd.MM.yyyy HH:mm:ss");
							valueArray = o.getJSONArray("values");
							// The same list is cleared and refilled for each timestamp entry
							// before it is passed to addValue.
							valueList.clear();
							Double v = null;
							for(int index = 0; index < valueArray.length(); index++){
								// A value that is not a number is added as null, so each value
								// keeps its index from the answer's values array.
								try{
									v = valueArray.getDouble(index);
								} catch (Exception e){
									v = null;
								}
								valueList.add(v);
							}
							opcDevice.addValue(time, valueList);
						}
					} catch (Exception e) {
						Debug.println("para.getAnswer():" + para.getAnswer());
						// Rethrown to the outer handler, which reports init failed and leaves
						// dataOK false.
						throw e;
					}
					device.dataChanged(this, OPCDevice.CHANGE_LP);
					dataOK = true;
				} else {
					writeError(this, 0, "CheckSum failed");
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "CheckSum failed");
		}
		// Set on every path past the active check, including echoes, short answers and parse
		// errors.
		received = true;
	}


	public String getOwnerName() {
		return "OPCChannelAllValuesReader";
	}

}
