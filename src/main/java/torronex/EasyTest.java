/*
 * Stand-alone test that polls a Modbus device over a serial port and stores each reading in a
 * database. run finds or creates the device record with 16 channels, then opens the port with this
 * object as its receive listener. It then sends read-input-register requests in a long loop. Each
 * reply arrives in receive, which decodes floats into a 32-value array and passes it to save as
 * one timestamped data package row.
 */
package torronex;

import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.ModBus.Reader.ModBusEndFinder;
import torronex.Tools.ReceiveListener;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Measure.Medium;
import frontoffice.Database.TestFactory;
import frontoffice.Database.Toolbox;

public class EasyTest extends Thread implements ReceiveListener,PortOwner {
	IPortControl port = null;
	Device device = null;
	DBFactory factory = null;
	
	String server = null;
	String com = null;
	String deviceName = "";
	
	public EasyTest(String server, String com, String deviceName){
		this.server = server;
		this.com = com;
		this.deviceName = deviceName;
	}
	
	public void run(){
		try{
			factory = TestFactory.getFactory(server);
			device = factory.findDevice(deviceName);
			// A missing device is created under a location found by case-insensitive name, or
			// under a newly created location with that name.
			if (device == null){
				DeviceLocation dl = null;
				for (DeviceLocation dev : factory.deviceLocations()){
					if (dev.getName().equalsIgnoreCase("FW-Systeme Werkstatt")){
						dl = dev;
						break;
					}
				}
				if (dl == null){
					dl = factory.createDeviceLocation();
					dl.setName("FW-Systeme Werkstatt");
					dl.setCity("Oldenburg");
					dl.store();
				}
				device = dl.createDevice();
				device.setName(deviceName);
				device.setPeriod(0);
				device.store();
				
				Channel channel = null;
				Medium medium = Medium.get(factory, 4);
				int k = 0;
				// Two channels per input, numbered consecutively by k: input 1 gets channels 1 and
				// 2, input 8 gets 15 and 16. All use factor 1.0 and the same medium.
				for (int i=1;i<=8;i++){
					k++;
					channel = device.createChannel();
					channel.setName("Kanal " + i + " Aktuell");
					channel.setChannelNr(k);
					channel.setFactor(1.0);
					channel.setMedium(medium);
					channel.store();
					
					k++;
					channel = device.createChannel();
					channel.setName("Kanal " + i + " Mittelwert");
					channel.setChannelNr(k);
					channel.setFactor(1.0);
					channel.setMedium(medium);
					channel.store();
				}
			}
			port = (IPortControl)Port.getPort(com.toUpperCase(), 1);
			Debug.println("Port:" + port.getPortName());
			port.setReceiveListener(this);
			port.open(this, "115200:8:1:0");
			for (int i=0;i<1000000000;i++){
				// A new request object is built for each send. A timeout is logged and polling
				// continues with the next request.
				ModbusReadInputRegister para = new ModbusReadInputRegister(2,1008,64,false);
				try{
					port.send(para.getData(),new ModBusEndFinder(this,false,3000,3000,4000));
				}
				catch (TimeOutException e){
					Debug.println("Timeout");
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void receive(byte[] data) {
		// Replies of three bytes or fewer are treated as failed reads.
		if (data != null && data.length > 3){
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(false, data);
				if (para.checkCRC()){
					double[] values = new double[32];
					int i = 0;
					// Each index fills two slots from positions index*2 and 16+index*2 and leaves
					// the next two slots at 0. For example, index 3 reads positions 6 and 22 into
					// slots 12 and 13, leaving 14 and 15 at 0.
					for (int index=0;index<8;index++){
						values[i++] = nvl(para.getRegisterFloat(index*2));
						values[i++] = nvl(para.getRegisterFloat(16+index*2));
						i++;; i++;
					}
					save(values);
				}
				else{
					Debug.println("CheckSum failed\r\n");
				}
			} catch (Exception ex) {
				Debug.println("init failed\r\n");
				ex.printStackTrace();
			}
		}
		else{
			Debug.println("Data read failed\r\n");
		}
	}

	public double nvl(double v){
		// NaN floats are stored as 0.
		if (Double.isNaN(v))
			return 0;
		return v;
	}

	public void save(double[] values){
		try {
			DataPackage dataPackage = DataPackage.create(device);
			DataPackageRow row = null;
			
			// All values share one row stamped with the current time.
			row = dataPackage.createRow(System.currentTimeMillis());
			Debug.println(Toolbox.getTimeString(System.currentTimeMillis())+ " value[0]:"+values[0]);

			for (double v : values){
				row.add(v);
			}
			factory.storeDataPackage(dataPackage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	

	
	public static void main(String[] args) {
		EasyTest easyTest = null;
		try {
			String server = "localhost";
			String com = "com1";
			String deviceName = "AD08TestDevice";
			// With two or more arguments, the server and port come from them, and a third sets the
			// device name. A single argument is ignored and the defaults are used.
			if (args.length > 1){
				server = args[0];
				com = args[1];
				server = args[0];
				com = args[1];
				if (args.length > 2){
					deviceName = args[2];
				}
			}
			Debug.init();
			Debug.println("Server:"+server+" Port:"+com+" Device:"+deviceName);
			easyTest = new EasyTest(server,com,deviceName);
			easyTest.start();
			// Waits for the polling thread to end before exiting the JVM.
			easyTest.join();
			System.exit(0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getOwnerName() {
		return null;
	}

}
