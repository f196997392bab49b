/*
 * Wraps data the port read on its own in an IProtocol, so listeners can take it like the answer to
 * a request. It has nothing to send, no end finder and no wait after, and it only stores the
 * received bytes.
 */
package torronex.Device.SMS2.SMS.Serial;

import torronex.EndFinder;

/**
 * A block the port has read without a request, handed to the listener like an answer.
 */
public class BlockProtocol extends IProtocol {

	byte[] result = null;
	boolean breakOnError = false;

	public BlockProtocol() {
	}

	public byte[] getData() {
		return new byte[0];
	}

	public EndFinder getEndFinder() {
		return null;
	}

	public void setResult(byte[] result) {
		this.result = result;
	}

	public byte[] getResult() {
		return result;
	}

	public long getWaitAfter() {
		return 0;
	}

	public String getRequestText() {
		return "";
	}

	public String getAnswerText() {
		// The bytes become text in the platform's default charset.
		return result == null ? "" : new String(result);
	}

	public boolean hasCRCError() {
		return false;
	}

	public int getErrorCode() {
		// errorCode is the inherited protected field, 0 until set.
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCodeText() {
		return "";
	}

	public String getName() {
		return "Block";
	}

	public boolean waitForResult() {
		return false;
	}

	public boolean isBreakOnError() {
		return breakOnError;
	}

	public void setBreakOnError() {
		// Once set, the flag cannot be cleared again.
		breakOnError = true;
	}
}
