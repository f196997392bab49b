/*
 * A serializable bean with no properties that the stub registers as the WebBinderWrite return
 * type, so a reply carries no values back.
 */
package torronex.Device.ILon.echelon.type;

/**
 * Result of the i.LON WebBinderWrite operation (named by the port interface only).
 */
public class WebBinderWriteReturnType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public WebBinderWriteReturnType() {
	}
}
