/*
 * Writes the device's serial number to the sequencer in one Modbus write-multiple-registers
 * request and checks the reply. The caller takes the request from getSequence, sends it over the
 * device's port and hands the raw reply to deviceReceive. deviceReceive sets the inherited
 * received and dataOK flags, notifies the device and detaches the port's timeout listener.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerSerialWriter extends SequencerBasicWriter {

	// -----------------------------------------------------------------------------------------

	public SequencerSerialWriter(final SequencerDevice device) {
		super(device, "SequencerSerialWriter_" + device.getName());
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public ModbusRequest getSequence() {

		// The starting value 335 and the device's serial number both go straight into the request
		// constructor, and nothing else is set on the request.
		final ModbusWriteMultipleRegisters request = new ModbusWriteMultipleRegisters(this.device,
																							335,
																							device.getSerialNr());
		return request;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public void deviceReceive(final byte[] data) {

		// A null reply, or one of three bytes or fewer, is never parsed; it is reported as a
		// checksum failure and leaves received false.
		if ((data != null) && (data.length > 3)) {
			this.received = true;

			try {
				final ModbusResponseWriteMultipleRegister response = new ModbusResponseWriteMultipleRegister(this.device,
																												data);
				// The error flag is tested before the CRC, so a Modbus error code is stored in
				// lastError and reported without any checksum check.
				if (response.isError()) {
					lastError = response.getErrorCode();
					writeErrorModbus(this, response.getErrorCode());

				} else if (response.checkCRC()) {
					dataOK = true;
					this.device.dataChanged(this, 99999);
					write("OK");
				} else {
					writeError(this, 0, "CheckSum failed");
				}
			} catch (final Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			}

		} else {
			writeError(this, 0, "CheckSum failed");
		}

		// This runs after every branch, including the caught exception, so no timeout listener
		// stays registered on the port once a reply has been handled.
		this.device.getPort().setTimeOutListener(null);

	}

}
