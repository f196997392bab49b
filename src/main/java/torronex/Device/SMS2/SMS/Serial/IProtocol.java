/*
 * Base of every request a ComHandler sends. Subclasses supply the bytes, the end finder and the
 * handling of the answer. The fields here hold retry and list-position values that callers set
 * through the setters below; this class itself never reads them except for getTryCount.
 */
package torronex.Device.SMS2.SMS.Serial;

import torronex.EndFinder;

/**
 * One request of a ComHandler: the bytes to send, the end finder of its answer, what to do with
 * the answer and how often to try.
 */
public abstract class IProtocol {

	/**
	 * Protected so that subclasses can return and set it directly, as BlockProtocol does.
	 */
	protected int errorCode = 0;
	/**
	 * Defaults to one attempt; setTryCount changes it.
	 */
	int tryCount = 1;
	/**
	 * currentTryCount, listSize and listPosition have setters only. The fields are
	 * package-private, so other classes of this package can read them.
	 */
	int currentTryCount = 0;
	int listSize = 0;
	int listPosition = 0;

	public abstract byte[] getData();

	public abstract EndFinder getEndFinder();

	public abstract void setResult(byte[] result);

	public abstract byte[] getResult();

	/** Milliseconds to wait after the answer before the next request. */
	public abstract long getWaitAfter();

	public abstract String getRequestText();

	public abstract String getAnswerText();

	public abstract boolean hasCRCError();

	public abstract int getErrorCode();

	public abstract void setErrorCode(int errorCode);

	public abstract String getErrorCodeText();

	public abstract String getName();

	public abstract boolean waitForResult();

	public abstract boolean isBreakOnError();

	public abstract void setBreakOnError();

	public int getTryCount() {
		return tryCount;
	}

	public void setTryCount(int tryCount) {
		this.tryCount = tryCount;
	}

	public void setCurrentTryCount(int currentTryCount) {
		this.currentTryCount = currentTryCount;
	}

	public void setListSize(int listSize) {
		this.listSize = listSize;
	}

	public void setListPosition(int listPosition) {
		this.listPosition = listPosition;
	}
}
