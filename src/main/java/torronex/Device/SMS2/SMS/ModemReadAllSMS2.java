/*
 * Lists every stored SMS with AT+CMGL="ALL" and parses the answer. An error code is set from
 * OK/ERROR, and the sender and message body are read from the text after the first colon. Only one
 * entry is parsed: commas from field 5 onward are joined back into the body, and the body is then
 * cut between carriage returns.
 */
package torronex.Device.SMS2.SMS;

import torronex.Debug;
import torronex.EndFinder;
import torronex.Tools.MyTokenizer;

import frontoffice.Util.BitTool;

public class ModemReadAllSMS2 extends ModemBasic
{
    int index = 0;
    String telephone = "";
    /**
     * Stays null until init finds more than five fields.
     */
    String message = null;

    public String getMessage()
    {
        return message;
    }

    public String getTelephone()
    {
        return telephone;
    }

    public int getIndex()
    {
        return index;
    }

    public ModemReadAllSMS2()
    {
        super( "AT+CMGL=\"ALL\"\r");
    }

    @Override
    public EndFinder getEndFinder()
    {
        // A fresh finder with a 2000 timeout is built on each call. That is below ComHandler's
        // 5000 floor for a single try, so send then waits the default time.
        ModemEndFinder endFinder = new ModemEndFinder(command);

        endFinder.setMaxTimeOut(2000);

        return endFinder;
    }

    @Override
    public void setResult(byte[] result)
    {
        super.setResult(result);

        // 99 stays unless "OK" appears anywhere (giving 0) or else "ERROR" after the first
        // character (giving 1). Only text after the first colon is parsed.
        this.setErrorCode(99);
        // The answer is trimmed before parsing, so leading line breaks do not move the colon or
        // the ERROR position.
        String text = this.getAnswerText().trim();
        if(text != null && text.length() > 1)
        {
            if(text.toUpperCase().indexOf("OK")>=0)
            {
                this.setErrorCode(0);
            }
            else if(text.toUpperCase().indexOf("ERROR")>0)
            {
                Debug.p("ERROR1 TEXT:"+text+"####");
                this.setErrorCode(1);
            }
            // init runs only when a colon appears after the first character; otherwise sender and
            // message keep their previous values.
            int pos = text.indexOf(":");
            if(pos > 0)
            {
                text = text.substring(pos+1).trim();
                init(text);
            }
        }
        else
        {
            Debug.p("ERROR2 TEXT:"+text+"####");
            this.setErrorCode(2);
        }
    }

    /**
     * Splits on commas. Field 2 is the sender with its quotes stripped. Fields 5 and later are
     * joined back with commas for the message; more than five fields are required.
     */
    public void init(String text)
    {
        Debug.p("init: "+text);

        MyTokenizer t  =new MyTokenizer(text, ",");

        if(t.values().size()>5)
        {
            // The surrounding quotes are removed one at a time, so a sender with only an opening
            // or only a closing quote is still cleaned.
            telephone = t.get(2).trim();
            if(telephone.startsWith("\""))
                telephone = telephone.substring(1).trim();
            if(telephone.endsWith("\""))
                telephone = telephone.substring(0, telephone.length()-1).trim();
            message = t.get(5);
            // Rejoining with commas keeps commas that belong to the message body, which the split
            // would otherwise drop.
            for(int i = 6; i < t.values().size(); i++)
                message = message + "," + t.get(i);
            message = message.trim();
            // The message runs from the first "\r" in fields 5 onward to the last "\r", trimmed. For
            // example, `x"\r\nhi\r\n\r\nOK` gives "hi".
            int pos = message.indexOf("\r");
            // With no carriage return, the whole joined text from field 5 on is kept as the
            // message.
            if(pos > 0)
            {
                message = message.substring(pos).trim();
                pos = message.lastIndexOf("\r");
                if(pos > 0)
                    message = message.substring(0, pos).trim();
            }
        }
    }

    @Override
    public String getErrorCodeText()
    {
        if(this.getErrorCode()==99)
            return "NO ANSWER";

        else
            if(this.getErrorCode()==1)
                return "RETURNED ERROR";

            else
                return "";
    }

    @Override
    public String toString()
    {
        String ret = "SMS_"+command;

        return ret;
    }

    /**
     * Manual check that turns a hex sample into text and feeds it through setResult; only the raw
     * text is printed.
     */
    public static void main(String[] args)
    {
        Debug.init();
        try
        {
            String t = "0A 2B 43 4D 47 4C 3A 20 31 2C 22 52 45 43 20 52 45 41 44 " +
                "22 2C 22 2B 34 39 31 37 38 34 31 38 30 33 39 31 22 2C 2C 22 31 " +
                "39 2F 30 39 2F 30 32 2C 31 31 3A 31 38 3A 34 30 2B 30 38 22 0D " +
                "0A 2A 31 31 33 34 38 31 39 33 37 31 31 31 31 39 39 39 39 74 65 " +
                "73 74 72 6F 3B 30 31 37 36 37 36 35 34 37 35 30 31 3B 33 33 32 " +
                "32 31 31 3B 3B 3B 3B 33 30 30 30 30 30 30 30 3B 3B 0D 0A 0D 0A " +
                "4F 4B 0D 0A ";

            byte[] b = BitTool.getBytesFromHex(t);
            String text = new String(b);
            Debug.p("#"+text+"#");
            ModemReadAllSMS2 m = new ModemReadAllSMS2();
            m.setResult(text.getBytes());

            Debug.p("M:"+text);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        System.exit(0);
    }
}
