/*
 * Holds four e-mail addresses and eight mail texts for an MSL3 device. init loads them from the
 * device's parameter strings under the keys TM_EMail_0..3 and TM_MailText_0..7, and writeMap puts
 * them back into a map under the same keys through device.nvl. Calling writeMap before init passes
 * null entries to nvl.
 */
package torronex.Device.MSL3;

import java.io.IOException;
import java.util.HashMap;

//Contains config data of the TCP module
public class TCPModul
{
    MSL3Device device=null;
    String[] email=new String[4];
    String [] mailText=new String[8];


    public TCPModul(MSL3Device device)
    {
        this.device = device;
    }


    public void init() {
        for(int i=0;i<email.length;i++)
        {
            email[i]=device.getParaString("TM_EMail_"+i);
        }
        for(int i=0;i<mailText.length;i++)
        {
            mailText[i]=device.getParaString("TM_MailText_"+i);
        }

    }

    public void writeMap(HashMap<String, Object> table) throws IOException {
        for(int i=0;i<email.length;i++)
        {
            table.put("TM_EMail_"+i,device.nvl(email[i]));
        }
        for(int i=0;i<mailText.length;i++)
        {
            table.put("TM_MailText_"+i,device.nvl(mailText[i]));
        }
    }


    public MSL3Device getDevice() {
        return device;
    }

    public void setDevice(MSL3Device device) {
        this.device = device;
    }


    /**
     * Returns the live array, so changes by the caller alter this object's state.
     */
    public String[] getEMail() {
        return email;
    }

    public void setEMail(String[] eMail) {
        this.email = eMail;
    }
    /**
     * index must be 0 to 3 for the default array, else ArrayIndexOutOfBoundsException is thrown.
     */
    public void setEMail(int index, String eMail) { this.email[index] = eMail;}


    public String[] getMailText() {
        return mailText;
    }

    public void setMailText(String[] smsText) {
        this.mailText = smsText;
    }
    public void setMailText(int index, String smsText){this.mailText[index] = smsText;}
}
