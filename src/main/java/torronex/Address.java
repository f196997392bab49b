/*
 * Keeps address records as key=value text files in an "address" folder under the work path, loads
 * them into one shared static list, and creates devices that belong to an address. list() reads
 * every file in the folder once and picks DefaultAddress or PEAddress from the Type key returned
 * by readType. The Address(File) constructor fills paraMap through initAddress, init copies those
 * values into the fields, and save(OutputStreamWriter) writes the same keys back. The static
 * lookups get, getByName, getByTelefon, findDevice and getDefault all search that shared list, and
 * devices() caches the top-level devices of one address. createDevice dispatches on the numeric
 * device type to a private factory that registers and configures the device, then copies
 * connection settings from a parent device when one is given.
 */
package torronex;

import torronex.Device.ABB.ABBDevice;
import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08Frako.AD08FrakoDevice;
import torronex.Device.AD44.AD44Device;
import torronex.Device.BacNet.BacNetDevice;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicDeviceType;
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
import torronex.ProEnergy.PEAddress;
import torronex.Tools.Toolbox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.StringTokenizer;

public abstract class Address extends BasicObject {
	
	/**
	 * Values of the Type key: list() loads a file whose Type is TYPE_DEFAULT as a DefaultAddress
	 * and any other value as a PEAddress, including 0, which readType returns when the key is
	 * missing or not an integer.
	 */
	public static final int TYPE_DEFAULT = 1;
	public static final int TYPE_PROENERGY = 2;
	
	/**
	 * init overwrites this with the Type key, which becomes 0 when the key is absent or not
	 * numeric.
	 */
	protected int type = TYPE_DEFAULT;
	String name = null; 
	String lastName = null;
	String firstName = null;
	String postalCode = null; 
	String email = null;
	String city = null; 
	String street = null;
	String telephone = null;
	File file = null;
	/**
	 * Zero means the record has no ID yet; getAddressID replaces it on first use.
	 */
	long addressID = 0;
	long deviceLocationID = 0;
	boolean isActive = true;

	/**
	 * Keys are stored in lower case by initAddress, and the getPara methods lower-case the
	 * requested key too, so lookups ignore case, e.g. "EMail" and "email" find the same entry.
	 */
	protected HashMap<String, String> paraMap = new HashMap<String, String>();
	/**
	 * Built lazily by devices(); setting it to null through reloadDeviceList makes the next call
	 * rebuild it from BasicDevice.list().
	 */
	BasicObjectList<BasicDevice> deviceList = null;

	/**
	 * Shared by all static lookups; null until list() first reads the folder, and reset to null by
	 * reloadList.
	 */
	static BasicObjectList<Address> list = null;
	/**
	 * Cache filled by getDefault; reloadList does not clear it, so it can outlive a reloaded list.
	 */
	public static DefaultAddress defaultAddress = null;
	
	static File addressFolder = null;
	
	public Address() {}

	/**
	 * The file must be set before initAddress runs, because initAddress opens it directly; a
	 * missing file makes the constructor throw.
	 */
	public Address(File file) throws Exception {
		this.file = file;
		initAddress();
	}

	public String getDescription() {
		return lastName;
	}

	public long getAddressID(){
		// The ID is taken from the current time in milliseconds on the first call and kept from
		// then on, and save writes it as AddressID so a saved record keeps the same ID after
		// reloading.
		if ( addressID == 0 ) {
			addressID = System.currentTimeMillis();
		}
		return addressID;
	}

	public void setAddressID(long addressID) {
		this.addressID = addressID;
	}

	public long getDeviceLocationID() {
		return deviceLocationID;
	}

	public void setDeviceLocationID(long deviceLocationID) {
		this.deviceLocationID = deviceLocationID;
	}

	public boolean isActive(){
		return isActive;
	}

	public void setIsActive(boolean isActive){
		this.isActive = isActive;
	}

	public File getFile(){
		// getFileName reads name, so name must be set before this is called, otherwise a
		// NullPointerException is thrown.
		String baseName = getFileName();
		if ( file == null ) {
			// A new file goes straight into the address folder, e.g. name "Hall/A" gives
			// "Hall§SS§A.txt".
			file = new File(getAddressFolderPath() +  File.separator + baseName + ".txt" );
		}
		// When the name has changed since the file was set, the file on disk is renamed to match,
		// unless another file already has that name.
		// Any call to getFile can therefore move the file.
		if ( !file.getName().equals(baseName + ".txt")  ) {
			// Hier muss File umbenannt werden
			File r = new File( file.getParentFile().getAbsolutePath() + File.separator + baseName + ".txt" );
			// If the old file does not exist yet, only the path is switched; if renameTo fails,
			// file keeps its old path and the next call tries again.
			if ( ( !r.exists() || r.equals(file) ) && ( !file.exists() || file.renameTo(r) ) ) {
				file = r;
			}
		}
		return file;
	}

