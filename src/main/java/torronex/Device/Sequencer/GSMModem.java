/*
 * Holds the GSM modem settings of a SequencerDevice as plain fields, loading them from the
 * device's parameters in init and writing them back under the same GM_ keys in writeMap. The key
 * strings are the only link between the two methods, so a value survives the round trip only if
 * both methods spell its key the same way. The device must be set before init or writeMap is
 * called, since both call into it. The remaining methods are plain accessors with no checks.
 */
package torronex.Device.Sequencer;

import java.io.IOException;
import java.util.HashMap;

public class GSMModem
{
    /**
     * Set by the constructor or setDevice; init and writeMap throw a NullPointerException while it
     * is null.
     */
    SequencerDevice device = null;

    int receiveLevel = 0;
    String kontoStand = null;
    String konto = null;
    String chargeKonto = null;
    String paraRelaisOn = null;
    String paraRelaisOff = null;
    String paraReadState = null;
    String paraQuittung = null;
    String eMail = null;
    String smsStatus = null;
    int smsHour = 0;
    int smsDay = 0;

    /**
     * Four slots, read and written under GM_Telephone_0 to GM_Telephone_3. Both loops take their
     * count from the array's length, so replacing the array through setTelephone changes how many
     * keys init fills and writeMap emits.
     */
    String[] telephone = new String[4];


    public GSMModem(SequencerDevice device)
    {
        this.device = device;
    }

    
    /**
     * Overwrites every field from the device, so values set through the setters before this call
     * are lost. Call it before writeMap to export what the device holds.
     */
    public void init()
    {
    	receiveLevel = device.getParaInt("GM_ReceiveLevel");
        kontoStand = device.getParaString("GM_Kontostand");
        konto = device.getParaString("GM_Konto");
        chargeKonto = device.getParaString("GM_ChargeKonto");
        paraRelaisOn = device.getParaString("GM_ParaRelaisOn");
        paraRelaisOff = device.getParaString("GM_ParaRelaisOff");
        paraReadState = device.getParaString("GM_ParaReadState");
        paraQuittung = device.getParaString("GM_ParaQuittung");
        eMail = device.getParaString("GM_EMail");
        smsStatus = device.getParaString("GM_SMSStatus");
        smsHour = device.getParaInt("GM_SMSHour");
        smsDay = device.getParaInt("GM_SMSDay");

        for (int i = 0; i < telephone.length; i++)
        {
            telephone[i] = device.getParaString("GM_Telephone_" + i);
        }
    }


    public void writeMap(HashMap<String, Object> map) throws IOException
    {
        // The numeric fields go in as boxed Integers unchanged, while each String is passed
        // through device.nvl first.
        map.put("GM_ReceiveLevel", receiveLevel);
        map.put("GM_Kontostand", device.nvl(kontoStand));
        map.put("GM_Konto", device.nvl(konto));
        map.put("GM_ChargeKonto", device.nvl(chargeKonto));
        map.put("GM_ParaRelaisOn", device.nvl(paraRelaisOn));
        map.put("GM_ParaRelaisOff", device.nvl(paraRelaisOff));
        map.put("GM_ParaReadState", device.nvl(paraReadState));
        map.put("GM_ParaQuittung", device.nvl(paraQuittung));
        map.put("GM_EMail", device.nvl(eMail));
        map.put("GM_SMSStatus", device.nvl(smsStatus));
        map.put("GM_SMSHour", smsHour);
        map.put("GM_SMSDay", smsDay);
        for (int i = 0; i < telephone.length; i++)
        {
            map.put("GM_Telephone_" + i, device.nvl(telephone[i]));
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


    public int getReceiveLevel()
    {
        return receiveLevel;
    }


    public void setReceiveLevel(int receiveLevel)
    {
        this.receiveLevel = receiveLevel;
    }


    public String getKontoStand()
    {
        return kontoStand;
    }


    public void setKontoStand(String kontoStand)
    {
        this.kontoStand = kontoStand;
    }


    public String getKonto()
    {
        return konto;
    }


    public void setKonto(String konto)
    {
        this.konto = konto;
    }


    public String getChargeKonto()
    {
        return chargeKonto;
    }


    public void setChargeKonto(String chargeKonto)
    {
        this.chargeKonto = chargeKonto;
    }



    public String getParaRelaisOn()
    {
        return paraRelaisOn;
    }



    public void setParaRelaisOn(String paraRelaisOn)
    {
        this.paraRelaisOn = paraRelaisOn;
    }



    public String getParaRelaisOff()
    {
        return paraRelaisOff;
    }



    public void setParaRelaisOff(String paraRelaisOff)
    {
        this.paraRelaisOff = paraRelaisOff;
    }



    public String getParaReadState()
    {
        return paraReadState;
    }



    public void setParaReadState(String paraReadState)
    {
        this.paraReadState = paraReadState;
    }



    public String getParaQuittung()
    {
        return paraQuittung;
    }



    public void setParaQuittung(String paraQuittung)
    {
        this.paraQuittung = paraQuittung;
    }



    /**
     * Returns the stored array itself, so writes into the returned array change this object's
     * numbers too.
     */
    public String[] getTelephone()
    {
        return telephone;
    }



    public void setTelephone(String[] telephone)
    {
        this.telephone = telephone;
    }



    /**
     * No range check of its own: an index outside 0 to length minus one throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setTelephone(int index, String telephone)
    {
        this.telephone[index] = telephone;
    }



    public String getEMail()
    {
        return eMail;
    }



    public void setEMail(String mail)
    {
        this.eMail = mail;
    }



    public String getSmsStatus()
    {
        return smsStatus;
    }



    public void setSmsStatus(String smsStatus)
    {
        this.smsStatus = smsStatus;
    }



    public int getSmsHour()
    {
        return smsHour;
    }



    public void setSmsHour(int smsHour)
    {
        this.smsHour = smsHour;
    }



    public int getSmsDay()
    {
        return smsDay;
    }



    public void setSmsDay(int smsDay)
    {
        this.smsDay = smsDay;
    }
}
