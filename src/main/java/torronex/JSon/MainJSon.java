/*
 * Entry point that reads the listening port and starts the JSonSocket thread. The port may be the
 * first argument alone or the text after '=' or ':'; '=' is used when both appear. An unparseable
 * value falls back to 8887. PORT is static, so the last constructor call sets it for every
 * instance.
 */
package torronex.JSon;

import torronex.Debug;

public class MainJSon {
	public static int PORT = 8887;
	String[] args = null;
	JSonSocket socket = null;

	public MainJSon(String[] args) {
		this.args = args;
		Debug.init();
		if (args.length > 0) {
			int pos1 = args[0].indexOf("=");
			int pos2 = args[0].indexOf(":");
			if (pos1 > 0) {
				String p = args[0].substring(pos1 + 1);
				try {
					Debug.p(args[0] + "Port:" + p);
					PORT = Integer.parseInt(p);
				}
				catch (Exception e) {
					e.printStackTrace();
					PORT = 8887;
				}
			}
			else if (pos2 > 0) {
				String p = args[0].substring(pos2 + 1);
				try {
					Debug.p(args[0] + "Port:" + p);
					PORT = Integer.parseInt(p);
				}
				catch (Exception e) {
					e.printStackTrace();
					PORT = 8887;
				}
			}
			else {
				String p = args[0].trim();
				try {
					Debug.p(args[0] + "Port:" + p);
					PORT = Integer.parseInt(p);
				}
				catch (Exception e) {
					e.printStackTrace();
					PORT = 8887;
				}
			}
		}
	}

	public MainJSon(String[] args, int port) {
		this.args = args;
		Debug.init();
		// A port of 0 keeps the current PORT value.
		if (port != 0) PORT = port;
	}

	public static void main(String[] args) {
		MainJSon main = new MainJSon(args);
		main.startService();
	}

	public void startService() {
		socket = new JSonSocket(PORT);
		socket.start();
	}

	/**
	 * Closes the listener, then waits up to about one second in 100 ms steps for its thread to end
	 * before forcing it to stop.
	 */
	public void stopIt() {
		if (socket != null) {
			try {
				socket.stopIt();
				int c = 0;
				while (c++ < 10 && socket.isAlive()) {
					Thread.sleep(100);
				}
				if (socket.isAlive()) socket.stop();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
