/*
 * Base AT-command protocol: it holds the command text and its bytes, caches one end finder and the
 * raw answer, and turns both into text for the listener log. Subclasses override setResult to read
 * an error code from the answer. The retry, wait and break flags set here are read by
 * ComHandler.sendReal.
 */
package torronex.Device.SMS2.SMS;

import torronex.EndFinder;
import torronex.Device.SMS2.SMS.Serial.IProtocol;

public class ModemBasic extends IProtocol
{
    String command = null;
    byte[] data = null;
    byte[] result = null;
    long waitAfter = 0;
    boolean hasCRCError = false;
    boolean waitForResult = true;
    boolean breakOnError = false;
    ModemEndFinder endFinder = null;
    int commandID = 0;

    public int getCommandID()
    {
        return commandID;
    }

    public void setCommandID(int commandID)
    {
        this.commandID = commandID;
    }
    public ModemBasic(String command)
    {
        // getBytes() uses the platform default charset, so non-ASCII commands depend on the JVM's
        // settings.
        data = command.getBytes();
        this.command = command;
    }
    public ModemBasic(int commandID, String command)
    {
        this.commandID = commandID;
        data = command.getBytes();
        this.command = command;
    }

    @Override
    public byte[] getData()
    {
        return data;
    }

    /**
     * The finder is built on the first call and cached, so a timeout set through setMaxTimeOut
     * carries over to later sends of this object.
     */
    @Override
    public EndFinder getEndFinder()
    {
        if(endFinder == null)
            endFinder = new ModemEndFinder(command);
        return endFinder;
    }

    public void setMaxTimeOut(long t)
    {
        this.getEndFinder().setMaxTimeOut(t);
    }

    @Override
    public void setResult(byte[] result)
    {
        this.result = result;
    }

    @Override
    public byte[] getResult()
    {
        return result;
    }

    @Override
    public long getWaitAfter()
    {
        return waitAfter;
    }

    public void setWaitAfter(long time)
    {
        waitAfter = time;
    }

    @Override
    public String getRequestText()
    {
        // A command containing "+++" is logged trimmed with no line end. Any other command gets
        // CRLF added, so "AT+CMGD=1\r" is logged as "AT+CMGD=1\r\n".
        if(command != null)
            if(command.indexOf("+++")>=0)
                return command.trim();
            else
                return command.trim()+"\r\n";
        else
            return null;
    }

    @Override
    public String getAnswerText()
    {
        // Never returns null: an empty or missing answer gives "\r\n", and subclasses rely on this
        // in setResult.
        if(result != null && result.length > 0)
        {
            String r = new String(result);
            return r.trim()+"\r\n";
        }
        else
            return "\r\n";
    }

    @Override
    public boolean hasCRCError()
    {
        return hasCRCError;
    }

    public void setHasCRCError(boolean hasCRCError)
    {
        this.hasCRCError = hasCRCError;
    }

    @Override
    public int getErrorCode()
    {
        return errorCode;
    }

    @Override
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    @Override
    public String getErrorCodeText()
    {
        return "";
    }

    @Override
    public String getName()
    {
        return "Modem";
    }

    @Override
    public boolean waitForResult()
    {
        return waitForResult;
    }

    public void setWaitForResult(boolean waitForResult)
    {
        this.waitForResult = waitForResult;
    }

    @Override
    public boolean isBreakOnError()
    {
        return breakOnError;
    }

    /**
     * There is no way to clear the flag once it has been set on an instance.
     */
    @Override
    public void setBreakOnError()
    {
        breakOnError = true;

    }

}
