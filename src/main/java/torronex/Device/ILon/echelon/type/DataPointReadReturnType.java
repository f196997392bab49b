/*
 * A serializable bean with a no-argument constructor and getter and setter pairs, which is the
 * shape Axis bean deserializers need to fill it from the DataPointRead reply.
 */
package torronex.Device.ILon.echelon.type;

/**
 * Result of the i.LON DataPointRead operation: the value of the point and its status.
 */
public class DataPointReadReturnType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The property names come from the getters and setters, so renaming them changes the reply
	 * element names that the bean deserializer matches.
	 */
	private String UCPTvalue;
	private String UCPTpointStatus;

	public DataPointReadReturnType() {
	}

	public String getUCPTvalue() {
		return UCPTvalue;
	}

	public void setUCPTvalue(String UCPTvalue) {
		this.UCPTvalue = UCPTvalue;
	}

	public String getUCPTpointStatus() {
		return UCPTpointStatus;
	}

	public void setUCPTpointStatus(String UCPTpointStatus) {
		this.UCPTpointStatus = UCPTpointStatus;
	}
}
