package torronex.Device.U1600;

import torronex.ControlChars;
import torronex.DataRow;
import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Modem;
import torronex.TimeOutException;
import torronex.Tools.LineReader;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Calendar;

public class U1600LPReader extends BasicReader implements ControlChars
{
  U1600Device device = null;
  public static final int MAX_WAIT = 10;
  
  protected volatile byte[] lastData = null;
  char endChar = '\n';
  long from = 0;
  long till = 0;
  public static final String CRLF = "\r\n";
  ArrayList<DataRow> list = null;
  U1600LineParser parser = null;

  public U1600LPReader(U1600Device device, long from, long till)
  {
    super(device, "U1600Device");
    this.from = from;
    this.till = till;
    this.device = device;
  }
    
  @Override
  public void startReading()
  {
    U1600EndFinder endfinder = new U1600EndFinder(this);
    device.setTimeOut(5000);
    boolean isModem = device.getPort() instanceof Modem;    
    String address = device.getNetAddress();
    if (address.indexOf(":") < 0)
    {
    	address += ":";
    }
    String netAddress = address + '\r';
    int x = 0;
    String answer = null;
    do 
    {
      lastData = null;
      try
      {
        device.send(netAddress, endfinder);
      }
      catch (TimeOutException e)
      {
        e.printStackTrace();
      }
      answer = getLastData();
      Debug.p("Answer: " + answer);
    }
    while ((x++ < 5 && answer == null) 
           || 
           (x <= 5 && answer != null && 
        		   (answer.length() > 10 ||
           	    	   answer.indexOf("<" + netAddress.substring(0,1).toUpperCase()) < 0)));
    if (answer != null && (answer.length() > 10 || answer.indexOf("<" + netAddress.substring(0,1).toUpperCase()) < 0))
      answer = null;
    
    if (answer != null)
    {
      try
      {
        sleep(500);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
        
      write(answer + CRLF);
        
      list = new ArrayList<DataRow>();
      String cmdIndex = device.getCMT_Index(from, till);
      
      boolean ok = false;
        
      x = 0;
      
	  do 
	  {
	    write("\nsend: " + cmdIndex);
	    send(cmdIndex);
	    answer = getLastData();
	    Debug.println("Answer:" + answer);
	    ok = answer != null && answer.length() > 0 && answer.indexOf("f8") < 0;
	    if (!ok)
	    {
	    	try
	        {
	          sleep(1000);
	        }
	        catch (InterruptedException e)
	        {
	          e.printStackTrace();
	        }
	    }
	    
	  }
	  while (!ok && x++ < 3);

	  // read the logger values
	  int waitTime = 10;
      int pos = answer == null ? -1 : answer.indexOf("\n");
      
      if (pos > 0)
      {
	      String f = answer.substring(0, pos).trim();
	      String t = answer.substring(pos + 1).trim();
	      int fromIndex = Integer.parseInt(f);
	      int tillIndex = Integer.parseInt(t);
	      int step = fromIndex - tillIndex;
	      if (step > 25) step = 25;
	      int tryCount = 0;
	      boolean retry = true;
	        
	      if (step > 0)
	      {
			  int channelCount = device.getChannelCount();

			  if (channelCount > 10)
			  {
				  waitTime = channelCount * 2;
			  }

			  parser = new U1600LineParser(channelCount, device.isDST());

			  String cmdReadLP = "\u0002eint~/## " + device.getFromChannel() + ".." + device.getTillChannel() + " " + fromIndex + " " + step + '\n';

			  do
			  {
				  retry = false;
				  tryCount++;

				  send(cmdReadLP, waitTime * 2);
	              
				  answer = getLastData();
				  if (answer != null)
				  {
					  try
					  {
						  add(answer);
						  write(answer + CRLF);
						  tryCount = 0;
					  }
					  catch (Exception ex)
					  {
						  write("Error in: " + answer + " "  + ex.getMessage());
						  System.err.println("Answer:" + answer);
						  ex.printStackTrace();
						  if (tryCount < 2)
						  {
							  retry = true;
						  }

					  }
				  }
				  else
				  {
					  System.err.println("U100LPReader: Answer null cmdReadLP:" + cmdReadLP + "\r\n");
					  if (tryCount < 2)
					  {
						  retry = true;
					  }
	              }

	              if (!retry)
	              {
	            	  fromIndex -= step;
	            	  cmdReadLP = "\u0002eint~/## " + device.getFromChannel() + ".." + device.getTillChannel() + " " + fromIndex + " " + step + '\n';
	              }
			  }
			  while (fromIndex >= tillIndex);
		  }
	  }

      Debug.p("ListAAA:" + list.size() + "#");

      if (device.isDST() && list.size() > 1)
      {
    	  Calendar c = Calendar.getInstance();
    	  c.setTimeInMillis(list.get(0).getTime());
    	  int mFrom = c.get(Calendar.MONTH);
    	  c.setTimeInMillis(list.get(list.size() - 1).getTime());
    	  int mTill = c.get(Calendar.MONTH);
    	  if (mFrom <= 9 && mTill >= 9)
    	  {
    		  checkListDST(list); 
    	  }
      }

      Debug.p("ListBBB:" + list.size() + "#");

      if (device.isCheck15Min())
      {
    	  checkList(list);      	
      }
      Debug.p("ListCCC:" + list.size() + "#");
      device.initLP(list);
    }
    else
    {
      device.dataChanged(this, 9999);            
      writeError(this, 0, "no answer");
    }
  }
  
  public void checkList(ArrayList<DataRow> list)
  {
	  ArrayList<DataRow> toRemove = new ArrayList<DataRow>();
	  
	  if (list.size() > 1)
	  {
		  // remove trailing rows that are not on a quarter-hour boundary
		  while (list.size() > 0 && !isDateValid(list.get(list.size() - 1)))
		  {
			  list.remove(list.size() - 1);
		  }
		  
	      if (device.getDBDevice() != null)
	      {
	    	  long maxDif = device.getDBDevice().getPeriod() * 1000L + 200000;//add 200 secs for extra safety
	    	  long dif = 0;
	    	  
	    	  for (int i = 1; i < list.size(); i++)
	    	  {
	    		  dif = list.get(i).getTime() - list.get(i - 1).getTime();
	    		  if (dif < maxDif && !isDateValid(list.get(i - 1)) && isDateValid(list.get(i)))
	    		  {
	    			  list.get(i).setValue(list.get(i).getValue() + list.get(i - 1).getValue());
	    			  toRemove.add(list.get(i - 1));
	    			  i++;//next item also will be out of diff -> we can jump over it...
	    		  }
	    	  }
	      } 
	  }
	  
	  list.removeAll(toRemove);
  }

  public boolean isDateValid(DataRow r)
  {
	  boolean ret = false;
	  Calendar s = Calendar.getInstance();
	  s.setTimeInMillis(r.getTime());
	  
	  int min = s.get(Calendar.MINUTE);
	  int sec = s.get(Calendar.SECOND);
	  
	  if (sec == 0 && 
			 (min == 0 || min == 15 || min == 30 || min == 45))
	  {
		  ret = true;
	  }

	  return ret;
  }

  public void checkListDST(ArrayList<DataRow> list)
  {    
	  Calendar c = Toolbox.getGMTCalendar();
	  int count = 0;
	  
	  for (DataRow d: list)
	  {
		  c.setTimeInMillis(d.getTime());
		  if (c.get(Calendar.HOUR_OF_DAY) == 2)
		  {
			  count++;
		  }
	  }

	  if (count > 5)
	  {

		  ArrayList<Integer> checked = new ArrayList<Integer>();
	
		  for (DataRow d: list)
		  {
			  c.setTimeInMillis(d.getTime());
			  if (c.get(Calendar.MONTH) == 9 && 
					  c.get(Calendar.DAY_OF_MONTH) > 24 && 
					  c.get(Calendar.DAY_OF_WEEK) == 1 &&
					  c.get(Calendar.HOUR_OF_DAY) == 2 &&
					  !checked.contains(c.get(Calendar.MINUTE)))
			  {
				  d.setTime(d.getTime() - 3600000);
				  checked.add(c.get(Calendar.MINUTE));
			  }
		   }
	  }
  }

  public static void main(String[] args)
  {
	  ArrayList<DataRow> list = new ArrayList<DataRow>();
	  
	  Calendar cFrom = Calendar.getInstance();
	  cFrom.set(Calendar.MONTH, 7);
	  Calendar cTill = Calendar.getInstance();
	  cFrom.set(Calendar.MONTH, 11);
	  
	  Calendar c = Calendar.getInstance();
	  c.set(Calendar.MONTH, 9);
	  c.set(Calendar.HOUR_OF_DAY, 0);
	  c.set(Calendar.MINUTE, 0);
	  c.set(Calendar.SECOND, 0);
	  
	  DataRow r = null;
	  String s = null;
	  
	  for (int i = 0; i < 2000; i++)
	  {
		 s = Toolbox.getTimeString("dd.MM.yyyy HH:mm", c.getTimeInMillis());
		 r = new DataRow(Toolbox.getUTC(s, "dd.MM.yyyy HH:mm"), 1);
		 r.setValue(i);
		 c.add(Calendar.MINUTE, 15);
		 list.add(r);
	  }
	  U1600Device device = U1600Device.createDevice(null, null, "test");
	  device.setDST(true);	  
	  U1600LPReader u = new U1600LPReader(device, cFrom.getTimeInMillis(), cTill.getTimeInMillis());
	  
	  u.checkListDST(list);
  }

  public void add(String text)
  {
	  if (text != null)
	  {
		LineReader r = new LineReader(text.getBytes());
	    String t = null;
	    
	    DataRow d = null;
	    
	    while ((t = r.next()) != null)
	    {
	    	if (t.indexOf(";") > 0)
	    	{
	    		d = parser.read(t);
			    if (d  != null && d .getTime() >= from && d.getTime() <= till)
			    {
			        list.add(d);
			    }	    		
	    	}
	    }
	  }
	  else
	  {
		  System.err.println("Text null in U1600LPReader add");
	  }
  }
  
  public String getHex(char c)
  {
	  String ret = Integer.toHexString(c);
	  if (ret.length() == 2)
	  {
		  return ret;
	  }
	  else
	  {
		  return "0" + ret;
	  }
  }
  
  public void waitForReceive()
  {
    int i = 0;
      
    while (lastData == null && i++ < 600)
    {
      try
      {
        sleep(500);
      }
      catch (InterruptedException e)
      {
      }
    }
      
  }
  
  public void waitForReceive(int sec)
  {
    int i = 0;
      
    while (lastData == null && i++ < sec)
    {
      try
      {
        sleep(1000);
      }
      catch (InterruptedException e)
      {
      }
    }      
  }
    
  public void send(String data)
  {
    lastData = null;
    device.send(data);
    waitForReceive();
  }
  
  public void sendWaitForEndChar(String data)
  {
    lastData = null;
    
    try
	{
		device.send(data, new U1600EndFinder(this));
	} catch (TimeOutException e)
	{
		e.printStackTrace();
	}
	
  }

  public void send(String data, int time)
  {
    lastData = null;
      
    device.send(data);
    waitForReceive(time);
  }

  public void sendDontWait(String data)
  {
    lastData = null;
    device.send(data);
  }
    
  public String getLastData()
  {
    String ret = null;
      
    if (lastData != null)
    {
      ret = new String(lastData, Toolbox.getDefaultCharset()).trim();
    }
    return ret;
  }
  
  @Override
  public void deviceReceive(byte[] data)
  {
	  lastData = new byte[data.length];
	  System.arraycopy(data, 0, lastData, 0, data.length);
  }
}
