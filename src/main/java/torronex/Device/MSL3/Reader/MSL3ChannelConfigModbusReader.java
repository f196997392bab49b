/*
 * Reads the logger's Modbus channel table from holding registers and rebuilds the device's Modbus
 * devices and channels from it. startReading sends one read request per block and loops, while
 * deviceReceive parses each reply's 14-register entries. deviceReceive sets the shared flags
 * mbReady (an all-zero type register ends the table) and doBreak (bad data, error replies or
 * repeated timeouts). oldAddress and index carry across blocks, so entries with the same bus
 * address keep one device index, and startReading resets all of these before each pass.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.MSL3ModbusChannel;
import torronex.Device.MSL3.MSL3ModbusConfig;
import torronex.Device.MSL3.MSL3ModbusDevice;
import torronex.Device.ModBus.ModbusDataType;
import torronex.TimeOutException;

/**
 * Reads the Modbus channel list in blocks of 112 holding registers from 3300, at most 10 blocks
 * (3300 to 4419). Each entry takes 14 registers: type, data address, register count, data type,
 * then a 10-register name, so a block holds 8 entries.
 */
public class MSL3ChannelConfigModbusReader extends MSL3BasicReader{
	/**
	 * Set when a block contains an entry whose type register is zero, marking the end of the
	 * table; startReading stops after that block.
	 */
	boolean mbReady = false;
	/**
	 * Set on the third timeout, a Modbus error reply, a parse exception or an invalid entry, and
	 * stops the block loop after the current request.
	 */
	boolean doBreak = false;

	public MSL3ChannelConfigModbusReader(MSL3Device device) {
		super(device, "MSL3ChannelConfigModbusReader" + device.getName());
	}

	/**
	 * Bus address of the last parsed entry and the running device index. index rises by one each
	 * time the address changes, so entries at addresses 5, 5, 7 get indices 0, 0, 1. An index
	 * below zero means no entry has been parsed yet in this pass.
	 */
	int oldAddress = -1;
	int index = -1;

	@Override
	public void startReading() {
		try {
			received = false;
			tryCount = 0;
			dataOK = false;
			int requestIndex = 0;
			oldAddress = -1;
			index = -1;
			doBreak = false;
			mbReady = false;
			// Counts timeouts across all blocks, not per block.
			int timeOutCount = 0;
			while (true) {
				// Block n starts at register 3300 + 112 * n, so block 2 starts at 3524.
				ModbusRequest request = getSequence(requestIndex);
				seq = request.getData();
				write("Send sequence [" + request.getStartingAddress() + "/" + request.getQuantity()
						+ "]. Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
				// Send sequence to device and start reading
				try {
					// The loop check below reads mbReady and doBreak, which deviceReceive sets
					// while parsing the reply.
					device.send(seq, getEndFinder());
				} catch (TimeOutException t) {
					System.err.println("Reader:" + getName());
					t.printStackTrace();
					if (++timeOutCount > 2) {
						doBreak = true;
					}
					if (active) {
						writeError(this, 0, "Error:" + t.getMessage() + "\r\n");
					}
					// A timeout of type 99 also deactivates the reader, so deviceReceive ignores
					// later replies and the finally block reports nothing.
					if (t.getType() == 99) {
						active = false;
					}
				}
				requestIndex++;
				// Stops early when the table end was seen or an error occurred, and otherwise
				// after the tenth block.
				if (mbReady || doBreak == true || requestIndex == 10) {
					break;
				}
			}
			// Code 3300 is reported even when the loop ended through doBreak; the finally block
			// then also reports 9999 if no block parsed.
			device.dataChanged(this, 3300);
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			// Clears the port's timeout listener however the loop ends, including on an exception.
			device.getPort().setTimeOutListener(null);
			if (!dataOK && active) {
				device.dataChanged(this, 9999);
			} else if (active) {
				write("OK\r\n");
			}
		}
	}

	@Override
	public ModbusRequest getSequence() {
		// The no-argument form always returns the first block, while startReading uses the indexed
		// form.
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 3300, 112);
		return para;
	}

