package torronex.Device.MSL3;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Tools.MyTokenizer;

import java.io.IOException;
import java.util.HashMap;

/**
 * Network and mail settings of an MSL3Device, read from and written to its TCP_ parameter keys.
 */
public class TCPData {
	
	MSL3Device device = null;
	/**
	 * Tcp: IP-Adresse in der Form aaa.bbb.ccc.ddd
	 */
	String ipAddress = null;
	/**
	 * TCP: Anzahl der bits der HostAdresse
	 */
	int hostBits = 0;
	/**
	 * TCP: TCP-Port 
	 */
	int tcpPort = 0;

	/**
	 * TCP: GatewayIP-Adresse in der Form aaa.bbb.ccc.ddd
	 */
	String gatewayIPAddress = null;
	/**
	 * TCP: DNSIP-Adresse in der Form aaa.bbb.ccc.ddd
	 */
	String dnsIPAddress = null;
	/**
	 * TCP: Benutzer für E-Mail
	 */
	String user = null;
	
	/**
	 * TCP: Password für E-Mail 
	 */
	String password = null;
	
	/**
	 * TCP: EmailServerAdresse
	 */
	String eMailServerAddress = null;
	
	/**
	 * TCP: Email Senderadresse
	 */
	String senderAddress = null;


	/**
	 * TCP: Email Senderdomain
	 */
	String senderDomain = null;

	/**
	 * TCP: Email Empfängeradresse1
	 */
	String empfaengerAddress1 = null;

	/**
	 * TCP: Email Empfängeradresse2
	 */
	String empfaengerAddress2 = null;

	/**
	 * TCP: Email Empfängeradresse3
	 */
	String empfaengerAddress3 = null;

	/**
	 * TCP: Email Empfängeradresse4
	 */
	String empfaengerAddress4 = null;
	
	
	
	String subNetMask = null;

	
	public TCPData(MSL3Device device)
	{
		this.device = device;
	}


	public void init()
	{
		// Keys must match those in writeMap exactly, spelling included, or a value written there
		// is not read back.
		hostBits = device.getParaInt("TCP_HostBits");
		tcpPort  = device.getParaInt("TCP_Port");
	    ipAddress = device.getParaString("TCP_IPAdress");
	    gatewayIPAddress = device.getParaString("TCP_GateWayIPAdress");
	    dnsIPAddress = device.getParaString("TCP_DNSIPAdress");
	    eMailServerAddress = device.getParaString("TCP_EMailServerAdress");
	    senderDomain = device.getParaString("TCP_SenderDomain");
	    senderAddress = device.getParaString("TCP_SenderAddress");
	    empfaengerAddress1 = device.getParaString("TCP_EmpfaengerAddress1");
	    empfaengerAddress2 = device.getParaString("TCP_EmpfaengerAddress2");
	    empfaengerAddress3 = device.getParaString("TCP_EmpfaengerAddress3");
	    empfaengerAddress4 = device.getParaString("TCP_EmpfaengerAddress4");
	    user = device.getParaString("TCP_User");
	    password = device.getParaString("TCP_Passsword");
	}
	
	public void writeMap(HashMap<String, Object> map) throws IOException
	{
		// hostBits and tcpPort are stored as Integer; the strings go through device.nvl.
		map.put("TCP_HostBits", hostBits);
		map.put("TCP_Port", tcpPort);
		map.put("TCP_IPAdress", device.nvl(ipAddress));
		map.put("TCP_GateWayIPAdress", device.nvl(gatewayIPAddress));
		map.put("TCP_DNSIPAdress", device.nvl(dnsIPAddress));
		map.put("TCP_EMailServerAdress", device.nvl(eMailServerAddress));
		map.put("TCP_SenderDomain", device.nvl(senderDomain));
		map.put("TCP_SenderAddress", device.nvl(senderAddress));
		map.put("TCP_EmpfaengerAddress1", device.nvl(empfaengerAddress1));
		map.put("TCP_EmpfaengerAddress2", device.nvl(empfaengerAddress2));
		map.put("TCP_EmpfaengerAddress3", device.nvl(empfaengerAddress3));
		map.put("TCP_EmpfaengerAddress4", device.nvl(empfaengerAddress4));
		map.put("TCP_User", device.nvl(user));
		map.put("TCP_Passsword", device.nvl(password));
	}
	

	/**
	 * @return the device
	 */
	public MSL3Device getDevice() {
		return device;
	}

