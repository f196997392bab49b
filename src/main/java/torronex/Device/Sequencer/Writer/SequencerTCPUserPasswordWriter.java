package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.BitTool;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.TCPData;

public class SequencerTCPUserPasswordWriter extends SequencerBasicWriter {

	// -----------------------------------------------------------------------------------------

	public SequencerTCPUserPasswordWriter(final SequencerDevice device) {
		super(device, "SequencerTCPUserPasswordWriter_" + device.getName());
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public ModbusRequest getSequence() {
		final TCPData tcpData = this.device.getTCPData();
		final ModbusWriteMultipleRegisters request = new ModbusWriteMultipleRegisters(this.device,
																							2808,
																							100);

		final String text = '\u0000' + tcpData.getUser() + '\u0000' + tcpData.getPassword();

		// size from the encoded bytes, which may be more than the characters
		final byte[] textBytes = text.getBytes();
		final byte[] bytes = new byte[textBytes.length + 1];
		System.arraycopy(textBytes, 0, bytes, 0, textBytes.length);
		bytes[bytes.length - 1] = BitTool.convertToByte(0xff);

		request.setValue(0, bytes);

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

		this.device.getPort().setTimeOutListener(null);

	}

}
