/*
 * Value holder for one discovered device. The constructor sets all four strings, and there are
 * only getters, no setters.
 */
package torronex.TCPIP_Discoverer;

/**
 * A device found by SVFinder: the sender address of its answer and the name, MAC address and
 * description it gave.
 */
public class SVTCPDevice {
	/**
	 * Each field starts as empty text, but the constructor overwrites all four, so a null argument
	 * is stored as null.
	 */
	String name = "";
	String mac = "";
	String ip = "";
	String description = "";

	public SVTCPDevice(String ip, String name, String mac, String description) {
		this.ip = ip;
		this.name = name;
		this.mac = mac;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getMac() {
		return mac;
	}

	public String getIp() {
		return ip;
	}

	public String getDescription() {
		return description;
	}
}
