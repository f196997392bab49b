/*
 * Holds one register address plus one slot per data type, each read and written through its own
 * get/set pair with no conversion between slots. Whoever fills it decides which slots carry
 * meaning. Every slot starts at 0, so an unfilled slot cannot be told from a read 0.
 */
package torronex.Device.MSL3.Reader;

/**
 * The value read from one register address of a Modbus slave behind an MSL 3, in every data type
 * the slave may use.
 */
public class RegisterValue {
	/**
	 * The register address these values belong to; 0 until setRegister is called.
	 */
	int register = 0;
	int valueSWORD = 0;
	int valueWORD = 0;
	/**
	 * The two-register slots are long, which leaves room for values above Integer.MAX_VALUE.
	 */
	long valueDWORD_AB_CD = 0;
	long valueDWORD_CD_AB = 0;
	long valueSDWORD = 0;
	/**
	 * The float slots are stored as double.
	 */
	double valueFLOAT_INTEL = 0;
	double valueFLOAT = 0;

	/**
	 * Builds an empty instance; the register and all values come only through the setters.
	 */
	public RegisterValue() {
	}

	public int getRegister() {
		return register;
	}

	public void setRegister(int register) {
		this.register = register;
	}

	public int getValueSWORD() {
		return valueSWORD;
	}

	public void setValueSWORD(int valueSWORD) {
		this.valueSWORD = valueSWORD;
	}

	public int getValueWORD() {
		return valueWORD;
	}

	public void setValueWORD(int valueWORD) {
		this.valueWORD = valueWORD;
	}

	public long getValueDWORD_AB_CD() {
		return valueDWORD_AB_CD;
	}

	public void setValueDWORD_AB_CD(long valueDWORD_AB_CD) {
		this.valueDWORD_AB_CD = valueDWORD_AB_CD;
	}

	public long getValueDWORD_CD_AB() {
		return valueDWORD_CD_AB;
	}

	public void setValueDWORD_CD_AB(long valueDWORD_CD_AB) {
		this.valueDWORD_CD_AB = valueDWORD_CD_AB;
	}

	public long getValueSDWORD() {
		return valueSDWORD;
	}

	public void setValueSDWORD(long valueSDWORD) {
		this.valueSDWORD = valueSDWORD;
	}

	public double getValueFLOAT_INTEL() {
		return valueFLOAT_INTEL;
	}

	public void setValueFLOAT_INTEL(double valueFLOAT_INTEL) {
		this.valueFLOAT_INTEL = valueFLOAT_INTEL;
	}

	public double getValueFLOAT() {
		return valueFLOAT;
	}

	public void setValueFLOAT(double valueFLOAT) {
		this.valueFLOAT = valueFLOAT;
	}
}
