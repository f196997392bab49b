/*
 * Fetches the stored records whose time lies between from and till in three steps that share this
 * reader's state: it writes the two times to the device, reads back where the matching data starts
 * and how long it is, then walks the device's record files chunk by chunk. Each step sets type
 * before sending, so deviceReceive knows which reply it is parsing, and then waits for
 * deviceReceive to set dataOK. Chunk bytes are gathered in dataBuffer and cut into blocks whose
 * size comes from the profile config. The blocks inside the time window go to the device as
 * AD44Data.
 */
package torronex.Device.AD44.Reader;

import torronex.Debug;
import torronex.Device.AD44.AD44Data;
import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.LPConfig;
import torronex.Device.Common.Modbus.ModbusFileRecordResponse;
import torronex.Device.Common.Modbus.ModbusReadFileRecord;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.TimeOutException;
import torronex.Tools.Toolbox;

import java.util.ArrayList;

public class AD44LPReader extends AD44BasicReader {

	/**
	 * Values for type, which selects how deviceReceive parses the next reply.
	 */
	final static int TYPE_FROM_TILL = 1;
	final static int TYPE_FILE_START = 2;
	final static int TYPE_FILE_DATA = 3;
	/**
	 * Upper limit on registers asked for in one file-record request; getSequenceReadFileData
	 * shrinks it near the end of a file or of the last file.
	 */
	final static int MAX_REGISTER = 122;
	/**
	 * Inclusive time window, written to the device in the first step and used again in initData to
	 * filter the decoded blocks.
	 */
	long from = 0;
	long till = 0;

	int type = 0;
	/**
	 * Start and end position (file and record number) and length reported by the device for the
	 * window; of these, only the start values and recordLength drive the read loop.
	 */
	int fileStartWert = 0;
	int fileEndWert = 0;
	int recordStartWert = 0;
	int recordEndWert = 0;
	long recordLength = 0;
	/**
	 * Read cursor: file and record number of the next chunk to request, advanced in startReading
	 * after each chunk.
	 */
	int currentFileNumber = 0;
	int currentRecordNumber = 0;
	/**
	 * Registers per data block, set by initBlockLength; callRegisterCount is the register count of
	 * the chunk currently requested.
	 */
	int blockRegisterCount = 0;
	int callRegisterCount = 0;
	/**
	 * Result of initData for the last chunk; it turns false when a chunk carried no bytes, which
	 * ends the read loop.
	 */
	boolean dataReceived = true;
	LPConfig config = null;

	/**
	 * Created on the first chunk and kept across chunks; each later chunk's bytes are added to it
	 * rather than replacing it.
	 */
	DataBuffer dataBuffer = null;

	public AD44LPReader(final AD44Device device, long from, long till) {
		super(device, "AD44LPReader_" + device.getName());
		this.from = from;
		this.till = till;
		// The config captured here supplies the file and record limits; initBlockLength fetches it
		// from the device again when reading starts.
		config = device.getLPConfig();
	}

	@Override
	public void startReading() {
		boolean isOK = false;
		try {
			// Data collected earlier on the device is cleared, so the result holds only this run's
			// records.
			device.ad44Data().clear();
			// Da die Registeranzahl pro Block vom Config abhängig ist wird diese hier initialisiert
			initBlockLength();
			// Each later step runs only if the previous one succeeded; a failed step leaves dataOK
			// false, which the finally block reports.
			isOK = startReadingFromTill();
			if (isOK == true) {
				isOK = startReadingFileStart();
			}

			if (isOK == true) {
				currentFileNumber = fileStartWert;
				currentRecordNumber = recordStartWert;
				int readCount = 0;
				int controlCount = 0;
				dataReceived = true;
				long startTime = System.currentTimeMillis();
				long t = 0;
				// The loop ends when readCount reaches half of recordLength, after 10000 passes,
				// when a chunk fails, or when a chunk returns no bytes. Example: recordLength 500
				// needs readCount 250, reached after three full chunks of 122 (122, 244, 366).
				while (readCount < recordLength / 2
						&& controlCount++ < 10000 && isOK == true
						&& dataReceived == true) {
					// Every tenth pass prints the time taken since the previous print, for timing
					// output only.
					if (controlCount % 10 == 0) {
						t = System.currentTimeMillis() - startTime;
						startTime = System.currentTimeMillis();
						Debug.println("Avg:" + t + " (" + controlCount + ")");
					}
					isOK = startReadingFileData();
					// The cursor and counter advance by the count just requested even if the chunk
					// failed; a failure then stops the loop through isOK.
					currentRecordNumber += callRegisterCount;
					readCount += callRegisterCount;
					// Wrap rules: past the last record of the last file the cursor restarts at
					// file 1, record 0; past record 9999 of any other file it moves to the next
					// file, and past the last file back to file 1.
					if (currentFileNumber == config.getMaxFileNr()
							&& currentRecordNumber > config.getMaxRecNr()) {
						currentRecordNumber = 0;
						currentFileNumber = 1;
					} else if (currentRecordNumber > 9999) {
						currentRecordNumber = 0;
						currentFileNumber++;
						if (currentFileNumber > config.getMaxFileNr()) {
							currentFileNumber = 1;
						}
					}
				}
			}
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			// dataOK here reflects only the last step that ran; code 9999 is sent when it is false
			// and 1305 otherwise.
			if (dataOK == false) {
				device.dataChanged(this, 9999);
			} else {
				device.dataChanged(this, 1305);
				write("OK\r\n");
			}
		}
	}

