/*
 * Reads one M-Bus meter through the MSL3 device. getSequence writes the meter's baud, parity and
 * address to the registers from 0x015A, the port waits under MBusEndFinder with the device's M-Bus
 * timeout, and deviceReceive parses the reply as a single frame. A valid frame is packed into
 * MBusData and passed to the meter's init along with isInit, and then the device is notified with
 * code 0x2B67. isInit is fixed at construction and selects both the request length and the
 * end-finder mode.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3MBusDevice;
import torronex.EndFinder;

public class MSL3MBusReader extends MSL3BasicReader {
	MSL3MBusDevice mBusDevice = null;
	boolean isInit = false;
	
	public MSL3MBusReader(MSL3MBusDevice mBusDevice, boolean isInit) {
		super(mBusDevice.getMSL3Device(), "MSL3MBusReader_" + mBusDevice.getName());
		this.mBusDevice = mBusDevice;
		this.setTryCount(1);
		this.isInit = isInit;
	}
	
	
	@Override
	public EndFinder getEndFinder() {
		if (endFinder == null)
			endFinder = new MBusEndFinder(this, device.getMBusTimeOut(), isInit);
		return endFinder;

	}
	
	@Override
	public ModbusRequest getSequence() {
		ModbusWriteMultipleRegisters para = null;
		
		if(isInit) {	
			para = new ModbusWriteMultipleRegisters(device, 0x015A, 3);		
			para.setValue(0, mBusDevice.getBaud());
			para.setValue(1, mBusDevice.getParity());
			para.setValue(2, mBusDevice.getAddress());
		}else {
			// This is the five-register form: slots 3 and 4 repeat the baud and the address after
			// the three values the init form writes.
			para = new ModbusWriteMultipleRegisters(device, 0x015A, 5);
			para.setValue(0, mBusDevice.getBaud());
			para.setValue(1, mBusDevice.getParity());
			para.setValue(2, mBusDevice.getAddress());
			para.setValue(3, mBusDevice.getBaud());
			para.setValue(4, mBusDevice.getAddress());
		}
		
		return para;
	}
	
	@Override
	public void deviceReceive(byte[] data) {
		if(!active)
			return;
		
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 10) {
			try {
				int start = 0;
				// If the reply has no 0x68 byte, start stays 0 and the whole reply goes to the
				// parser.
				for (int i = 0; i < data.length; i++) {
					if (data[i] == 0x68) {
						start = i;
						break;
					}
				}
				// Everything from the first 0x68 to the end of the reply is passed on, trailing
				// bytes included. The parser gets the meter's own address, not the 0 the scan
				// readers use.
				byte[] rawData = new byte[data.length - start];
				System.arraycopy(data, start, rawData, 0, rawData.length);
				
				MBusParser parser = new MBusParser(mBusDevice.getAddress(), rawData);
				if (parser.isValid()) {					
					MBusData mbusData = new MBusData(parser.getMBusHeader(), parser.values(), parser.getData());
					mBusDevice.init(mbusData, isInit);				
					device.dataChanged(this, 0x2B67);
					this.dataOK = true;
				}else {
					this.dataOK = false;
					writeError(this, 0, "CRC-Error\r\n");
				}
				
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			}
		} else {
			if (data != null && data.length > 3) {

				try {
					ModbusResponseRegister para = new ModbusResponseRegister(device, data);
					if (isEcho(data)) {
						writeError(this, 0, "Error echo!");
					}else if (para.isError()) {
						lastError = para.getErrorCode();
						writeErrorModbus(this, para.getErrorCode());
					}
				}catch(Exception e) {
					writeError(this, 0, "Init data failed");
				}

			} else {
				writeError(this, 0, "No data");
			}
		}
		this.received = true;
	}
}
