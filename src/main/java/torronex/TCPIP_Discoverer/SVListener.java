/*
 * Callback interface with one method, called once for each device that answered.
 */
package torronex.TCPIP_Discoverer;

/**
 * Told of each device that answers the discovery request of an SVFinder.
 */
public interface SVListener {
	public void svTCPDeviceFound(SVTCPDevice device);
}
