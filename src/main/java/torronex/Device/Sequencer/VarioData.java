/*
 * Holds the Vario settings of a SequencerDevice, loaded from VD_ parameters in init and written
 * back under the same keys in writeMap. isTempWarning uses them to compare the device's average
 * temperature against a limit. Four input flags and four analog flags share one index range. The
 * isValid flag belongs to neither parameter set and keeps its default of false until setValid
 * changes it. The device must be set before init, writeMap or isTempWarning is called.
 */
package torronex.Device.Sequencer;

import java.io.IOException;
import java.util.HashMap;

public class VarioData
{
    SequencerDevice device = null;

    /**
     * Gates isTempWarning; it is neither loaded by init nor saved by writeMap.
     */
    boolean isValid = false;
    boolean varioActive = false;
    /**
     * Paired with analogActive: init and writeMap index both by inputActive.length, so
     * analogActive must be at least as long as inputActive.
     */
    boolean[] inputActive = new boolean[4];
    boolean[] analogActive = new boolean[4];
    int activeCount = 0;
    int switchTime = 0;
    int limesMin = 0;
    int limesMax = 0;
    int limesMax2 = 0;
    boolean limesMax2Enabled = false;
    boolean tempAlert = false;
    boolean testFunction = false;
    int restTime = 0;
    boolean saveFunction = false;
    boolean switchAlertRelais1 = false;
    boolean switchAlertRelais2 = false;
   
    
    
    public VarioData(SequencerDevice device)
    {
        this.device = device;
    }
    
    /**
     * Reads every field except isValid from the device, replacing any values set through the
     * setters.
     */
    public void init()
    {
        varioActive = device.getParaBoolean("VD_VarioActive");
        
        for (int i = 0; i < inputActive.length; i++)
        {
        	inputActive[i] = device.getParaBoolean("VD_InputActive_" + i);
        	analogActive[i] = device.getParaBoolean("VD_AnalogActive_" + i);
        }

        activeCount = device.getParaInt("VD_ActiveCount");
        switchTime = device.getParaInt("VD_SwitchTime");
        limesMin = device.getParaInt("VD_LimesMin");
        limesMax = device.getParaInt("VD_LimesMax");
        tempAlert = device.getParaBoolean("VD_TempAlert");
        testFunction = device.getParaBoolean("VD_TestFunction");
        restTime = device.getParaInt("VD_RestTime");
        saveFunction = device.getParaBoolean("VD_SaveFunction");
        switchAlertRelais1 = device.getParaBoolean("VD_SwitchAlertRelais1");
        switchAlertRelais2 = device.getParaBoolean("VD_SwitchAlertRelais2");
        limesMax2 = device.getParaInt("VD_LimesMax2");
        limesMax2Enabled = device.getParaBoolean("VD_LimesMax2Enabled");
   }


    /**
     * Booleans and ints are stored as boxed values. Unlike the other settings classes, nothing
     * passes through device.nvl, because none of these fields is a String.
     */
    public void writeMap(HashMap<String, Object> map) throws IOException
    {
        map.put("VD_VarioActive", varioActive);
        
        for (int i = 0; i < inputActive.length; i++)
        {
        	map.put("VD_InputActive_" + i, inputActive[i]);
        	map.put("VD_AnalogActive_" + i, analogActive[i]);
        }
        
        
        map.put("VD_ActiveCount", activeCount);
        map.put("VD_SwitchTime", switchTime);
        map.put("VD_LimesMin", limesMin);
        map.put("VD_LimesMax", limesMax);
        map.put("VD_TempAlert", tempAlert);
        map.put("VD_TestFunction", testFunction);
        map.put("VD_RestTime", restTime);
        map.put("VD_SaveFunction", saveFunction);
        map.put("VD_SwitchAlertRelais1", switchAlertRelais1);
        map.put("VD_SwitchAlertRelais2", switchAlertRelais2);
        map.put("VD_LimesMax2", limesMax2);
        map.put("VD_LimesMax2Enabled", limesMax2Enabled);
    }

    

    public SequencerDevice getDevice()
    {
        return device;
    }


    public void setDevice(SequencerDevice device)
    {
        this.device = device;
    }


