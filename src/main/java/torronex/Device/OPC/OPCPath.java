/*
 * Forms a tree of gateway namespace nodes. The reader builds it by creating nodes and attaching
 * children, and callers walk childList.
 */
package torronex.Device.OPC;

import java.util.ArrayList;

/**
 * One node of the OPC namespace of a gateway (a folder or an item), as GetList returns it.
 */
public class OPCPath {

	OPCDevice device = null;
	String name = null;
	String path = null;
	String datatype = null;
	/**
	 * Filled only through addChild, in the order children are added; childList() returns this same
	 * list.
	 */
	ArrayList<OPCPath> childList = new ArrayList<OPCPath>();

	public OPCPath(OPCDevice device, String name, String path, String datatype) {
		this.device = device;
		this.name = name;
		this.path = path;
		this.datatype = datatype;
	}

	public OPCDevice getOPCDevice() {
		return device;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getDataType() {
		return datatype;
	}

	/**
	 * The data type of an item; null for a folder or an unknown type.
	 */
	public OPCDataType getOPCDataType() {
		// Looks up the type by name on every call, so an unknown or absent type string gives null.
		return OPCDataType.get(datatype);
	}

	public void addChild(OPCPath child) {
		childList.add(child);
	}

	public ArrayList<OPCPath> childList() {
		return childList;
	}

	/**
	 * The path, not the name, is shown, so nodes with equal names in different folders stay apart.
	 */
	public String toString() {
		return path;
	}
}
