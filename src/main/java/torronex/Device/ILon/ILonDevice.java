/*
 * Represents a logger device reached over a serial line, TCP or a modem. On a modem port, open
 * dials a RAS connection and swaps in a TCP port to the RAS IP; close restores the modem port and
 * hangs up. Credentials and RAS settings are read from the parameter map in init and written back
 * under the same keys in save. readLP starts an ILonDataReader thread for a time range, and stored
 * log data is announced to listeners with the change codes declared here.
 */
package torronex.Device.ILon;

import torronex.Address;
import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.ILon.Reader.ILonDataReader;
import torronex.Modem;
import torronex.Port;
import torronex.PortOwner;
import torronex.RasDialer;
import torronex.TCPPort;
import torronex.Tools.DataChangeListener;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;

/**
 * This class is designed to read data from an
 * ilon100 datalogger of the echelon
 *
 * A modem connection is established as a RAS connection,
 * the datalogger is then accessed over TCP
 */

public class ILonDevice extends BasicDevice implements DataChangeListener {
    /**
     * Change codes passed to dataChanged; setLogData uses 9999 instead when it is given null.
     */
    public static final int
    CHANGE_LOGDATA = 10,
    CHANGE_TIME = 11,
    CHANGE_LOGIN = 12,
    CHANGE_GATEWAY = 13,
    CHANGE_ADD_LOGDATA = 14 ;



    /**
     * Latest log data. readLP clears it before a new read starts.
     */
    IlonLogData logData = null ;

    boolean readData = true ;

    String user = null ;
    String passWord = null ;
    /**
     * Default RAS entry name; init overwrites it with the stored parameter.
     */
    String rasName = "ComServer" ;

    /**
     * Host of the TCP port used after a successful RAS dial. ILonReader also connects to it on a
     * modem port when it is longer than 3 characters.
     */
    String rasIP = "" ;

    long time = 0 ;

    String address = null ;

    boolean login = false ;


    ILonDataReader iLonDataReader = null ;
    String gateWay = null ;
    /**
     * Holds the modem port while the TCP port replaces it, so close can put the modem port back.
     */
    Port oldPort = null ;

/**
 * @param address Address
 * @param parentDevice BasicDevice
 */
  protected ILonDevice(Address address, BasicDevice parentDevice) {
      super(address, parentDevice) ;
      init() ;
      this.deviceType = 17 ;

  }

    public ILonDevice(File file, HashMap<String,String> paraMap) throws Exception {
        super(file, paraMap) ;
        init() ;
        // The caller's map is emptied once super and init have read their values from it.
        paraMap.clear() ;
        paraMap = null ;
        this.deviceType = 17 ;
    }

    public int getMaxTimeOutErrors(){return 5 ;}


  public String getDeviceTypeName() {
      String ret = null ;
      ret = "iLON" ;
      return ret ;
  }


  public boolean needDeviceAddress() {
      return true ;
  } ;

  /**
   * Returns null if the constructor throws; if a later step throws, the device is returned but is
   * not added to list().
   */
  public static ILonDevice createDevice(Address address, BasicDevice parentDevice, String name) {
      ILonDevice d = null ;
      try {
          d = new ILonDevice(address,parentDevice) ;
          d.setName(name) ;
          d.setRasName("ComServer") ;
          d.setRasIP("") ;
          list().add(d) ;
      } catch (Exception ex) {
          ex.printStackTrace();
      }
      return d ;
  }


    public IlonLogData getLogData() {
        return this.logData ;
    }

    public void setLogData(IlonLogData logData) {
        this.logData = logData ;
        // A null value is reported with the code 9999 rather than CHANGE_LOGDATA.
        if (this.logData != null)
            dataChanged(this, ILonDevice.CHANGE_LOGDATA) ;
        else
            dataChanged(this, 9999) ;
    }

    /**
     * Unlike setLogData, this reports CHANGE_ADD_LOGDATA even when logData is null.
     */
    public void addLogData(IlonLogData logData) {
        this.logData = logData ;
        dataChanged(this, ILonDevice.CHANGE_ADD_LOGDATA);
    }

  public boolean isDirectable(){return true ;} ;
  public boolean isModemable(){return true;} ;
  public boolean isTCPable(){return true;} ;

  public void setPassword(String passWord) {
      this.passWord = passWord ;
  }

  public String getPassword() {
      return this.passWord ;
  }

  public void setUser(String user) {
      this.user = user ;
  }

  public String getUser() {
      return this.user ;
  }

    public void setRasName(String rasName) {
        this.rasName = rasName ;
    }

    public String getRasName() {
        return this.rasName ;
    }

    public void setRasIP(String rasIP) {
        this.rasIP = rasIP ;
    }

    public String getRasIP() {
        return this.rasIP ;
    }

    public long getTime() {
        return this.time ;
    }

    public void setTime(long time) {
        this.time = time ;
    }

    public void setGateWay(String gateWay) {
        this.gateWay = gateWay ;
    }

    public String getGateWay() {
        return this.gateWay ;
    }

    /**
     * Returns at once, because the reading runs on the reader's own thread. Because logData is
     * cleared first, getLogData returns null until a new result is stored.
     */
    public void readLP(long from, long till) {
        this.logData = null ;
        ILonDataReader iLonDataReader = new ILonDataReader(this, from, till) ;
        iLonDataReader.start();
    }

