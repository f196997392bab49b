/*
 * Fetches the current value of every channel of an OPC device and writes it into the matching
 * channel objects. getSequence reopens the port for this owner and sends all channel paths.
 * deviceReceive parses the JSON answer and updates time, value and data type of each channel named
 * in it. It then notifies the device with CHANGE_CHANNEL and sets dataOK for the waiting
 * startReading.
 */
package torronex.Device.OPC.Reader;

import torronex.Debug;
import torronex.Device.OPC.OPCChannel;
import torronex.Device.OPC.OPCDataType;
import torronex.Device.OPC.OPCDevice;
import torronex.PortOwner;
import torronex.Tools.Toolbox;

import frontoffice.Database.json.JSONArray;
import frontoffice.Database.json.JSONObject;
import frontoffice.Database.json.JSONTokener;

public class OPCChannelValueReader extends OPCBasicReader implements PortOwner {

	OPCDevice opcDevice = null;

	public OPCChannelValueReader(OPCDevice opcDevice) {
		super(opcDevice, "OPCChannelValueReader_" + opcDevice.getName());
		this.opcDevice = opcDevice;
	}

	@Override
	public OPCRequest getSequence() {
		opcDevice.getPort().close(this);
		opcDevice.open(this, device.getPortName());
		// Paths P1 and P2 give {GetItemValues;P1;P2}; with no channels the request is just
		// {GetItemValues}.
		String r = "{GetItemValues";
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
		// Answers of three bytes or fewer are rejected before any OPCAnswer is built.
		if (data != null && data.length > 3) {
			OPCAnswer para;
			try {
				para = new OPCAnswer(device, data);
				// An answer equal to the sent request is reported as an echo and does not set
				// dataOK.
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!");
				} else if (para.isValid()) {
					JSONTokener t = new JSONTokener(para.getAnswer());
					Debug.println("para.getAnswer():" + para.getAnswer());

					JSONObject result = new JSONObject(t);
					JSONArray a;
					try {
						a = result.getJSONArray("opcvalues");
						OPCChannel opcChannel = null;
						String path = null;
						long time = 0;
						double value = 0;
						JSONObject o = null;
						for (int i = 0; i < a.length(); i++) {
							o = a.getJSONObject(i);
							path = o.getString("path");
							time = Toolbox.getUTC(o.getString("timestamp"), "dd.MM.yyyy HH:mm:ss");
							value = o.getDouble("value");
							// Each entry is matched to a channel by its path, so the answer's
							// order need not follow the channel list.
							opcChannel = opcDevice.findOPCChannel(path);
							opcChannel.setTime(time);
							opcChannel.setValue(value);
							opcChannel.setOPCDataType(OPCDataType.get(o.getString("type")));
						}
					} catch (Exception e) {
						// Channels updated before a failing entry keep their new values, but the
						// device is not notified and dataOK stays false.
						Debug.println("para.getAnswer():" + para.getAnswer());
						throw e;
					}
					device.dataChanged(this, OPCDevice.CHANGE_CHANNEL);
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
		received = true;
	}


	public String getOwnerName() {
		return "OPCChannelValueReader";
	}

}