	protected String getFileName() {
		// Replaces backslashes and slashes with marker text so that a name cannot create
		// sub-folders; the regex "\\\\" matches one backslash, so "A\B/C" becomes "A§BS§B§SS§C".
		return name.replaceAll("\\\\", "§BS§" ).replaceAll("/" , "§SS§");
	}

	/******
	 * Bildet aus dem Konfigurationsfile ein HashMap<String,String> von
	 * Schlüssel und Wert, der Key wird in Kleinschreibung abgebildet dann ist
	 * die Suche nicht Case sensitiv.
	 * 
	 ******/
	@SuppressWarnings("resource")
	public void initAddress() throws Exception {
		// The charset comes from Toolbox, so files must be written in that same charset to read
		// back correctly.
		Charset charSet = Toolbox.getDefaultCharset();

		FileInputStream systemInputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader stdIn = null;
		String line = null;

		systemInputStream = new FileInputStream(file);
		inputStreamReader = new InputStreamReader(systemInputStream, charSet);
		stdIn = new BufferedReader(inputStreamReader);
		String key = null;
		String value = null;
		int index = 0;
		while ((line = stdIn.readLine()) != null) {
			line = line.trim();
			index = line.indexOf("=");
			// A line is used only if it is longer than one character, is not a "#" comment and has
			// "=" after at least one character; "=x" and a line without "=" are skipped.
			if ((line.length() > 1) && !line.startsWith("#") && (index > 0)) {
				// The split is at the first "=", so the value may itself contain "=", e.g.
				// "Name=a=b" gives key "name" and value "a=b"; a repeated key keeps the value of
				// its last line.
				key = line.substring(0, (index)).trim();
				value = line.substring(index+1).trim();
				paraMap.put(key.trim().toLowerCase(), value);
			}
		}
		// The reader is closed only after the last line has been read.
		stdIn.close();
	}

	public void init(){
		// Must run after initAddress, because every value is read from paraMap; a missing number
		// becomes 0 and a missing IsActive becomes false, unlike the field default of true.
		type = getParaInt("Type");
		addressID = getParaLong( "AddressID" );
		deviceLocationID = getParaLong( "DeviceLocationID" );
		name = getParaString( "Name" );
		firstName = getParaString( "FirstName" );
		lastName = getParaString( "LastName" );
		email = getParaString( "EMail" );
		postalCode = getParaString( "PostalCode" );
		telephone = getParaString( "Telephone" );
		city = getParaString( "City" );
		street = getParaString( "Street" );
		isActive = getParaBoolean( "IsActive" );
	}
	
