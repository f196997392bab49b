/*
 * Stand-in for a PWM box (device type 21 of TorroNex): a TCP server on 127.0.0.1 that answers the
 * log request "LOG" CR with one line of its current values, "d1;...;d8;n" CR LF: the duty cycle
 * of each of its eight PWM outputs in percent (decimal comma) and the number of log requests so
 * far. It holds the duty cycles; other requests get no answer.
 */
package standin.pwmbox;

import standin.TcpStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PWMBoxStandIn extends TcpStandIn {

	final double[] duty = new double[8];
	int requests = 0;

	public PWMBoxStandIn(int port) throws IOException {
		super(port);
		start();
	}

	public static void main(String[] args) throws Exception {
		PWMBoxStandIn s = new PWMBoxStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 10021);
		s.setDuty(0, 25.5);
		System.out.println("PWM box stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	public synchronized void setDuty(int output, double percent) { duty[output] = percent; }
	public synchronized int getRequestCount() { return requests; }

	@Override
	protected void serve(Socket s) {
		try (InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
			StringBuilder line = new StringBuilder();
			int b;
			while ((b = in.read()) >= 0) {
				if (b == '\r' || b == '\n') {
					if (line.toString().trim().equals("LOG")) {
						out.write(logLine().getBytes(StandardCharsets.ISO_8859_1));
						out.flush();
					}
					line.setLength(0);
				} else {
					line.append((char) b);
				}
			}
		} catch (IOException e) {
			// connection closed
		}
	}

	synchronized String logLine() {
		requests++;
		StringBuilder sb = new StringBuilder();
		for (double d : duty) {
			sb.append(String.valueOf(d).replace('.', ',')).append(';');
		}
		return sb.append(requests).append("\r\n").toString();
	}
}
