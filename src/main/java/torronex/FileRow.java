/*
 * Collects the data of one readout, keyed by meter index 0 to 9, and renders it as HTML table
 * rows. addLine fills shared fields and per-index fields from "name: value" lines. addHeaderRow
 * stores an index's ID and widens the printed range. addDataRow derives a kWh reading for an
 * index. toString then emits one row per index, up to the highest header index, in the column
 * order of headLine.
 */
package torronex;

import java.text.NumberFormat;
import java.util.StringTokenizer;

class FileRow
{
  String auslesungVom   = null;
  String telefon        = null;
  String anlagenID      = null;
  String plz            = null;
  String stadt          = null;
  String strasse        = null;
  String hausNr         = null;
  String region         = null;
  String zaehlimpulse   = null;
  String firmware       = null;
  String kennung        = null;
  /**
   * Per-index arrays have ten slots, so every index passed to the add methods must be 0 to 9.
   */
  String rechenwerksNr  [] = new String[10];
  String id             [] = new String[10];
  String monatsendwert  [] = new String[10];
  String datum          [] = new String[10];
  String stichtag       [] = new String[10];
  String stichtagswert  [] = new String[10];
  String psp            = null;
  String aktuellerWert  [] = new String[10];
  String kesselleistung    = "";
  
  /**
   * Highest index seen by addHeaderRow; while it is -1, toString returns an empty string.
   */
  int maxIndex = -1;
  
  /**
   * The column order must match the cells that toString writes for each row.
   */
  public final static String headLine =
    "<TR>" +
    "<TD>Auslesung vom</TD>"+
    "<TD>Telefon</TD>"+
    "<TD>AnlagenID</TD>"+
    "<TD>PLZ</TD>"+
    "<TD>Stadt</TD>"+
    "<TD>Straße</TD>"+
    "<TD>Hausnr.</TD>"+
    "<TD>Zählimpulse</TD>"+
    "<TD>Firmware</TD>"+
    "<TD>Kennung</TD>"+
    "<TD>Rechenwerks-Nr.</TD>"+
    "<TD>ID</TD>"+
    "<TD>Monatsendwert</TD>"+
    "<TD>Datum</TD>"+
    "<TD>Stichtag</TD>"+
    "<TD>Stichtagswert</TD>"+
    "<TD>PSP</TD>"+
    "<TD>Aktueller Wert</TD>"+
    "<TD>Kesselleistung</TD>"+
    "</TR>";
  
  
  public FileRow()
  {
  	// Prefilled so that an index without a converted data row prints "-".
  	for(int i=0;i<aktuellerWert.length;i++)
  	{
  		 aktuellerWert[i] = "-"; 	
  	}
  }
  
  public void addLine(int index,String line)
  {
  	// Splits at the first colon, so "Datum: 01.02:30" gives name "Datum" and value "01.02:30". A
  	// line without a colon makes substring throw.
  	int ix = line.indexOf(":");
  	String name = line.substring(0,ix).trim();
  	String value = line.substring(ix+1).trim();
  	
  	// Names match without regard to case, and unknown names are ignored. T_Datenservice_Nr and
  	// Datenservice_Nr both set telefon, so the later line wins. Only the last five branches write
  	// per-index arrays at index.
  	if(name.equalsIgnoreCase("Auslesung vom"))
  		auslesungVom = value;
  	else if(name.equalsIgnoreCase("T_Datenservice_Nr"))
  		telefon = value;
  	else if(name.equalsIgnoreCase("Datenservice_Nr"))
  		telefon = value;
  	else if(name.equalsIgnoreCase("AnlID"))
  		anlagenID = value;
  	else if(name.equalsIgnoreCase("plz"))
  		plz = value;
  	else if(name.equalsIgnoreCase("Stadt"))
  		stadt = value;
  	else if(name.equalsIgnoreCase("Straße"))
  		strasse = value;
  	else if(name.equalsIgnoreCase("Hausnr."))
  		hausNr = value;
  	else if(name.equalsIgnoreCase("PSP"))
  		psp = value;
  	else if(name.equalsIgnoreCase("Kesselleistung"))
  	{ 	
  		kesselleistung = value;
  		// The literal text "null" is shown as "-".
  		if(kesselleistung == null)
  		  kesselleistung = "-";
  		else if(kesselleistung.equalsIgnoreCase("null"))
  		  kesselleistung = "-";	
  	}	
  	else if(name.equalsIgnoreCase("Zählimpulse"))
  		zaehlimpulse = value;
  	else if(name.equalsIgnoreCase("Firmware"))
  		firmware = value;
  	else if(name.equalsIgnoreCase("Kennung"))
  		kennung = value;
  	else if(name.equalsIgnoreCase("RechenWerksNr"))
  		rechenwerksNr[index] = value;
  	else if(name.equalsIgnoreCase("Monatsendwert"))
  		monatsendwert[index] = value;
  	else if(name.equalsIgnoreCase("Datum"))
  		datum[index] = value;
  	else if(name.equalsIgnoreCase("Stichtag"))
  		stichtag[index] = value;
  	else if(name.equalsIgnoreCase("StichtagsWert"))
  		stichtagswert[index] = value;
  }

