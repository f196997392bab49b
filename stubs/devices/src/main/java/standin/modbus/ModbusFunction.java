/*
 * Part of the Modbus stand-in device (see ModbusStandIn): a function code a device family adds
 * to a slave (e.g. MSL3's 0x65 load profile), answering from the slave's state.
 */
package standin.modbus;

/**
 * Lets a device family answer extra function codes for one slave.
 */
public interface ModbusFunction {

	/**
	 * @param slave the addressed slave (its registers, coils and files)
	 * @param pdu the request without unit address and CRC/MBAP header: pdu[0] is the function code
	 * @return the reply PDU (function code first), a ModbusSlave.exception(...) reply, or null for
	 *         no answer
	 */
	byte[] answer(ModbusSlave slave, byte[] pdu);
}