    /**
     * Sends the from/till window as a register write and retries until a valid reply arrives. Each
     * attempt polls dataOK up to ten times for 50 ms, then waits one more second before retrying.
     * With getTryCount() = 2 the do-while allows four attempts, because count values 0, 1 and 2
     * pass the check. A Modbus exception reply stored in lastError, or active turning false, ends
     * the retries early. Returns whether dataOK was set.
     */
    public boolean startReadingFromTill() {
        type = TYPE_FROM_TILL;
        boolean ret = true;
        dataOK = false;
        int count = 0;
        try {
            do {
                received = false;
                ModbusRequest request = getSequenceSetFromTill();
                seq = request.getData();
                write("Send sequence ["+request.getStartingAddress()+"/"+request.getQuantity()+"]. Wait...(max "+
                    getEndFinder().getMaxTimeOut()/1000+"sec)\r\n");

                try {
                    // A timeout is only reported here; the polling and the retry condition below
                    // decide the outcome.
                    device.send(seq, getEndFinder());
                } catch (TimeOutException t) {
                    t.printStackTrace();
                    if (active == true) writeError(this, 0, "Error:"+t.getMessage()+"\r\n");
                } 

                int x = 0;
                while (x++<10 && dataOK == false && active == true) {
                    sleep(50);
                }

                if (dataOK == false && active == true) {
                    sleep(1000);
                }
            } while (dataOK == false && count++ <= getTryCount() && lastError == 0 && active == true);
        } catch (final Exception e) {
            write("Error:" + e.getMessage() + "\r\n");
            e.printStackTrace();
        } finally {
            if (dataOK == false) {
                ret = false;
            } else {
                ret = true;
            write("OK\r\n");
            }
        }
        return ret;
    }

	/**
	 * Reads the start position and length for the window, using the same retry scheme as
	 * startReadingFromTill but polling fifty times for 10 ms. deviceReceive fills the start, end
	 * and length fields from the reply.
	 */
	public boolean startReadingFileStart() {
		type = TYPE_FILE_START;
		boolean ret = true;
		dataOK = false;
		int count = 0;
		try {
			do {
				received = false;
				ModbusRequest request = getSequenceReadFileStart();
				seq = request.getData();
				write("Send sequence ["+request.getStartingAddress()+"/"+request.getQuantity()+"]. Wait...(max "+
					getEndFinder().getMaxTimeOut()/1000+"sec)\r\n");

				try {
					device.send(seq, getEndFinder());
				} catch (TimeOutException t) {
					t.printStackTrace();
					if (active == true) writeError(this, 0, "Error:"+t.getMessage()+"\r\n");
				} 

				int x = 0;
				while (x++<50 && dataOK == false && active == true) {
					sleep(10);
				}

				if (dataOK == false && active == true) {
					sleep(1000);
				}
			} while (dataOK == false && count++ <= getTryCount() && lastError == 0 && active == true);
		} catch (final Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			if (dataOK == false) {
				ret = false;
			} else {
				ret = true;
			write("OK\r\n");
			}
		}
		return ret;
	}

