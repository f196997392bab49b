/*
 * Tracks one SV9 parameter value and whether it still has to be written to the device.
 */
package torronex.Device.SV9;

/**
 * Ein Parameter des SV9 (Register 351-365): Name, Register und Wert. Ein geaenderter Wert ist zu
 * speichern, bis der Schreiber ihn mit setIsStored bestaetigt.
 */
public class ParaData {
	String name = null;
	Register register = null;
	int value = 0;
	/**
	 * valid stays false until initValue runs, and setValue alone never sets it, so toStore ignores
	 * edits made before the first read.
	 */
	boolean valid = false;
	boolean stored = true;

	public ParaData(int registerID, String name) {
		this.register = new Register(registerID);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Register getRegister() {
		return register;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Neuer Wert aus der Eingabe; nur ein anderer Wert muss gespeichert werden.
	 */
	public void setValue(int value) {
		if (value != this.value) {
			this.value = value;
			stored = false;
		}
	}

	/**
	 * Wert aus dem Geraet
	 */
	public void initValue(int value) {
		this.value = value;
		valid = true;
		stored = true;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Example: after initValue(10), setValue(10) leaves this false; setValue(12) makes it true
	 * until setIsStored is called.
	 */
	public boolean toStore() {
		return valid && !stored;
	}

	public void setIsStored() {
		stored = true;
	}

	/**
	 * Modbus-Register eines Parameters
	 */
	public static class Register {
		int id = 0;

		public Register(int id) {
			this.id = id;
		}

		public int getID() {
			return id;
		}
	}
}