	public void setName(String name){
		// The name is trimmed because it is used for the file name and for the trimmed comparison
		// in getByName.
		if ( name != null ) name = name.trim();
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public void setTelephone(String text){
		this.telephone = text;
	}

	public String getTelephone(){
		return telephone;
	}

	public void setFirstName(String t){
		this.firstName = t;
	}

	public String getFirstName(){
		return firstName;
	}

	public void setLastName(String t){
		this.lastName = t;
	}

	public String getLastName(){
		return lastName;
	}

	public void setEMail(String t){
		this.email = t;
	}

	public String getEMail(){
		return email;
	}

	public void setCity(String t){
		this.city = t;
	}

	public String getCity(){
		return city;
	}

	public void setStreet(String t){
		this.street = t;
	}

	public String getStreet(){
		return street;
	}

	public void setPostalCode(String t){
		this.postalCode = t;
	}

	public String getPostalCode(){
		return postalCode;
	}

	public int getType(){
		return type;
	}

	public static void main(String[] args) {
	}

	public abstract void save() throws Exception;
	
	/**
	 * Writes exactly the keys that init reads back, one per line with CRLF endings; null fields
	 * are written as empty values, so after reloading they come back as "" rather than null. The
	 * writer is neither flushed nor closed here, which is left to the caller. getAddressID assigns
	 * an ID first if the record has none.
	 */
	public void save( OutputStreamWriter f  ) throws Exception{
		f.write("AddressID=" + getAddressID() + "\r\n");
		f.write("Type=" + type + "\r\n" );
		f.write("Name=" + nvl(name) + "\r\n" );
		f.write("FirstName=" + nvl(firstName) + "\r\n" );
		f.write("LastName=" + nvl(lastName) + "\r\n" );
		f.write("PostalCode=" + nvl(postalCode) + "\r\n" );
		f.write("EMail=" + nvl(email) + "\r\n" );
		f.write("City=" + nvl(city) + "\r\n" );
		f.write("Street=" + nvl(street) + "\r\n" );
		f.write("Telephone=" + nvl(telephone) + "\r\n" );
		f.write("IsActive=" + isActive + "\r\n" );
		f.write("DeviceLocationID=" + deviceLocationID  + "\r\n" );
	}

	@Override
	protected void deleteObject(){
		// Iterates over a copy of devices(), so deleting a device cannot disturb the loop even if
		// the delete alters the cached list.
		ArrayList<BasicDevice> devicesCopy = new ArrayList<BasicDevice>(devices());
		for ( BasicDevice d: devicesCopy ) {
			d.delete();
		}
		// getFile may first rename the file to match the current name, and the file at the
		// resulting path is the one deleted.
		getFile().delete();
		list().remove( this );		
	}
	
	public String nvl( String s ){
		if ( s == null ) return "";
		return s;
	}

	/**
	 * Linear search of the shared list that returns the first match or null; calling getAddressID
	 * on each entry also gives an ID to any address that had none.
	 */
	public static Address get( long id ){
		Address ret = null;
		for ( Address a: list() ) {
			if ( a.getAddressID() == id ) {
				ret = a;
				break;
			}
		}
		return ret;
	}
	
	public static File getAddressFolder(){
		if ( addressFolder == null ) {
			// Created on the first call only; mkdir creates just the last folder, so the work path
			// itself must already exist.
			addressFolder = new File( Toolbox.getWorkPath() + File.separator + "address" );
			if ( !addressFolder.exists() ) addressFolder.mkdir();
		}
		return addressFolder;
	}
	
	public static String getAddressFolderPath() {
		return getAddressFolder().getAbsolutePath();
	}

	/**
	 * Loaded once from the address folder: a file of TYPE_DEFAULT is read as the DefaultAddress,
	 * every other one as a PEAddress. A file that fails to load is reported and skipped. The list
	 * is sorted again on each call.
	 */
	public static synchronized BasicObjectList<Address> list(){
		if ( list == null ) {
			list = new BasicObjectList<Address>();
			File[] l = getAddressFolder().listFiles();
			for ( File element: l ) {
				if ( element.isFile() ) {
					try{
						Address address = null;
						if ( readType( element ) == TYPE_DEFAULT ) {
							address = new DefaultAddress( element );
						} else {
							address = new PEAddress( element );
						}

						if ( address != null ) {
							list.add( address );
						}						
					} catch ( Exception ex ) {
						ex.printStackTrace();
					}
				}
			}
		}
		// Sorting happens on every call and reorders the shared list in place, so any caller
		// holding the list sees the new order.
		sortByCity(list);
		return list;
	}

	public static void reloadList(){
		// Only forces the next list() to read the folder again; Address objects already handed out
		// and the cached defaultAddress stay as they are.
		list = null;
	}

	/**
	 * Liest aus dem Address File den Type ein.
	 *  
	 */

	public static int readType( File file ) {
		// Returns 0 when the file has no Type line, cannot be read, or has a Type value that is
		// not an integer, since every exception is caught and printed.
		int type = 0;
		try {
			String line = null;
			// FileReader uses the platform charset rather than the charset of initAddress, which
			// is enough here because only the Type line is needed.
			BufferedReader reader = new BufferedReader(new FileReader(file));
			StringTokenizer tokenizer = null;
			String key = null;
			String value = null;

			value = null;
			// The loop stops at the first Type key that has a value, so a later Type line is
			// ignored.
			while ((line = reader.readLine()) != null && ( value == null) ) {
				line = line.trim();
				if ( (line.length() > 1) && !line.startsWith("#")) {
					// StringTokenizer splits on every "=", so for "Type=2" the first token is
					// "Type" and the second is "2"; the key is compared ignoring case.
					tokenizer = new StringTokenizer(line, "=");
					key = tokenizer.nextToken().trim();
					if ( key.equalsIgnoreCase("Type") && tokenizer.hasMoreTokens() ) {
						value = tokenizer.nextToken().trim();
					}
				}
			}
			reader.close();
			if ( value != null ) {
				type = Integer.parseInt(value);
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return type;
	}

	public short getParaShort(String name) {
		short ret = 0;
		try {
			// A missing key gives a null string, and Short.valueOf(null) throws
			// NumberFormatException, so an absent or unparsable value both give 0; the Long and
			// Int variants below behave the same way.
			ret = Short.valueOf(paraMap.get(name.toLowerCase()));
		} catch (NumberFormatException e) {

		}
		return ret;
	}

	public long getParaLong(String name) {
		long ret = 0;
		try {
			ret = Long.valueOf(paraMap.get(name.toLowerCase()));
		} catch (NumberFormatException e) {

		}
		return ret;
	}

	public boolean getParaBoolean(String name) {
		boolean ret = false;
		try {
			// parseBoolean returns true only for "true" in any case; null and every other text
			// give false.
			ret = Boolean.parseBoolean(paraMap.get(name.toLowerCase()));
		} catch (NumberFormatException e) {

		}
		return ret;
	}

	public String getParaString(String name) {
		String ret = null;
		try {
			ret = paraMap.get(name.toLowerCase());
		} catch (NumberFormatException e) {

		}
		return ret;
	}

	/**
	 * Expects the text format "dd.MM.yyyy HH:mm:ss" and returns 0 when the key is absent.
	 */
	public long getParaTime(String name) {
		String s = null;
		long time = 0;
		try {
			s = paraMap.get(name.toLowerCase());
			if (s != null) {
				time = Toolbox.getUTC(s, "dd.MM.yyyy HH:mm:ss");
			}
		} catch (NumberFormatException e) {

		}
		return time;
	}

	public int getParaInt(String name) {
		int ret = 0;
		try {
			ret = Integer.valueOf(paraMap.get(name.toLowerCase()));
		} catch (NumberFormatException e) {

		}
		return ret;
	}
	
	public String toString(){
		// Unset fields appear as the text "null".
		return name + " " + telephone;
	}
	
	public static Address getByTelefon(String telefon){
		Address address = null;
		// The first pass runs only for numbers in the form starting with "+". It matches when the
		// stored number, once its leading zeros are stripped, occurs anywhere in the incoming
		// number, e.g. stored "0123" becomes "123", which is found in "+49123". The first such
		// address in list order wins. telefon must not be null.
		if ( telefon.startsWith("+")) {
			String myTelefone = null;
			for ( Address a: list() ) {
				myTelefone = a.getTelephone();
				// Fuehrende Nullen entfernen, damit die Nummer in der internationalen Form gefunden wird
				while ( myTelefone != null && myTelefone.startsWith("0") ) {
					myTelefone = myTelefone.substring(1);
				}
				if ( myTelefone != null && !myTelefone.isEmpty() ) {
					if ( telefon.indexOf(myTelefone)>=0){
						address = a;
						break;
					}
				}
			}
		}
		// Fallback for local numbers or for no match in the first pass: an exact comparison that
		// ignores case.
		if ( address == null ) {
			for ( Address a: list() ) {
				if ( a.getTelephone() != null ) {
					if ( a.getTelephone().equalsIgnoreCase(telefon) ) {
						address = a;
						break;
					}
				}
			}
		}
		return address;
	}

	public static Address getByName(String addressName){
		Address address = null;
		// A null name returns null without searching; each listed address must have a non-null
		// name, because getName() is trimmed before the comparison.
		if ( addressName != null ) {
			for ( Address a: list() ) {
				if ( a != null ){
					if ( a.getName().trim().equalsIgnoreCase(addressName.trim()) ) {
						address = a;
						break;
					}
				}
			}
		}
		return address;
	}

	public static Address getDefault(){
		if ( defaultAddress == null ) {
			// The loop does not stop early, so when several addresses have TYPE_DEFAULT, the last
			// one in city order is kept; the cast relies on each such address being a
			// DefaultAddress.
			for ( Address a: list() ) {
				if ( a.getType() == TYPE_DEFAULT ) {
					defaultAddress = (DefaultAddress) a;
				}
			}
			if ( defaultAddress == null ) {
				// With no default address on disk, one named "Default" is created and saved so
				// that later runs find it in the folder.
				defaultAddress = new DefaultAddress();
				defaultAddress.setName("Default");
				try {
					defaultAddress.save();
				} catch ( Exception ex )  {
					ex.printStackTrace();
				}
			}
		}
		return defaultAddress;
	}
	
	public BasicObjectList<BasicDevice> devices(){
		if ( deviceList == null ) {
			deviceList = new BasicObjectList<BasicDevice>();
			//TODO diese Liste muss noch mal überprüft werden, zurzeit werden alle Geraete die kein ParentDevice haben in die Liste geladen.
			for ( BasicDevice d: BasicDevice.list() ) {
				if ( d.getAddress() != null )  {
					// Addresses are compared by ID, not by identity, so an object reloaded with
					// the same AddressID still owns the device; child devices are left out and
					// reached through their parent.
					if ( ( d.getAddress().getAddressID() == this.getAddressID() ) && ( d.getParentDevice() == null ) )  {
						deviceList.addDistinct(d);
					}
				}
			}
		}
		// Re-sorted on every call, so devices added by the create methods appear in name order.
		sortByName(deviceList);
		return deviceList;
	}

	/**
	 * Matches names ignoring case across all addresses; when several addresses hold a device of
	 * that name, the one from the last address in list order is returned, because break ends only
	 * the inner loop.
	 */
	public static BasicDevice findDevice( String name ) {
		BasicDevice ret = null;
		for ( Address a: list() ) {
			for ( BasicDevice b: a.devices() ) {
				if ( b.getName().equalsIgnoreCase(name) ) {
					ret = b;
					break;
				}
			}
		}
		return ret;
	}
	
	public void reloadDeviceList(){
		deviceList = null;
	}

	public static synchronized void sortByName( ArrayList<BasicDevice> list ) {
        Comparator<BasicDevice> myComparator = new Comparator<BasicDevice> () {
            public int compare(BasicDevice o1, BasicDevice o2) {
            	int result = 0;
            	// If either name is null the two devices compare as equal; Collections.sort is
            	// stable, so such entries keep their relative order.
            	if ( ( o1.getName() != null ) && ( o2.getName() != null) ) {
            		result = o1.getName().compareToIgnoreCase(o2.getName() ) ;
            	}
                return result;
            }
        };
        Collections.sort( list, myComparator );
    }

    protected static synchronized void sortByCity( ArrayList<Address> list ) {
        Comparator<Address> myComparator = new Comparator<Address> () {
            public int compare(Address o1, Address o2) {
            	int result = 0;
            	// The sort key is the city, or the name when the city is blank, with a null name
            	// treated as ""; an address with no city named "Mill" therefore sorts between
            	// cities "Hamm" and "Nord".
            	String t1 = o1.getCity();
            	String t2 = o2.getCity();
            	if ( Address.isEmpty(t1) ) {
            		t1 = o1.getName();
            		if ( t1 == null ) t1 = "";
            	}
            	if ( Address.isEmpty(t2) ) {
            		t2 = o2.getName();
            		if ( t2 == null ) t2 = "";
            	}
        		result = t1.compareToIgnoreCase(t2);
                return result;
            }
        };
        Collections.sort( list, myComparator );
    }

    public static boolean isEmpty(String t) {
		// Whitespace-only text counts as empty, just like null.
		if ( ( t == null ) || ( t.trim().length() == 0 )  ) return true;
		return false;
	}
    
    private SMS2Device createSMS2Device( BasicDevice parentDevice, String name ) {
    	// Each factory follows the same steps: create the device for this address and parent, set
    	// its address, add it to the cached devices() list (which builds the list first if
    	// needed), then set type-specific connection defaults; createDevice may later overwrite
    	// these from a parent.
    	SMS2Device device = SMS2Device.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(true);
    	return device;
    }
 
    private GSMDevice createGSMDevice( BasicDevice parentDevice, String name ) {
    	GSMDevice device = GSMDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(true);
    	return device;
    }

    private SV9Device createSV9Device( BasicDevice parentDevice, String name ) {
    	SV9Device device = SV9Device.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(true);
    	return device;
    }

    private ABBDevice createABBDevice( BasicDevice parentDevice, String name ) {
    	ABBDevice device = ABBDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	// Unlike the modem-based factories, this one leaves the pool-modem flag alone and gives a
    	// 60-second connect time at 4800 baud.
    	device.setBaud( 4800 );
    	device.setConnectTime( 60 );
    	return device;
    }

    private BacNetDevice createBacNetDevice( BasicDevice parentDevice, String name ) {
    	BacNetDevice device = BacNetDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	// No baud rate is set here, only the connect time.
    	device.setConnectTime( 60 );
    	return device;
    }

    private EHZDevice createEHZDevice( BasicDevice parentDevice, String name ) {
    	EHZDevice device = EHZDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 4800 );
    	device.setConnectTime( 60 );
    	return device;
    }

    private SMLDevice createSMLDevice( BasicDevice parentDevice, String name ) {
    	SMLDevice device = SMLDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setConnectTime( 60 );
    	return device;
    }

    
    private U1600Device createU1600Device( BasicDevice parentDevice, String name ) {
    	U1600Device device = U1600Device.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(true);
    	device.setConnectTime( 60 );
    	return device;
    }

    private ILonDevice createILonDevice( BasicDevice parentDevice, String name ) {
    	ILonDevice device = ILonDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	// Also sets fixed login credentials on the device.
    	device.setBaud( 9600 );
    	device.setUser("ilon");
    	device.setPassword("ilon");
    	return device;
    }
    
    private MSLDevice createMSLDevice( BasicDevice parentDevice, String name ) {
    	MSLDevice device = MSLDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(true);
    	device.setConnectTime( 60 );
    	return device;
    }

    private EDLDevice createEDLDevice( BasicDevice parentDevice, String name ) {
    	EDLDevice device = EDLDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(true);
    	device.setConnectTime( 60 );
    	return device;
    }

    private MSL2Device createMSL2Device( BasicDevice parentDevice, String name ) {
    	MSL2Device device = MSL2Device.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(true);
    	device.setConnectTime( 60 );
    	return device;
    }

    private MSL3Device createMSL3Device( BasicDevice parentDevice, String name, int subType ) {
    	MSL3Device device = MSL3Device.createDevice(this, parentDevice, name, subType ); 
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(true);
    	device.setConnectTime( 60 );
    	// MSL3, ModBus, OPC and ZEM devices all start with device address 1; a parent in
    	// createDevice may move this on by one.
    	device.setDeviceAddress(1);
    	return device;
    }

    private ModBusDevice createModBusDevice( BasicDevice parentDevice, String name, int subType ) {
    	ModBusDevice device = ModBusDevice.createDevice(this, parentDevice, name, subType ); 
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(true);
    	device.setConnectTime( 60 );
    	device.setDeviceAddress(1);
    	return device;
    }

    private OPCDevice createOPCDevice( BasicDevice parentDevice, String name, int subType ) {
    	OPCDevice device = OPCDevice.createDevice(this, parentDevice, name, subType ); 
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(false);
    	device.setConnectTime( 60 );
    	device.setDeviceAddress(1);
    	return device;
    }

    private ZEMDevice createZEMDevice( BasicDevice parentDevice, String name, int subType ) {
    	ZEMDevice device = ZEMDevice.createDevice(this, parentDevice, name ); 
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(false);
    	device.setConnectTime( 60 );
    	device.setDeviceAddress(1);
    	return device;
    }

    private MBusCynoxDevice createMBusCynoxDevice( BasicDevice parentDevice, String name ) {
    	MBusCynoxDevice device = MBusCynoxDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	// The M-Bus factories use 2400 baud, slower than the 9600 default of most others.
    	device.setBaud( 2400 );
    	device.setUsePoolModem(true);
    	return device;
    }
    
    private MBusSocomecDevice createMBusSocomecDevice( BasicDevice parentDevice, String name ) {
    	MBusSocomecDevice device = MBusSocomecDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 2400 );
    	device.setUsePoolModem(true);
    	return device;
    }

    private MBusDevice createMBusDevice( BasicDevice parentDevice, String name ) {
    	MBusDevice device = MBusDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 2400 );
    	device.setUsePoolModem(true);
    	return device;
    }