  /**
   * Failures are only printed, so the caller gets no sign that the file was not written.
   */
  public void write(String fileName, byte[] data) {
      try {
          FileOutputStream out = new FileOutputStream(fileName) ;
          out.write(data);
          out.close();
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

  /**
   * The four keys read here are the same ones save writes, so the settings survive a save and
   * reload.
   */
  public void init() {
      super.init() ;
      this.passWord = getParaString("Password") ;
      this.user = getParaString("User") ;
      this.rasName = getParaString("RasName") ;
      this.rasIP = getParaString("RasIP") ;
  }

  /**
   * Does nothing for a deleted device. Errors are printed and rethrown, and the writer is closed
   * in every case.
   */
  public synchronized void save() throws Exception {
      if (!this.isDeleted) {
          OutputStreamWriter f = null ;
          try {
              Charset charSet = Toolbox.getDefaultCharset();
              CharsetEncoder encoder = charSet.newEncoder();

              FileOutputStream fo = new FileOutputStream(getFile()) ;
              f = new OutputStreamWriter(fo,encoder) ;

              HashMap<String,Object> map = new HashMap<String,Object>() ;

              map.put("Password",this.passWord) ;
              map.put("User",this.user) ;
              map.put("RasName",this.rasName) ;
              map.put("RasIP",this.rasIP) ;

              super.save(f,map) ;
          } catch (Exception e) {
              e.printStackTrace() ;
              throw e ;
          } finally {
              if (f != null) f.close() ;
          }
      }
  }

/**
 * this event comes if the device has received an incoming phone call
 */
  public void ringReceived() {

  }

    /**
     * Creates the data folder under the work path if needed, but not the file itself. The file
     * name is a four-digit year, an underscore and the device name, plus ".zip".
     */
    public File getRawDataFile() {
        File file = null ;

        file = new File(Toolbox.getWorkPath()
                        + File.separator + "data");
        if (!file.exists())
            file.mkdir();
        file = new File(Toolbox.getWorkPath()
                        + File.separator + "data"+File.separator+Toolbox.getCurrentTimeString("yyyy_")+this.getName()+".zip");
        return file ;
    }

    /**
     * Picks the address form by port type: the telephone number for a modem, the TCP address for a
     * TCP port, and otherwise serial settings. For example, baud 9600 and 8 bits give "9600:8:1:"
     * followed by the parity.
     */
    public int open(PortOwner owner) {
        int ret = -1 ;
        if (getPort() != null)
            getPort().setPortOwner(owner) ;

        if (getPort() instanceof Modem) {
            Debug.pe("open ILON Modem : " + getPort().getName() + " Tel.: " + this.getTelephone());
            ret = open(owner,this.getTelephone()) ;
        }
        else if (getPort() instanceof TCPPort) {
            Debug.pe("open ILON TCP : " + getPort().getName() + " Address: " + this.getTCPAddress()) ;
            ret = open(owner, this.getTCPAddress()) ;
        }
        else {
            Debug.pe("open ILON " + getBaud() + ":" + getBit() + ":" + "1"+":" + getParity()) ;
            ret = open(owner, getBaud() + ":" + getBit() + ":" + "1"
                              + ":" + getParity());
        }
        return ret ;
    }


    /**
     * opens the port; a modem port is dialed as RAS connection
     * and then replaced by a TCP port
     * @param owner PortOwner
     * @param address String
     */
  public int open(PortOwner owner, String address) {
      int ret = 0 ;
      if (getPort() instanceof Modem) {
          ret = rasDial(address) ;
          // Only a dialer result of 10 continues to the TCP step; any other result is returned as
          // is, and the modem port stays in place.
          if (ret == 10) {
              oldPort = getPort() ;
              TCPPort tcpPort = (TCPPort)Port.getPort(this.rasIP, 3) ;
              tcpPort.setErrorListener(this) ;
              tcpPort.setWriteListener(this) ;
              tcpPort.setReceiveListener(this) ;
              // The new TCP port sends its errors, writes and received data back to this device,
              // just as the modem port did.
              setPort(tcpPort) ;

              // Port 80 is the standard HTTP port; the result of this open becomes the return
              // value.
              ret = tcpPort.openRasDialHTTP(this.rasIP+":80") ;
          }
      }
      else ret = super.open(owner, address) ;
    // Stored for every port type, including after a failed dial.
    this.address = address ;
      return ret ;
  }

    /**
     * calls the dialer if a ras connection is required
     */
    public int rasDial(String address) {
        RasDialer dialer = RasDialer.getDefault() ;
        int ret = 0 ;
        try {
            dialer.setDevice(this) ;
            // Spaces are removed from the number, e.g. "0123 456" is dialed as "0123456". When an
            // exception occurs, the error is written and 0 is returned.
            ret = dialer.connect(getRasName(), getUser(), getPassword(), address.replaceAll(" ","")) ;
        } catch (Exception ex) {
            this.writeError(this, 0, ex.getMessage());
        }
        return  ret ;
    }


    /**
     * closes the opened port
     * @param portOwner PortOwner
     */
  public void close(PortOwner portOwner) {
    // The port in use is closed first, which is the TCP port after a RAS dial, and only then is
    // the modem port restored.
    super.close(portOwner) ;

    if (oldPort != null) setPort(oldPort) ;

    // Only a modem port leads to a hangup of the RAS connection.
    if (getPort() instanceof Modem) {
        try {
            RasDialer dialer = RasDialer.getDefault() ;
            dialer.setDevice(this) ;
            dialer.close();
        } catch(Exception e) { writeError(this,0,e.getMessage()); }
    }
  }

    public boolean isLoggedIn() {
        return login ;
    }

}
