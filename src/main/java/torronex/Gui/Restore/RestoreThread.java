/*
 * Rebuilds plain-text address and device files under the work path from the database's device
 * locations, one address file per location and one device file per named device. run walks
 * factory.deviceLocations(), and create is called only for locations where checkHasValidDevice
 * finds a device type from 1 to 39. create moves any existing file into the matching "old" folder,
 * writes the address through PEAddress, then calls writeFile for each device and feeds an
 * AddressID found in its parameters back into the address. Progress text goes through write to the
 * WriteListener or Debug, and the ReadyListener is told when the run ends.
 */
package torronex.Gui.Restore;

import torronex.Debug;
import torronex.ProEnergy.PEAddress;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Communication.DevicePara;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.TestFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.UnmappableCharacterException;
import java.util.Iterator;

public class RestoreThread extends Thread
{
	/**
	 * Source of the device locations; set by the constructor and read only in run.
	 */
	DBFactory factory=null;
	String rootAddress=null;
	String rootAddressOld=null;
	String rootDevice=null;
	String rootDeviceOld=null;
	WriteListener listener=null;
	ReadyListener readyListener=null;
	
	public RestoreThread(DBFactory factory)
	{
		this.factory=factory;
	}
	
	public void run()
	{
		try
		{
			// The four folder paths end in a separator so create can append a file name directly;
			// the "old" folders receive files that are about to be replaced.
			rootAddress=Toolbox.getWorkPath()+File.separator+"address"+File.separator;
			rootDevice=Toolbox.getWorkPath()+File.separator+"device"+File.separator;
			rootAddressOld=Toolbox.getWorkPath()+File.separator+"addressold"+File.separator;
			rootDeviceOld=Toolbox.getWorkPath()+File.separator+"deviceold"+File.separator;
			Iterator<DeviceLocation> i=factory.deviceLocations().iterator();
			while (i.hasNext())
			{
				DeviceLocation l=i.next();
				// Any exception from a location ends the loop, so later locations are not
				// processed, but "ready" is still written and the ReadyListener still called
				// below.
				if (checkHasValidDevice(l))create(l);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		write("ready\r\n");
		
		if (readyListener!=null)
		{
			try
			{
				readyListener.isReady(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void create(DeviceLocation deviceLocation) throws Exception
	{
		File file=new File(rootAddress+getValidAddressName(deviceLocation)+".txt");
		File dir=null;
		// An existing address file keeps its name and moves to addressold; that folder is created
		// on first need.
		if (file.exists())
		{
			dir=new File(rootAddressOld);
			if (!dir.exists())dir.mkdirs();
			String toFile=rootAddressOld+getValidAddressName(deviceLocation)+".txt";
			write("move old address: "+file.getAbsolutePath()+"\r\n to "+toFile+"\r\n");
			Toolbox.moveFile(file.getAbsolutePath(),toFile);
			
			
		}
		File f=new File(rootAddress);
		System.out.println("File:"+file.getAbsolutePath()+"  " + f.exists());
		// Leaves an empty file at the path before PEAddress is built on it.
		createFile(file);
		PEAddress address=new PEAddress(file);
		// Each location gets a fresh ID from getAddressID; a device parameter can replace it
		// below.
		address.setAddressID(getAddressID());
		address.setCity(deviceLocation.getCity());
		address.setEMail(deviceLocation.getEMail());
		address.setFirstName(deviceLocation.getFirstName());
		address.setLastName(deviceLocation.getLastName());
		address.setName(deviceLocation.getName());
		address.setPostalCode(deviceLocation.getPostalCode());
		address.setStreet(deviceLocation.getStreet());
		address.setTelephone(deviceLocation.getTelephone());
		address.save();
		
		long addressID=0;
		Iterator<Device> i=deviceLocation.devices().iterator();
		while (i.hasNext())
		{
			Device device=i.next();
			// Checked before getValidDeviceName, which calls trim() on the name and would throw on
			// null.
			if (device.getName()==null)
			{
				Debug.println("error: device without name in "+address.getName());
				continue;
			}
			file=new File(rootDevice+getValidDeviceName(device)+".txt");
			if (file.exists())
			{
				dir=new File(rootDeviceOld);
				if (!dir.exists())dir.mkdirs();
				String toFile=rootDeviceOld+getValidDeviceName(device)+".txt";
				write("move old device: "+file.getAbsolutePath()+"\r\n to "+toFile+"\r\n");
				Toolbox.moveFile(file.getAbsolutePath(),toFile);
				
			}
			System.out.println(address.getName()+">"+device.getName());
			// The catch is per device, so one failing device does not stop the rest of the
			// location.
			try
			{
				// writeFile returns the first AddressID parameter, or 0 when there is none, it is
				// not a number, or the device was skipped. Example: new ID 5001 and a device with
				// AddressID=42 make the address 42, saved again; a later device without AddressID
				// then gets "AddressID=42" written.
				addressID=writeFile(file,address,device);
				
				if (addressID!=address.getAddressID())
				{
					if (addressID>0)
					{
						address.setAddressID(addressID);
						address.save();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Last ID handed out; keeps IDs strictly increasing within this thread.
	 */
	long lastAddressID=0;
	public long getAddressID()
	{
		// IDs are the current milliseconds; if the clock has not moved past the last ID it sleeps
		// 1 ms and retries, e.g. clock 5000 with last 5000 waits until 5001.
		long ret=System.currentTimeMillis();
		while (ret<=lastAddressID)
		{
			try
			{
				sleep(1);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			ret=System.currentTimeMillis();
		}
		lastAddressID=ret;
		return ret;
		
	}
	
	/**
	 * Trims the name and replaces ':', '\' and '/' with '_', e.g. " A/B:C " becomes "A_B_C"; the
	 * name must not be null.
	 */
	public String getValidAddressName(DeviceLocation d)
	{
		return d.getName().trim().replace(':','_').replace('\\','_').replace('/','_');
	}
	
	public String getValidDeviceName(Device d)
	{
		return d.getName().trim().replace(':','_').replace('\\','_').replace('/','_');
	}
	
	/**
	 * Opens and closes a writer without writing anything, leaving an empty file.
	 */
	public void createFile(File file) throws Exception
	{
		
		Charset charSet=Toolbox.getDefaultCharset();
		CharsetEncoder encoder=charSet.newEncoder();
		
		FileOutputStream fos = new FileOutputStream(file);
		OutputStreamWriter out = new OutputStreamWriter(fos,encoder);
		out.close();
	}
	
	
	public long writeFile(File file,PEAddress address,Device device) throws Exception
	{
		DBObjectList<DevicePara> list=device.deviceParas();
		long addressID=0;
		// A device needs at least two parameters and a non-empty name; otherwise only an error is
		// logged, no file is written (an older file was already moved to deviceold), and 0 is
		// returned.
		if ((list.size()>1)&&(device.getName()!=null)&&(device.getName().length()>0))
		{
			write("create device: "+file.getAbsolutePath()+" "+device.getName()+"\r\n");
			Charset charSet=Toolbox.getDefaultCharset();
			// An encoder from newEncoder() reports unmappable characters instead of replacing
			// them, so a value the charset cannot encode raises UnmappableCharacterException.
			CharsetEncoder encoder=charSet.newEncoder();
			
			FileOutputStream out = new FileOutputStream(file);
			OutputStreamWriter w = new OutputStreamWriter(out,encoder);
			
			w.write("Name="+device.getName()+"\r\n");
			
			
			boolean hasAddress=false;
			boolean hasType=false;
			
			Iterator<DevicePara> i=list.iterator();
			while (i.hasNext())
			{
				DevicePara p=i.next();
				try
				{
					w.write(p.getName()+"="+p.getValue()+"\r\n");
				}
				catch (UnmappableCharacterException e)
				{
					// Such a parameter is still listed, with an empty value.
					w.write(p.getName()+"=\r\n");
				}
				// Only the first AddressID parameter is parsed; a parse failure leaves addressID
				// at 0 but still counts as present, so no AddressID line is appended.
				if (!hasAddress)
				{
					if (p.getName().equalsIgnoreCase("AddressID"))
					{
						hasAddress=true;
						try
						{
							addressID=Long.parseLong(p.getValue());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				
				if (!hasType)if (p.getName().equalsIgnoreCase("GeraeteTyp"))hasType=true;
			}
			// AddressID and GeraeteTyp are appended only when the parameters lacked them.
			if (!hasAddress)
			{
				w.write("AddressID="+address.getAddressID()+"\r\n");
				
			}
			if (!hasType)
			{
				w.write("GeraeteTyp="+device.getType()+"\r\n");
			}
			
			
			w.close();
		}
		else
		{
			Debug.println("error:"+file.getAbsolutePath()+" "+device.getName());
		}
		return addressID;
	}
	
	/**
	 * True as soon as one device passes checkType; false for a location with no devices.
	 */
	public boolean checkHasValidDevice(DeviceLocation deviceLocation) throws Exception
	{
		boolean ret=false;
		Iterator<Device> i=deviceLocation.devices().iterator();
		while (i.hasNext())
		{
			Device d=i.next();
			if (checkType(d))
			{
				ret=true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Accepts types 1 to 39 inclusive: 1 and 39 pass, 0 and 40 fail.
	 */
	public boolean checkType(Device device)
	{
		boolean ret=false;
		if (device.getType()>0)
		{
			if (device.getType()<40)
			{
				ret=true;
			}
		}
		return ret;
	}
	
	public static void main(String[] args)
	{
		try
		{
			DBFactory factory=TestFactory.getFactory();
			
			RestoreThread r=new RestoreThread(factory);
			r.start();
			// Waits at most 10000 ms for the run, then exits the JVM whether or not it finished.
			r.join(10000);
			System.exit(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sends text to the WriteListener when one is set, otherwise to Debug.println.
	 */
	public void write(String text)
	{
		if (listener!=null)
		{
			listener.write(this,text);
		}
		else
		{
			Debug.println(text);
		}
	}

	public WriteListener getListener()
	{
		return listener;
	}

	public void setListener(WriteListener listener)
	{
		this.listener = listener;
	}

	public ReadyListener getReadyListener()
	{
		return readyListener;
	}

	public void setReadyListener(ReadyListener readyListener)
	{
		this.readyListener = readyListener;
	}
	
	
}