    private EBoxDevice createEBoxDevice( BasicDevice parentDevice, String name ) {
    	EBoxDevice device = EBoxDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setUsePoolModem(true);
    	device.setConnectTime( 60 );
    	device.setBaud( 9600 );
    	return device;
    }

    private EABoxDevice createEABoxDevice( BasicDevice parentDevice, String name ) {
    	EABoxDevice device = EABoxDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(true);
    	device.setConnectTime( 60 );
    	return device;
    }

    private OptoLogDevice createOptoLogDevice( BasicDevice parentDevice, String name ) {
    	OptoLogDevice device = OptoLogDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(true);
    	device.setConnectTime(60);
    	return device;
    }

    private VidaDevice createVidaDevice( BasicDevice parentDevice, String name ) {
    	VidaDevice device = VidaDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(true);
    	return device;
    }
    
    private Vida84Device createVida84Device( BasicDevice parentDevice, String name ) {
    	Vida84Device device = Vida84Device.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(true);
    	// Also sets a fixed RAS IP address on the device.
    	device.setRasIP( "192.168.127.1" );
    	return device;
    }

    private GSMModemDevice createGSMModemDevice( BasicDevice parentDevice, String name ) {
    	GSMModemDevice device = GSMModemDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(false);
    	return device;
    }
    
