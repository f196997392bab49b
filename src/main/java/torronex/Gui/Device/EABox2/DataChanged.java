/*
 * Decides whether a value is dirty by comparing old with new, with a null-aware object overload
 * and a primitive boolean overload.
 */
package torronex.Gui.Device.EABox2;

/**
 * Tells whether a value changes: true when the new value differs from the old one.
 */
public class DataChanged {

	public DataChanged() {
	}

	public boolean isDirty(Object old, Object neu) {
		// Two nulls count as unchanged, and null to non-null counts as changed.
		if (old == null) {
			return neu != null;
		}
		return !old.equals(neu);
	}

	public boolean isDirty(boolean old, boolean neu) {
		return old != neu;
	}
}