	public ModbusRequest getSequence(int requestIndex) {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 3300 + 112 * requestIndex, 112);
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
					doBreak = true;
				} else if (para.checkCRC()) {
					// Before the first entry of a read, every channel is marked not logged. Only
					// entries parsed below set it back to true.
					MSL3ModbusConfig m = device.getModbusConfig();
					if (index < 0)
					for (MSL3ModbusDevice mbd : m.modbusDevices()) {
						for (MSL3ModbusChannel mbc : mbd.modbusChannel()) {
							mbc.setLogData(false);
						}
					}
					int address = 0;
					int typeValue = 0;
					int dataAddress = -1;
					int dataType = -1;
					int dataLength = -1;
					boolean isInput = false;
					int period = 0;
					String name = null;
					int i = 0;
					// 3300: R108.14 Modbus Ger
					do {
						// The type register holds the bus address in its high byte and the period
						// in its low byte, so 0x0A05 gives address 10 and period 5.
						typeValue = para.getRegister(i);
						if (typeValue == 0) {
							mbReady = true;
							break;
						} else {
							address = typeValue;
							address = (address & 0xFF00) >> 8;
							// After the mask the value lies in 0..255, so only 251 to 255 trip
							// this check, which ends parsing of the block.
							if (address > 250 || address < 0) {
								doBreak = true;
								break;
							}
							if (oldAddress != address) {
								index++;
								oldAddress = address;
							}
							period = typeValue;
							period = (period & 0xFF);
						}
						i++;// 3301: R108.15 Modbus Ger Datenadresse(n)
						dataAddress = para.getRegisterUInt(i);
						i++;// 3302: R108.16 Modbus Ger Anzahl Register
						dataLength = para.getRegister(i);
						i++;// 3303: R108.17 Modbus Ger Datentyp MBDatatyp IsInput (high byte of
							// datenTyp)
						dataType = para.getRegisterOnlyLowByte(i);
						isInput = para.getRegisterOnlyHighByte(i) == 1;
						i++;// 3304: R108.18 Modbus Ger Kanalname (10 registers)
						name = para.getRegisterText(i, 10);
						i += 10;
						// This check runs only after all 14 registers are consumed. A count
						// outside 1..20 or a negative data address stops the pass but keeps the
						// entries already applied.
						if (dataLength < 1 || dataLength > 20 || dataAddress < 0) {
							doBreak = true;
							break;
						}
						// The device is looked up first by bus address, then by running index, and
						// is created only when both miss. A new device is named after index + 1
						// and takes this address.
						MSL3ModbusDevice mb = m.getMSL3ModbusDeviceAddress(address);
						if (mb == null) {
							mb = m.getMSL3ModbusDevice(index);
						}
						if (mb == null) {
							String deviceName = "Modbus-Ger\u00e4t " + (index + 1);
							mb = m.createMSL3ModbusDevice(deviceName, index);
							mb.setAddress(address);
						}
						mb.setPeriod(period);
						// An existing channel at the same data address is reused when the entry
						// has a name. A new channel needs a data type that ModbusDataType accepts
						// for this length.
						MSL3ModbusChannel mc = mb.getMSL3ModbusChannel(dataAddress);
						if (mc == null || name.length() < 1) {
							if (name == null) {
								name = "ModbusK" + index;
							}
							ModbusDataType modbusDataType = ModbusDataType.get(dataType, dataLength);
							if (modbusDataType != null) {
								mc = mb.createMSL3ModbusChannel(name, dataAddress, modbusDataType, isInput);
							}
						}
						// Only channels that reach this point are marked as logged again, so
						// channels absent from the table stay unlogged.
						if (mc != null) {
							mc.setType(dataType);
							mc.setLength(dataLength);
							mc.setLogData(true);
						} else {
							writeError(this, 0, "Init channel failed");
							doBreak = true;
							break;
						}
					} while (i < 112);
					// Set even when the loop broke on a bad entry, because the entries before it
					// were already applied.
					dataOK = true;
				} else {
					String msg = "CheckSum failed";
					writeError(this, 0, msg);
				}
			} catch (Exception ex) {
				String msg = "init failed";
				writeError(this, 0, msg);
				ex.printStackTrace();
				// Any exception while parsing also ends the block loop in startReading.
				doBreak = true;
			}
		}
		// received is set for every reply that gets past the active check, whether it succeeded or
		// failed.
		received = true;
		this.device.getPort().setTimeOutListener(null);
	}
}
