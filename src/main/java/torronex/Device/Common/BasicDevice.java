/*
 * Base of all device models. A device is built either from a parameter file, whose lower-case key
 * map init reads into fields, or new under an address with a fresh ID. save writes the common keys
 * from writeCommon, plus the subclass's own keys, to a temp file that then replaces the parameter
 * file. list loads every device file once into a static registry, through which IDs, parent
 * devices, addresses and child devices are resolved when first needed. For traffic, open registers
 * the device as the port's receive, write and error listener, so incoming data passes through
 * receive to the current reader, and both directions are counted in transferredBytes.
 */
package torronex.Device.Common;

import torronex.Address;
import torronex.BasicObject;
import torronex.BasicObjectList;
import torronex.Debug;
import torronex.EndFinder;
import torronex.Modem;
import torronex.Port;
import torronex.PortOwner;
import torronex.TCPPort;
import torronex.TimeOutException;
import torronex.Device.ABB.ABBDevice;
import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08Frako.AD08FrakoDevice;
import torronex.Device.AD44.AD44Device;
import torronex.Device.BacNet.BacNetDevice;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EDL.EDLDevice;
import torronex.Device.EHZ.EHZDevice;
import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSMModem.GSMModemDevice;
import torronex.Device.ILon.ILonDevice;
import torronex.Device.MBus.MBusDevice;
import torronex.Device.MBusCynox.MBusCynoxDevice;
import torronex.Device.MBusSocmec.MBusSocomecDevice;
import torronex.Device.MSL.EBoxDevice;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.ModBus.ModBusDevice;
import torronex.Device.NTCModul.NTCModulDevice;
import torronex.Device.OPC.OPCDevice;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.PWMBox.PWMBoxDevice;
import torronex.Device.SML.SMLDevice;
import torronex.Device.SMS2.SMS2Device;
import torronex.Device.SV9.SV9Device;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.U1600.U1600Device;
import torronex.Device.Vida.VidaDevice;
import torronex.Device.Vida84.Vida84Device;
import torronex.Device.ZEM.ZEMDevice;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of every device model. A device keeps its settings in a key=value file in the device
 * folder of the work path (same scheme as Address), knows its connection (serial port, modem, TCP
 * address or pool modem) and routes the data its port receives to the reader that currently works
 * on it. All devices are held in one static list, loaded from the device folder on first use.
 */
