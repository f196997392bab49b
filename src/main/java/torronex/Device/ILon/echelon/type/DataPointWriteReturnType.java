/*
 * A serializable bean with a no-argument constructor that Axis fills from the DataPointWrite reply
 * through its two properties.
 */
package torronex.Device.ILon.echelon.type;

/**
 * Result of the i.LON DataPointWrite operation: the point and the field that were written.
 */
public class DataPointWriteReturnType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Renaming the getters and setters changes the reply element names the bean deserializer looks
	 * for.
	 */
	private String UCPTpointName;
	private String UCPTfieldName;

	public DataPointWriteReturnType() {
	}

	public String getUCPTpointName() {
		return UCPTpointName;
	}

	public void setUCPTpointName(String UCPTpointName) {
		this.UCPTpointName = UCPTpointName;
	}

	public String getUCPTfieldName() {
		return UCPTfieldName;
	}

	public void setUCPTfieldName(String UCPTfieldName) {
		this.UCPTfieldName = UCPTfieldName;
	}
}
