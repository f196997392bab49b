/*
 * Switches one external relay of the sequencer on or off with a Modbus write-single-coil request.
 * Once the device echoes the requested state, the new state is recorded in the device's external
 * relay flags. getSequence builds the request and the reply goes to deviceReceive. relaisIsSet
 * then lets the caller ask whether the switch was confirmed.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteSingleCoil;
import torronex.Device.Common.Modbus.ModbusWriteSingleCoil;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerSingleExternRelaisWriter extends SequencerBasicWriter {

	/**
	 * The relay number is added to the coil base in getSequence and used directly as the index
	 * into the device's external relay flags, so it must lie within that array's bounds.
	 */
	int		relaisIndex		= 0;
	boolean	relaisValue		= false;
	/**
	 * It is set only in deviceReceive after a confirmed reply and is never cleared here, so an
	 * instance keeps reporting true from then on.
	 */
	boolean	realaisIsSet	= false;

	// -----------------------------------------------------------------------------------------

	public SequencerSingleExternRelaisWriter(	final SequencerDevice device,
												final int relaisIndex,
												final boolean value) {
		super(device, "SequencerSingleExternRelaisWriter_" + device.getName());
		this.relaisIndex = relaisIndex;
		this.relaisValue = value;

	}

	// -----------------------------------------------------------------------------------------

	public SequencerSingleExternRelaisWriter(	final SequencerDevice device,
												final char deviceAddress,
												final int relaisIndex,
												final boolean value) {
		super(device, "SequencerSingleExternRelaisWriter_" + device.getName());
		// deviceAddress is inherited. The three-argument constructor leaves it at whatever the
		// base class sets.
		this.deviceAddress = deviceAddress;
		this.relaisIndex = relaisIndex;
		this.relaisValue = value;

	}

	// -----------------------------------------------------------------------------------------

	@Override
	public ModbusRequest getSequence() {

		// The coil address is 108 plus the relay index; for example, relay 2 gives coil 110.
		final ModbusWriteSingleCoil request = new ModbusWriteSingleCoil(this.device,
																		108 +
																					this.relaisIndex,
																		this.relaisValue);
		return request;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public void deviceReceive(final byte[] data) {
		// received is set before any check, so even a null or too-short reply counts as received.
		this.received = true;

		// When the inherited active flag is false, the reply is not parsed and only the failure
		// text is written.
		if (active && (data != null) && (data.length > 3)) {

			try {
				final ModbusResponseWriteSingleCoil response = new ModbusResponseWriteSingleCoil(this.device,
																									data);
				if (response.isError()) {

					writeErrorModbus(this, response.getErrorCode());

				} else if (response.checkCRC()) {
					// A valid reply whose output value differs from the requested state only
					// writes an error text. dataOK, the flag array and realaisIsSet then stay
					// unchanged.
					if (response.getOutputValue() == relaisValue) {
						dataOK = true;
						write("OK\r\n");
						// The flag is stored only after the device's echo matches, so the array
						// reflects confirmed states.
						this.device.getExternRelaisFlags()[this.relaisIndex] = this.relaisValue;
						realaisIsSet = true;
						this.device.dataChanged(this, 99999);

					} else {
						write("Error: set value: " + this.relaisValue + " failed\r\n");
					}

				} else {
					writeError(this, 0, "set relay failed");
				}

			} catch (final Exception ex) {
				writeError(this, 0, "set relay failed");
				ex.printStackTrace();
			}

		} else {
			writeError(this, 0, "set relay failed");
		}

		// The timeout listener is detached on every exit through the branches above, whether the
		// switch succeeded or not.
		this.device.getPort().setTimeOutListener(null);

	}

	public boolean relaisIsSet() {
		return realaisIsSet;
	}

}
