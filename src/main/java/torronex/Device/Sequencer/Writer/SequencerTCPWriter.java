/*
 * Writes the sequencer's network settings from the device's TCP data as one Modbus
 * write-multiple-registers request starting at 2500. The settings are the IP address, host bits,
 * gateway, TCP port and DNS server. The caller sends the request from getSequence and passes the
 * reply to deviceReceive. deviceReceive reports errors, sets dataOK on a CRC-checked reply and
 * detaches the port's timeout listener.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.TCPData;

public class SequencerTCPWriter extends SequencerBasicWriter {

	// -----------------------------------------------------------------------------------------

	public SequencerTCPWriter(final SequencerDevice device) {
		super(device, "SequencerTCPWriter_" + device.getName());
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public ModbusRequest getSequence() {

		final TCPData tcpData = this.device.getTCPData();

		// Eight slots are reserved here, and the offsets below fill them without gaps.
		final ModbusWriteMultipleRegisters request = new ModbusWriteMultipleRegisters(this.device,
																							2500,
																							8);
		// The gap to the next offset leaves two slots, 0 and 1, for the IP address bytes.
		request.setValue(0, tcpData.getIPAddressBytes());

		request.setValue(2, tcpData.getHostBits());

		// The gateway takes offsets 3 and 4, and the TCP port then sits alone at 5.
		request.setValue(3, tcpData.getGatewayIPAddressBytes());

		request.setValue(5, tcpData.getTCPPort());
		// The DNS address takes the last two slots, 6 and 7, which completes the eight.
		request.setValue(6, tcpData.getDNSIPAddressBytes());

		return request;
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public void deviceReceive(final byte[] data) {

		// A null or too-short reply is reported as a checksum failure, and received stays false.
		if ((data != null) && (data.length > 3)) {
			this.received = true;

			try {
				final ModbusResponseWriteMultipleRegister response = new ModbusResponseWriteMultipleRegister(this.device,
																												data);
				// An error code is stored in lastError before being reported, and the CRC is not
				// checked for it.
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
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}

		} else {
			writeError(this, 0, "CheckSum failed");
		}

		// The timeout listener is cleared after every branch, whether the write succeeded or
		// failed.
		this.device.getPort().setTimeOutListener(null);

	}

}