    private NTCModulDevice createNTCModulDevice( BasicDevice parentDevice, String name ){
    	NTCModulDevice device = NTCModulDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(false );
    	return device;
    }
    
    private AD08Device createAD08Device( BasicDevice parentDevice, String name ) {
    	AD08Device device = AD08Device.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(false );    	
    	return device;
    }
    
    private AD44Device createAD44Device( BasicDevice parentDevice, String name ) {
    	AD44Device device = AD44Device.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(false );    	
    	return device;
    }
    
    private EABox2Device createEABox2Device( BasicDevice parentDevice, String name ) {
    	EABox2Device device = EABox2Device.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(false );    	
    	return device;
    }
    
    private AD08FrakoDevice createAD08FrakoDevice( BasicDevice parentDevice, String name ) {
    	AD08FrakoDevice device = AD08FrakoDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	// The only factory that uses 19200 baud.
    	device.setBaud( 19200 );
    	device.setUsePoolModem(false );    	
    	return device;
    }
    
    private PWMBoxDevice createPWMBoxDevice( BasicDevice parentDevice, String name ) {
    	PWMBoxDevice device = PWMBoxDevice.createDevice(this, parentDevice, name );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(false );
    	return device;
    }
    
    private SequencerDevice createSequencerDevice( BasicDevice parentDevice, String name, int subType ) {
    	SequencerDevice device = SequencerDevice.createDevice(this, parentDevice, name, subType );
    	device.setAddress(this);
    	devices().addDistinct(device);
    	device.setBaud( 9600 );
    	device.setUsePoolModem(false );
    	// Connect time 0, unlike the 60 seconds set by several other factories.
    	device.setConnectTime(0);
    	return device;
    }

