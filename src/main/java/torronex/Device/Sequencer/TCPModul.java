/*
 * Holds four e-mail entries and eight mail texts of a SequencerDevice. init reads them from
 * TM_EMail_0 to 3 and TM_MailText_0 to 7, and writeMap writes them back under the same keys, each
 * string passed through device.nvl.
 */
package torronex.Device.Sequencer;

import java.io.IOException;
import java.util.HashMap;

public class TCPModul
{
    SequencerDevice device = null;

    /**
     * The loop bounds in init and writeMap come from these lengths, so replacing an array through
     * a setter changes how many keys are read and written.
     */
    String[] email = new String[4];
    String[] mailText = new String[8];


    public TCPModul(SequencerDevice device)
    {
        this.device = device;
    }

    
    public void init()
    {
        for (int i = 0; i < email.length; i++)
        {
            email[i] = device.getParaString("TM_EMail_" + i);
        }
        
        for (int i = 0; i <mailText.length; i++)
        {
            mailText[i] = device.getParaString("TM_MailText_" + i);
        }
    }


    public void writeMap(HashMap<String, Object> map) throws IOException
    {
        for (int i = 0; i < email.length; i++)
        {
            map.put("TM_EMail_" + i, device.nvl(email[i]));
        }
        for (int i = 0; i < mailText.length; i++)
        {
            map.put("TM_MailText_" + i, device.nvl(mailText[i]));
        }
    }

    

    public SequencerDevice getDevice()
    {
        return device;
    }


    public void setDevice(SequencerDevice device)
    {
        this.device = device;
    }


    public String[] getEMail()
    {
        return email;
    }



    public void setEMail(String[] eMail)
    {
        this.email = eMail;
    }

    
    
    /**
     * The index must lie within the current array, or ArrayIndexOutOfBoundsException is thrown.
     */
    public void setEMail(int index, String eMail)
    {
        this.email[index] = eMail;
    }

    

    public String[] getMailText()
    {
        return mailText;
    }

    

    public void setMailText(String[] smsText)
    {
        this.mailText = smsText;
    }
    
    
    

    public void setMailText(int index, String smsText)
    {
        this.mailText[index] = smsText;
    }    

}
