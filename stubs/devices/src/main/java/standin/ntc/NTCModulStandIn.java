/*
 * Stand-in for an NTC module (device type 20 of TorroNex; also the 0-10 V and 0-20 mA modules):
 * a TCP server on 127.0.0.1 that takes the request 01 68 03 03 68 53 A 83 CS 16 (A = its address,
 * 0xA0 by default; CS = sum of C, A and CI) and answers the long frame
 * 01 68 L L 68 08 A 83 00 mask v0..v7 counter CS 16: the presence mask (bit 7 = channel 0), eight
 * 16-bit values low byte first (NTC: degrees x 100; 0-10 V: 0..10000; 0-20 mA: 0..50000) and a
 * counter of the reads. A request to another address gets no answer. It holds its channel values.
 */
package standin.ntc;

import standin.TcpStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class NTCModulStandIn extends TcpStandIn {

	int address = 0xA0;
	final boolean[] present = new boolean[8];
	final int[] values = new int[8];
	int counter = 0;

	public NTCModulStandIn(int port) throws IOException {
		super(port);
		start();
	}

	public static void main(String[] args) throws Exception {
		NTCModulStandIn s = new NTCModulStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 10020);
		s.setValue(0, 2150);
		s.setValue(1, 1875);
		System.out.println("NTC module stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	public synchronized void setAddress(int address) { this.address = address; }
	public synchronized int getCounter() { return counter; }

	/** sets the raw value of a channel and marks it present */
	public synchronized void setValue(int channel, int value) {
		values[channel] = value;
		present[channel] = true;
	}

	@Override
	protected void serve(Socket s) {
		try (InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				frame.write(b);
				byte[] f = frame.toByteArray();
				int p = f[0] == 0x68 ? 0 : 1;
				if (f.length > p + 1 && f[p] != 0x68) {
					frame.reset();
					continue;
				}
				if (f.length >= p + 6 && f.length >= p + 4 + (f[p + 1] & 0xFF) + 2) {
					frame.reset();
					byte[] answer = answer(f, p);
					if (answer != null) {
						out.write(answer);
						out.flush();
					}
				}
			}
		} catch (IOException e) {
			// connection closed
		}
	}

	synchronized byte[] answer(byte[] f, int p) {
		int len = f[p + 1] & 0xFF;
		int sum = 0;
		for (int i = p + 4; i < p + 4 + len; i++) {
			sum += f[i] & 0xFF;
		}
		if ((f[p + 4 + len] & 0xFF) != (sum & 0xFF) || (f[p + 5] & 0xFF) != address) {
			return null;
		}
		counter++;
		byte[] a = new byte[30];
		a[0] = 0x01;
		a[1] = 0x68;
		a[2] = 23;
		a[3] = 23;
		a[4] = 0x68;
		a[5] = 0x08;
		a[6] = (byte) address;
		a[7] = (byte) 0x83;
		a[8] = 0;
		int mask = 0;
		for (int i = 0; i < 8; i++) {
			if (present[i]) {
				mask |= 0x80 >> i;
			}
			a[10 + 2 * i] = (byte) values[i];
			a[11 + 2 * i] = (byte) (values[i] >> 8);
		}
		a[9] = (byte) mask;
		a[26] = (byte) counter;
		a[27] = (byte) (counter >> 8);
		int cs = 0;
		for (int i = 5; i < 28; i++) {
			cs += a[i] & 0xFF;
		}
		a[28] = (byte) cs;
		a[29] = 0x16;
		return a;
	}
}
