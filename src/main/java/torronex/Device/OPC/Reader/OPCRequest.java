/*
 * Holds one text command for the OPC gateway and encodes it for sending.
 */
package torronex.Device.OPC.Reader;

import java.nio.charset.StandardCharsets;

/**
 * A command to the OPC gateway, e.g. {GetItemValues;a;b}: the text in UTF-8, closed by CR LF.
 */
public class OPCRequest {

	String text = null;

	public OPCRequest(String text) {
		this.text = text;
	}

	public byte[] getData() {
		// CR LF is added on every call; the stored text never contains it.
		return (text + "\r\n").getBytes(StandardCharsets.UTF_8);
	}

	public String toString() {
		return text;
	}
}
