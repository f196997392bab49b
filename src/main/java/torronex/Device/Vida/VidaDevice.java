/*
 * Models a metering device that keeps a list of DataRow records, a password, a device time, a
 * gateway value and a login flag, and reports each change to listeners through dataChanged with
 * one of the CHANGE_ codes. Opening the device picks a connection string from the port kind and
 * hands it to login, which starts a VidaLogin thread and polls it until it is ready. Only after
 * that polling does the device attach its own listeners to the port. readLP clears the list and
 * starts a VidaDataReader as the device's reader, while initData, initTime, initGateWay and
 * initLogin copy parsed VidaPara frames back into state.
 */
package torronex.Device.Vida;

import torronex.Address;
import torronex.DataRow;
import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Vida.Reader.VidaDataReader;
import torronex.Modem;
import torronex.PortOwner;
import torronex.TCPPort;
import torronex.Tools.DataChangeListener;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class VidaDevice extends BasicDevice implements DataChangeListener {

	/**
	 * Codes passed to dataChanged so listeners can tell which value was updated: data list, device
	 * time, login state or gateway.
	 */
	public static final int CHANGE_LP = 10;

	public static final int CHANGE_TIME = 11;

	public static final int CHANGE_LOGIN = 12;

	public static final int CHANGE_GATEWAY = 13;

	/**
	 * Created lazily by vidaData(); initData replaces it with a copy and readLP empties it.
	 */
	ArrayList<DataRow> vidaDataList = null;

	boolean readData = true;

	/**
	 * Loaded from the "Password" parameter in init, written back by save and sent by VidaLogin in
	 * the password frame.
	 */
	String passWord = null;

	/**
	 * Milliseconds; initTime scales the frame's seconds value by 1000.
	 */
	long time = 0;

	/**
	 * Connection string kept by open(owner, address) for login to hand to VidaLogin.
	 */
	String address = null;

	boolean login = false;

	VidaDataReader vidaDataReader = null;

	String gateWay = null;

	/**
	 * Both constructors run init() to load the password and then set deviceType to 8.
	 */
	protected VidaDevice(Address address, BasicDevice parentDevice) {
		super(address, parentDevice);
		init();
		deviceType = 8;
	}

	public VidaDevice(File file, HashMap<String, String> paraMap)
			throws Exception {
		super(file, paraMap);
		init();
		// The caller's map is emptied here, after the superclass and init have read it; only the
		// local reference is nulled.
		paraMap.clear();
		paraMap = null;
		deviceType = 8;
	}

	@Override
	public String getDeviceTypeName() {
		String ret = null;
		ret = "Vida122";
		return ret;
	}

	@Override
	public int getMaxTimeOutErrors() {
		return 5;
	}

	@Override
	public boolean needDeviceAddress() {
		return true;
	}

	/**
	 * Adds the new device to list(); if construction fails, the exception is printed and null is
	 * returned.
	 */
	public static VidaDevice createDevice(Address address,
			BasicDevice parentDevice, String name) {
		VidaDevice d = null;
		try {
			d = new VidaDevice(address, parentDevice);
			d.setName(name);
			list().add(d);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return d;
	}

	public ArrayList<DataRow> vidaData() {
		if (vidaDataList == null) {
			vidaDataList = new ArrayList<DataRow>();
		}
		return vidaDataList;
	}

	/**
	 * from is exclusive and till inclusive: from=100, till=200 keeps rows at 101 through 200 but
	 * not 100. When both are zero the stored list itself comes back, not a copy, so changes to the
	 * result change the device data.
	 */
	public ArrayList<DataRow> vidaData(long from, long till) {
		if (from == 0 && till == 0) {
			return vidaData();
		}
		ArrayList<DataRow> list = new ArrayList<DataRow>();
		for (DataRow r : vidaData()) {
			if (r.getTime() > from && r.getTime() <= till) {
				list.add(r);
			}
		}
		return list;
	}

	public boolean isDirectable() {
		return true;
	}

	public boolean isModemable() {
		return true;
	}

	public boolean isTCPable() {
		return true;
	}

	public void setPassword(String pw) {
		this.passWord = pw;
	}

	public String getPassword() {
		return passWord;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setGateWay(String gateWay) {
		this.gateWay = gateWay;
	}

	public String getGateWay() {
		return gateWay;
	}

	/**
	 * Copying means later edits to the caller's list do not reach stored data; listeners are then
	 * told with CHANGE_LP.
	 */
	public void initData(ArrayList<DataRow> list) {
		vidaDataList = new ArrayList<DataRow>(list);
		dataChanged(this, CHANGE_LP);
	}

	/**
	 * Old rows are cleared before the reader starts filling the list from the given start time.
	 */
	public void readLP(long from) {
		vidaData().clear();
		vidaDataReader = new VidaDataReader(this, from);
		setReader(vidaDataReader);
		vidaDataReader.start();
	}

	public void write(String fileName, byte[] data) {
		try {
			FileOutputStream file = new FileOutputStream(fileName);
			file.write(data);
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init() {
		super.init();
		passWord = getParaString("Password");
	}

	@Override
	public synchronized void save() throws Exception {
		// Deleted devices are not written back.
		if (isDeleted)
			return;

		OutputStreamWriter f = null;
		try {
			Charset charSet = Toolbox.getDefaultCharset();
			CharsetEncoder encoder = charSet.newEncoder();
			FileOutputStream fo = new FileOutputStream(getFile());

			f = new OutputStreamWriter(fo, encoder);

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Password", passWord);
			// The password is written together with the base parameters. Errors are printed and
			// passed on to the caller, and the writer is closed either way.
			super.save(f, map);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (f != null) {
				f.close();
			}
		}
	}

	@Override
	public void ringReceived() {
	}

	/**
	 * Only the data folder is created here; the returned zip path is named with a "yyyy_" year
	 * prefix plus the device name and may not exist yet.
	 */
	public File getRawDataFile() {
		File file = null;
		file = new File(Toolbox.getWorkPath() + File.separator + "data");
		if (!file.exists()) {
			file.mkdir();
		}
		file = new File(Toolbox.getWorkPath() + File.separator + "data"
				+ File.separator + Toolbox.getCurrentTimeString("yyyy_")
				+ getName() + ".zip");
		return file;
	}

	public void initTime(VidaPara para) {
		long t = para.getLong(3, 4);
		// Seconds to milliseconds, e.g. 1000 becomes 1000000.
		time = t * 1000;
		dataChanged(this, CHANGE_TIME);
	}

	public void initGateWay(VidaPara para) {
		long t = para.getLong(4, 6);
		// Stored as a decimal string, e.g. 42 becomes "42".
		setGateWay("" + t);
		dataChanged(this, CHANGE_GATEWAY);
	}

	// *********************************************************************
	// * Open with PortOwner or Login

	@Override
	public int open(PortOwner owner) {
		// The owner is set before opening. A modem gets the telephone number, a TCP port its
		// address, and any other port a serial spec "baud:bits:1:parity", e.g. "9600:8:1:"
		// followed by the parity.
		int ret = -1;
		if (getPort() != null) {
			getPort().setPortOwner(owner);
		}
		if (getPort() instanceof Modem) {
			Debug.pe("open VIDA Modem : " + getPort().getName() + " Tel.: "
					+ getTelephone());
			ret = open(owner, getTelephone());
		} else if (getPort() instanceof TCPPort) {
			Debug.pe("open VIDA TCP : " + getPort().getName() + " Address: "
					+ getTCPAddress());
			ret = open(owner, getTCPAddress());
		} else {
			Debug.pe("open VIDA " + getBaud() + ":" + getBit() + ":1:"
					+ getParity());
			ret = open(owner, getBaud() + ":" + getBit() + ":1:" + getParity());
		}
		return ret;
	}

	@Override
	public int open(PortOwner owner, String address) {
		this.address = address;
		int ret = login();
		return ret;
	}

	public int login() {
		int ret = 0;
		VidaLogin login = new VidaLogin(this, address);
		login.start();
		// Polls every 500 ms up to 100 times. If the login never reaches READY, the listeners are
		// still attached and getRet's current value is returned: 10 on success, -1 on failure, 0
		// if no password reply came.
		int i = 0;

		// wait up to 50 s for the login sequence to finish
		while (login.getStatus() != VidaLogin.READY && i < 100) {
			i++;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		// Takes the listeners back from the login thread, so later port traffic reaches the
		// device.
		getPort().setErrorListener(this);
		getPort().setReceiveListener(this);
		getPort().setWriteListener(this);

		ret = login.getRet();
		return ret;
	}

	public boolean isLoggedIn() {
		return login;
	}

	public void initLogin(VidaPara para) {
		// Frames that fail isOK leave the flag unchanged and send no notice; otherwise a zero in
		// data byte 1 means the login was accepted.
		if (para.isOK()) {
			if (para.getData()[1] == 0) {
				login = true;
			} else {
				login = false;
			}
			dataChanged(this, CHANGE_LOGIN);
		}
	}

}
