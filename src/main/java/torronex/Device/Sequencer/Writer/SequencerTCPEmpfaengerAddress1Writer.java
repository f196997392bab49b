/*
 * Writes the first recipient address from the device's TCP data to the sequencer with a Modbus
 * write-multiple-registers request. The caller sends the request built by getSequence and passes
 * the raw reply to deviceReceive. deviceReceive accepts it only if it is longer than three bytes,
 * carries no Modbus error and passes the CRC check. It then sets dataOK, calls dataChanged and
 * detaches the port's timeout listener.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.TCPData;

public class SequencerTCPEmpfaengerAddress1Writer extends SequencerBasicWriter {

	// -----------------------------------------------------------------------------------------

	public SequencerTCPEmpfaengerAddress1Writer(final SequencerDevice device) {
		super(device, "SequencerTCPEmpfaengerAddress1Writer_" + device.getName());
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public ModbusRequest getSequence() {
		// The TCP data is read at request time, so the address written is whatever the device
		// holds when getSequence is called.
		final TCPData tcpData = this.device.getTCPData();
		// The first block starts at 2908. The recipient writers step by 100 through 2908, 3008,
		// 3108 and 3208, matching the 100 passed here.
		final ModbusWriteMultipleRegisters request = new ModbusWriteMultipleRegisters(this.device,
																							2908,
																							100);
		request.setValue(0, tcpData.getEmpfaengerAddress1(), 100);
		return request;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public void deviceReceive(final byte[] data) {

		if ((data != null) && (data.length > 3)) {
			this.received = true;

			try {
				final ModbusResponseWriteMultipleRegister response = new ModbusResponseWriteMultipleRegister(this.device,
																												data);
				// A Modbus error response is checked first; its code goes into lastError and no
				// CRC check follows.
				if (response.isError()) {
					lastError = response.getErrorCode();
					writeErrorModbus(this, response.getErrorCode());

				} else if (response.checkCRC()) {
					dataOK = true;
					this.device.dataChanged(this, 99999);

					write("OK\r\n");

				} else {
					writeError(this, 0, "CheckSum failed\r\n");
				}

			} catch (final Exception ex) {
				// Any exception from parsing the reply is caught here and reported as an init
				// failure.
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}

		} else {
			writeError(this, 0, "CheckSum failed");
		}

		// The listener is removed on every path above, so a late timeout cannot fire for this
		// finished request.
		this.device.getPort().setTimeOutListener(null);

	}

}
