/*
 * Pulls the point name, log time, value and unit out of one XML-like element string by plain text
 * search, not an XML parser. The constructor stores the text and parses it at once, so the getters
 * return values fixed at construction. read finds a tag name followed by '>' or a space and
 * returns the trimmed text up to the next '<'. parse turns the time text into epoch milliseconds
 * and the value text into a double.
 */
package torronex.Device.ILon;

import torronex.Debug;
import torronex.Tools.Toolbox;

/**
* This class is designed to parse an data element
* including informations of an log of the echelon
* 100 device
*
* Example:
*<Element>
*  <UCPTpointName>NVE_SRC12nvoHVACTemp01</UCPTpointName>
*  <UCPTlocation>iLON100</UCPTlocation>
*  <UCPTlogSourceAddress>1.6</UCPTlogSourceAddress>
*  <UCPTlogTime>2006-06-05T23:09:00.120+01:00</UCPTlogTime>
*  <UCPTvalue>20.20</UCPTvalue>
*  <UCPTunit> </UCPTunit>
*  <UCPTpointStatus>AL_ALM_CONDITION</UCPTpointStatus>
*</Element>
*/

 public class DataElement {
     String text = null ;

     String pointName = null ;
     String timeText = null ;
     /**
      * Stays 0 when the element has no log time.
      */
     long time = 0 ;
     String valueText = null ;
     double value = 0.0 ;
     String unit = null ;


     /**
      * Constructor of the parser
      * @param text String
      */
     public DataElement(String text) {
         this.text = text ;
         parse() ;
     }

    /**
     * parses the text
     */
    public void parse() {
        // Name of the point
        pointName = read("UCPTpointName") ;

        // Time stamp
        timeText = read("UCPTlogTime") ;

        // An empty time text leaves time at 0.
        if (timeText.length() > 0) {
            int dotIndex = timeText.lastIndexOf(".") ;

            // remove the colon of the time zone offset
            int plusIndex = timeText.indexOf("+",dotIndex) ;
            // The search starts at the fraction dot, so when a fraction is present the dashes of
            // the date part are not mistaken for a negative offset.
            if (plusIndex < 0) plusIndex = timeText.indexOf("-",dotIndex) ;
            if (plusIndex > 0) {
                // Drops the colon of the offset so it fits the Z pattern, e.g.
                // "23:09:00.120+01:00" becomes "23:09:00.120+0100".
                String t1 = timeText.substring(0,plusIndex+3) ;
                String t2 = timeText.substring(plusIndex + 4) ;
                timeText = t1+t2 ;
            }
                time = Toolbox.getUTCGMT(timeText, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

                // Truncates to whole seconds, e.g. 1234567 becomes 1234000.
                time = (time / 1000) * 1000 ;
        }

        // Value
        valueText = read("UCPTvalue") ;

        if (valueText.length() > 0) {
            // Accepts a comma as the decimal separator, e.g. "20,20" parses as 20.2.
            valueText = valueText.replace(',','.') ;
            try {
                value = Double.parseDouble(valueText) ;
            } catch (NumberFormatException ex) {
                // An unparsable value is stored as 0, and the element text and value text are
                // printed for diagnosis.
                value = 0 ;
                System.err.println("T:"+text);
                 System.err.println("V:"+valueText);
                ex.printStackTrace();
            }
        }

        // Trimming in read turns a blank unit such as " " into an empty string.
        unit = read("UCPTunit") ;
     }

    /**
     * reads a field from the text
     * @param name String
     * @return String
     */
    public String read(String name) {
        String ret = "" ;

        int pos1 = text.indexOf(name+">") ;
        // The second form matches a tag that carries attributes after its name.
        if (pos1 < 0) pos1 = text.indexOf(name+" ") ;

        pos1 = text.indexOf(">", pos1) ;
        int pos2 = text.indexOf("<", pos1) ;
        // Returns an empty string unless a '>' is found with a '<' after it.
        if (pos1 >= 0 && pos2 > pos1) ret = text.substring(pos1 + 1,pos2) ;
        return ret.trim() ;
    }

    public String getText() {
        return text ;
    }

    public String getPointName() {
        return pointName ;
    }

    public String getValueText() {
        return valueText ;
    }

    public String getTimeText() {
        return timeText ;
    }

    public long getTime() {
        return time ;
    }

    public double getValue() {
        return value ;
    }

    public String getUnit() {
        return unit ;
    }


    public static void main(String args[]) {
       String text = "<Element>\r\n" +
                     "<UCPTpointName>NVE_SRC12nvoHVACTemp01</UCPTpointName>\r\n" +
                     "<UCPTlocation>iLON100</UCPTlocation>\r\n" +

                     "<UCPTlogSourceAddress>1.6</UCPTlogSourceAddress>\r\n" +
                     "<UCPTlogTime>2006-06-05T23:09:00.120+01:00</UCPTlogTime>\r\n" +
                     "<UCPTvalue>20.20</UCPTvalue>\r\n<UCPTunit> </UCPTunit>\r\n" +
                     "<UCPTpointStatus>AL_ALM_CONDITION</UCPTpointStatus>\r\n" +
                     "</Element>" ;


       DataElement dataelement = new DataElement(text) ;
       Debug.println("Time: "+dataelement.getTime()) ;
       Debug.println("Value: "+dataelement.getValue()) ;
       Debug.println("Name: "+dataelement.getPointName()) ;
       Debug.println("Unit: "+dataelement.getUnit()) ;

   }

}
