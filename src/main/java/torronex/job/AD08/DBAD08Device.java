/*
 * Keeps the database record of an AD08 device in step with the device. initDBDevice fills and
 * stores a new record. checkChannel keeps the record's name and creates or updates one channel per
 * analog input and per kind of value the load profile configuration enables. findMedium picks a
 * new channel's medium from its unit, or else from the input's type code. Channel numbers are
 * AD08Job's offset for the kind plus the input index 1 to 8.
 */
package torronex.job.AD08;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.AnalogValue;
import torronex.Device.AD08.LPConfig;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Measure.Medium;

public class DBAD08Device extends DBDevice {

	public DBAD08Device(AD08Device device, DBFactory dbFactory) {
		super(device, dbFactory, 15);
	}

	public AD08Device getAD08Device() {
		return (AD08Device) device;
	}

	/**
	 * The device name fills name, short name and source name; the device ID is stored as text.
	 */
	public void initDBDevice() throws Exception {
		dbDevice.setName(device.getName());
		dbDevice.setShortName(device.getName());
		dbDevice.setSourceHost(getSourceAddress());
		dbDevice.setSourceName(device.getName());
		dbDevice.setSourceID("" + device.getDeviceID());
		dbDevice.setType(23);
		dbDevice.setDescription("AD08-Automatisch erzeugt");
		dbDevice.setPeriod(900);
		// store() runs after every field is set, so the new record is written once and complete.
		dbDevice.store();
	}

	/**
	 * Creates or renames the channels of the kinds of value the memory holds: min 1-8, max 9-16,
	 * mittel 17-24, momentan 25-32, named after the analog channel with the kind as suffix.
	 */
	public void checkChannel() {
		try {
			// Keeps the record's name equal to the device name, storing only when it differs.
			if (!getDBDevice().getName().equals(getAD08Device().getName())) {
				getDBDevice().setName(getAD08Device().getName());
				getDBDevice().store();
			}
			AnalogValue av = getAD08Device().getAnalogValue();
			LPConfig lpConfig = getAD08Device().getLPConfig();
			// i is the 0-based analog input: for i = 2 the minimum channel is 3 + OFFSET_MIN,
			// named from channel name [2] plus "_MIN".
			for (int i = 0; i < 8; i++) {
				if (lpConfig.isMin()) checkChannel(i + 1 + AD08Job.OFFSET_MIN, av, i, "_MIN");
				if (lpConfig.isMax()) checkChannel(i + 1 + AD08Job.OFFSET_MAX, av, i, "_MAX");
				if (lpConfig.isMittel()) checkChannel(i + 1 + AD08Job.OFFSET_MITTEL, av, i, "_MITTEL");
				if (lpConfig.isMomentan()) checkChannel(i + 1 + AD08Job.OFFSET_MOMENTAN, av, i, "_MOMENTAN");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Creates the channel when it is missing, otherwise updates name and period; stores it when it
	 * is new or changed.
	 */
	void checkChannel(int channelNr, AnalogValue av, int index, String suffix) throws Exception {
		// index is the 0-based input; name and unit come from the same position of the device's
		// arrays.
		String channelName = av.getChannelName()[index] + suffix;
		String unit = av.getUnit()[index];
		Channel c = getDBDevice().getChannel(channelNr);
		if (c == null) {
			c = getDBDevice().createChannel();
			c.setName(channelName);
			c.setFreeUnit(unit);
			Medium med = null;
			// The unit is tried first; when it is null or matches no medium, the input's type code
			// decides.
			if (unit != null) med = findMedium(unit);
			if (med == null) med = findMedium(av.getType()[index]);
			c.setMedium(med);
			c.setFactor(1.0);
			c.setChannelNr(channelNr);
			// A new channel takes the device's period, so the two checks below find nothing to
			// change for it.
			c.setPeriod(getDBDevice().getPeriod());
		}
		if (!c.getName().equals(channelName)) {
			c.setName(channelName);
		}
		if (c.getPeriod() != getDBDevice().getPeriod()) {
			c.setPeriod(getDBDevice().getPeriod());
		}
		// Stores new channels and existing ones changed above; an unchanged channel causes no
		// write.
		if (!c.exists() || c.isDirty()) {
			c.store();
		}
	}

	/** The medium of an analog type code (unlisted codes as code 2). */
	public Medium findMedium(int type) throws Exception {
		DBFactory con = getDBDevice().getDBFactory();
		// Example: type 20 gives medium 4, type 5 gives medium 7, and type 2 or any unlisted code
		// gives medium 1.
		switch (type) {
		case 1:
			return Medium.get(con, 9);
		case 3:
		case 20:
			return Medium.get(con, 4);
		case 4:
		case 5:
		case 6:
		case 21:
			return Medium.get(con, 7);
		default:
			return Medium.get(con, 1);
		}
	}

	/** The first medium whose unit or power unit matches, ignoring case; null when none does. */
	public Medium findMedium(String unit) throws Exception {
		for (Medium med : getDBDevice().getDBFactory().mediums()) {
			// The unit compared here is non-null because checkChannel only passes non-null units;
			// the order of mediums() decides which of several matches wins.
			if (med.getUnit().equalsIgnoreCase(unit)
					|| (med.getPowerUnit() != null && med.getPowerUnit().equalsIgnoreCase(unit))) {
				return med;
			}
		}
		return null;
	}
}
