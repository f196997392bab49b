/*
 * Runs ComHandler.sendReal for one list on its own thread and reports through isActive whether
 * that run is still going.
 */
package torronex.Device.SMS2.SMS;

import torronex.Device.SMS2.SMS.Serial.IProtocol;

import java.util.ArrayList;

/**
 * The worker thread of a ComHandler: sends one list of requests through sendReal.
 */
public class MySend extends Thread {

	ComHandler handler = null;
	ArrayList<IProtocol> list = null;
	boolean active = true;

	public MySend(ComHandler handler, ArrayList<IProtocol> list) {
		super("MySend");
		this.handler = handler;
		this.list = list;
	}

	public void run() {
		try {
			handler.sendReal(list);
		} finally {
			// Cleared in finally, so an exception in sendReal also marks the thread inactive.
			active = false;
		}
	}

	public boolean isActive() {
		// Also false before start, because a thread that has not started is not alive.
		return active && isAlive();
	}

	public void stopIt() {
		// Only clears the flag; sendReal carries on until it returns.
		active = false;
	}
}
