/*
 * Tests a modem on its own thread and reports the outcome to an input panel. The constructor makes
 * this object the modem's write and error listener, so modem output goes to the panel. run
 * connects, lets check send AT and up to three init strings, then always closes the modem, reports
 * OK or the error, and marks itself ready. stopIt lets another thread cancel the check and wait
 * for it.
 */
package torronex;

import torronex.Gui.Modem.ModemInputPanel;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

public class ModemCheck extends Thread implements ErrorListener, WriteListener, PortOwner
{
  Modem modem = null;
  ModemInputPanel panel = null;
  String error = null;

  boolean active = true;
  boolean ready = false;
  
  public ModemCheck(ModemInputPanel panel, Modem modem)
  {
    this.panel = panel;
    this.modem = modem;
    modem.setWriteListener(this);
    modem.setErrorListener(this);
  }
  
  public void run()
  {
    try
    {
      // If the connection fails, check is skipped and "NOT CONNECTED" becomes the reported error.
      if( modem.connect(this) )
        check();
      else
      {
        error = "NOT CONNECTED";
        write(this,"NOT CONNECTED");
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        modem.close(this);
      }
      catch(Exception exx)
      {
        exx.printStackTrace();
      }
      if(error == null)
        panel.write(this,"OK");
      else
        panel.writeError(this, 0, error);
      // ready is set only after the result is reported, so stopIt and panel.testReady see a
      // finished check.
      active = false;
      ready = true;
      panel.testReady();
    }
  }
  
  public void check()
  {
    // ret only gates later steps: any failure (-10, 20, 21 or 22) stops further commands, while
    // error holds the text that is reported.
    int ret = 0;

    if(active )
    {
      try
      {
        // A timeout is only printed; isOK then decides whether the step failed.
        modem.sendEcho("AT\r",5000);
      }
      catch(TimeOutException e)
      {
        e.printStackTrace();
      }

      if(!modem.isOK() )
      {
        ret = -10;
        error = "NO MODEM";
      }
    }

    // Each init string is sent only if it is set, no earlier step failed and the check was not
    // stopped.
    if(active && ret==0 && !nvl(modem.getFirstInit()).equals(""))
    {
      try
      {
        modem.sendEcho(modem.getFirstInit()+"\r",5000);
      }
      catch(TimeOutException e)
      {
        e.printStackTrace();
      }
      if(!modem.isOK())
      {
        ret = 20;
        error = "DIAL_INIT_1_FAILED";
      }
    }

    if(active && ret==0 && !nvl(modem.getSecInit()).equals(""))
    {
      try
      {
        modem.sendEcho(modem.getSecInit()+"\r",5000);
      }
      catch(TimeOutException e)
      {
        e.printStackTrace();
      }
      if(!modem.isOK())
      {
        ret = 21;
        error = "DIAL_INIT_2_FAILED";
      }  
    }

    if(active && ret==0 && !nvl(modem.getThirdInit()).equals(""))
    {
      try
      {
        modem.sendEcho(modem.getThirdInit()+"\r",5000);
      }
      catch(TimeOutException e)
      {
        e.printStackTrace();
      }
      // Waits for input before judging the reply to the third init.
      modem.waitForReceive(1);
      if(!modem.isOK())
      {
        ret = 22;
        error = "DIAL_INIT_3_FAILED";
      }  
    }
  }
  
  public String nvl(String s)
  {
    if(s==null)
      return "";
    return s;
  }

  public void writeError(Object source, int key, String text)
  {
    panel.writeError(source,key,text);
  }
  public void write(Object source, String text)
  {
    panel.write(source,text);
  }

  public String getOwnerName()
  {
    return "ModemCheck";
  }
  
  public boolean isActive()
  {
    return active;
  }
  
  public void stopIt()
  {
    active = false;
    modem.breakReading();
    // Polls up to 50 times at 100 ms, about five seconds, for run to finish. sleep pauses the
    // calling thread, and if run is still not ready the stack is dumped.
    int i=0;
    while(!ready && i++ < 50)
    try { sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
    if(!ready)
    {
      Thread.dumpStack();
    }
  }

  public boolean isReady()
  {
    return ready;
  }
}
