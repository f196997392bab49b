/*
 * Runs the Vida84 login handshake on its own thread. It opens the device's port with itself as the
 * listener, then waits for an identification frame or takes it from the modem's last answer. It
 * then sends a protocol frame with the received ID, followed by a password frame. The receive
 * callback parses each frame, keeps the latest valid ID and sets received, which the waits in run
 * poll. In the PASSWORD stage, receive hands the frame to the device to decide the login. status
 * moves from START through IDENIFICATION, PROTOCOL and PASSWORD to READY, and getRet reports the
 * outcome set by receive.
 */
package torronex.Device.Vida84;

import torronex.ControlChars;
import torronex.Device.Common.BitTool;
import torronex.Modem;
import torronex.Port;
import torronex.PortOwner;
import torronex.TCPPort;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.util.Calendar;

public class Vida84Login extends Thread implements ControlChars, WriteListener, ReceiveListener, ErrorListener,
		PortOwner
{

	/**
	 * Stages in the order run passes through them; receive acts on PASSWORD only.
	 */
	public static final int START = 0;

	public static final int IDENIFICATION = 1;

	public static final int PROTOCOL = 2;

	public static final int PASSWORD = 3;

	public static final int READY = 4;

	/**
	 * Set only by receive: 10 after a successful login, -1 after a failed one, and 0 if no answer
	 * was judged. The local variable of the same name in run only holds the port open result.
	 */
	int ret = 0;

	Vida84Device device = null;

	/**
	 * ID of the last frame that passed isOK; it is sent back in the protocol frame.
	 */
	int id = 0;

	/**
	 * Set by receive on the port's thread and polled by w() on this thread.
	 */
	boolean received = false;

	int status = START;
	
	String address = null;
		
	public Vida84Login(Vida84Device device, String address)
	{
		super("Vida84Login");
		this.address = address;
		this.device = device;
	}
	
	public String getOwnerName()
	{
		return "Vida84Login_" + device.getName();
	}
	
	/**
	 * Listeners are registered before open, so the first answer already reaches receive. If open
	 * fails, status stays START. READY is set even when no answer came within the waits.
	 */
	public void run()
	{
		byte[] b = null;
		device.getPort().setErrorListener(this);
		device.getPort().setReceiveListener(this);
		device.getPort().setWriteListener(this);
		int ret = 0;
		if (device.getPort() instanceof Modem)
			ret = device.getPort().open(this, address);
		else if (device.getPort() instanceof TCPPort)
			ret = device.getPort().open(this, address);
		else
			ret = device.getPort().open(this, device.getBaud() + ":" + device.getBit() + ":1:" + device.getParity());
		if (ret == Port.PORT_OK)
		{
			// A modem may already hold the identification frame from connecting. If that answer is
			// longer than 50 bytes and contains a valid frame, the wait is skipped.
			byte[] lastData = device.getPort() instanceof Modem ? ((Modem) device.getPort()).getLastAnswer() : null;
			received = false;
			status = IDENIFICATION;
			if (lastData != null && lastData.length > 50)
			{
				if (!checkLastData(lastData))
					w();
			}
			else
			{
				w();
			}
			status = PROTOCOL;
			writeLog("SEND PROTOCOL\n");
			b = getSequenceProtocol();
			Vida84Login.writeLog(b);
			device.send(b);
			// The protocol answer is not awaited, only a fixed 100 ms pause. received is reset
			// afterwards, so a reply to the protocol frame does not end the password wait.
			w(100);
			status = PASSWORD;
			writeLog("SEND PASSWORD\n");
			b = getSequencePasswd();
			Vida84Login.writeLog(b);
			device.send(b);
			received = false;
			w();
			status = READY;
		}
	}
	
	public int getStatus()
	{
		return status;
	}

	public int getRet()
	{
		return ret;
	}
	
	public static String getTime()
	{
		return Toolbox.getTimeString("dd.MM.yyyy HH:mm:ss SSS", System
				.currentTimeMillis());
	}

	public void w(long t)
	{
		try
		{
			sleep(t);
		}
		catch (InterruptedException ex)
		{
		}
	}

	/**
	 * Polls every 200 ms up to 50 times, which is at most 10 seconds, ending early once receive
	 * sets received.
	 */
	public void w()
	{
		try
		{
			for (int i = 0; !received && i < 50; i++)
			{
				sleep(200);
			}
			if (!received)
			{
				writeLog("NO DATA");
			}
		}
		catch (InterruptedException ex)
		{
		}
	}

	/**
	 * Builds a frame of fixed sample values with ID 4 and request code 1; run does not send it.
	 */
	public byte[] getSequence()
	{
		Vida84Para p = null;
		try
		{
			p = new Vida84Para(device);
			p.setID(4);
			p.setRequestCode(1);
			p.setInt(0, 1, 0xFF);
			p.setInt(1, 6, 123456);
			p.setInt(7, 1, 2);
			p.setInt(8, 8, 9876543210l);
			p.setInt(16, 6, 321);
			p.setString(22, 31, "Hallo");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return p.getData();
	}

	public byte[] getSequenceProtocol()
	{
		Vida84Para p = null;
		try
		{
			p = new Vida84Para(device);
			p.setID(id);
			p.setRequestCode(0);
			p.setInt(3, 1, 2);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return p.getData();
	}

	/**
	 * The password bytes start at offset 3, with the length taken from the password itself.
	 */
	public byte[] getSequencePasswd()
	{
		Vida84Para p = null;
		try
		{
			p = new Vida84Para(device);
			p.setID(18);
			p.setRequestCode(2);
			p.setString(3, device.getPassword().length(), device.getPassword());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return p.getData();
	}
	
	/**
	 * Midnight of the previous day in local time, as whole seconds since the epoch. The integer
	 * division drops any milliseconds left in the calendar.
	 */
	public byte[] getSequenceData()
	{
		Vida84Para p = null;
		try
		{
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.DAY_OF_YEAR, -1);
			int time = (int) (c.getTimeInMillis()/1000);		
			p = new Vida84Para(device);
			p.setID(1);
			p.setRequestCode(4);
			p.setInt(0, 1, 4);
			p.setInt(1, 4, time);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return p.getData();
	}

	/**
	 * Sums every char except the last into a byte, wrapping modulo 256, then returns it unsigned.
	 * For example, {200, 100, x} gives 300 mod 256 = 44.
	 */
	public static synchronized char getCRC(char[] data)
	{
		char ret = 0;
		byte v = 0;
		for (int i = 0; i < data.length - 1; i++)
		{
			v += data[i];
		}
		ret = (char) BitTool.uInt(v);
		return ret;
	}
	
	/**
	 * A frame is taken to start one byte before the bytes 1, 0x35 and to be 57 bytes long. For
	 * example, a marker at index 5 gives start 4 and needs at least 61 bytes. A marker at index 0
	 * or 1 gives a start of -1 or 0, and both are rejected.
	 */
	public boolean checkLastData(byte[] d)
	{
		boolean ret = false;
		byte[] b = new byte[57];
		int start = -1;
		for (int i = 0; i < d.length-2; i++)
		{
			if (d[i] == 1 && d[i+1] == 0x35)
			{
				start = i-1;
				break;
			}
		}
		if (start > 0 && start + b.length <= d.length)
		{
			System.arraycopy(d, start, b, 0, b.length);
			Vida84Para p = new Vida84Para(device, b);
			if (p.isOK())
			{
				id = p.getID();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Called on the port's thread for every incoming block. Parsing errors are printed and leave
	 * received unchanged.
	 */
	public void receive(byte[] d)
	{
		try
		{
			Vida84Para p = new Vida84Para(device, d);			
			writeLog(d);
			if (p.isOK())
			{
				// The id is taken only from frames that pass the check; only they set received.
				id = p.getID();
				if (status == PASSWORD)
				{
					device.initLogin(p);
					if (device.isLoggedIn())
					{
						this.write(this, "LOGIN OK\n");
						ret = 10;
					}
					else
					{						
						this.write(this, "LOGIN FAILED\n");
						ret = -1;
						try
						{
							// A failed login closes the device's connection, which hangs up a RAS
							// link.
							device.close(this);
						}
						catch (Exception ex)
						{}
					}						
				}
				received = true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void writeError(Object source, int type, String text)
	{
		device.writeError(source, type, text);
	}

	public void write(Object source, String text)
	{
		device.write(source, text);
	}

	public void writeLog(String text)
	{
		try
		{
			device.write(this, text);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Byte logging has an empty body, so the calls in run have no effect.
	 */
	public static synchronized void writeLog(byte[] b)
	{
	}}
