/*
 * Supplies the common send-and-retry cycle for the AD08 register readers. Subclasses build the
 * Modbus request in getSequence and handle the reply in deviceReceive. There they set dataOK on
 * success, lastError on a device error reply, and received on every reply. startReading sends
 * through the device and keeps resending until one of those flags ends the cycle, the reader goes
 * inactive, or the tries run out.
 */
package torronex.Device.AD08.Reader;

import torronex.Debug;
import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.BasicReader;
import torronex.Device.Common.Modbus.ModbusPara;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.EABox2.Reader.EABox2EndFinder;
import torronex.EndFinder;
import torronex.TimeOutException;

import java.io.FileOutputStream;

public abstract class AD08BasicReader extends BasicReader {
	protected AD08Device device = null;
	protected ModbusPara para = null;
	protected int length = 0;
	protected char deviceAddress = 0x00;

	public static final int READ_OK = 229;

	byte[] seq = null;

	protected boolean dataOK = false;
	protected int lastError = 0;
	boolean wasEcho = false;

	public AD08BasicReader(AD08Device device, String name) {
		super(device, name);
		this.device = device;
		deviceAddress = (char) device.getDeviceAddress();
		// device must already be assigned at this point, because getEndFinder reads the device's
		// timeouts.
		setEndFinder(getEndFinder());
		setTryCount(2);
	}

	@Override
	public EndFinder getEndFinder() {
		return new EABox2EndFinder(this, device.getStartTimeOut(), device.getMaxTimeOut(), device.getDataTimeOut());
	}

	@Override
	public void startReading() {
		int count = 0;
		try {
			// With a try count of 2, the loop sends up to four times: count++ <= 2 passes for
			// count 0, 1 and 2 and fails at 3. dataOK, a nonzero lastError or an inactive reader
			// ends it sooner.
			do {
				received = false;
				ModbusRequest request = getSequence();
				seq = request.getData();
				
				
				write(new StringBuilder("Send sequence ").append(getClass().getSimpleName()).append(" [").append(request.getStartingAddress()).append("/")
						.append(request.getQuantity()).append("]. Wait...(max ").append(getEndFinder().getMaxTimeOut() / 1000L).append("sec)\r\n").toString());
				try {
					device.send(seq, getEndFinder());
				} catch (TimeOutException t) {
					t.printStackTrace();
					if (active) {
						writeError(this, 0, "Error:" + t.getMessage() + "\r\n");
					}
				}
				int x = 0;
				// Waits up to ten 50 ms pauses (500 ms) for deviceReceive to set dataOK. If it is
				// still false, waits one more second before the next try.
				while (x++ < 10 && !dataOK && active) {
					sleep(50);
				}
				if (!dataOK && active) {
					sleep(1000);
				}
				Debug.p(getName() + " Send sequence [" + request.getStartingAddress() + "/" + request.getQuantity() + "]+ tryCount:" + getTryCount() + " count:" 
							+ count + "  lastError:" + lastError + " " + active + " " + dataOK);
			} while (!dataOK && count++ <= getTryCount() && lastError == 0 && active);
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			if (!dataOK) {
				// After all tries fail, the device is told with the change identifier 9999.
				device.dataChanged(this, 9999);
			} else {
				write("OK\r\n");
			}
		}
	}
	
	public void writeFile(String fileName, byte[] d) {
		try {
			FileOutputStream file = new FileOutputStream(fileName);
			file.write(d);
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract ModbusRequest getSequence();

	/**
	 * Returns true only when the reply is byte-for-byte equal to the last sent sequence. If either
	 * side is null the result is false. The outcome is also stored in wasEcho.
	 */
	public boolean isEcho(byte[] response) {
		boolean ret = true;
		if (response != null && seq != null) {
			if (response.length == seq.length) {
				for (int i = 0; i < response.length; i++) {
					if (response[i] != seq[i]) {
						ret = false;
						break;
					}
				}
			} else {
				ret = false;
			}
		} else {
			ret = false;
		}
		setWasEcho(ret);
		return ret;
	}

	public boolean isWasEcho() {
		return wasEcho;
	}

	public void setWasEcho(boolean wasEcho) {
		this.wasEcho = wasEcho;
	}
}
