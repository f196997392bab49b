/*
 * Holds one log entry: a type code, capture time, port name, and either text or a byte buffer.
 * Entries can be rendered as length-prefixed records for the log socket. Ids come from a static
 * counter that every constructor increments. Byte payloads are copied on construction and turned
 * into a hex-and-ASCII dump only when toString first needs text.
 */
package torronex.Log;

import torronex.Port;

public class LogData {
    /**
     * Type codes stored in the type field and written into each rendered record.
     */
    public static final int ALL_DATA   = 0;
    public static final int TCP_DATA   = 1;
    public static final int JOB_TEXT   = 2;
    public static final int XML_TEXT   = 3;
    public static final int SERIAL_DATA= 4;

    long   id          = 0;
    long   time        = 0;
    int    type        = 0;
    String text        = null;
    /**
     * Shared across instances; only the text constructor reads and updates it.
     */
    static long lastTime   = 0;
    String port        = "-";
    byte[] byteData    = null;
    String description = null;
	static long lastID = 0;

    public LogData(int type, Port port, String text)
    {
		id = ++lastID;
    	time = System.currentTimeMillis();
        if (port!=null)
            this.port = port.getName();
        else this.port = "-"; 
        // Keeps times from this constructor from running backwards, e.g. lastTime 1000 and a clock
        // reading of 999 store 1000.
        if (time<lastTime)
            time++;
        this.type  = type;
        this.text  = text;
        lastTime = time;
    }
    public LogData(int type, Port port, byte[] b)
    {
		time = System.currentTimeMillis();
    	id = ++lastID;
        if (port!=null)
            this.port = port.getName();
        else this.port = "-"; 
        this.type  = type;
        // The caller's array is copied, so later changes to it do not alter the entry; a null
        // array throws here.
        byteData   = new byte[b.length];
        System.arraycopy(b,0,byteData,0,b.length);
    }
    public LogData(int type, Port port, String description, byte[] b)
    {
		time = System.currentTimeMillis();
    	id = ++lastID;
        this.description = description;
        this.type  = type;
        if (port!=null)
            this.port = port.getName();
        else this.port = "-"; 
        byteData   = new byte[b.length];
        System.arraycopy(b,0,byteData,0,b.length);
    }
    public LogData(int type, Port port, String description, String text)
    {
		time = System.currentTimeMillis();
    	id = ++lastID;
        this.type  = type;
        if (port!=null)
            this.port = port.getName();
        else this.port = "-"; 
        // The description is merged into the text rather than kept in the description field.
        this.text = description+"\r\n"+text;
    }
    public long getTime()
    {
        return time;
    }
    public int getType()
    {
        return type;
    }
    public String getText()
    {
        return text;
    }
    public String toString()
    {
        String data;
        String ret;

        // A byte-only entry is rendered once and cached in text, so later calls and getText return
        // the dump.
        if ((text==null)&&(byteData!=null))
        {
            if (description!=null)
                text = description+"\r\n"+getByteText(byteData);
            else 
                text = "\r\n"+getByteText(byteData);
        }
		// Record layout is "{length;id;time;type;port>text}", e.g. id 5, time 100, type 1, port
		// "-", text "ok" gives "{12;5;100;1;->ok}"; text or byteData has to be set, because text
		// is trimmed here.
		data = ""+id+";"+getTime()+";"+getType()+";"+port+">"+text.trim();
		ret = "{"+data.length()+";"+data+"}";
        return ret;
    }
    public String fill4(int nr)
    {
        // Left-pads with zeros to four digits, e.g. 7 becomes "0007"; longer numbers stay as they
        // are.
        String ret = ""+nr;
        while (ret.length()<4)
            ret = "0"+ret;
        return ret;
    }
    public synchronized String getByteText(byte[] b)
    {
        String c      = "";
        String ret    = "";
        String hexText= "";
        String asciText="";
        String hex     = "";
        int textLength = 65;
        
        if (b!=null)
        {
            for (int i=0;i<b.length;i++)
            {
                // Every 20 bytes the finished row is flushed and a new one starts with its offset,
                // e.g. "0020:\t".
                if(i%20==0)
                {
                    if (asciText.length()>0)
                    {
                        ret += fill(hexText,textLength)+"\t"+asciText.replace('\n', ' ').replace('\r', ' ').replace('\t', ' ')+"\r\n";
                    }
                    hexText  = fill4(i)+":\t";
                    asciText = "";
                }
                // Only positive byte values appear as themselves in the ASCII column; zero and
                // values of 0x80 and above are shown as byte 1.
                if (b[i]>0)
                    c = new String(new byte[]{b[i]});
                else 
                    c = new String(new byte[]{1});
                hex = Integer.toHexString(uInt(b[i])).toUpperCase().trim();
                if (hex.length()<2)
                    hex = "0"+hex;
                hexText += hex+" ";
                asciText += c;
            }
        }
        if (asciText.length()>0)
        {
            // Flushes the last, possibly short, row; hex columns are padded to 65 characters so
            // the ASCII column lines up.
            ret += fill(hexText,textLength)+"\t"+asciText.replace('\n', ' ').replace('\r', ' ').replace('\t', ' ')+"\r\n";
        }
        return ret;
    }
    public String fill(String text, int length)
    {
        String ret = text;
        while (ret.length()<length)
            ret = ret + " ";
        return ret;
    }
    public static synchronized int uInt(byte b)
    {
        int i = 0;

        // Maps signed bytes to 0..255, e.g. -1 becomes 255.
        if (b >= 0)
            i = b;
        else
            i = 256 + b;
        return i;
    }
	public String getPortName() {
		if (port==null)
			port = "-";
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public byte[] getByteData() {
		return byteData;
	}
	public void setByteData(byte[] byteData) {
		this.byteData = byteData;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public long getID() {
		return id;
	}
}