	/**
	 * Requests one chunk at the current cursor with the same retry scheme. Each retry rebuilds the
	 * request, so callRegisterCount is recomputed for the same position; deviceReceive hands the
	 * chunk to initData.
	 */
	public boolean startReadingFileData() {
		type = TYPE_FILE_DATA;
		boolean ret = true;
		dataOK = false;
		int count = 0;
		try {
			do {
				received = false;
				ModbusReadFileRecord request = getSequenceReadFileData();
				seq = request.getData();
				write("Send file sequence [" + currentFileNumber + "/" + currentRecordNumber + "]. Wait...(max " +
	                    getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");

				try {
					device.send(seq, getEndFinder());
				} catch (TimeOutException t) {
					t.printStackTrace();
					if (active == true) writeError(this, 0, "Error:"+t.getMessage()+"\r\n");
				} 

				int x = 0;
				while (x++ < 50 && dataOK == false && active == true) {
					sleep(10);
				}

				if (dataOK == false && active == true) {
					sleep(1000);
				}
			} while (dataOK == false && count++ <= getTryCount() && lastError == 0 && active == true);
		} catch (final Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			if (dataOK == false) {
				ret = false;
			} else {
				ret = true;
			write("OK\r\n");
			}
		}
		return ret;
	}

	public ModbusRequest getSequenceSetFromTill() {
        // Four registers at 307: from is written at offset 0 and till at offset 2, each time value
        // taking two registers.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(
                device, 307, 4);
        para.setTime(0, from);
        para.setTime(2, till);
        return para;
	}

	public ModbusRequest getSequenceReadFileStart() {
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(
                device, 311, 6);
        return para;
	}

	/**
	 * Besides building the request, it sets callRegisterCount, which startReading and initData
	 * read afterwards.
	 */
	ModbusReadFileRecord getSequenceReadFileData() {
		callRegisterCount = MAX_REGISTER;
		// Clamps the chunk so it does not run past the end of a file, and the RECORDS_PER_FILE
		// check takes precedence. On the last file the count stops at getMaxRecNr inclusive:
		// record 900 with max 950 (and 900 + 122 within RECORDS_PER_FILE) gives 950 - 900 + 1 = 51
		// records, after which startReading wraps to file 1.
		if (currentRecordNumber + callRegisterCount > LPConfig.RECORDS_PER_FILE) {
			callRegisterCount = LPConfig.RECORDS_PER_FILE - currentRecordNumber;
		} else if (currentFileNumber == config.getMaxFileNr()
				&& currentRecordNumber + callRegisterCount > config.getMaxRecNr()) {
			callRegisterCount = config.getMaxRecNr() - currentRecordNumber + 1;
		}
		ModbusReadFileRecord para = new ModbusReadFileRecord(
				device, currentFileNumber, currentRecordNumber, callRegisterCount);
		return para;
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadInputRegister para = new ModbusReadInputRegister(
				device, 311, 4);
		return para;
	}

	@Override
	public void deviceReceive(final byte[] data) {
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3) {
			try {
				// The window write and the start-position read both return register replies. Only
				// FILE_START carries values to store; the window write just needs a valid CRC.
				// Exception codes are kept in lastError so the retry loops stop.
				if (type == TYPE_FROM_TILL || type == TYPE_FILE_START) {
					ModbusResponseRegister para = new ModbusResponseRegister(device, data);
					if (isEcho(data)) {
						writeError(this, 0, "Error echo!\r\n");
					} else if (para.isError()) {
						lastError = para.getErrorCode();
						writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
					} else {
						if (para.checkCRC()) {
							if (type == TYPE_FILE_START) {
								fileStartWert = para.getRegister(0);
								recordStartWert = para.getRegister(1);
								fileEndWert = para.getRegister(2);
								recordEndWert = para.getRegister(3);
								// Reply layout: start file and record in registers 0 and 1, end
								// file and record in 2 and 3, and the length as an unsigned long
								// over registers 4 and 5, matching the six registers requested.
								recordLength = para.getRegisterULong(4);
								Debug.println("File Number Startwert:" + fileStartWert);
								Debug.println("Record Number Startwert:" + recordStartWert);
								Debug.println("File Number Endwert:" + fileEndWert);
								Debug.println("Record Number Endwert:" + recordEndWert);
								Debug.println("Record Length:" + recordLength);
							}
							dataOK = true;
						} else {
							writeError(this, 0, "CheckSum failed\r\n");
						}
					}
				} else {
                    // Chunk auswerten
                    ModbusFileRecordResponse response = new ModbusFileRecordResponse(device, data);
                    // For chunk replies the CRC is checked before the error flag, and there is no
                    // echo check. An exception reply here does not set lastError, so the retry
                    // loop carries on.
                    if (response.checkCRC()) {
                        if (!response.isError()) {
                            dataReceived = initData(response);
                            dataOK = true;
                        } else {
                            writeError(this, 0, "Error: " + response.getErrorCode() + "\r\n");
                        }
                    } else {
                        writeError(this, 0, "CheckSum failed\r\n");
                    }
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "CheckSum failed\r\n");
		}
		// Set on every path, so the sender sees that the reply was handled.
		received = true;
	}

