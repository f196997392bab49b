/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): the device
 * types and the default channels of each (the data file devicetypes.txt: type;number of
 * channels;medium).
 */
package frontoffice.Database.Communication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.sql.SQLException;

import frontoffice.Database.DBException;

public class DeviceType {

	/** Gives a new device the default channels of its type; they are stored with the device. */
	public static void createChannel(Device device) throws RemoteException, DBException, SQLException {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				DeviceType.class.getResourceAsStream("devicetypes.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) continue;
				String[] f = line.split(";");
				if (Integer.parseInt(f[0].trim()) != device.getType()) continue;
				int count = Integer.parseInt(f[1].trim());
				int medium = Integer.parseInt(f[2].trim());
				for (int nr = 1; nr <= count; nr++) {
					Channel c = device.createChannel();
					c.setChannelNr(nr);
					c.setName("Kanal " + nr);
					c.setPeriod(device.getPeriod());
					c.setType(1);
					c.setMedium(frontoffice.Database.Measure.Medium.get(device.getDBFactory(), medium));
					if (device.getid() > 0) {
						c.store();
					} else {
						device.addNewChannel(c);
					}
				}
			}
		} catch (IOException e) {
			throw new SQLException("devicetypes.txt: " + e, e);
		}
	}
}
