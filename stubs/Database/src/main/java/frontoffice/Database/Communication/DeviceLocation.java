/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): a location
 * (address) with its devices.
 */
package frontoffice.Database.Communication;

import java.util.Comparator;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.DBObjectList;

public class DeviceLocation extends DBObject {

	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	private String firstName;
	private String lastName;
	private String eMail;
	private String city;
	private String postalCode;
	private String street;
	private String telephone;

	public DeviceLocation(DBFactory factory) {
		super(factory);
	}

	public static DeviceLocation get(DBFactory factory, long id) {
		return factory.getStore().get(DeviceLocation.class, factory, id);
	}

	public Device createDevice() {
		return new Device(this);
	}

	public DBObjectList<Device> devices() {
		return getDBFactory().getStore().select(Device.class, getDBFactory(),
				d -> getid() > 0 && d.deviceLocationID() == getid(),
				Comparator.comparingLong(Device::getid));
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setDescription(String description) { this.description = description; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getEMail() { return eMail; }
	public void setEMail(String eMail) { this.eMail = eMail; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getPostalCode() { return postalCode; }
	public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
	public String getStreet() { return street; }
	public void setStreet(String street) { this.street = street; }
	public String getTelephone() { return telephone; }
	public void setTelephone(String telephone) { this.telephone = telephone; }
}
