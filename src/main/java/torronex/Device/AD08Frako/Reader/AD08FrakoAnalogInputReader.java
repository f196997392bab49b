/*
 * Reads one field of one analog channel from the device and stores it in the device's AnalogValue.
 * The channel index and field type given to the constructor decide both the request address and
 * how many bytes are asked for. getSequence() builds the request for the base class's send loop,
 * and deviceReceive() checks the answer and writes the decoded value into the matching indexed
 * setter.
 */
package torronex.Device.AD08Frako.Reader;

import torronex.Device.AD08Frako.AD08FrakoDevice;
import torronex.Device.AD08Frako.AnalogValue;

public class AD08FrakoAnalogInputReader extends AD08FrakoBasicReader {
	/**
	 * These type codes serve as the field's offset inside a channel's 16-step block and also pick
	 * the request length and decoder.
	 */
	public static final int TYPE_VALUE = 0;
	public static final int TYPE_NAME = 1;
	public static final int TYPE_UNIT = 2;
	public static final int TYPE_MULTI = 4;
	public static final int TYPE_SUMANT = 5;
	public static final int TYPE_TYPE = 9;

	int index = 0;
	int type = 0;
	
	public AD08FrakoAnalogInputReader(AD08FrakoDevice device, int index, int type) {
		super(device, "AD08FrakoAnalogInputReader_" + device.getName());
		this.index = index;
		this.type = type;
	}

	@Override
	public FrakoReadRequest getSequence() {
		int length = 0;
		
		// A type code not listed here leaves the length at 0.
		if (type == TYPE_VALUE)
			length = 2;
		else if (type == TYPE_NAME)
			length = 40;
		else if(type == TYPE_UNIT)
			length = 10;
		else if(type == TYPE_MULTI)
			length = 4;
		else if(type == TYPE_SUMANT)
			length = 4;
		else if(type == TYPE_TYPE)
			length = 1;
		
		// Each channel takes 16 steps starting at 16, so index 2 with TYPE_UNIT gives 16 + 32 + 2
		// = 50 as the first number of the request.
		FrakoReadRequest request = new FrakoReadRequest(device, 16+(16*index)+type, 0, length);

		return request;
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);

		// An answer of two bytes or fewer is reported as a checksum failure.
		if (data != null && data.length > 2) {
			try {
				FrakoReadAnswer answer = new FrakoReadAnswer(data);
				// The checks run in order: echo, then device error code, then CRC. Data is stored
				// only when all of them pass.
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
				}
				else if (answer.getErrorCode() > 0) {
					// A nonzero lastError ends the retry loop in startReading().
					lastError = answer.getErrorCode();
					writeError(this, 0, "Error: " + lastError + ": " + answer.getErrorText() + "\r\n");
				}
				else if (answer.checkCRC()) {
					AnalogValue analogInput = device.getAnalogValue();
					if (type==TYPE_VALUE)
						analogInput.setValue(index, answer.getShort());
					else if (type == TYPE_NAME)
						analogInput.setChannelName(index, answer.getString());
					else if(type == TYPE_UNIT) 
						analogInput.setUnit(index, answer.getString());
					else if(type == TYPE_MULTI)
						analogInput.setFactor(index, answer.getDouble());
					else if(type == TYPE_SUMANT)
						analogInput.setSumant(index, answer.getDouble());
					else if(type == TYPE_TYPE)
						analogInput.setType(index, answer.getByteAsInt());
						
					analogInput.setReaded(true);
					// Signals code 100 for every field type, after marking the values as read.
					device.dataChanged(this, 100);
					dataOK = true;
				}
				else {
					writeError(this, 0, "CheckSum failed\r\n");
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		}
		else {
			writeError(this, 0, "CheckSum failed\r\n");
		}
		// Set on every path, including failures, to show an answer was handled.
		received = true;
	}

}