    public boolean isVarioActive()
    {
        return varioActive;
    }



    public void setVarioActive(boolean varioActive)
    {
        this.varioActive = varioActive;
    }



    /**
     * Returns the stored array itself, so changes made through it affect the flags directly.
     */
    public boolean[] getInputActive()
    {
        return inputActive;
    }



    public void setInputActive(boolean[] inputActive)
    {
        this.inputActive = inputActive;
    }
    
    
    /**
     * No check beyond Java's own: an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setInputActive(int index, boolean inputActive)
    {
        this.inputActive[index] = inputActive;
    }

    public boolean[] getAnalogActive()
    {
        return analogActive;
    }

    public void setAnalogActive(boolean[] analogActive)
    {
        this.analogActive = analogActive;
    }
    
    
    /**
     * Same indexing rule as setInputActive. Replacing analogActive with an array shorter than
     * inputActive makes the next init or writeMap throw.
     */
    public void setAnalogActive(int index, boolean analogActive)
    {
        this.analogActive[index] = analogActive;
    }


    public int getActiveCount()
    {
        return activeCount;
    }



    public void setActiveCount(int activeCount)
    {
        this.activeCount = activeCount;
    }



    public int getSwitchTime()
    {
        return switchTime;
    }



    public void setSwitchTime(int switchTime)
    {
        this.switchTime = switchTime;
    }



    public int getLimesMin()
    {
        return limesMin;
    }



    public void setLimesMin(int limesMin)
    {
        this.limesMin = limesMin;
    }



    public int getLimesMax()
    {
        return limesMax;
    }



    public void setLimesMax(int limesMax)
    {
        this.limesMax = limesMax;
    }



    public boolean isTempAlert()
    {
        return tempAlert;
    }



    public void setTempAlert(boolean tempAlert)
    {
        this.tempAlert = tempAlert;
    }



    public boolean isValid()
    {
        return isValid;
    }



    /**
     * The only way isValid becomes true; until then isTempWarning returns false whatever the
     * temperature.
     */
    public void setValid(boolean isValid)
    {
        this.isValid = isValid;
    }
 

    public boolean isTestFunction()
    {
        return testFunction;
    }

    public void setTestFunction(boolean testFunction)
    {
        this.testFunction = testFunction;
    }

    public int getRestTime()
    {
        return restTime;
    }

    public void setRestTime(int restTime)
    {
        this.restTime = restTime;
    }

    public boolean isSaveFunction()
    {
        return saveFunction;
    }

    public void setSaveFunction(boolean saveFunction)
    {
        this.saveFunction = saveFunction;
    }

    public boolean isSwitchAlertRelais1()
    {
        return switchAlertRelais1;
    }

    public void setSwitchAlertRelais1(boolean switchAlertRelais)
    {
        this.switchAlertRelais1 = switchAlertRelais;
    }

    public boolean isSwitchAlertRelais2()
    {
        return switchAlertRelais2;
    }

    public void setSwitchAlertRelais2(boolean switchAlertRelais2)
    {
        this.switchAlertRelais2 = switchAlertRelais2;
    }

    public int getLimesMax2()
    {
        return limesMax2;
    }

    public void setLimesMax2(int limesMax2)
    {
        this.limesMax2 = limesMax2;
    }

    public boolean isLimesMax2Enabled()
    {
        return limesMax2Enabled;
    }

    public void setLimesMax2Enabled(boolean limesMax2Enabled)
    {
        this.limesMax2Enabled = limesMax2Enabled;
    }

    /**
     * Warns only when setValid(true) has been called, limesMax2Enabled is set and the averaged
     * temperature has reached limesMax; the test is inclusive. With getTempAVG returning 305 and
     * limesMax at 305, both sides are 30.5 and the result is true; with 304 it is false.
     */
    public boolean isTempWarning()
    {
        boolean ret = false;

        // The average is scaled down by ten as well, so both sides of the comparison use the same
        // factor.
        double t = device.getTempAVG() / 10.0;

        // getLimesMax() is divided by ten as well, so a limit of 305 is compared as 30.5.
        if (isValid() && isLimesMax2Enabled() && t >= this.getLimesMax() / 10.0)
        {
            ret = true;
        }
        return ret;
    }
}
