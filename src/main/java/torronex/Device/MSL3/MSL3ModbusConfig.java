/*
 * Keeps the Modbus device list of one MSL3Device. init reads it from the parameters MO_Device_0 to
 * MO_Device_31, and writeMap writes it back under keys renumbered from 0 in list order. Devices
 * are looked up by index or by bus address, and init does not check for duplicate indices.
 */
package torronex.Device.MSL3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * Logger-Config
 * 
 */

public class MSL3ModbusConfig {

	/*******************************************************************************
	 Variablen
	 *******************************************************************************/
	
	MSL3Device device = null;
	ArrayList<MSL3ModbusDevice> mBusDeviceList = new ArrayList<MSL3ModbusDevice>();

	/*******************************************************************************
	 Funktionen
	 *******************************************************************************/
	
	public MSL3ModbusConfig(MSL3Device device) {
		this.device = device;
	}

	public MSL3Device getMSL3Device() {
		return device;
	}

	public void init() {
		MSL3ModbusDevice mBusDevice = null;
		mBusDeviceList.clear();
		String devicePara = null;
		for (int i=0; i<32; i++) {
			devicePara = device.getParaString("MO_Device_"+i);
			if (devicePara != null && devicePara.length() > 0) {
				mBusDevice = new MSL3ModbusDevice(this, devicePara);
				mBusDevice.setIndex(i);
				mBusDeviceList.add(mBusDevice);
			}
		}
	}

	/**
	 * Devices read from slots 1 and 4 are written as MO_Device_0 and MO_Device_1.
	 */
	public void writeMap(HashMap<String, Object> map) throws IOException {
		int i=0;
		for (MSL3ModbusDevice mBusDevice:mBusDeviceList) {
			map.put("MO_Device_"+i++, mBusDevice.getDevicePara());
		}
	}

	/**
	 * Returns the live list, so changes made through it are saved by writeMap.
	 */
	public ArrayList<MSL3ModbusDevice> modbusDevices() {
		return mBusDeviceList;
	}

	/**
	 * Returns the first device with that index, or null.
	 */
	public MSL3ModbusDevice getMSL3ModbusDevice(int index) {
		MSL3ModbusDevice ret = null;
		for (MSL3ModbusDevice r:mBusDeviceList) {
			if (r.getIndex() == index) {
				ret = r;
				break;
			}
		}
		return ret;
	}

	public MSL3ModbusDevice getMSL3ModbusDeviceAddress(int address) {
		MSL3ModbusDevice ret = null;
		for (MSL3ModbusDevice r:mBusDeviceList) {
			if (r.getAddress() == address) {
				ret = r;
				break;
			}
		}
		return ret;
	}

	/**
	 * The address is one above the highest in the list, or 0 when the list is empty. The device is
	 * appended at once, and its index is not checked against existing ones.
	 */
	public MSL3ModbusDevice createMSL3ModbusDevice(String name, int index) {
		MSL3ModbusDevice device = new MSL3ModbusDevice(this);
		device.setName(name);
		device.setIndex(index);
		int maxAddress = -1;
		for (MSL3ModbusDevice d:mBusDeviceList) {
			if (maxAddress < d.getAddress()) {
				maxAddress = d.getAddress();
			}
		}
		device.setAddress(maxAddress+1);
		mBusDeviceList.add(device);
		return device;
	}

	public void removeMSL3ModbusDevice(MSL3ModbusDevice device) {
		mBusDeviceList.remove(device);
	}

}
