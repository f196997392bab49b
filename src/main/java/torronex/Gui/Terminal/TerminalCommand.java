/*
 * Holds one numbered terminal command and turns it into the bytes to send. getCommandBytes takes
 * the whole content of sourceName when that path is set, and otherwise the command text. Text
 * without "^&" is used as is; text with it goes through parseHex, which turns each "^&" plus two
 * hex digits into one byte and keeps every other character as one byte. getHex reads the digits
 * from a static table of "00" to "FF", built on first use and shared by all instances.
 */
package torronex.Gui.Terminal;

import torronex.Debug;
import torronex.Device.Common.BitTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class TerminalCommand implements Serializable
{
    int index = 0;
    String sourceName = null;
    String targetName = null;
    String command = null;

    /**
     * Maps uppercase two-digit hex strings to 0 through 255; getHex fills it lazily.
     */
    public static HashMap<String, Integer> hex = null;

    public TerminalCommand(int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }

    public String getSourceName()
    {
        return sourceName;
    }

    public void setSourceName(String sourceName)
    {
        this.sourceName = sourceName;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public void setTargetName(String targetName)
    {
        this.targetName = targetName;
    }

    public String getCommand()
    {
        return command;
    }

    public void setCommand(String command)
    {
        this.command = command;
    }

    public byte[] getCommandBytes()
    {
        byte[] b = null;
        if (sourceName != null && sourceName.length() > 0)
        {
            try
            {
                File file = new File(sourceName);
                // The whole file is read into a buffer sized by the file's length.
                int length = (int) file.length();
                b = new byte[length];
                FileInputStream f = new FileInputStream(file);
                f.read(b, 0, length);
                f.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if (command != null)
        {
            // getBytes here uses the platform default charset.
            if (command.indexOf("^&") < 0)
            {
                b = command.getBytes();
            }
            else
            {
                b = parseHex(command);
            }
        }
        // null when neither a source path nor a command is set.
        return b;
    }

    public byte[] parseHex(String value)
    {
        ArrayList<Byte> list = new ArrayList<Byte>();
        byte[] b = null;
        char start = '^';
        char startOK = '&';
        char c1 = 0;
        char c2 = 0;
        int i = 0;
        for (i = 0; i < value.length(); i++)
        {
            c1 = value.charAt(i);
            if (i + 1 < value.length())
            {
                c2 = value.charAt(i + 1);
            }
            // The escape needs both digits present: near the end, at "^&0", i + 3 is not below the
            // length, so each of those characters is kept as a plain byte.
            if (c1 == start && c2 == startOK && i + 3 < value.length())
            {
                // Example: in "A^&0D", 'A' goes through convertToByte, then "0D" is read and
                // getHex gives 13; i then skips three more characters, so the loop resumes after
                // the D.
                String s = value.charAt(i + 2) + "" + value.charAt(i + 3);
                list.add(BitTool.convertToByte(getHex(s)));
                i = i + 3;
            }
            else
            {
                list.add(BitTool.convertToByte(c1));
            }
        }
        b = new byte[list.size()];
        i = 0;
        for (byte by : list)
        {
            b[i] = by;
            i++;
        }
        return b;
    }

    public static void main(String[] args)
    {
        Debug.init();
        TerminalCommand t = new TerminalCommand(0);
        t.parseHex("^&10^&07^&0B^&00^&07^&0B^&16");
    }

    public void initHex()
    {
        // Keys below 16 get a leading zero, so every key has two uppercase digits: 10 maps from
        // "0A" and 171 from "AB".
        hex = new HashMap<String, Integer>();
        for (int i = 0; i < 256; i++)
        {
            if (i < 16)
            {
                hex.put("0" + Integer.toHexString(i).toUpperCase(), i);
            }
            else
            {
                hex.put(Integer.toHexString(i).toUpperCase(), i);
            }
        }
    }

    public int getHex(String v)
    {
        String value = v.toUpperCase();
        if (hex == null)
        {
            initHex();
        }
        // A single digit is padded, so "a" looks up "0A".
        if (value.length() == 1)
        {
            return hex.get("0" + value);
        }
        int i = 0;
        try
        {
            // An unknown pair yields null; unboxing it throws, the catch prints the value and 0 is
            // returned. Example: "0d" uppercases to "0D" and gives 13.
            i = hex.get(value);
        }
        catch (Exception ex)
        {
            System.err.println("value:" + value);
        }
        return i;
    }
}
