/*
 * Wraps the bytes the gateway sent as text and checks that they form exactly one complete JSON
 * object.
 */
package torronex.Device.OPC.Reader;

import torronex.Device.OPC.OPCDevice;

import java.nio.charset.StandardCharsets;

/**
 * The JSON answer of the OPC gateway (UTF-8 text); valid when it is one whole JSON object.
 */
public class OPCAnswer {

	OPCDevice device = null;
	String answer = null;

	public OPCAnswer(OPCDevice device, byte[] data) {
		this.device = device;
		// Trimming drops the trailing CR LF, so the last character can be the closing brace.
		answer = new String(data, StandardCharsets.UTF_8).trim();
	}

	/**
	 * True when the text starts with '{' and its braces close at the last character.
	 */
	public boolean isValid() {
		// The first object's end must equal the whole length, so "{a}{b}" or "{a" are not valid.
		return answer.startsWith("{") && OPCEndFinder.objectEnd(answer.getBytes(StandardCharsets.UTF_8)) == answer.getBytes(StandardCharsets.UTF_8).length;
	}

	public String getAnswer() {
		return answer;
	}
}