	/**
	 * @param device the device to set
	 */
	public void setDevice(MSL3Device device) {
		this.device = device;
	}

	/**
	 * @return the hostBits
	 */
	public int getHostBits() {
		return hostBits;
	}

	/**
	 * @param hostBits the hostBits to set
	 */
	public void setHostBits(int hostBits) {
		this.hostBits = hostBits;
	}

	/**
	 * @return the tcpPort
	 */
	public int getTCPPort() {
		return tcpPort;
	}

	/**
	 * @param tcpPort the tcpPort to set
	 * @return Liefert true, wenn es eine Änderung gab
	 */
	public boolean setTCPPort(int tcpPort) {
		// The boolean setters report whether the value changed. The int overloads of the address
		// setters report nothing.
		boolean ret = this.tcpPort != tcpPort;
		this.tcpPort = tcpPort;
		return ret;
	}

	/**
	 * @return the ipAddress
	 */
	public String getIPAddress() {
		return ipAddress;
	}
	
	public byte[] getIPAddressBytes()
	{
		return getBytes(ipAddress);
	}

	/**
	 * @param ipAddress the ipAddress to set
	 */
	public boolean setIPAddress(String ipAddress) {
		// Uses isEqual, so null old or new values are compared without error.
		boolean ret = !isEqual(this.ipAddress,ipAddress);
		this.ipAddress = ipAddress;
		return ret;
	}
	
	public void setIPAddress(int first,int second,int third,int fourth)
	{
		ipAddress = first
 				+ "." + second
 				+ "." + third 
 				+ "." + fourth; 
	}

	/**
	 * @return the gatewayIPAddress
	 */
	public String getGatewayIPAddress() {
		return gatewayIPAddress;
	}
	
	public byte[] getGatewayIPAddressBytes()
	{
		return getBytes(gatewayIPAddress);
	}

	/**
	 * @param gatewayIPAddress the gatewayIPAddress to set
	 */
	public boolean setGatewayIPAddress(String gatewayIPAddress) {
		boolean ret = !isEqual(this.gatewayIPAddress, gatewayIPAddress);
		this.gatewayIPAddress = gatewayIPAddress;
		return ret;
	}
	
	public void setGatewayIPAddress(int first,int second,int third,int fourth)
	{
		gatewayIPAddress = first
 				+ "." + second
 				+ "." + third 
 				+ "." + fourth; 
	}


	/**
	 * @return the dNSIPAddress
	 */
	public String getDNSIPAddress() {
		return dnsIPAddress;
	}
	
	public byte[] getDNSIPAddressBytes()
	{
		return getBytes(dnsIPAddress);
	}


	/**
	 * @param dNSIPAddress the dNSIPAddress to set
	 */
	public boolean setDNSIPAddress(String dNSIPAddress) {
		boolean ret = !isEqual(this.dnsIPAddress, dNSIPAddress);
		this.dnsIPAddress = dNSIPAddress;
		return ret;
	}
	
	public void setDNSIPAddress(int first,int second,int third,int fourth)
	{
		dnsIPAddress = first
 				+ "." + second
 				+ "." + third 
 				+ "." + fourth; 
	}


	/**
	 * @return the eMailServerAddress
	 */
	public String getEMailServerAddress() {
		return eMailServerAddress;
	}


	/**
	 * @param eMailServerAddress the eMailServerAddress to set
	 */
	public void setEMailServerAddress(String eMailServerAddress) {
		this.eMailServerAddress = eMailServerAddress;
	}

	
	/**
	 * Null-safe: two nulls are equal, and null never equals a non-null string.
	 */
	public boolean isEqual(String s1, String s2)
	{
		boolean ret = false;
		if (s1==null && s2== null)
			ret = true;
		else
		if (s1!=null && s2==null)
			ret = false;
		else
		if (s1==null && s2!= null)
			ret = false;
		else
			ret = s1.equals(s2);
		return ret;
	}


	/**
	 * @return the senderAddress
	 */
	public String getSenderAddress() {
		return senderAddress;
	}


