/*
 * Sends a fixed M-Bus setup plus a secondary address to the registers from 0x015A and collects
 * every M-Bus frame in the reply. The port waits under MBusEndFinder in init mode with the
 * device's M-Bus timeout. deviceReceive then walks the reply frame by frame and keeps each frame
 * MBusParser accepts in list, which getList returns. At least one frame notifies the device with
 * code 0x2B73; no frames is reported as a CRC error.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.MSL3.MSL3Device;
import torronex.EndFinder;

import java.util.ArrayList;

public class MSL3MBusSecAddressReader extends MSL3BasicReader {
	

	public MSL3MBusSecAddressReader(MSL3Device device, int secAddress) {
		super(device, "MSL3MBusInitReader_" + device.getName());
		this.setTryCount(1);
		
		this.secAddress = secAddress;
	}


	ArrayList<MBusParser> list = null;
	/**
	 * Set once by the constructor and written in BCD form starting at register slot 3 of the
	 * request.
	 */
	int secAddress = 0;


	@Override
	public EndFinder getEndFinder() {
		if (endFinder == null)
			endFinder = new MBusEndFinder(this, device.getMBusTimeOut(), true);
		return endFinder;

	}

	@Override
	public ModbusRequest getSequence() {
		ModbusWriteMultipleRegisters para = null;

		para = new ModbusWriteMultipleRegisters(device, 0x015A, 5);
		para.setValue(0, 2400);
		para.setValue(1, 0x45);
		para.setValue(2, 0xFD);
		para.setValueBCD(3, secAddress);


		return para;
	}





	
	@Override
	public void deviceReceive(byte[] data) {

		if(!active)
			return;
		
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 10) {
			
			boolean hasNext = true;
			list = new ArrayList<>();
			try {
				
				int start = 0;
				int begin = 0;
				while (hasNext) {
					start = -1;
					// Any 0x68 byte counts as a frame start here; unlike the init readers, no
					// second 0x68 at offset 3 is required.
					for (int i = begin; i < data.length; i++) {
						if (data[i] == 0x68) {
							start = i;
							break;
						}
					}
					
					// The bounds are checked before data[start + 1] is read. If the first 0x68
					// found leaves too few bytes for its declared length, the scan ends instead of
					// looking further; for example, a 0x68 at 8 with L = 5 needs 19 bytes.
					if (start >= 0 && start + 1 < data.length && start + uInt(data[start + 1]) + 6 <= data.length) {
						length = uInt(data[start +1]) + 6;
						byte[] rawData = new byte[length];
						System.arraycopy(data, start, rawData, 0, rawData.length);
						BitTool.show(rawData);
						
						MBusParser parser = new MBusParser(0, rawData);
						if (parser.isValid() ) {
							list.add(parser);
							begin = start + length;
						} else {
							hasNext = false;
						}
					} else {
						hasNext = false;
					}
				}


				if (list.size() > 0) {
					device.dataChanged(this, 0x2B73);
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

	public ArrayList<MBusParser> getList(){
		return this.list;
	}
}
