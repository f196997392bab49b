/*
 * Writes a device's current state and parameter map into its database record on a separate thread.
 * create builds the thread and the caller starts it, with the record taken from the device at
 * construction. run syncs the record's name and sync channel and deactivates job 0 for an inactive
 * device. Then storeDeviceData prunes and rewrites the stored parameters.
 */
package torronex.Device.Common;

import torronex.Debug;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Service.Job;

import java.util.HashMap;

public class DeviceParaDB extends Thread {

	static boolean active=true;
	BasicDevice device = null;
	Device dbDevice = null;
	HashMap<String,Object> map = null;
	
	

	public static DeviceParaDB create(BasicDevice device, HashMap<String,Object> map){
		DeviceParaDB d = new DeviceParaDB(device,map);
		return d;
	}
	private DeviceParaDB(BasicDevice device, HashMap<String,Object> map) {
		super("DeviceParaDB");
		this.device = device;
		this.dbDevice = device.getDBDevice();
		this.map = map;

	}

	public void run(){
		try {
			if (dbDevice!=null){
				if (!dbDevice.getName().equals(device.getName())){
					dbDevice.setName(device.getName());
					dbDevice.setSyncChannel(device.syncChannel());
					dbDevice.store();					
				}
				if (!device.isActive()){
					Job j = dbDevice.getJob(0);
					// A job that is already inactive is left untouched, name included.
					if ((j!=null)&&(j.isActive())){
						j.setIsActive(false);
						j.setName(device.getName());
						j.store();
					}
				}		
				storeDeviceData();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void storeDeviceData() throws Exception {
		
		// find unused paras
		DBObjectList<DBObject> toRemove = new DBObjectList<DBObject>();
		String name=null;
		boolean ok = false;
        // Stored parameters whose name matches no map key, compared case-insensitively, are
        // removed first; a stored PORTNAME survives a key Portname.
        for (frontoffice.Database.Communication.DevicePara pa : this.dbDevice.deviceParas())
        {
        	ok = false;
        	for (String key : map.keySet()){
        		name = key;
        		if ((pa.getName().equalsIgnoreCase(name))){
        			ok = true;
        			break;
        		}
        	}
        	if (!ok){
        		
        		toRemove.add(pa);
        	}
        	
        }
        
        if (toRemove.size()>0)
        	toRemove.removeAll();

		frontoffice.Database.Communication.DevicePara devicePara=null;
		Object v = null;
		try
		{
			v = map.get("Portname");
			// A Portname entry of any type other than String throws here, which skips every
			// parameter write for this call.
			this.dbDevice.setPortName((String)v);
					
			for (String key : map.keySet()) {
				devicePara = this.dbDevice.getDevicePara(key);
				if (devicePara==null)
				{
					devicePara = this.dbDevice.createDevicePara(key);
				}
				v = map.get(key);
				if (v!=null){
					// The class name goes into the description, so an Integer 9600 is stored as
					// java.lang.Integer with value 9600; null is described as String, and null or
					// other types keep their old value.
					devicePara.setDescription(v.getClass().getName());
				}
				else{				
					devicePara.setDescription(String.class.getName());
				}
				if (v instanceof String)
				{
					devicePara.setValue((String)v);
				}
				else if (v instanceof Integer)
				{
					devicePara.setValue(""+((Integer)v).intValue());
				}					
				else if (v instanceof Long)
				{
					devicePara.setValue(""+((Long)v).longValue());
				}	
				else if (v instanceof Double)
				{
					devicePara.setValue(""+((Double)v).doubleValue());
				}
				else if (v instanceof Boolean)
				{
					devicePara.setValue(""+((Boolean)v).booleanValue());
				}
				
				try {
					// A failed store is printed and the remaining keys are still written.
					devicePara.store();
				}
				catch (Exception e) {
					e.printStackTrace();					
				}

				
			}
			this.dbDevice.store();
		}
		catch (Exception ex)
		{
            // Every entry is logged before the stack trace.
            for (String key : map.keySet()) {
                v = map.get(key);
            	Debug.printerr(dbDevice.getName()+" name:"+key+" value:"+v);	
			}
			ex.printStackTrace();
		}
	}
	
	public static void main(String[] args) {

	}
}
