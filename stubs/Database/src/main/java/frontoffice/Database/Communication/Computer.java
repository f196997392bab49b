/*
 * Stands in for the FrontOffice database library (frontoffice.Database.Communication): a computer
 * that runs jobs.
 */
package frontoffice.Database.Communication;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;

public class Computer extends DBObject {

	private static final long serialVersionUID = 1L;

	private String name;
	private String ip;

	public Computer(DBFactory factory) {
		super(factory);
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getIP() { return ip; }
	public void setIP(String ip) { this.ip = ip; }
}
