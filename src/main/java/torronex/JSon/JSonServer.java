/*
 * Serves one client connection on its own thread. It reads up to the end of the HTTP header, turns
 * the GET target into a JSonRequest, runs the matching job, writes the response and closes the
 * socket. run reads in blocks of up to 100 characters and stops after the first GET is handled;
 * header blocks without GET are dropped and reading goes on. handleRequest maps the three known
 * function names to their jobs and sends the JSonJobResult text with a byte-counted
 * Content-Length.
 */
package torronex.JSon;

import torronex.Debug;
import torronex.job.DBDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class JSonServer extends Thread {
	private Socket socket = null;
	OutputStream out = null;
	DBDevice dbDevice = null;
	boolean jobReady = false;
	int jobWaitCount = 0;
	boolean active = true;

	public JSonServer(JSonSocket dataSocket, Socket socket) {
		super("JSonServer");
		this.socket = socket;
		try {
			// A read blocked longer than 130 seconds throws, reaches the generic handler and ends
			// the connection in finally.
			this.socket.setSoTimeout(130000); // 130s
			Debug.p("Start");
		}
		catch (SocketException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String request = new String();
			char[] buf = new char[4000];
			int length = 0;
			int index = 0;
			boolean ok = true;
			int toRead = 100;
			out = socket.getOutputStream();
			Debug.p("OK");
			out.flush();
			ok = false;
			request = "";
			String line = "";
			// Input accumulates in line until a blank line ends the header; anything after it in
			// the same block is discarded when line is reset.
			while (!ok && (length = in.read(buf, 0, toRead)) != -1) {
				line += new String(buf, 0, length);
				index = line.indexOf("\r\n\r\n");
				if (index >= 0) {
					request = line.substring(0, index);
					if (request.indexOf("GET") >= 0) {
						// Drops the method word and its space, leaving the target and the
						// protocol, e.g. "/listdevices HTTP/1.0".
						request = request.substring(4).trim();
						JSonRequest jSonRequest = new JSonRequest(request);
						Debug.pt(">>>>>>>>>Server request:" + request);
						handleRequest(out, jSonRequest);
						Debug.pt(">>>>>>>>>Server handleRequest ok");
						ok = true;
					}
					line = "";
				}
			}
		}
		catch (SocketException se) {
			System.err.println("JSonServer : " + se.getMessage());
			se.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
			String t = "";
			for(StackTraceElement m:e.getStackTrace()){
				t+="\n"+m.toString();
			}
		}
		finally {
			try {
				out.flush();
				out.close();
				in.close();
				socket.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void handleRequest(OutputStream out, JSonRequest request) throws Exception {
		JSonJobResult result = null;
		request.showPara();
		if (request.getFunction().equalsIgnoreCase(JSonRequest.FUNCTION_LIST_DEVICES)) {
			JSonListDevicesJob job = new JSonListDevicesJob();
			result = job.execute();
		}
		else if (request.getFunction().equalsIgnoreCase(JSonRequest.FUNCTION_GET_PROFILE)) {
			JSonGetProfileJob job = new JSonGetProfileJob(request);
			result = job.execute();
		}
		else if (request.getFunction().equalsIgnoreCase(JSonRequest.FUNCTION_GET_CURRENT)) {
			JSonGetCurrentJob job = new JSonGetCurrentJob(request);
			result = job.execute();
		}

		if (result != null) {
			String p = null;
			String jSonText = result.getjSonText();
			// Content-Length is the byte length of the body from getBytes, the same encoding used
			// when the chunks are written.
			String header = "HTTP/1.0 200 OK\r\n" + "Server: ComServer\r\n" + "Content-Length: " + jSonText.getBytes().length + "\r\n" + "Content-Language: de\r\n" + "Connection: close\r\n"
					+ "Content-Type: text/html; charset=utf-8\r\n" + "\r\n";
			String text = header + jSonText;
			// send in chunks of 100 characters
			while (text.length() > 0) {
				if (text.length() > 100) {
					p = text.substring(0, 100);
					text = text.substring(100);
				}
				else {
					p = text;
					text = "";
				}
				Debug.p(p);
				out.write(p.getBytes());
				out.flush();
			}
			return;
		}

		// Unrecognised function names get a fixed small JSON body instead of a job result.
		String text = "{\"pOK\":\"true\"}";
		String header = "HTTP/1.1 200 OK\r\n" + "Server: Apache-Coyote/1.1\r\n" + "Content-Length: " + (text.length() + 2) + "\r\n"
				+ "Date: Wed, 04 Jul 2012 13:47:39 GMT\r\n"
				+ "\r\n";
		Debug.p(header + text);
		out.write(text.getBytes());
	}

}
