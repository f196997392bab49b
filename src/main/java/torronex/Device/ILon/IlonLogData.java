/*
 * Splits iLon log text into DataElement records, groups them by point name and tracks the latest
 * element time seen. The constructor stores the text and parses it at once. add merges further
 * text into the same map, so one instance can collect many answers. parse matches the tag in any
 * letter case, while add matches only "<Element>". channels gives the sorted point names and
 * dataElements gives the records for one name.
 */
package torronex.Device.ILon;

import torronex.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class IlonLogData
{
  //--------------------------------------
  String text=null;
  /**
   * Keyed by getPointName(); each list keeps elements in the order they were found, across parse
   * and all later add calls.
   */
  HashMap<String,ArrayList<DataElement>> map=new HashMap<String,ArrayList<DataElement>>();
  /**
   * Largest getTime() seen so far; starts at 0, so elements with a time of 0 or less never raise
   * it.
   */
  long maxTime=0;
  //--------------------------------------
  public IlonLogData(String text)
  {
    this.text=text;
    parse();
  }
  //--------------------------------------
  public void parse()
  {
    // Searching a lowercased copy lets "<Element>", "<ELEMENT>" and so on all match; the positions
    // found are then used to cut the original text.
    int start=text.toLowerCase().indexOf("<element>");
    int end=text.toLowerCase().indexOf("</element>");
    DataElement element=null;
    ArrayList<DataElement> list=null;
    while ((start>=0)&&(end>0))
    {
      // The slice runs from the opening tag up to, but not including, the closing tag, so the
      // element text keeps "<Element>" and drops "</Element>".
      element=new DataElement(text.substring(start,end));
      if (element.getTime()>maxTime)
      {
        maxTime=element.getTime();
      }
      list=map.get(element.getPointName());
      if (list==null)
      {
        list=new ArrayList<DataElement>();
        map.put(element.getPointName(),list);
      }  
      list.add(element);
      // Searching from end+1 skips the element just consumed; the closing tag is then looked up
      // after the new opening tag so the two form a pair.
      start=text.toLowerCase().indexOf("<element>",end+1);
      end=text.toLowerCase().indexOf("</element>",start+1);
    }
  }
  //--------------------------------------
  public void add(String data)
  {
    // Unlike parse, only the exact spelling "<Element>" is matched here.
    int start=data.indexOf("<Element>");
    int end=data.indexOf("</Element>");
    DataElement element=null;
    ArrayList<DataElement> list=null;
    while ((start>=0)&&(end>0))
    {
      element=new DataElement(data.substring(start,end));
      if (element.getTime()>maxTime)
      {
        maxTime=element.getTime();
      }
      list=map.get(element.getPointName());
      if (list==null)
      {
        list=new ArrayList<DataElement>();
        map.put(element.getPointName(),list);
      }  
      list.add(element);
      start=data.indexOf("<Element>",end+1);
      end=data.indexOf("</Element>",start+1);
    }
  }
  //--------------------------------------
  public void setMaxTime(long time)
  {
    // Setting 0 makes the next add report the largest positive time among elements added from then
    // on.
    this.maxTime=time;
  }
  //--------------------------------------
  public long getMaxTime()
  {
    return this.maxTime;
  }
  //--------------------------------------
  public static synchronized void sortByName (ArrayList<String> list)
  {
    // Plain String order, so it is case-sensitive and uppercase letters sort before lowercase;
    // static synchronized means calls from all instances lock on the class.
    Comparator<String> myComparator=new Comparator<String>()
    {
      @Override
      public int compare (String o1, String o2)
      {
        int result = 0;
        result = o1.compareTo(o2);
        return result;
      }
    };
    Collections.sort (list, myComparator);
  }
  //--------------------------------------
  public ArrayList<String> channels()
  {
    // Sorts a copy of the keys, so the map itself is not reordered.
    ArrayList<String> names=new ArrayList<String>(map.keySet());
    sortByName(names);
    return names;
  }
  //--------------------------------------
  public ArrayList<DataElement> dataElements(String channelName)
  {
    // Returns the stored list itself, so changes to it show up in the map; an unknown name gets a
    // new empty list, never null.
    ArrayList<DataElement> list=map.get(channelName);
    if (list!=null)
    {
      return list;
    }
    else
    {
      return new ArrayList<DataElement>();
    }
  }
  //--------------------------------------
  public static void main(String[] args)
  {
    String text1="<Element>\r\n<UCPTpointName>NVE_SRC12nvoHVACTemp01</UCPTpointName>\r\n<UCPTlocation>iLON100</UCPTlocation>\r\n<UCPTlogSourceAddress>1.6</UCPTlogSourceAddress>\r\n<UCPTlogTime>2006-06-05T23:09:00.120+01:00</UCPTlogTime>\r\n<UCPTvalue>20.20</UCPTvalue>\r\n<UCPTunit> </UCPTunit>\r\n<UCPTpointStatus>AL_ALM_CONDITION</UCPTpointStatus>\r\n</Element>";
    String text2="<Element>\r\n<UCPTpointName>NVE_SRC12nvoHVACTemp02</UCPTpointName>\r\n<UCPTlocation>iLON100</UCPTlocation>\r\n<UCPTlogSourceAddress>1.6</UCPTlogSourceAddress>\r\n<UCPTlogTime>2006-06-05T23:09:00.120+01:00</UCPTlogTime>\r\n<UCPTvalue>11.40</UCPTvalue>\r\n<UCPTunit>°C</UCPTunit>\r\n<UCPTpointStatus>AL_ALM_CONDITION</UCPTpointStatus>\r\n</Element>";
    // Two elements joined into one string yield one printed line per distinct point name.
    IlonLogData logdata=new IlonLogData(text1+text2);
    for(String c:logdata.channels())
    {
      Debug.println("c:"+c);
    }
  }
}