  public void addDataRow(int index,String line)
  {
  	String nr = null;
  	String datum = null;
  	String text = null;
  	String wert = null;
  	String factor = null;
  	String dif = null;
  	String dife = null;
  	String vif = null;
  	String vife = null;
  	
  	// Fields are read by position from a semicolon list. StringTokenizer skips empty fields, so
  	// ";;" shifts later values left, and missing trailing fields stay null.
  	StringTokenizer t = new StringTokenizer(line,";");
  	if(t.hasMoreTokens())
  		nr = t.nextToken().trim();
  	if(t.hasMoreTokens())
  		datum = t.nextToken().trim();
  	if(t.hasMoreTokens())
  		text = t.nextToken().trim();
  	if(t.hasMoreTokens())
  		wert = t.nextToken().trim();
  	if(t.hasMoreTokens())
  		factor = t.nextToken().trim();
  	if(t.hasMoreTokens())
  		dif = t.nextToken().trim();
  	if(t.hasMoreTokens())
  		dife = t.nextToken().trim();
  	if(t.hasMoreTokens())
  		vif = t.nextToken().trim();
  	if(t.hasMoreTokens())
  		vife = t.nextToken().trim();
  	
  	// Uses the default locale with no grouping and at most two decimals, so 1234.567 prints as
  	// 1234.57 with the locale's decimal separator.
  	NumberFormat n = NumberFormat.getInstance();
  	n.setGroupingUsed(false);
  	n.setMaximumFractionDigits(2);
  	
  	// energy values are converted to kWh depending on the unit named in the text
  	if("4".equalsIgnoreCase(dif))
  	{
  		// Only these dif/vif pairs produce a value, and any other combination keeps the "-"
  		// default. Here wert and factor must be numeric, because null or non-numeric text makes
  		// parseDouble throw.
  		if("5".equalsIgnoreCase(vif) || "6".equalsIgnoreCase(vif) || "7".equalsIgnoreCase(vif))
  		{
  			double w = Double.parseDouble(wert);
  			double f = Double.parseDouble(factor);
  			double d = 1.0;
  			// indexOf > 0 ignores a unit at position 0. Example: wert 2500, factor 1 and text
  			// "Energie Wh" give 2500*1*0.001 = 2.5 kWh; a text with no unit multiplies by 1000.
  			if(text.indexOf("kWh")>0)
  				d = 1;
  			else if(text.indexOf(" Wh")>0)
  				d = 0.001;
  			else 
  				d = 1000;
  			aktuellerWert[index] = n.format(w*f*d) + " kWh";	
  		}
  	}
  	else if("C".equalsIgnoreCase(dif))
  	{
  		if("5".equalsIgnoreCase(vif) || "6".equalsIgnoreCase(vif) || "7".equalsIgnoreCase(vif))
  		{
  			double w = Double.parseDouble(wert);
  			double f = Double.parseDouble(factor);
  			double d = 1.0;
  			Debug.println("text:"+text);
  			// The " W" check also matches " Wh", which is why "kWh" is tested first.
  			if(text.indexOf("kWh")>0)
  				d = 1;
  			else if(text.indexOf(" W")>0)
  				d = 0.001;
  			else 
  				d = 1000;
  			aktuellerWert[index] = n.format(w*f*d) + " kWh";	
  		}
  	}
  }

  public void addHeaderRow(int index,String line)
  {
  	// Must be called for an index to make that index appear in the toString output.
  	if(index > maxIndex)
  		maxIndex = index;
  		
  	StringTokenizer t = new StringTokenizer(line,";");
  	if(t.hasMoreTokens())
  		id[index] = t.nextToken().trim();
  }

  public boolean isValid()
  {
  	// A row counts as valid once any index has a Monatsendwert.
  	for(int i=0;i<monatsendwert.length;i++)
  		if(monatsendwert[i] != null)
  			return true;
  	return false;
  }
  
  public String toString()
  {
  	String ret = "";
  	// Fields never set print as the text "null", and shared fields repeat on each index's row.
  	for(int i=0;i<=maxIndex;i++)
  		ret += "<TR>"+
  		      "<TD>"+auslesungVom+"</TD>"+
  		      "<TD>"+telefon+"</TD>"+
  		      "<TD>"+anlagenID+"</TD>"+
  		      "<TD>"+plz+"</TD>"+
  		      "<TD>"+stadt+"</TD>"+
  		      "<TD>"+strasse+"</TD>"+
  		      "<TD>"+hausNr+"</TD>"+
  		      "<TD>"+zaehlimpulse+"</TD>"+
  		      "<TD>"+firmware+"</TD>"+
  		      "<TD>"+kennung+"</TD>"+
  		      "<TD>"+rechenwerksNr[i]+"</TD>"+
  		      "<TD>"+id[i]+"</TD>"+
  		      "<TD>"+monatsendwert[i]+"</TD>"+
  		      "<TD>"+datum[i]+"</TD>"+
  		      "<TD>"+stichtag[i]+"</TD>"+
  		      "<TD>"+stichtagswert[i]+"</TD>"+
  		      "<TD>"+psp+"</TD>"+
              "<TD>"+aktuellerWert[i]+"</TD>"+
              "<TD>"+kesselleistung+"</TD>"+
  		      "</TR>\r\n";  
  	return ret;
  }
  
}
