/*
 * Reads 56 holding registers from 2040 as seven 8-register blocks, one per day program index 0 to
 * 6, and loads each block into the device's day programs. Programs that already exist are
 * re-initialised in place, and missing ones are created and appended. Change code 2040 is reported
 * once, after all seven are loaded.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.DayProgram;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DayProgramReader extends MSL3BasicReader {

	public MSL3DayProgramReader(MSL3Device device) {
		super(device,"MSL3DayProgramReader_"+device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 2040, 56);
		return para;
	}


	@Override
	public void deviceReceive(byte[] data) {
		if (!active) {
			return;
		}
		if (data == null || data.length <= 3) {
			String msg = "CheckSum failed";
			writeError(this, 0, msg);
		} else {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!");
					stopIt();
				} else if (para.isError()) {
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else if (para.checkCRC()) {
                                        byte[] b=null;
					DayProgram dayProgram = null;
					for (int i = 0; i < 7; ++i) {
						// Program i takes registers 8*i to 8*i+7, so index 3 covers addresses 2064
						// to 2071.
						b=para.getRegisterBytes(8*i,8);
						dayProgram=device.getDayProgram(i);
							
						// When no program exists for index i, one is created from the 8-register
						// block and appended to the device's list.
						if(dayProgram==null)
						{
							dayProgram=new DayProgram(device, i, b);
							device.dayPrograms().add(dayProgram);
						} else
							dayProgram.init(b);
									
					}
					device.dataChanged(this, 2040);
					dataOK = true;
                                        device.getPort().setTimeOutListener(null);

				} else {
					String msg = "CheckSum failed";
					writeError(this, 0, msg);
				}
			} catch (Exception ex) {
				String msg = "init failed";
				writeError(this, 0, msg);
				ex.printStackTrace();
			}
		}
		// received and the listener reset run on every path past the active check, including
		// failures.
		received = true;
		this.device.getPort().setTimeOutListener(null);
	}

}
