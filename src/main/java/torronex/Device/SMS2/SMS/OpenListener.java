/*
 * Callback pair through which a ComHandler reports its port's open state and whether a send is
 * under way.
 */
package torronex.Device.SMS2.SMS;

/**
 * Told by a ComHandler when its port opens or closes and when a send starts or ends.
 */
public interface OpenListener {
	public void portState(boolean open);

	public void readState(boolean reading);
}
