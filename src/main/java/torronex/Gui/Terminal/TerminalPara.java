/*
 * Holds the terminal settings as one shared instance. The first getDefault reads key=value lines
 * from terminal.cfg in the work path into a map, init turns them into typed fields with defaults,
 * and save writes the fields back. Missing or unparsable entries fall back to COM1, port type 1,
 * 9600 baud, 8 bits, parity 0 and hex mode off. The port is created lazily from the stored name
 * and type on the first getPort.
 */
package torronex.Gui.Terminal;

import torronex.Debug;
import torronex.Port;
import torronex.Tools.Toolbox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

public class TerminalPara
{
    static File optionFile = null;
    Port port = null;
    String portName=null;
    int portType=1;
    int baud = 9600;
    int bit=8;
    int parity=0;
    boolean hexMode=false;
    
    String fileName="terminal.txt"; //$NON-NLS-1$
    
    protected HashMap<String,String> paraMap = new HashMap<String,String> ();

    /**
     * Loads, saves and reads the settings again. getDefault returns the same instance the second
     * time, so the file is not read again.
     */
    static public void main(String[] args)
    {
        TerminalPara t = TerminalPara.getDefault();
        t.getPort();
        try
        {
            t.save();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        t = TerminalPara.getDefault(); 
        t.getPort();
    }

    /**
     * Created by the first getDefault and kept for the rest of the run.
     */
    static TerminalPara terminalPara=null;

    /**
     * A missing or unreadable file makes initDevice throw. The trace is printed and init still
     * runs, so every field gets its default.
     */
    private TerminalPara()
    {
        try
        {
            initDevice();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    init();
    }
    
    public static TerminalPara getDefault()
    {
        if (terminalPara == null)
        {
            terminalPara = new TerminalPara();
        }
        return terminalPara;
    }

    public int getBit()
    {
        return bit;
    }

    public void setBit(int bit)
    {
        this.bit = bit;
    }

    public int getParity()
    {
        return parity;
    }

    public void setParity(int parity)
    {
        this.parity = parity;
    }

    public void setPort(Port port)
    {
        this.port=port;
        
    }
    
    /**
     * Created once from portName and portType with timeout 0. A null from Port.getPort is returned
     * as is and tried again on the next call.
     */
    public Port getPort()
    {
        if (port == null)
        {
            port = Port.getPort(portName,portType);
            if (port != null)
                port.setTimeOut(0);
        }
        return port;
    }
    
    public void changeBaud(int b)
    {
        getPort().changeBaud(b);
    }

    public int getBaud()
    {
        return baud;
    }

    public void setBaud(int baud)
    {
        this.baud = baud;
    }
    
    public void setHexMode(boolean hexMode)
    {
        this.hexMode=hexMode;
    }

    public boolean isHexMode()
    {
        return hexMode;
    }    
    /**
     * Each line is trimmed. One-character lines, comments starting with #, and lines with no =
     * after the first character are skipped. The key is lowercased, so "Baud = 19200" stores baud
     * -> 19200, and a repeated key keeps its last value.
     */
    public void initDevice() throws Exception
    {
        String line = null;
        BufferedReader reader = new BufferedReader(new FileReader(getOptionFile()));
        String n = null;
        String value = null;
        int index  = 0;

        while ((line = reader.readLine()) != null)
        {
            line = line.trim();
            index = line.indexOf("="); //$NON-NLS-1$
            if ((line.length() > 1) && (!line.startsWith("#")) && (index > 0)) //$NON-NLS-1$
            {
                n = line.substring(0, index).trim();
                value = line.substring(index + 1).trim();
                paraMap.put(n.trim().toLowerCase(),value);
            }
        }
        reader.close();
    }

    public String getParaString(String name)
    {
        String ret = null;
        try
        {
            ret = paraMap.get(name.toLowerCase());
        }
        catch (NumberFormatException e)
        {
            ret = null;
        }
        return ret;
    }

    /**
     * Returns 0 for a missing or non-numeric value; for example, Baud=fast gives 0, which init
     * then replaces with 9600.
     */
    public int getParaInt(String name)
    {
        int ret = 0;
        try
        {
            String t = paraMap.get(name.toLowerCase());
            if (t!=null)
                ret = Integer.valueOf(t).intValue();
        }
        catch (NumberFormatException ex)
        {
            ret = 0;
        }
        return ret;
    }


    
    /**
     * Boolean.valueOf gives true only for the text true in any case; any other value, or no value,
     * gives false.
     */
    public boolean getParaBoolean(String name)
    {
        boolean ret = false;
        try
        {
            String t = paraMap.get(name.toLowerCase());
            if (t != null)
                ret = Boolean.valueOf(t).booleanValue();
        }
        catch (NumberFormatException ex)
        {
            ret = false;
        }
        return ret;
    }
    /**
     * For the int settings, 0 means absent or unparsable, so a stored porttype, baud or bit of 0
     * is replaced by its default. Parity keeps 0.
     */
    protected void init()
    {
        portName = getParaString("portname"); //$NON-NLS-1$
        if (portName == null)
        {
            portName = "COM1"; //$NON-NLS-1$
        }
        portType = getParaInt("porttype"); //$NON-NLS-1$
        if (portType == 0)
        {
            portType = 1; 
        }
        baud = getParaInt("Baud"); //$NON-NLS-1$
        Debug.println("baud:"+baud); //$NON-NLS-1$
        if (baud==0)
            baud=9600;

        bit=getParaInt("Bit"); //$NON-NLS-1$
        if (bit==0)
            bit=8;
        
        parity=getParaInt("Parity"); //$NON-NLS-1$
        hexMode=getParaBoolean("HexMode"); //$NON-NLS-1$
   }

    /**
     * @throws Exception
     */
    public void save() throws Exception
    {
        // Keys are written in mixed case; lookups lowercase them, so they read back the same. Port
        // name and type come from the live port when there is one, else from the portName and
        // portType fields.
        Port p = getPort();
        String pName = (p != null) ? p.getName() : portName;
        String pType = (p != null) ? "" + p.getPortType() : "" + portType; //$NON-NLS-1$ //$NON-NLS-2$
        BufferedWriter writer = new BufferedWriter(Toolbox.getFileWriter(getOptionFile()));
        // Writes six keys in this order, each line ended by CR LF.
        writer.write("Portname" + "=" + nvl(pName) + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        writer.write("Porttype" + "=" + pType + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        writer.write("Baud" + "=" + baud + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
        writer.write("Bit" + "=" + bit + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
        writer.write("Parity" + "=" + parity + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
        writer.write("HexMode" + "=" + hexMode + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
        
        writer.close();

    }


    /**
     * A missing port name is saved as an empty value, and init reads that back as an empty string
     * rather than COM1.
     */
    public String nvl(String s)
    {
        if (s == null)
        {
            return ""; //$NON-NLS-1$
        }
        else
            return s;
    }

    /**
     * Built once from Toolbox.getWorkPath and the platform file separator; for example, a work
     * path /home/x gives /home/x/terminal.cfg.
     */
    public static File getOptionFile()
    {
        if (optionFile == null)
        {
            optionFile = new File((Toolbox.getWorkPath() + System.getProperty("file.separator")) 
                    + "terminal.cfg"); //$NON-NLS-1$
        }
        return optionFile;
    }
}
