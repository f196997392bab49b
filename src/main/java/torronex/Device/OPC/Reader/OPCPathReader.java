/*
 * Lists the OPC objects below one path and adds each one as a child of that root. getSequence
 * reopens the port and sends a GetList request for the root path. deviceReceive reads the
 * opcobjects array and builds one OPCPath per entry from its name, path and datatype. It then
 * notifies the device with change code 1 and sets dataOK.
 */
package torronex.Device.OPC.Reader;

import torronex.Debug;
import torronex.Device.OPC.OPCDevice;
import torronex.Device.OPC.OPCPath;
import torronex.PortOwner;

import frontoffice.Database.json.JSONArray;
import frontoffice.Database.json.JSONObject;
import frontoffice.Database.json.JSONTokener;

public class OPCPathReader extends OPCBasicReader implements PortOwner {

	OPCDevice opcDevice = null;
	OPCPath root = null;
	
	public OPCPathReader(OPCDevice opcDevice, OPCPath root) {
		super(opcDevice, "OPCPathReader_" + opcDevice.getName());
		this.root = root;
		this.opcDevice = opcDevice;
	}

	@Override
	public OPCRequest getSequence() {
		opcDevice.getPort().close(this);
		// Opened through the device, like the channel readers, so that the answer reaches this reader.
		opcDevice.open(this, device.getPortName());
		
		// The same request text is printed for debugging and then sent, for example {GetList;R}
		// for a root path R.
		Debug.println(new StringBuilder("{GetList;").append( root.getPath() ).append("}").toString());
		OPCRequest para = new OPCRequest(new StringBuilder("{GetList;")
		.append(root.getPath()).append("}").toString());
		return para;
	}

	public void deviceReceive(byte[] data) {
		if (!active) {
			return;
		}
		device.getPort().setTimeOutListener(null);
		// Null answers, or answers of three bytes or fewer, are reported as CheckSum failed, like
		// an invalid OPCAnswer.
		if (data != null && data.length > 3) {
			OPCAnswer para;
			try {
				para = new OPCAnswer(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!");
				} else if (para.isValid()) {

					JSONTokener t = new JSONTokener(para.getAnswer());

					JSONObject result = new JSONObject(t);
					JSONArray a;
					try {
						a = result.getJSONArray("opcobjects");
						JSONObject o = null;
						OPCPath opcPath = null;
						for (int i = 0; i < a.length(); i++) {
							o = a.getJSONObject(i);
							opcPath = new OPCPath(device, o.getString("name"), o.getString("path"), o.getString("datatype"));
							// Children are added one by one as they are parsed, so a failing entry
							// leaves the earlier ones attached to root.
							root.addChild(opcPath);
						}
					} catch (Exception e) {
						Debug.println("para.getAnswer():" + para.getAnswer());
						throw e;
					}
					// Reached only after every entry was added; a parse error skips it, and dataOK
					// stays false.
					device.dataChanged(this, 1);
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
		return "OPCPathReader";
	}

}