	/**
	 * Block size in registers is a fixed 10 plus 16 for each value kind enabled in the device's
	 * config. Example: max and mittel enabled gives 10 + 16 + 16 = 42 registers, which is 84 bytes
	 * per block in initData.
	 */
	public void initBlockLength(){
		LPConfig l = device.getLPConfig();
		blockRegisterCount = 10;
		if(l.isMax()){
			blockRegisterCount += 16;
		}
		if(l.isMin()){
			blockRegisterCount += 16;
		}
		if(l.isMittel()){
			blockRegisterCount += 16;
		}
		if(l.isMomentan()){
			blockRegisterCount += 16;
		}
	}

	/**
	 * Initialisiert die LPData aus dem empfangenen File Record
	 *
	 * @param response
	 * @return true, wenn Daten empfangen wurden
	 */
	public boolean initData(ModbusFileRecordResponse response) {
		byte[] b = null;
		int blockByteCount = blockRegisterCount*2;
		ArrayList<AD44Data> list = new ArrayList<AD44Data>();
		AD44Data ad44Data = null;
		byte[] buffer = new byte[blockByteCount];
		byte[] testBuffer = new byte[blockByteCount];
		int read = -1;
		// Takes callRegisterCount registers (two bytes each) from the reply and appends them to
		// dataBuffer.
		b = response.getBlock(0, callRegisterCount*2);
		if(dataBuffer == null){
			dataBuffer = new DataBuffer(b);
		}
		else{
			dataBuffer.add(b);
		}
		// ok tells only whether the chunk had bytes, not whether any block fell inside the window.
		boolean ok = b.length > 0;
		// Cuts full blocks out of the buffer; the loop ends when read returns fewer bytes than one
		// block. A block is kept only if it is valid and its time lies within from and till, both
		// inclusive.
		while ((read = dataBuffer.read(buffer, blockByteCount)) == blockByteCount) {
			ad44Data = new AD44Data(device, buffer);
			if (ad44Data.isValid() && ad44Data.getTime() >= from && ad44Data.getTime() <= till) {
				// Ausgabe zum testen
				if (ad44Data.getValueMomentan(0) > 1000 || ad44Data.getValueMomentan(1) > 1000 ||
						ad44Data.getValueMomentan(2) > 1000 || ad44Data.getValueMomentan(3) > 1000 ||
						ad44Data.getValueMomentan(4) > 1000 || ad44Data.getValueMomentan(5) > 1000 ||
						ad44Data.getValueMomentan(6) > 1000 || ad44Data.getValueMomentan(7) > 1000){
					// Diagnostic output for blocks with a momentan value above 1000; such blocks
					// are still added below.
					for(int x = 0;x < 8; x++){
						Debug.println(Toolbox.getTimeString(ad44Data.getTime()) + " V:" + ad44Data.getValueMomentan(x));
					}
					System.err.println("currentFileNumber:" + currentFileNumber + " currentRecordNumber:" + currentRecordNumber + " callRegisterCount:" + callRegisterCount);
				}
				list.add(ad44Data);
			}
		}
		// Records failing check() are only printed; all of them still go to the device.
		for (AD44Data d : list) {
			if (!d.check()) {
				Debug.println(Toolbox.getTimeString(d.getTime()) + " " + d.getValueMax(0) + " " + ok + d.check());
			}
		}
		// Each chunk's records are handed over at once, so listeners get code 1305 after every
		// chunk, not only at the end.
		device.addAD44Data(list);
		device.dataChanged(this, 1305);
		return ok;
	}
}
