/*
 * Fetches the command answer from a U1600 device and writes it to a timestamped text file in the
 * device's command folder. execute opens the device port, starts a U1600CommandReader through
 * BasicReader, and waits up to an hour for dataChanged to flag that data arrived; it then closes
 * the port and saves. run does the same wait and save but neither opens nor closes the port. Both
 * record failures in errorText and notify the optional ReadyListener when done. Messages go to the
 * WriteListener, or to debug output if none is set.
 */
package torronex.job.Special;

import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.U1600.U1600CommandReader;
import torronex.Device.U1600.U1600Device;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class U1600CommandJob extends Thread implements ISpecialJob, WriteListener, ErrorListener, DataChangeListener, PortOwner {
	U1600Device device = null;
	String errorText = null;
	boolean isOK = false;
	WriteListener listener = null;
	ReadyListener readyListener = null;
	
	public U1600CommandJob(U1600Device device) {
		this.device = device;
	}
	public int getSpecialJobType() {
		return 1;
	}
	
	public void execute() {
		try {
			// State from an earlier run is cleared so a fresh run cannot inherit a stale result or
			// error.
			errorText = null;
			isOK = false;
			device.addChangeListener(this);
			int state = 0;
			int i=0;

			// state 10: port opened successfully
			while (true) {
				state = device.open(this);
				if (state != Port.PORT_OK)
					this.sleep(10000);
				// Tracing i from 0, a failure continues while i is 0 through 4, giving six
				// attempts in total, each failed one followed by a 10 s sleep.
				if ((state != Port.PORT_OK) && (i++<5))
					continue;
				break;
			}
			if (state == Port.PORT_OK) {
				U1600CommandReader reader = new U1600CommandReader(device);
				BasicReader.startReader(this, this, reader);
				int x = 0;
				// Polls once a second up to 3600 times, about one hour. dataChanged ends the wait
				// early, but save runs even after a timeout.
				while ((x++ < 3600) && !isOK)
					this.sleep(1000);

				device.close(this);

				save();
			} else {
				errorText = "U1600CommandJobError: Failed open port "+device.getPort()+" Device:"+device.getName();
			}
		} catch (Exception e) {
			errorText = "U1600CommandJobError: "+e.getMessage()+" Device:"+device.getName();
			e.printStackTrace();
		} finally {
			try {
				// Closes the port if it is still open, for example after an exception in the steps
				// above.
				if (!device.getPort().isClosed())
					device.close(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (readyListener != null)
				try {
					readyListener.isReady(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		}
	}
	@Override
	public void run() {
		try {
			device.addChangeListener(this);
			errorText = null;
			isOK = false;
			U1600CommandReader reader = new U1600CommandReader(device);
			BasicReader.startReader(this, this, reader);
			int x = 0;
			while ((x++ < 3600) && !isOK)
				this.sleep(1000);
			
			save();
		} catch (Exception e) {
			errorText = "U1600CommandJobError: "+e.getMessage()+" Device:"+device.getName();
			e.printStackTrace();
		} finally {
			if (readyListener != null)
				try {
					readyListener.isReady(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		}
	}
	public String getErrorText() {
		return errorText;
	}
	public long getJobObjectID() {
		return device.getDeviceID();
	}
	public void write(Object source, String s) {
		if (listener == null) {
			Debug.println("U1600CommandJob write:"+s);
		} else {
			listener.write(source,  s);
		}
	}
	public void writeError(Object source, int type, String name) {
		write(source, name);
	}
	/**
	 * Any change event, whatever its type, counts as the answer having arrived.
	 */
	public void dataChanged(Object source, int type) {
		isOK = true;
	}
	public void save() throws Exception {
		// Nothing is written when no command folder is set.
		if ((device.getCommandFolder() != null) && (device.getCommandFolder().length() > 0)) {
			File folder = new File(device.getCommandFolder());
			if (!folder.exists())
				folder.mkdirs();
			// The name has minute precision, so two saves in the same minute overwrite the same
			// file.
			String name = "M-"+Toolbox.getCurrentTimeString("yyyyMMdd_HHmm")+".txt";
			File file = new File(folder.getAbsolutePath()+File.separator+name);
			Charset charSet = Charset.forName("ISO-8859-1");
			CharsetEncoder encoder = charSet.newEncoder();
			FileOutputStream fileOut = new FileOutputStream(file);
			OutputStreamWriter writer = new OutputStreamWriter(fileOut, encoder);
			writer.write("PC-Zeit:  "+Toolbox.getCurrentTimeString("dd.MM.yy / HH:mm:ss")+"\r\n");
			writer.write(device.getCommandAnswer());
			writer.close();
		}
	}
	@Override
	public String getOwnerName() {
		return "U1600CommandJob"+device.getName();
	}
	public WriteListener getListener() {
		return listener;
	}
	public void setListener(WriteListener listener) {
		this.listener = listener;
	}
	public ReadyListener getReadyListener() {
		return readyListener;
	}
	public void setReadyListener(ReadyListener readyListener) {
		this.readyListener = readyListener;
	}
}
