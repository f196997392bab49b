/*
 * Stand-in for an electronic household meter (EHZ, device type 32 of TorroNex) with its D0 push
 * interface: a TCP server on 127.0.0.1 that, to every connected client, pushes an IEC 62056-21
 * ASCII telegram every interval ("/ESY5..." identification, OBIS lines "1-0:1.8.0*255(value*kWh)",
 * "!" at the end) from the meter counts and the power it holds. It reads nothing.
 */
package standin.ehz;

import standin.TcpStandIn;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class EHZStandIn extends TcpStandIn {
	long interval = 500;
	double[] energy = { 1234.5678, 1000.25, 234.3178, 12.5 };
	double power = 345.67;
	int telegrams = 0;

	/** Listens on 127.0.0.1 at the given port (0 = any free port). */
	public EHZStandIn(int port) throws IOException {
		super(port);
		start();
	}

	/** Counts: 1.8.0 (sum), 1.8.1, 1.8.2 (tariffs), 2.8.0 in kWh; power 16.7.0 in W. */
	public synchronized void setValues(double e180, double e181, double e182, double e280, double power) {
		energy = new double[] { e180, e181, e182, e280 };
		this.power = power;
	}

	public synchronized String telegram() {
		telegrams++;
		StringBuilder sb = new StringBuilder();
		sb.append("/ESY5Q3DA1004 V3.02\r\n\r\n");
		sb.append("1-0:0.0.0*255(1ESY1160123456)\r\n");
		sb.append(String.format(Locale.ROOT, "1-0:1.8.0*255(%013.4f*kWh)\r\n", energy[0]));
		sb.append(String.format(Locale.ROOT, "1-0:1.8.1*255(%013.4f*kWh)\r\n", energy[1]));
		sb.append(String.format(Locale.ROOT, "1-0:1.8.2*255(%013.4f*kWh)\r\n", energy[2]));
		sb.append(String.format(Locale.ROOT, "1-0:2.8.0*255(%013.4f*kWh)\r\n", energy[3]));
		sb.append(String.format(Locale.ROOT, "1-0:16.7.0*255(%09.2f*W)\r\n", power));
		sb.append("1-0:96.5.5*255(82)\r\n");
		sb.append("!\r\n");
		return sb.toString();
	}

	@Override
	protected void serve(Socket s) {
		try (Socket socket = s) {
			OutputStream out = socket.getOutputStream();
			while (running) {
				out.write(telegram().getBytes(StandardCharsets.US_ASCII));
				out.flush();
				Thread.sleep(interval);
			}
		} catch (Exception e) {
			// client gone
		}
	}
}
