/*
 * Deletes one stored SMS by its 1-based slot with AT+CMGD. The answer is turned into an error code
 * (0, 1, 2 or 99) that ComHandler.sendReal reads after the reply arrives.
 */
package torronex.Device.SMS2.SMS;

import torronex.Debug;
import torronex.EndFinder;

public class ModemDeleteSMS extends ModemBasic
{
    int index = 0;
    String telephone = "";
    public String getTelephone()
    {
        return telephone;
    }

    public int getIndex()
    {
        return index;
    }

    public ModemDeleteSMS(int pos)
    {
        super( "AT+CMGD="+(pos)+"\r");
        // index is zero-based, so new ModemDeleteSMS(1) sends "AT+CMGD=1\r" and stores index 0.
        index = pos-1;
    }

    @Override
    public EndFinder getEndFinder()
    {
        // Unlike ModemBasic, this builds a new finder on every call, with no timeout set here.
        ModemEndFinder endFinder = new ModemEndFinder(command);
        return endFinder;
    }

    @Override
    public void setResult(byte[] result)
    {
        super.setResult(result);

        // 99 stays unless the answer holds "OK" anywhere (giving 0) or else "ERROR" (giving 1),
        // found after its first character.
        this.setErrorCode(99);
        String text = this.getAnswerText();
        // Because getAnswerText always returns at least "\r\n", this test is met even for an empty
        // answer.
        if(text != null && text.length() > 1)
        {
            Debug.p("TEXT:"+text+"####");
            if(text.toUpperCase().indexOf("OK")>=0)
            {
                this.setErrorCode(0);
            }
            else if(text.toUpperCase().indexOf("ERROR")>0)
            {
                Debug.p("ERROR1 TEXT:"+text+"####");
                this.setErrorCode(1);
            }
            int pos = text.indexOf(":");
            if(pos > 0)
            {
                text = text.substring(pos+1).trim();
            }
        }
        else
        {
            Debug.p("ERROR2 TEXT:"+text+"####");
            this.setErrorCode(2);
        }
    }

    @Override
    public String getErrorCodeText()
    {
        // Only codes 99 and 1 have text; 0, 2 and any other code give an empty string.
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
     * Manual check that builds a delete for slot 1 and prints its toString.
     */
    public static void main(String[] args)
    {
        Debug.init();
        try
        {
            ModemDeleteSMS m = new ModemDeleteSMS(1);
            Debug.p("M:"+m);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        System.exit(0);
    }
}
