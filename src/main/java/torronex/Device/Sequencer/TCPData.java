/*
 * Keeps the network and mail settings of a SequencerDevice, loading them from TCP_ parameters in
 * init and writing them back under the same keys in writeMap. The subnet is stored only as a count
 * of host bits: setSubNetMask turns a dotted mask into that count, and getSubNetMask rebuilds the
 * dotted mask from it. The String setters for the port and the three IP addresses report whether
 * the value changed. getBytes turns a dotted address into four bytes for the byte-array getters,
 * and main runs the mask conversion once as a demonstration.
 */
package torronex.Device.Sequencer;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Tools.MyTokenizer;

import java.io.IOException;
import java.util.HashMap;

public class TCPData
{
    SequencerDevice device = null;

    String ipAddress = null;
    /**
     * Number of zero bits at the low end of the subnet mask; 8 corresponds to 255.255.255.0.
     */
    int hostBits = 8;
    int tcpPort = 0;
    String gatewayIPAddress = null;
    String dnsIPAddress = null;
    String user = null;
    String password = null;
    String eMailServerAddress = null;
    String senderAddress = null;
    String senderDomain = null;
    String empfaengerAddress1 = null;
    String empfaengerAddress2 = null;
    String empfaengerAddress3 = null;
    String empfaengerAddress4 = null;
    String subNetMask = null;
    