    public BasicDevice createDevice( BasicDeviceType type, BasicDevice parentDevice, String name  ){
    	BasicDevice device = null;
    	// Each case sets isActive to false, so every created device starts inactive; a type number
    	// with no case leaves device null, skips the parent step and is returned as null.
    	switch ( type.getType() )  {
	    	case 1 : 
	    		device = createSMS2Device(parentDevice, name ); 
	    		device.setIsActive(false);
	    		break;
	    	case 4 : 
	    		device = createABBDevice(parentDevice, name );
	    		device.setIsActive(false);
	    		break;
	    	// Types 5 and 13 both create an MSL device, but only type 5 copies the subtype and
	    	// turns on event memory for subtype 1.
	    	case 5 :
	    		device = createMSLDevice(parentDevice, name );
	    		( (MSLDevice) device ).setSubType( type.getSubType() );
	    		device.setIsActive(false);
	    		if ( type.getSubType() == 1 ) {
		    		( (MSLDevice) device ).setUseEventMemory(true);	    			
	    		}
	    		break;
	    	case 6 :
	    		device = createEABoxDevice(parentDevice, name );
	    		device.setIsActive(false);
	    		break;
	    	case 7 :
	    		device = createEBoxDevice(parentDevice, name );
	    		device.setIsActive(false);
	    		break;
	    	case 8 : 
	    		device = createVidaDevice(parentDevice, name ); 
	    		device.setIsActive(false);
	    		break;
	    	case 9 : 
	    		device = createOptoLogDevice(parentDevice, name ); 
	    		device.setIsActive(false);
	    		break;
	    	case 10 : 
	    		device = createVida84Device(parentDevice, name ); 
	    		device.setIsActive(false);
	    		break;
	    	case 11 : 
	    		device = createGSMDevice(parentDevice, name ); 
	    		device.setIsActive(false);
	    		break;
	    	case 12 : 
	    		device = createU1600Device(parentDevice, name ); 
	    		device.setIsActive(false);
	    		break;
	    	case 13 : 
	    		device = createMSLDevice(parentDevice, name ); 
	    		device.setIsActive(false);
	    		break;
	    	case 15 : 
	    		device = createSV9Device(parentDevice, name ); 
	    		( (SV9Device) device ).setSubType( type.getSubType() );
	    		device.setIsActive(false);
	    		break;
	    	case 16 : 
	    		device = createMBusCynoxDevice(parentDevice, name );
	    		device.setIsActive(false);
	    		break;
	    	case 17 : 
	    		device = createILonDevice(parentDevice, name );
	    		device.setIsActive(false);
	    		break;
	    	case 18 :
	    		device = createMSL2Device(parentDevice, name ); 
	    		device.setIsActive(false);
	    		// Subtype above 0 turns on event memory; subtype 0 instead sets the transfer
	    		// settings to 2400 baud, 8 bits and even parity.
	    		if ( type.getSubType() > 0 ) {
		    		( (MSL2Device) device ).setUseEventMemory(true);
	    		} else {
	    			( (MSL2Device) device ).getTranzConfig().setBaud(2400);
	    			( (MSL2Device) device ).getTranzConfig().setBit((char) 8);
	    			( (MSL2Device) device ).getTranzConfig().setParity('E');
	    		}
	    		break;
	    	case 19 : 
	    		device = createGSMModemDevice(parentDevice, name );
	    		device.setIsActive(false);
	    		// Besides the inactive flag, this case fills in the AT command strings, bit rate
	    		// and wait times of the modem.
	    		GSMModemDevice d = ( GSMModemDevice ) device;
	    		d.setAtBefehle1("ats0=1e0");
	    		d.setAtBefehle2("at%b4");
	    		d.setAtBefehle3("at");
	    		
	    		d.setBitRate( 4 );
	    		d.setWait_ON_SEC( 0 );
	    		d.setWait_ON_MIN( 2 );
	    		d.setWait_OFF_MIN( 0 );
	    		d.setWait_OFF_STD( 2 );
	    		break;
	    	case 20 : 
	    		device = createNTCModulDevice(parentDevice, name );
	    		device.setIsActive(false);
	    		device.setDeviceAddress( 0xA0 );
	    		device.setSubType( type.getSubType() );
	    		break;
	    	case 21 : 
	    		device = createPWMBoxDevice(parentDevice, name );
	    		device.setIsActive(false);
	    		break;
	    	case 22 : 
	    		device = createSequencerDevice(parentDevice, name, type.getSubType() );
	    		// Device address and subtype are set again here after the factory call; they are
	    		// not taken from the parent.
	    		device.setDeviceAddress( 1 );
	    		device.setSubType( type.getSubType() );
	    		device.setIsActive(false);
	    		break;
	    	case 23 : 
	    		device = createAD08Device(parentDevice, name );
	    		device.setIsActive(false);
	    		device.setDeviceAddress( 1 );
	    		break;
	    	case 24 : 
	    		device = createAD08FrakoDevice(parentDevice, name );
	    		// The AD08Frako device starts at device address 9, the other devices given an
	    		// address here start at 1.
	    		device.setDeviceAddress( 9 );
	    		device.setIsActive(false);
	    		break;
	    	case 25 : 
	    		device = createMSL3Device(parentDevice, name, type.getSubType() ); 
	    		device.setIsActive(false);
	    		break;
	    	case 27 : 
	    		device = createMBusDevice(parentDevice, name );
	    		device.setIsActive(false);
	    		break;
	    	case 29 : 
	    		device = createModBusDevice(parentDevice, name, type.getSubType() );
	    		device.setIsActive(false);
	    		break;
	    	case 30 : 
	    		device = createAD44Device(parentDevice, name );
	    		device.setDeviceAddress( 1 );
	    		device.setIsActive(false);
	    		break; 
	    	case 31 : 
	    		device = createEDLDevice(parentDevice, name ); 
	    		( (EDLDevice) device ).setSubType( type.getSubType() );
	    		device.setIsActive(false);
	    		break; 
	    	case 32 : 
	    		device = createEHZDevice(parentDevice, name ); 
	    		device.setIsActive(false);
	    		break;
	    	case 33 : 
	    		device = createSMLDevice(parentDevice, name ); 
	    		device.setIsActive(false);
	    		break;
	    	case 34 : 
	    		device = createEABox2Device(parentDevice, name );
	    		device.setDeviceAddress( 1 );
	    		device.setIsActive(false);
	    		break; 
	    	case 35 :  
	    		device = createOPCDevice(parentDevice, name, type.getSubType() );
	    		device.setIsActive(false);
	    		break;
	    	case 37 : 
	    		device = createBacNetDevice(parentDevice, name );
	    		device.setIsActive(false);
	    		break; 
	    	case 42 : 
	    		device = createMBusSocomecDevice(parentDevice, name );
	    		device.setIsActive(false);
	    		break; 
	    	case 43 : 
	    		device = createZEMDevice(parentDevice, name, type.getSubType() );
	    		device.setIsActive(false);
	    		break;
    	}
    	// A child device is added to the parent's list and takes over the parent's port, modem,
    	// TCP, telephone and serial settings, which replaces factory defaults such as baud rate
    	// and pool-modem use.
    	if (( parentDevice != null) && ( device != null ) ) {
    		parentDevice.devices().addDistinct(device);
    		device.setPortType( parentDevice.getPortType() );
    		device.setUsePoolModem( parentDevice.usePoolModem() );
    		device.setPortName( parentDevice.getPortName() );
    		device.setPort( parentDevice.getPort() );
    		device.setTCPAddress( parentDevice.getTCPAddress() );
    		device.setTelephone(parentDevice.getTelephone());
    		device.setParity( parentDevice.getParity() );
    		device.setBaud( parentDevice.getBaud() );
    		device.setBit( parentDevice.getBit() );
    		device.setModemName( parentDevice.getModemName() );
    		// Keeps the child's bus address different from the parent's, e.g. parent address 1 and
    		// new AD08 address 1 gives the child address 2; other clashes are left as they are.
    		if ( device.getDeviceAddress() == parentDevice.getDeviceAddress() ) {
    			device.setDeviceAddress( parentDevice.getDeviceAddress() + 1 );
    		}
    	}
    	return device;
    }
}
