/*
 * Stand-in for an SV9 (PDU 09) reached over TCP: the Sequencer's server (RTU over TCP or Modbus
 * TCP, firmware update after the 20-byte start frame) with an SV9Slave, the SV9's unlock code and
 * its reply after an update ("Init Analogmessung"); the SV9 keeps the link.
 */
package standin.sv9;

import standin.sequencer.SequencerStandIn;

import java.io.IOException;

public class SV9StandIn extends SequencerStandIn {

	public SV9StandIn(int port, boolean modbusTCP) throws IOException {
		super(port, modbusTCP, new SV9Slave(1));
		unlockCodes.add(UNLOCK_VARIO4);
		updateReply = "Init Analogmessung\r\n";
		dropLinkAfterUpdate = false;
	}

	public SV9Slave getSV9() {
		return (SV9Slave) getSlave();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10515;
		boolean tcp = args.length > 1 && args[1].equalsIgnoreCase("tcp");
		SV9StandIn s = new SV9StandIn(port, tcp);
		System.out.println("SV9 stand-in on " + s.getAddress());
		Thread.currentThread().join();
	}
}
