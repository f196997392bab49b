/*
 * Polls eight input registers starting at 400 and turns them into one SV9OnlineData snapshot on
 * the device. Unlike most of the sibling readers, deviceReceive makes no echo check and goes
 * straight to the Modbus error test and the CRC. On a good reply the snapshot is built, handed to
 * the device as a whole and announced through dataChanged with code 35.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.SV9.SV9Device;
import torronex.Device.SV9.SV9OnlineData;

/**
 * Liest die Online-Messdaten aus dem SV9.
 */
public class SV9OnlineReader extends SV9BasicReader {
	public SV9OnlineReader(SV9Device device) {
		super(device, "SV9OnlineReader_" + device.getName());
	}

	@Override
	public String getText() {
		return "Online";
	}

	@Override
	public byte[] getSequence() {
		// 8 Input-Register ab 400: Phase 1-3, Strom, Temperatur, ...,
		// Summe der Phasen (Register 7)

		ModbusReadInputRegister para = new ModbusReadInputRegister(device, 400,
				8);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);

		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(
						device, data);
				if (para.isError())
					this.writeErrorModbus(this, para.getErrorCode());
				else if (para.checkCRC()) {
					// This inner catch keeps a failure while reading registers or building the
					// snapshot apart from a failure while parsing the frame; in both cases dataOK
					// stays false.
					try {
						int phase1 = para.getRegister(0);
						int phase2 = para.getRegister(1);
						int phase3 = para.getRegister(2);
						int current = para.getRegister(3);
						int temperature = para.getRegister(4);
						// Registers 5 and 6 of the eight that are read are not taken into the
						// snapshot.
						int sumPhase = para.getRegister(7);
						// ---------------------------- Online-Daten
						SV9OnlineData s = new SV9OnlineData();
						s.setPhase1(phase1);
						s.setPhase2(phase2);
						s.setPhase3(phase3);
						s.setCurrent(current);
						s.setTemperature(temperature);
						s.setSumPhase(sumPhase);
						device.setSV9OnlineData(s);
						device.dataChanged(this, 35);
						dataOK = true;
					} catch (Exception e) {
						e.printStackTrace();
						writeError(this, 0, "init data failed");
					}
				} else
					writeError(this, 0, "CheckSum failed");
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			} // end try
		} else
			writeError(this, 0, "CheckSum failed");
		received = true;
	}
}
