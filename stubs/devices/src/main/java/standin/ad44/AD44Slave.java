/*
 * Stand-in for an AD44 (Modbus device type 30) on the Modbus stand-in (standin.modbus): the AD08
 * register map and load-profile memory (standin.ad08.AD08Slave) with the AD44's own layout: 4
 * analog inputs and outputs, impulse, status and relay inputs, the resistor input, day programs
 * and program rows, the clock at 250 and the interval at 254. The memory holds momentary values.
 * Usage: new ModbusStandIn(0, false).add(new AD44Slave(1)).
 */
package standin.ad44;

import standin.ad08.AD08Slave;

public class AD44Slave extends AD08Slave {

	public AD44Slave(int unit) {
		super(unit, 4, 250);
		setHoldingText(199, "AD44", 9);
		setHoldingInt(254, 900);
		setHolding(LP_CONFIG, 8);
		for (int i = 0; i < 4; i++) {
			setHoldingText(132 + 8 * i, "Ausgang " + (i + 1), 8);
			setHoldingText(284 + 8 * i, "Status " + (i + 1), 8);
			setHoldingText(348 + 8 * i, "Relais " + (i + 1), 8);
		}
		setHoldingText(237, "Widerstand", 8);
		writeMemory();
	}
}
