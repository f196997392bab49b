/*
 * Runs an M-Bus initialisation scan through the MSL3 device: getSequence writes three fixed values
 * to the registers from 0x015A, and deviceReceive cuts the reply into M-Bus long frames of L + 6
 * bytes. Frames that MBusParser accepts are kept in list for getList. Rejected frames do not end
 * the scan; the search moves on instead. At least one frame notifies the device with code 0x2B73,
 * and none is reported as a CRC error.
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

public class MSL3MBusInitReader extends MSL3BasicReader {
	

	public MSL3MBusInitReader(MSL3Device device) {
		super(device, "MSL3MBusInitReader_" + device.getName());
		this.setTryCount(1);
	}


	/**
	 * Replaced on each reply longer than ten bytes; null before the first one.
	 */
	ArrayList<MBusParser> list = null;


	@Override
	public EndFinder getEndFinder() {
		if (endFinder == null)
			endFinder = new MBusInitEndFinder(this, 60*60*1000);// 60 min
		return endFinder;

	}

	@Override
	public ModbusRequest getSequence() {
		ModbusWriteMultipleRegisters para = null;

		para = new ModbusWriteMultipleRegisters(device, 0x015A, 3);
		para.setValue(0, 2400);
		para.setValue(1, 0x45);
		// This request differs from MSL3MBusInitAttachReader only in this value, 0x1FD instead of
		// 0xFD.
		para.setValue(2, 0x1FD);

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
					// look for the next long frame header: 0x68 L L 0x68
					for (int i = begin; i < data.length; i++) {
						// Both 0x68 bytes must be present and the declared length must fit: a
						// header at 0 with L = 10 needs at least 16 bytes, and the next search
						// then starts at 16.
						if (data[i] == 0x68 && data.length > i+3 && data.length >= i + uInt(data[i+1]) + 6 && data[i+3] == 0x68) {
							start = i;
							break;
						}
					}
					
					if (start >= 0) {
						length = uInt(data[start +1]) + 6;
						byte[] rawData = new byte[length];
						System.arraycopy(data, start, rawData, 0, rawData.length);
						BitTool.show(rawData);
						
						MBusParser parser = new MBusParser(0, rawData);
						if (parser.isValid() ) {
							list.add(parser);
							begin = start + length;
						} else {
							// invalid frame, keep searching further on
							begin += 2;
						}
					} else {
						// The scan ends only when no complete header lies at or after begin.
						// Because a rejected frame moves begin forward two bytes from its own
						// value, the same header can be tried again until begin passes it.
						hasNext = false;
					}
				}


				if (list.size() > 0) {
					device.dataChanged(this, 0x2B73);
					dataOK = true;

				}else {
					dataOK = false;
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
