/*
 * Unpacks a six-byte record into address, period, dif, dife, vif and vife values and logs them.
 * The record is marked valid only when dif and period are above zero and vif is nonzero.
 */
package torronex.Device.MSL3.Reader;

import torronex.Debug;
import torronex.Device.Common.BitTool;

class MBusDef
{
    int address=0;
    int period=0;
    int dif=0;
    int dife=0;
    int vif=0;
    int vife=0;
    public boolean isValid=false;

    /**
     * Reads b[0] to b[5], so a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public MBusDef(byte [] b)
    {
        address=BitTool.uInt(b[0]);
        period=BitTool.uInt(b[1]);
        dif=BitTool.uInt(b[2]);
        dife=BitTool.uInt(b[3]);
        vif=BitTool.uInt(b[4]);
        vife=BitTool.uInt(b[5]);
        Debug.p("Address: "+address+" Period:"+period+"Vif:"+vif+"Vife:"+vife+" Dif:"+dif+" dife: "+dife);
        if(dif>0 &&  vif!=0 && period>0 )
        {
            isValid=true;
        }else
        {
            isValid=false;
        }

    }
}