    public TCPData(SequencerDevice device)
    {
        this.device = device;
    }

    
    public void init()
    {
        
        hostBits = device.getParaInt("TCP_HostBits");
        if (hostBits == 0)
        {
           hostBits = 8;
        }
        tcpPort = device.getParaInt("TCP_Port");
        // The key strings here must match those in writeMap letter for letter, including
        // TCP_IPAdress and TCP_Passsword, or a value is read from one parameter and saved under
        // another.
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
        map.put("TCP_HostBits", this.hostBits);
        map.put("TCP_Port", this.tcpPort);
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
    

    public SequencerDevice getDevice()
    {
        return device;
    }

    public void setDevice(SequencerDevice device)
    {
        this.device = device;
    }
  

    public int getHostBits()
    {
        return hostBits;
    }


    public void setHostBits(int hostBits)
    {
        this.hostBits = hostBits;
    }


    public int getTCPPort()
    {
        return tcpPort;
    }


    /**
     * Returns true only when the new port differs from the old one, so callers can tell whether
     * anything changed.
     */
    public boolean setTCPPort(int tcpPort)
    {
        boolean ret = (this.tcpPort != tcpPort);
        this.tcpPort = tcpPort;
        return ret;
    }


    public String getIPAddress()
    {
        return ipAddress;
    }

    public byte[] getIPAddressBytes()
    {
        return getBytes(ipAddress);
    }


    public boolean setIPAddress(String ipAddress)
    {
        // isEqual treats two nulls as equal, so setting null over null reports no change.
        boolean ret = !isEqual(this.ipAddress, ipAddress);
        this.ipAddress = ipAddress;
        return ret;
    }

    /**
     * Joins the four numbers with dots without any range check and, unlike the String setter,
     * reports no change; 192, 168, 0, 10 gives 192.168.0.10.
     */
    public void setIPAddress(int part1, int part2, int part3, int part4)
    {
        this.ipAddress = part1 + "." + part2 + "." + part3 + "." + part4;
    }

    public String getGatewayIPAddress()
    {
        return gatewayIPAddress;
    }

    public byte[] getGatewayIPAddressBytes()
    {
        return getBytes(gatewayIPAddress);
    }


    public boolean setGatewayIPAddress(String gatewayIPAddress)
    {
        boolean ret = !isEqual(this.gatewayIPAddress, gatewayIPAddress);
        this.gatewayIPAddress = gatewayIPAddress;
        return ret;
    }

    public void setGatewayIPAddress(int part1, int part2, int part3, int part4)
    {
        this.gatewayIPAddress = part1 + "." + part2 + "." + part3 + "." + part4;
    }

    
    public String getDNSIPAddress()
    {
        return dnsIPAddress;
    }

    public byte[] getDNSIPAddressBytes()
    {
        return getBytes(dnsIPAddress);
    }


    public boolean setDNSIPAddress(String dnsIPAddress)
    {
        boolean ret = !isEqual(this.dnsIPAddress, dnsIPAddress);
        this.dnsIPAddress = dnsIPAddress;
        return ret;
    }

    public void setDNSIPAddress(int part1, int part2, int part3, int part4)
    {
        this.dnsIPAddress = part1 + "." + part2 + "." + part3 + "." + part4;
    }
    


    /**
     * Null-aware comparison: true for two nulls, false when exactly one is null, otherwise
     * String.equals.
     */
    public boolean isEqual(String s1, String s2)
    {
        boolean ret = false;

        if (s1 == null && s2 == null)
            ret = true;
        else if (s1 != null && s2 == null)
            ret = false;
        else if (s1 == null && s2 != null)
            ret = false;
        else
            ret = s1.equals(s2);

        return ret;
    }


    public String getEMailServerAddress()
    {
        return eMailServerAddress;
    }


    public void setEMailServerAddress(String eMailServerAddress)
    {
        this.eMailServerAddress = eMailServerAddress;
    }


    public String getSenderAddress()
    {
        return senderAddress;
    }


    public void setSenderAddress(String senderAddress)
    {
        this.senderAddress = senderAddress;
    }


    public String getSenderDomain()
    {
        return senderDomain;
    }


    public void setSenderDomain(String senderDomain)
    {
        this.senderDomain = senderDomain;
    }


    public String getUser()
    {
        return user;
    }



    public void setUser(String user)
    {
        this.user = user;
    }



    public String getPassword()
    {
        return password;
    }



    public void setPassword(String password)
    {
        this.password = password;
    }



    public String getEmpfaengerAddress1()
    {
        return empfaengerAddress1;
    }



    public void setEmpfaengerAddress1(String empfaengerAddress1)
    {
        this.empfaengerAddress1 = empfaengerAddress1;
    }

    
    public String getEmpfaengerAddress2()
    {
        return empfaengerAddress2;
    }



    public void setEmpfaengerAddress2(String empfaengerAddress2)
    {
        this.empfaengerAddress2 = empfaengerAddress2;
    }



    public String getEmpfaengerAddress3()
    {
        return empfaengerAddress3;
    }



    public void setEmpfaengerAddress3(String empfaengerAddress3)
    {
        this.empfaengerAddress3 = empfaengerAddress3;
    }



    public String getEmpfaengerAddress4()
    {
        return empfaengerAddress4;
    }



    public void setEmpfaengerAddress4(String empfaengerAddress4)
    {
        this.empfaengerAddress4 = empfaengerAddress4;
    }
    
    
    /**
     * Always returns a new four-byte array. It stays all zero when ip is null or has no dot after
     * its first character; otherwise the first four dotted parts are converted in order through
     * BitTool.convertToByte.
     */
    public byte[] getBytes(String ip)
    {
        byte[] b = new byte[4];

        if (ip != null && ip.indexOf(".") > 0)
        {
            MyTokenizer t = new MyTokenizer(ip, ".");
            b[0] = BitTool.convertToByte(t.getInt(0).intValue());
            b[1] = BitTool.convertToByte(t.getInt(1).intValue());
            b[2] = BitTool.convertToByte(t.getInt(2).intValue());
            b[3] = BitTool.convertToByte(t.getInt(3).intValue());
        }

        return b;
    }
    
    
    public boolean setSubNetMask(String subNetMask)
    {
        boolean ret = false;
        int oldHostBits = hostBits;
        
        if (subNetMask != null && subNetMask.indexOf(".") > 0)
        {
            MyTokenizer t = new MyTokenizer(subNetMask, ".");
            long x = t.getLong(0) << 24;
            Debug.println("HostBits:" + x + " " + t.getLong(0));
            x = x + (t.getLong(1) << 16);
            x = x + (t.getLong(2) << 8);
            x = x + t.getLong(3);
            hostBits = 0;

            // count trailing zero bits of the mask
            while(hostBits < 32 && (x & (1 << hostBits)) == 0)
            {
                hostBits++;
            }
        }
        
        ret = (hostBits != oldHostBits);
        return ret;
    }
    
    
    /**
     * Works backwards from hostBits. The literal 0xFFffFFff is an int equal to -1, so max is -1
     * with all 64 bits set, and the left shift clears the low hostBits bits. The result is
     * negative for any hostBits from 0 to 63, so toHexString always yields 16 digits, and the last
     * eight are cut into four two-digit octets. For hostBits 9, fffffffffffffe00 ends in fffffe00,
     * which gives 255.255.254.0.
     */
    public String getSubNetMask()
    {
        String s = "";
        long max = 0xFFffFFff;
        
        
        long v = max << this.hostBits;

        String t = Long.toHexString(v);
        String t1 = t.substring(t.length() - 2, t.length());
        String t2 = t.substring(t.length() - 4, t.length() - 2);
        String t3 = t.substring(t.length() - 6, t.length() - 4);
        String t4 = t.substring(t.length() - 8, t.length() - 6);

        int s1 = Integer.parseInt(t1, 16);
        int s2 = Integer.parseInt(t2, 16);
        int s3 = Integer.parseInt(t3, 16);
        int s4 = Integer.parseInt(t4, 16);
        
 
        // t4 holds the highest octet and t1 the lowest, hence the reversed order.
        s = s4 + "." + s3 + "." + s2 + "." + s1;
                
        return s;
    }
    
    /**
     * Needs no device because neither mask method touches it; after the trace line from
     * setSubNetMask it prints HostBits:9 and S:255.255.254.0.
     */
    public static void main(String[] args)
    {
        TCPData t = new TCPData(null);
        t.setSubNetMask("255.255.254.0");
        Debug.println("HostBits:" + t.getHostBits() + " S:" + t.getSubNetMask());
    }
}