public abstract class BasicDevice extends BasicObject
    implements WriteListener, ErrorListener, ReceiveListener {

  /** Change code passed to dataChanged when a reader failed. */
  public static final int CHANGE_READ_FAILED = 9999;

  /**
   * Subclass constructors set this after init, so a newly constructed device ignores the file's
   * GeraeteTyp. reload does not rerun a constructor, so there the file's value stays.
   */
  protected int deviceType = 0;
  /**
   * Set first by deleteObject. Once it is true, save returns without writing.
   */
  protected boolean isDeleted = false;
  protected String tcpAddress = null;
  protected String updateFile = null;

  /**
   * Keys are lower case, because readParaMap and save both lower them and getParaString lowers the
   * key it looks up; a lookup therefore ignores case. save replaces the whole map with what it
   * wrote.
   */
  protected HashMap<String, String> paraMap = new HashMap<String, String>();

  String name = null;
  String description = null;
  long deviceID = 0;
  int subType = 0;
  boolean isActive = true;
  boolean isNew = false;
  boolean syncChannel = false;

  /**
   * The stored IDs are what is saved. address and parentDevice are resolved from them on first use
   * and then kept.
   */
  long addressID = 0;
  Address address = null;
  long parentDeviceID = 0;
  BasicDevice parentDevice = null;
  /**
   * Cached children, built by devices() and cleared by reloadDeviceList.
   */
  BasicObjectList<BasicDevice> deviceList = null;

  int portType = Port.PORT_SERIAL;
  String portName = null;
  Port port = null;
  String telephone = null;
  boolean usePoolModem = false;
  String modemName = null;
  /**
   * Serial defaults. open joins them with one stop bit, for example "9600:8:1:0".
   */
  int baud = 9600;
  int bit = 8;
  int parity = 0;
  int connectTime = 0;
  int deviceAddress = 0;
  boolean modbusTCP = false;

  /**
   * Time-outs in milliseconds, held here for readers. Only the setters change them; init does not
   * read them from the file.
   */
  long startTimeOut = 5000;
  long dataTimeOut = 1000;
  long maxTimeOut = 30000;
  long updateTimeOut = 500;

  /**
   * A value of 0 means the time is not set. open sets openTime and clears closeTime; close or a
   * failed open sets closeTime.
   */
  long openTime = 0;
  long closeTime = 0;
  /**
   * Bytes sent and received since the last open, counted by send and receive.
   */
  long transferredBytes = 0;

  File file = null;

  /**
   * The reader that receive hands every incoming frame to. setReader changes it.
   */
  BasicReader reader = null;
  ReceiveListener receiveListener = null;
  WriteListener writeListener = null;
  ErrorListener errorListener = null;
  ArrayList<DataChangeListener> changeListeners = new ArrayList<DataChangeListener>();

  /**
   * null until the first call to list(). relodedList sets it back to null to force a new read.
   */
  static BasicObjectList<BasicDevice> list = null;
  /**
   * The highest ID handed out or loaded so far. newDeviceID never returns an ID at or below it.
   */
  static long lastDeviceID = 0;

  /**
   * A new device under the given address (and parent device, or null). It gets a new device ID;
   * the subclass then calls init() and sets deviceType.
   */
  protected BasicDevice(Address address, BasicDevice parentDevice) {
    this.address = address;
    if (address != null) {
      // The ID is copied at once, so writeCommon can save it even if the address is never resolved
      // again.
      addressID = address.getAddressID();
    }
    this.parentDevice = parentDevice;
    if (parentDevice != null) {
      parentDeviceID = parentDevice.getDeviceID();
    }
    // A new device always gets a fresh ID. init keeps it because the empty paraMap has no DeviceID
    // key.
    deviceID = newDeviceID();
  }

  /**
   * A device read from its parameter file; paraMap holds its keys in lower case. The subclass
   * then calls init(), which reads the common keys through super.init().
   */
  public BasicDevice(File file, HashMap<String, String> paraMap) throws Exception {
    this.file = file;
    if (paraMap != null) {
      this.paraMap = paraMap;
    }
  }

  /**
   * Takes the clock in milliseconds but never repeats an ID. Two calls in the same millisecond
   * 1000 give 1000 and 1001. The method is synchronized on the class, like the raise of
   * lastDeviceID in init.
   */
  static synchronized long newDeviceID() {
    long id = System.currentTimeMillis();
    if (id <= lastDeviceID) {
      id = lastDeviceID + 1;
    }
    lastDeviceID = id;
    return id;
  }

  /**
   * Reads the common keys. Keys missing from the file keep the current value, so a new device
   * keeps what its constructor set.
   */
  public void init() {
    deviceID = getParaLong("DeviceID", deviceID);
    // A file without a DeviceID key, or with 0, gets a new ID, so no loaded device keeps the ID 0.
    if (deviceID == 0) {
      deviceID = newDeviceID();
    }
    else if (deviceID > lastDeviceID) {
      synchronized (BasicDevice.class) {
        lastDeviceID = Math.max(lastDeviceID, deviceID);
      }
    }
    deviceType = getParaInt("GeraeteTyp", deviceType);
    subType = getParaInt("SubType", subType);
    name = getParaString("Name", name);
    description = getParaString("Description", description);
    addressID = getParaLong("AddressID", addressID);
    parentDeviceID = getParaLong("ParentDeviceID", parentDeviceID);
    isActive = getParaBoolean("IsActive", isActive);
    syncChannel = getParaBoolean("SyncChannel", syncChannel);
    portType = getParaInt("Porttype", portType);
    portName = getParaString("Portname", portName);
    telephone = getParaString("Telephone", telephone);
    tcpAddress = getParaString("TCPAddress", tcpAddress);
    usePoolModem = getParaBoolean("UsePoolModem", usePoolModem);
    modemName = getParaString("ModemName", modemName);
    baud = getParaInt("Baud", baud);
    bit = getParaInt("Bit", bit);
    parity = getParaInt("Parity", parity);
    connectTime = getParaInt("ConnectTime", connectTime);
    deviceAddress = getParaInt("DeviceAddress", deviceAddress);
    modbusTCP = getParaBoolean("ModbusTCP", modbusTCP);
  }

  // ---------------------------------------------------------------- abstract-like defaults

  public String getDeviceTypeName() {
    return getClass().getSimpleName();
  }

  public int getMaxTimeOutErrors() {
    return 3;
  }

  public boolean needDeviceAddress() {
    return false;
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

  /** An incoming call on the device's modem; devices that answer calls override it. */
  public void ringReceived() {
  }

  // ---------------------------------------------------------------- static registry

  /**
   * All devices, read once from the device folder (every *.txt file). A file whose type is unknown
   * or that fails to load is reported and skipped.
   */
  public static synchronized BasicObjectList<BasicDevice> list() {
    if (list == null) {
      list = new BasicObjectList<BasicDevice>();
      File[] files = getDeviceFolder().listFiles();
      if (files != null) {
        // Sorting by file name makes the load order, and so the order of the list, the same on
        // every start.
        java.util.Arrays.sort(files);
        for (File f : files) {
          // Only files whose name ends in .txt, in any case, are loaded. The .tmp files left by
          // save are therefore skipped.
          if (f.isFile() && f.getName().toLowerCase().endsWith(".txt")) {
            try {
              BasicDevice d = load(f);
              if (d != null) {
                list.add(d);
              }
            }
            catch (Exception ex) {
              Debug.printerr("Device file " + f.getAbsolutePath() + ": " + ex);
              ex.printStackTrace();
            }
          }
        }
      }
    }
    return list;
  }

  /**
   * Forgets the loaded devices and reads the device folder again.
   */
  public static synchronized ArrayList<BasicDevice> relodedList() {
    // Every device is built anew from its file. Objects obtained before this call are no longer in
    // the list.
    list = null;
    return list();
  }

  public static BasicDevice get(long deviceID) {
    // A linear search that loads the registry on first use. It returns null for an unknown ID.
    for (BasicDevice d : list()) {
      if (d.getDeviceID() == deviceID) {
        return d;
      }
    }
    return null;
  }

  public static BasicDevice find(String name) {
    if (name == null) {
      return null;
    }
    for (BasicDevice d : list()) {
      // Both names are trimmed and compared ignoring case, so " Pump " finds "pump". The first
      // match in list order wins.
      if (d.getName() != null && d.getName().trim().equalsIgnoreCase(name.trim())) {
        return d;
      }
    }
    return null;
  }

  public static File getDeviceFolder() {
    File folder = new File(Toolbox.getWorkPath() + File.separator + "device");
    if (!folder.exists()) {
      // The folder is created on first use, so listFiles and the save paths always have a parent
      // directory.
      folder.mkdirs();
    }
    return folder;
  }

  /**
   * Reads a key=value file into a map with lower-case keys, like Address.initAddress.
   */
  public static HashMap<String, String> readParaMap(File file) throws Exception {
    HashMap<String, String> map = new HashMap<String, String>();
    BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
        Toolbox.getDefaultCharset()));
    try {
      String line = null;
      while ((line = in.readLine()) != null) {
        // Lines are trimmed and must be longer than one character. Lines starting with # are
        // skipped, and an '=' at position 0 makes a line ignored. The value is everything after
        // the first '=', so "a=b=c" gives key a and value "b=c". A key that appears twice keeps
        // its last value.
        line = line.trim();
        int index = line.indexOf("=");
        if (line.length() > 1 && !line.startsWith("#") && index > 0) {
          map.put(line.substring(0, index).trim().toLowerCase(), line.substring(index + 1).trim());
        }
      }
    }
    finally {
      in.close();
    }
    return map;
  }

  /**
   * Builds the device of the type the file names (key GeraeteTyp).
   */
  public static BasicDevice load(File file) throws Exception {
    HashMap<String, String> map = readParaMap(file);
    int type = 0;
    try {
      // A missing key makes parseInt(null) throw a NumberFormatException too, so a missing type
      // and a malformed one give the same message.
      type = Integer.parseInt(map.get("geraetetyp"));
    }
    catch (NumberFormatException e) {
      throw new Exception("no device type in " + file.getName());
    }
    return createDevice(type, file, map);
  }

  protected static BasicDevice createDevice(int type, File file, HashMap<String, String> map)
      throws Exception {
    BasicDevice d = null;
    switch (type) {
      case 1: d = new SMS2Device(file, map); break;
      case 4: d = new ABBDevice(file, map); break;
      case 5: d = new MSLDevice(file, map); break;
      case 6: d = new EABoxDevice(file, map); break;
      case 7: d = new EBoxDevice(file, map); break;
      case 8: d = new VidaDevice(file, map); break;
      case 9: d = new OptoLogDevice(file, map); break;
      case 10: d = new Vida84Device(file, map); break;
      case 11: d = new GSMDevice(file, map); break;
      case 12: d = new U1600Device(file, map); break;
      case 13: d = new MSLDevice(file, map); break;
      case 15: d = new SV9Device(file, map); break;
      case 16: d = new MBusCynoxDevice(file, map); break;
      case 17: d = new ILonDevice(file, map); break;
      case 18: d = new MSL2Device(file, map); break;
      case 19: d = new GSMModemDevice(file, map); break;
      case 20: d = new NTCModulDevice(file, map); break;
      case 21: d = new PWMBoxDevice(file, map); break;
      case 22: d = new SequencerDevice(file, map); break;
      case 23: d = new AD08Device(file, map); break;
      case 24: d = new AD08FrakoDevice(file, map); break;
      case 25: d = new MSL3Device(file, map); break;
      case 27: d = new MBusDevice(file, map); break;
      case 29: d = new ModBusDevice(file, map); break;
      case 30: d = new AD44Device(file, map); break;
      case 31: d = new EDLDevice(file, map); break;
      case 32: d = new EHZDevice(file, map); break;
      case 33: d = new SMLDevice(file, map); break;
      case 34: d = new EABox2Device(file, map); break;
      case 35: d = new OPCDevice(file, map); break;
      case 37: d = new BacNetDevice(file, map); break;
      case 42: d = new MBusSocomecDevice(file, map); break;
      case 43: d = new ZEMDevice(file, map); break;
      default:
        // The exception reaches list(), which reports it and skips the file.
        throw new Exception("unknown device type " + type + " in " + file.getName());
    }
    return d;
  }

  // ---------------------------------------------------------------- identity

  public String getName() {
    return name;
  }

  public void setName(String name) {
    if (name != null) {
      // The name is trimmed because getFileName and find depend on it.
      name = name.trim();
    }
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public long getDeviceID() {
    // The ID is assigned on demand, so callers never see 0 even before init has run.
    if (deviceID == 0) {
      deviceID = newDeviceID();
    }
    return deviceID;
  }

  public int getDeviceType() {
    return deviceType;
  }

  public int getSubType() {
    return subType;
  }

  public void setSubType(int subType) {
    this.subType = subType;
  }

  public boolean isActive() {
    return isActive;
  }

  public void setIsActive(boolean isActive) {
    this.isActive = isActive;
  }

  public boolean isNew() {
    return isNew;
  }

  public void setIsNew(boolean isNew) {
    this.isNew = isNew;
  }

  public boolean syncChannel() {
    return syncChannel;
  }

  public void setSyncChannel(boolean syncChannel) {
    this.syncChannel = syncChannel;
  }

  public Address getAddress() {
    // The address is looked up only while it is null. A failed lookup is tried again on the next
    // call.
    if (address == null && addressID != 0) {
      address = Address.get(addressID);
    }
    return address;
  }

  public void setAddress(Address address) {
    this.address = address;
    addressID = address == null ? 0 : address.getAddressID();
  }

  public BasicDevice getParentDevice() {
    if (parentDevice == null && parentDeviceID != 0) {
      // The lookup goes through get(), so it can trigger the first load of the registry.
      parentDevice = get(parentDeviceID);
    }
    return parentDevice;
  }

  public void setParentDevice(BasicDevice parentDevice) {
    this.parentDevice = parentDevice;
    parentDeviceID = parentDevice == null ? 0 : parentDevice.getDeviceID();
  }

  /**
   * The child devices: every device whose parent is this one.
   */
  public BasicObjectList<BasicDevice> devices() {
    // The result is cached. A device that gets this one as parent later shows up only after
    // reloadDeviceList.
    if (deviceList == null) {
      deviceList = new BasicObjectList<BasicDevice>();
      for (BasicDevice d : list()) {
        // The check d != this keeps a device that names itself as parent out of its own children.
        if (d != this && d.getParentDevice() == this) {
          deviceList.addDistinct(d);
        }
      }
    }
    return deviceList;
  }

  public void reloadDeviceList() {
    deviceList = null;
  }

  public int getDeviceAddress() {
    return deviceAddress;
  }

  public void setDeviceAddress(int deviceAddress) {
    this.deviceAddress = deviceAddress;
  }

  public char getDeviceAddressAsChar() {
    // Only the low 16 bits are used. For example, 65 gives 'A'.
    return (char) deviceAddress;
  }

  public String getUpdateFile() {
    return updateFile;
  }

  public void setUpdateFile(String updateFile) {
    this.updateFile = updateFile;
  }

  /**
   * A copy of this device under the given address: same settings, new ID, a free name; it is
   * added to the list and saved.
   */
  public BasicDevice getCopy(Address address) throws Exception {
    // Saving first makes the file hold the current fields before it is read back as the copy's
    // map.
    save();
    HashMap<String, String> copyMap = readParaMap(getFile());
    String base = getName() + " Kopie";
    String n = base;
    int c = 1;
    // The first free name is taken: "X Kopie", then "X Kopie1", "X Kopie2" and so on, until find
    // returns null.
    while (find(n) != null) {
      n = base + (c++);
    }
    copyMap.put("name", n);
    copyMap.put("deviceid", "" + newDeviceID());
    copyMap.put("addressid", "" + (address == null ? 0 : address.getAddressID()));
    // The copy has no parent device, even when the original had one.
    copyMap.put("parentdeviceid", "0");
    // The file is null, so getFile derives the copy's file from the new name. The subclass
    // constructor runs init on copyMap, so the copy takes every saved setting of the original.
    BasicDevice copy = createDevice(getDeviceType(), null, copyMap);
    // Setting the field directly avoids a lookup of the address by ID, which could fail for an
    // address that is not yet registered.
    copy.address = address;
    list().add(copy);
    if (address != null) {
      // The address rebuilds its cached child list so the copy appears under it.
      address.reloadDeviceList();
    }
    copy.save();
    return copy;
  }

  // ---------------------------------------------------------------- connection settings

  /**
   * The port of the device; when none is set it is looked up by port type: the TCP port of the
   * TCP address, the modem of the modem name, the serial port of the port name, or for a pool
   * modem the first free active modem.
   */
  public Port getPort() {
    // Once found, the port is kept. Only setPort, setPortType (on a change of type) and
    // setTCPAddress (for a TCP device) replace it.
    if (port == null) {
      if (usePoolModem) {
        port = getFreeModem();
      }
      else if (portType == Port.PORT_TCPIP) {
        if (tcpAddress != null && tcpAddress.length() > 0) {
          port = Port.getPort(tcpAddress, Port.PORT_TCPIP);
        }
      }
      else if (portType == Port.PORT_MODEM) {
        // The modem name is used when it is set; otherwise the port name is taken as the modem's
        // name.
        port = Port.getPort(modemName != null ? modemName : portName, Port.PORT_MODEM);
      }
      else if (portName != null) {
        port = Port.getPort(portName, Port.PORT_SERIAL);
      }
    }
    return port;
  }

  public void setPort(Port port) {
    this.port = port;
    if (port != null) {
      portName = port.getName();
    }
  }

  static Modem getFreeModem() {
    Modem first = null;
    // An active modem that is closed is returned at once. Otherwise the first active modem is
    // returned even though it is open, and null is returned when no modem is active.
    for (Modem m : Modem.list()) {
      if (m.isActive()) {
        if (m.isClosed()) {
          return m;
        }
        if (first == null) {
          first = m;
        }
      }
    }
    return first;
  }

  public String getPortName() {
    return portName;
  }

  public void setPortName(String portName) {
    this.portName = portName;
  }

  /**
   * The port name for logs: the port with the number dialled or the TCP address.
   */
  public String getPortNameLog() {
    String ret = getPort() != null ? getPort().getName() : portName;
    if (usePoolModem || portType == Port.PORT_MODEM) {
      // A modem connection logs the port name followed by the number dialled. A TCP connection
      // logs only "TCP" and the address.
      ret += " " + Toolbox.nvl(telephone);
    }
    else if (portType == Port.PORT_TCPIP) {
      ret = "TCP " + Toolbox.nvl(tcpAddress);
    }
    return ret;
  }

  public int getPortType() {
    return portType;
  }

  public void setPortType(int portType) {
    if (this.portType != portType) {
      // A change of type drops the cached port, so the next getPort looks it up again by the new
      // type.
      port = null;
    }
    this.portType = portType;
  }

  public String getTCPAddress() {
    return tcpAddress;
  }

  public void setTCPAddress(String tcpAddress) {
    // For a TCP device, a new address drops the cached port. For other port types only the text is
    // stored.
    if (tcpAddress != null && !tcpAddress.equals(this.tcpAddress) && portType == Port.PORT_TCPIP) {
      port = null;
    }
    this.tcpAddress = tcpAddress;
  }

  public String getTelephone() {
    return telephone;
  }

  public void setTelephone(String telephone) {
    this.telephone = telephone;
  }

  public boolean usePoolModem() {
    return usePoolModem;
  }

  public void setUsePoolModem(boolean usePoolModem) {
    this.usePoolModem = usePoolModem;
  }

  public String getModemName() {
    return modemName;
  }

  public void setModemName(String modemName) {
    this.modemName = modemName;
  }

  public int getBaud() {
    return baud;
  }

  public void setBaud(int baud) {
    this.baud = baud;
  }

  public int getBit() {
    return bit;
  }

  public void setBit(int bit) {
    this.bit = bit;
  }

  public int getParity() {
    return parity;
  }

  public void setParity(int parity) {
    this.parity = parity;
  }

  public int getConnectTime() {
    return connectTime;
  }

  /** Seconds the connection is held (modem devices). */
  public void setConnectTime(int connectTime) {
    this.connectTime = connectTime;
  }

  public long getStartTimeOut() {
    return startTimeOut;
  }

  public void setStartTimeOut(long startTimeOut) {
    this.startTimeOut = startTimeOut;
  }

  public long getDataTimeOut() {
    return dataTimeOut;
  }

  public void setDataTimeOut(long dataTimeOut) {
    this.dataTimeOut = dataTimeOut;
  }

  public long getMaxTimeOut() {
    return maxTimeOut;
  }

  public void setMaxTimeOut(long maxTimeOut) {
    this.maxTimeOut = maxTimeOut;
  }

  public long getUpdateTimeOut() {
    return updateTimeOut;
  }

  public void setUpdateTimeOut(long updateTimeOut) {
    this.updateTimeOut = updateTimeOut;
  }

  /** Modbus TCP framing (MBAP header) instead of RTU frames with CRC. */
  public boolean isModbusTCP() {
    return modbusTCP;
  }

  public void setModbusTCP(boolean modbusTCP) {
    this.modbusTCP = modbusTCP;
  }

  // ---------------------------------------------------------------- port life cycle

  /**
   * Opens the port with the address its type needs: the telephone number for a modem, the TCP
   * address for TCP, otherwise "baud:bits:1:parity". A pool-modem device takes a free modem.
   *
   * @return Port.PORT_OK (10) on success
   */
  public int open(PortOwner owner) {
    if (usePoolModem) {
      // A free modem is picked again on every open, so a modem that has been freed since the last
      // call can be used.
      Modem m = getFreeModem();
      if (m != null) {
        port = m;
      }
    }
    Port p = getPort();
    if (p == null) {
      // The error goes to the error listener, which is the port's error channel once open(owner,
      // address) has run.
      writeError(this, 0, "Port nicht vorhanden: " + getPortNameLog() + "\r\n");
      return Port.PORT_NOT_OK;
    }
    p.setPortOwner(owner);
    String a = null;
    if (p instanceof Modem) {
      a = getTelephone();
    }
    else if (p instanceof TCPPort) {
      a = getTCPAddress();
    }
    else {
      // For a serial port the address is built from the settings, for example "9600:8:1:0". The
      // stop bits are always 1.
      a = getBaud() + ":" + getBit() + ":" + "1" + ":" + getParity();
    }
    return open(owner, a);
  }

  public int open(PortOwner owner, String address) {
    Port p = getPort();
    if (p == null) {
      return Port.PORT_NOT_OK;
    }
    p.setPortOwner(owner);
    // Registering the device as the port's listener is what routes received data through receive
    // to the reader, and log and error text through write and writeError.
    p.setReceiveListener(this);
    p.setWriteListener(this);
    p.setErrorListener(this);
    if (p instanceof Modem) {
      ((Modem) p).setCurrentdevice(this);
    }
    // The counters start over for every open, so transferredBytes and getTimeConnected describe
    // only the latest connection.
    transferredBytes = 0;
    openTime = System.currentTimeMillis();
    closeTime = 0;
    int ret = p.open(owner, address);
    if (ret != Port.PORT_OK) {
      // A failed open sets closeTime equal to openTime, so getTimeConnected reports 0 for the
      // failed connection.
      closeTime = openTime;
    }
    return ret;
  }

  public void close(PortOwner owner) {
    Port p = getPort();
    if (p != null) {
      p.close(owner);
    }
    // closeTime is set only for a connection that was opened and not yet closed, so a second close
    // keeps the first close time.
    if (openTime > 0 && closeTime == 0) {
      closeTime = System.currentTimeMillis();
    }
  }

  public boolean isClosed() {
    Port p = getPort();
    return p == null || p.isClosed();
  }

  /** Milliseconds the last connection was (or the current one has been) open. */
  public long getTimeConnected() {
    // For example, a connection opened at 1000 and closed at 4000 gives 3000. A connection that is
    // still open counts up to the current time.
    if (openTime == 0) {
      return 0;
    }
    if (closeTime == 0) {
      return System.currentTimeMillis() - openTime;
    }
    return closeTime - openTime;
  }

  public long getTransferredBytes() {
    return transferredBytes;
  }

  public void setTransferredBytes(long transferredBytes) {
    this.transferredBytes = transferredBytes;
  }

  // ---------------------------------------------------------------- traffic

  Port checkPort() throws TimeOutException {
    Port p = getPort();
    if (p == null) {
      // Unlike the plain send methods, the waiting send methods throw when there is no port, using
      // code 99.
      throw new TimeOutException(99, "Port nicht vorhanden: " + getName());
    }
    return p;
  }

  public void send(byte[] data) {
    Port p = getPort();
    if (p != null) {
      // Without a port nothing is sent or counted. The String variant counts characters, not
      // encoded bytes.
      transferredBytes += data.length;
      p.send(data);
    }
  }

  public void send(String text) {
    Port p = getPort();
    if (p != null) {
      transferredBytes += text.length();
      p.send(text);
    }
  }

  /**
   * Sends and waits until the end finder sees the end of the reply; the reply reaches the current
   * reader through receive.
   */
  public void send(byte[] data, EndFinder endFinder) throws TimeOutException {
    Port p = checkPort();
    transferredBytes += data.length;
    // Blocks in the port until the end finder accepts the reply or the port gives up with a
    // TimeOutException.
    p.send(data, endFinder);
  }

  public void send(String text, EndFinder endFinder) throws TimeOutException {
    Port p = checkPort();
    transferredBytes += text.length();
    p.send(text, endFinder);
  }

  /** Data from the port, handed to the reader that works on this device. */
  public void receive(byte[] data) {
    if (data != null) {
      transferredBytes += data.length;
    }
    // The field is read once, so a setReader(null) from another thread between the check and the
    // call cannot cause a null dereference.
    BasicReader r = reader;
    if (r != null && data != null) {
      r.deviceReceive(data);
    }
    ReceiveListener l = receiveListener;
    // The check l != this keeps the device, which is itself a ReceiveListener, from calling itself
    // without end.
    if (l != null && l != this && data != null) {
      l.receive(data);
    }
  }

  /** Also hands every frame the port receives to this listener. */
  public void setReceiveListener(ReceiveListener receiveListener) {
    this.receiveListener = receiveListener;
  }

  /** The time-out of the port's frame reception (ms). */
  public void setTimeOut(long timeOut) {
    if (getPort() != null) {
      getPort().setTimeOut(timeOut);
    }
  }

  public void setReader(BasicReader reader) {
    this.reader = reader;
  }

  public BasicReader getBasicReader() {
    return reader;
  }

  // ---------------------------------------------------------------- listeners

  public void setWriteListener(WriteListener writeListener) {
    this.writeListener = writeListener;
  }

  public WriteListener getWriteListener() {
    return writeListener;
  }

  public void setErrorListener(ErrorListener errorListener) {
    this.errorListener = errorListener;
  }

  public ErrorListener getErrorListener() {
    return errorListener;
  }

  public void write(Object source, String text) {
    WriteListener l = writeListener;
    // The same self-check as in receive. With no other listener set, the text is dropped.
    if (l != null && l != this) {
      l.write(source, text);
    }
  }

  public void writeError(Object source, int type, String text) {
    ErrorListener l = errorListener;
    if (l != null && l != this) {
      l.writeError(source, type, text);
    }
  }

  public void addChangeListener(DataChangeListener l) {
    synchronized (changeListeners) {
      // A listener that is already registered is not added twice, so it gets each change only
      // once.
      if (!changeListeners.contains(l)) {
        changeListeners.add(l);
      }
    }
  }

  public void removeChangeListener(DataChangeListener l) {
    synchronized (changeListeners) {
      changeListeners.remove(l);
    }
  }

  /**
   * Tells every change listener which value of the device changed (type is the change code of
   * the device, 9999 a failed read).
   */
  public void dataChanged(Object source, int type) {
    ArrayList<DataChangeListener> l = null;
    synchronized (changeListeners) {
      // Listeners are called on a snapshot, so a listener can add or remove listeners during the
      // callback. The exception of one listener does not stop the others.
      l = new ArrayList<DataChangeListener>(changeListeners);
    }
    for (DataChangeListener c : l) {
      try {
        c.dataChanged(source, type);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  // ---------------------------------------------------------------- persistence

  /**
   * The parameter file, named after the device; renamed on disk when the name changed.
   */
  public File getFile() {
    String baseName = getFileName();
    if (file == null) {
      file = new File(getDeviceFolder(), baseName + ".txt");
    }
    // When the name has changed, the file is moved. For example, "Pump.txt" becomes "Pump A.txt"
    // after a rename to "Pump A".
    if (!file.getName().equals(baseName + ".txt")) {
      File r = new File(file.getAbsoluteFile().getParentFile(), baseName + ".txt");
      // The move happens only if the target is free or is the same file, and the old file either
      // does not exist yet or was renamed. Otherwise the old file is kept under its old name.
      if ((!r.exists() || r.equals(file)) && (!file.exists() || file.renameTo(r))) {
        file = r;
      }
    }
    return file;
  }

  protected String getFileName() {
    // Characters that are path separators or drive markers become '_'. For example, "A/B:1" gives
    // "A_B_1". A null name gives an empty base name.
    return Toolbox.nvl(name).trim().replace(':', '_').replace('\\', '_').replace('/', '_');
  }

  public File getTempFile() {
    return new File(getFile().getAbsoluteFile().getParentFile(), getFileName() + ".tmp");
  }

  /**
   * Writes the common keys into a new parameter file; devices with keys of their own override it
   * and call save(f, map).
   */
  public synchronized void save() throws Exception {
    // Without a name there would be no file name to save under, so the call fails before anything
    // is written.
    if (getName() == null || getName().trim().length() == 0) {
      throw new Exception("Name is null");
    }
    if (isDeleted) {
      return;
    }
    // Writing goes to the .tmp file first, so a failure while writing leaves the existing
    // parameter file intact.
    OutputStreamWriter f = new OutputStreamWriter(new FileOutputStream(getTempFile()),
        Toolbox.getDefaultCharset().newEncoder());
    try {
      save(f, new HashMap<String, Object>());
    }
    finally {
      // The writer is closed even when save throws. The exception then propagates and the rename
      // below is skipped.
      f.close();
    }
    // A missing or empty temp file leaves the old file. Otherwise the old file is deleted and the
    // temp file takes its name.
    if (getTempFile().exists() && getTempFile().length() > 0) {
      if (getFile().exists()) {
        getFile().delete();
      }
      getTempFile().renameTo(getFile());
    }
  }

  void writeCommon(HashMap<String, Object> map) {
    map.put("DeviceID", getDeviceID());
    map.put("GeraeteTyp", deviceType);
    map.put("SubType", subType);
    map.put("Name", name);
    map.put("Description", description);
    // If the address cannot be resolved, the stored ID is written again, so it is not lost.
    map.put("AddressID", getAddress() != null ? getAddress().getAddressID() : addressID);
    map.put("ParentDeviceID", getParentDevice() != null ? getParentDevice().getDeviceID() : 0L);
    map.put("IsActive", isActive);
    map.put("SyncChannel", syncChannel);
    map.put("Porttype", portType);
    map.put("Portname", portName);
    map.put("Telephone", telephone);
    map.put("TCPAddress", tcpAddress);
    map.put("UsePoolModem", usePoolModem);
    map.put("ModemName", modemName);
    map.put("Baud", baud);
    map.put("Bit", bit);
    map.put("Parity", parity);
    map.put("ConnectTime", connectTime);
    map.put("DeviceAddress", deviceAddress);
    map.put("ModbusTCP", modbusTCP);
  }

  /**
   * Adds the common keys to the device's own keys in map and writes all of them as key=value
   * lines (sorted); with the database active the same map goes into the device's DevicePara
   * rows.
   */
  public void save(OutputStreamWriter f, HashMap<String, Object> map) throws Exception {
    writeCommon(map);
    // Case-insensitive sorting gives a stable order of lines in the file, whatever order the keys
    // were added in.
    TreeMap<String, Object> sorted = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    sorted.putAll(map);
    for (Map.Entry<String, Object> e : sorted.entrySet()) {
      Object v = e.getValue();
      // A null value is written as an empty text. Each line ends in CR LF.
      f.write(e.getKey() + "=" + (v == null ? "" : v.toString()) + "\r\n");
    }
    // After a save, paraMap holds exactly what was written, with lower-case keys, so the getPara
    // methods agree with the file.
    paraMap = new HashMap<String, String>();
    for (Map.Entry<String, Object> e : map.entrySet()) {
      paraMap.put(e.getKey().toLowerCase(), e.getValue() == null ? "" : e.getValue().toString());
    }
    if (DBHandler.getDefault().isActive()) {
      // The database job gets its own copy of the map, so later changes to map do not reach it.
      DeviceParaDB.create(this, new HashMap<String, Object>(map)).start();
    }
  }

  /**
   * Reads the parameter file again.
   */
  public void reload() {
    try {
      if (getFile().exists()) {
        paraMap = readParaMap(getFile());
        // init is called through the subclass, so the device-specific objects are rebuilt from the
        // file as well.
        init();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void deleteObject() {
    // The flag is set first, so save calls made while the device is being deleted write nothing.
    isDeleted = true;
    // The loop runs over a copy, because each child's delete removes it from this list.
    for (BasicDevice d : new ArrayList<BasicDevice>(devices())) {
      d.delete();
    }
    // After the children are gone, the file and every registry entry that points to this device
    // are removed.
    getFile().delete();
    list().remove(this);
    if (getParentDevice() != null) {
      getParentDevice().devices().remove(this);
    }
    if (getAddress() != null) {
      getAddress().devices().remove(this);
    }
  }

  public String nvl(String s) {
    return s == null ? "" : s;
  }

  public String getParaString(String key) {
    // The key is lowered to match the lower-case keys of paraMap.
    return paraMap == null ? null : paraMap.get(key.toLowerCase());
  }

  public String getParaString(String key, String def) {
    String s = getParaString(key);
    return s == null ? def : s;
  }

  /** A missing or malformed value gives 0. */
  public int getParaInt(String key) {
    return getParaInt(key, 0);
  }

  public int getParaInt(String key, int def) {
    try {
      // A missing key makes trim throw, and a bad number makes parseInt throw; both give the
      // default. " 12 " gives 12.
      return Integer.parseInt(getParaString(key).trim());
    }
    catch (Exception e) {
      return def;
    }
  }

  /** null when the key is missing or not a number. */
  public Integer getParaInteger(String key) {
    try {
      // Unlike getParaInt, the result tells a missing value (null) apart from a stored 0.
      return Integer.valueOf(getParaString(key).trim());
    }
    catch (Exception e) {
      return null;
    }
  }

  public long getParaLong(String key) {
    return getParaLong(key, 0);
  }

  public long getParaLong(String key, long def) {
    try {
      return Long.parseLong(getParaString(key).trim());
    }
    catch (Exception e) {
      return def;
    }
  }

  /** Like getParaLong, but a stored 0 also gives the default. */
  public long getParaLongDefaultOnZero(String key, long def) {
    // For example, with a default of 500 a stored 0, a missing key and a malformed value all give
    // 500.
    long v = getParaLong(key, def);
    return v == 0 ? def : v;
  }

  public boolean getParaBoolean(String key) {
    return getParaBoolean(key, false);
  }

  public boolean getParaBoolean(String key, boolean def) {
    String s = getParaString(key);
    if (s == null || s.trim().length() == 0) {
      return def;
    }
    // Only "true", in any case, gives true. Any other text, such as "yes", gives false rather than
    // the default.
    return Boolean.parseBoolean(s.trim());
  }

  /** A missing or malformed value gives 0. */
  public double getParaDouble(String key) {
    try {
      // A decimal comma is accepted, so "3,5" gives 3.5.
      return Double.parseDouble(getParaString(key).trim().replace(',', '.'));
    }
    catch (Exception e) {
      return 0;
    }
  }

  // ---------------------------------------------------------------- database

  /** The device's record in the FrontOffice database, null without a database. */
  public frontoffice.Database.Communication.Device getDBDevice() {
    if (DBHandler.getDefault().isActive()) {
      return DBHandler.getDefault().findDBDevice(this);
    }
    return null;
  }

  public String toString() {
    // Lists and trees show the device name, which may be null.
    return getName();
  }
}
