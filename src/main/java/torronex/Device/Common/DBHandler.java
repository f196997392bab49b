/*
 * Keeps one shared handle on the database factory used by the device code. The constructor reads
 * connection settings from ServicePara and builds the factory through DBCallCenter, but only for
 * certain Main.getType() values and only when host, user and password are all non-empty. The
 * static active flag records whether that worked. getDBFactory rebuilds a dropped factory while
 * active, and the device, location, change-flag and licence methods all work on the held factory.
 */
package torronex.Device.Common;

import torronex.Address;
import torronex.Debug;
import torronex.Gui.Service.ServicePara;
import torronex.Main;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.DBCallCenter;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Licence.DBLicence;
import frontoffice.Database.SysPara;

import java.net.InetSocketAddress;
import java.net.Socket;

public class DBHandler {
	
	String host=null;
	String instance=null;
	String password=null;
	String user=null;
	frontoffice.Database.DBFactory factory=null;
	/**
	 * Static, so every instance shares it; once it is false, getDBFactory and check stop
	 * rebuilding, and only reset followed by getDefault tries again.
	 */
	static boolean active = false;
	static DBHandler dbHandler=null;
	
	private DBHandler() {
		try {
			readPara();
			if ((Main.getType()==12)||
				(Main.getType()==30)||
				(Main.getType()==1)||
				(Main.getType()==9)||
				(Main.getType()==5)||
				(Main.getType()==20)||
				(Main.getType()==11))
			{
				if ((host!=null)&&(host.length()>0)&&
					(password!=null)&&(password.length()>0)&&
					(user!=null)&&(user.length()>0))
				{		
					factory = initFactory();
				}
			}
			if (factory==null){
				active = false;
			}else {
				active = true;
			}
		}
		catch (Exception ex){
			active = false;
			factory = null;
			ex.printStackTrace();
		}
	}
	/**
	 * Synchronized so that concurrent first calls create a single instance; after reset, the next
	 * call builds a new handler that rereads the settings.
	 */
	public static synchronized DBHandler getDefault(){
		if (dbHandler == null){
			dbHandler = new DBHandler();	
		}
		return dbHandler;		
	}
	/**
	 * führt ein neues open durch, nachdem close aufgerufen wurde
	 */
	public static void reset(){
		// The old factory's connections are closed before the reference is dropped.
		if (dbHandler!=null){
			dbHandler.close();
			dbHandler = null;
		}
	}
	/**
	 * force to close all db connections
	 */
	public void close(){
		try {
			if (factory!=null){
				factory.closeAllConnections();
				factory = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * prueft, ob die Datenbank-Verbindung in Ordnung ist,
	 * und created bei Bedarf die DB-Verbindung
	 */
	public boolean check(){
		// Dropping the reference makes getDBFactory reread the settings and build a new factory,
		// but only while active is true; otherwise the result is false with no attempt.
		factory = null;
		getDBFactory();
		return active;
	}
	public boolean isActive(){
		return active;
	}
	/**
	 * Rebuilds the factory only while active. The accepted types differ from the constructor's: 99
	 * is also accepted here. Missing credentials, a null factory or an exception switch
	 * the handler off.
	 */
	public DBFactory getDBFactory(){
		if (active){
			try {
				if (factory==null){
					readPara(); 
					if ((Main.getType()==12)||
						(Main.getType()==1)||
						(Main.getType()==9)||
						(Main.getType()==5)||
						(Main.getType()==11)||
						(Main.getType()==30)||
						(Main.getType()==20)||
						(Main.getType()==99))
					{
						if ((host!=null)&&(host.length()>0)&&
							(password!=null)&&(password.length()>0)&&
							(user!=null)&&(user.length()>0))
						{								
							factory = initFactory();
							if (factory==null){
								active = false;
							}
						}
						else {
							System.err.println("DBHandler: host:"+host+" user:"+user);
							active = false;
						}
					}
				}

			}
			catch (Exception ex)
			{
				active = false;
				factory=null;
				ex.printStackTrace();
			}
		}
		return factory;
	}	
	
	/**
	 * True if a TCP connection opens within one second on port 1521, or failing that on port 3306;
	 * any exception, such as an unresolved host, counts as failure.
	 */
	public boolean checkPingOK(String host) {
		boolean ret = false;
		Socket s = null;
		try {
			  s = new Socket();
			  s.connect(new InetSocketAddress(host,1521), 1000);
			  ret = true;
			  s.close();
		}
		catch (Exception e) {
			ret = false;
		}
		if (!ret) {
			try {
				  s = new Socket();
				  s.connect(new InetSocketAddress(host,3306), 1000);
				  ret = true;
			}
			catch (Exception e2) {
				ret = false;	
			}
		}
		return ret;

	}
	
	/**
	 * The result is also written to the factory field, so a failure clears any earlier factory.
	 */
	private DBFactory initFactory()
	{
		try {
			Debug.p("host: "+host+" instance:"+instance+" "+user);
			DBCallCenter c = DBCallCenter.getCenter(host,instance,user,password);
			factory = c.getDefault();
		}
		catch (Exception ex){
			ex.printStackTrace();			
			factory = null;
		}
		return factory;
	}	

	public void readPara() throws Exception{
		ServicePara p = ServicePara.getDefault();
		host=p.getHost();
		instance=p.getInstance();
		password=p.getPassword();
		user=p.getUser();
	}
	
	/**
	 * Looks up by the device ID as decimal text first; a hit only gets its source name updated on
	 * the object, without a store. On a miss it tries the device name and, if found, stores the ID
	 * on that record so the next lookup hits by ID. Returns null when inactive, when nothing
	 * matches or on an exception.
	 */
	public synchronized Device findDBDevice(BasicDevice device){
		Device dbDevice=null;
		if (active){
			try {
				dbDevice = Device.findBySourceID(
						this.factory,
						""+ device.getDeviceID());
				if (dbDevice != null) {
					if (dbDevice.getSourceName() == null || !dbDevice.getSourceName().equals(device.getName())) {
						dbDevice.setSourceName(device.getName());
					}
				}
				if (dbDevice == null){
					dbDevice = Device.findBySourceName(
							this.factory,
							device.getName());
					if (dbDevice!=null){
						dbDevice.setSourceID(""+ device.getDeviceID());
						dbDevice.store();
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}				
		}
		return dbDevice;
	}
		
	/**
	 * Chooses the location in this order: the address's stored location ID when above zero, then
	 * an existing location named like the trimmed address name, then a new location built from the
	 * address, and with no address name the default location. A name match on an address with ID 0
	 * saves the found ID back, so later calls take the first path.
	 */
	public Device createDBDevice(BasicDevice device)throws Exception
	{
		DeviceLocation deviceLocation=null;
		Address address = device.getAddress();
		String addressName = null;
		if ((address!=null)&&(address.getDeviceLocationID()>0)){
			deviceLocation=DeviceLocation.get(
					this.factory,
					address.getDeviceLocationID());
		}
		if (deviceLocation==null){
			if (address!=null){
			 addressName = device.getAddress().getName();
			}
			if (addressName!=null){
				deviceLocation=factory.findDeviceLocation(addressName.trim());
				if (deviceLocation==null){
					deviceLocation=createDeviceLocation(device.getAddress());
				}
				else if (address.getDeviceLocationID()==0){
					address.setDeviceLocationID(deviceLocation.getid());
					address.save();
				}
			}
			else
			{
				deviceLocation=factory.getDefaultDeviceLocation();
			}
		}
		
			return deviceLocation.createDevice();
	}
		
	/**
	 * store runs before getid is read, and the new ID is then saved into the address; on any
	 * exception the error is printed and the location built so far, possibly null, is returned.
	 */
	public DeviceLocation createDeviceLocation(Address address)
	{
		DeviceLocation deviceLocation=null;
			try {
				deviceLocation = factory.createDeviceLocation();
				deviceLocation.setName(address.getName().trim());
				deviceLocation.setFirstName(address.getFirstName());
				deviceLocation.setLastName(address.getLastName());
				deviceLocation.setEMail(address.getEMail());
				deviceLocation.setDescription(address.getDescription());
				deviceLocation.setCity(address.getCity());
				deviceLocation.setPostalCode(address.getPostalCode());
				deviceLocation.setStreet(address.getStreet());
				deviceLocation.setTelephone(address.getTelephone());
				deviceLocation.store();
				address.setDeviceLocationID(deviceLocation.getid());
				address.save();
			}
			catch (Exception ex){
				ex.printStackTrace();
			}			
			return deviceLocation;
	}
		
	/**
	 * Does nothing when inactive; devicesChanged reads the same key back.
	 */
	public void setDevicesChanged(boolean changed){
		if (active){
			try {
				SysPara.setValue(this.factory, "COMSERVER_DEVICES_CHANGED",changed);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public boolean devicesChanged(){
			boolean ret = false;
		if (active){
			try {
				ret = SysPara.getBooleanValue(this.factory, "COMSERVER_DEVICES_CHANGED");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * Returns 0 when no licence exists or reading fails; active is not checked first.
	 */
	public int getFOLizenzTyp(){
		int ret = 0;
		try {
			DBLicence l =DBLicence.get(factory);
			Debug.p("L:"+l);
			if (l!=null){
				ret = l.getLicenceObject().getFOTypeID();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static void main(String[] args) {
		
	}
}