	/**
	 * @param senderAddress the senderAddress to set
	 */
	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}




	/**
	 * @return the senderDomain
	 */
	public String getSenderDomain() {
		return senderDomain;
	}

	/**
	 * @param senderDomain the senderDomain to set
	 */
	public void setSenderDomain(String senderDomain) {
		this.senderDomain = senderDomain;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}


	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}


	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}


	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}





	/**
	 * @return the empfaengerAddress1
	 */
	public String getEmpfaengerAddress1() {
		return empfaengerAddress1;
	}


	/**
	 * @param empfaengerAddress1 the empfaengerAddress1 to set
	 */
	public void setEmpfaengerAddress1(String empfaengerAddress1) {
		this.empfaengerAddress1 = empfaengerAddress1;
	}


	/**
	 * @return the empfaengerAddress2
	 */
	public String getEmpfaengerAddress2() {
		return empfaengerAddress2;
	}


	/**
	 * @param empfaengerAddress2 the empfaengerAddress2 to set
	 */
	public void setEmpfaengerAddress2(String empfaengerAddress2) {
		this.empfaengerAddress2 = empfaengerAddress2;
	}


	/**
	 * @return the empfaengerAddress3
	 */
	public String getEmpfaengerAddress3() {
		return empfaengerAddress3;
	}


	/**
	 * @param empfaengerAddress3 the empfaengerAddress3 to set
	 */
	public void setEmpfaengerAddress3(String empfaengerAddress3) {
		this.empfaengerAddress3 = empfaengerAddress3;
	}


	/**
	 * @return the empfaengerAddress4
	 */
	public String getEmpfaengerAddress4() {
		return empfaengerAddress4;
	}


	/**
	 * @param empfaengerAddress4 the empfaengerAddress4 to set
	 */
	public void setEmpfaengerAddress4(String empfaengerAddress4) {
		this.empfaengerAddress4 = empfaengerAddress4;
	}

	
	/**
	 * Always returns four bytes with the first octet at index 0. Null, or text without a "." after
	 * position 0, gives all zeros.
	 */
	public byte[] getBytes(String ip)
	{
		byte[] b = new byte[4];
		
		if (ip != null)
		{
				if (ip.indexOf(".")> 0)
				{
					MyTokenizer t = new MyTokenizer(ip, ".");
					b[0] = BitTool.convertToByte(t.getInt(0));
					b[1] = BitTool.convertToByte(t.getInt(1));
					b[2] = BitTool.convertToByte(t.getInt(2));
					b[3] = BitTool.convertToByte(t.getInt(3));
	
				}
		}
		return b;
	}

	
	public boolean setSubNetMask(String subNetMask)
	{
		boolean ret = false;
		int oldHostBits = hostBits;
		
		if (subNetMask != null)
		{
			if (subNetMask.indexOf(".") > 0)
			{
				MyTokenizer t = new MyTokenizer(subNetMask, ".");
				long x = t.getLong(0) << 24; 
				x += t.getLong(1) << 16;
				x += t.getLong(2) << 8;
				x += t.getLong(3);
				
				// With octets in 0..255, x > 0 means at least one set bit in the low 32 bits, so
				// counting stops at the lowest one.
				if (x > 0)
				{
					// count trailing zero bits of the mask
					hostBits = 0;
					while ((x & (1 << hostBits))==0)
					{
						hostBits++;
					}
				}
				
			}
		}
		
		ret = hostBits != oldHostBits;
		return ret;
	}
	
	/**
	 * Converts host bits to a dotted mask: -1L << 9 is ...FFFFFE00, whose last eight hex digits
	 * give 255.255.254.0. hostBits 0 gives 255.255.255.255.
	 */
	public String getSubNetMask()
	{
		String s = "";
		long max = -1;
		long v = max << hostBits;
		
		// v is always negative, since the shift count is taken mod 64 and the top bit stays set.
		// Its hex string therefore always has 16 digits, so the substrings below stay in range.
		String t = Long.toHexString(v);
		String t1 = t.substring(t.length()-2, t.length());
		String t2 = t.substring(t.length()-4, t.length()-2);
		String t3 = t.substring(t.length()-6, t.length()-4);
		String t4 = t.substring(t.length()-8, t.length()-6);	
		
		int s1 = Integer.parseInt(t1,16);
		int s2 = Integer.parseInt(t2,16);
		int s3 = Integer.parseInt(t3,16);
		int s4 = Integer.parseInt(t4,16);
		
		s = "" + s4 + "." + s3 + "."  + s2 + "." + s1;
		
		return s;
	}
	
	
	
	public static void main(String[] args) {
		
		TCPData t = new TCPData(null);
		
		t.setSubNetMask("255.255.254.0");
		
		Debug.println("HostBits:" + t.getHostBits() + " S:"  + t.getSubNetMask());
		
	}
}
