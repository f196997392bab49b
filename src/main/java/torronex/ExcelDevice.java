/*
 * Converts the first sheet of an Excel workbook, read with JXL, into one key=value text file per
 * row. readFile walks the rows, initCells turns each row into an ExDevice using getText on its
 * first cell, and writeFile writes that device's file. The field last carries getDeviceID's state
 * across writeFile calls, so the ids stay distinct within one run.
 */
package torronex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.LabelCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

public class ExcelDevice {


	String fileName = null;
	
	
	public ExcelDevice(String fileName) {
		super();
		this.fileName = fileName;
	}
	
	public void readFile() {
		
		ArrayList data = new ArrayList();

		try {
		  ExDevice device = null;
		  WorkbookSettings ws = new WorkbookSettings();
		  ws.setEncoding("Cp1252");
			  Workbook workbook = Workbook.getWorkbook(new File(fileName), ws);
			  Sheet sheet = workbook.getSheet(0);
			  System.err.println("Start:" + fileName + " " + sheet.getRows());
			  // The try block wraps the whole loop, so an exception on any row, whether from a bad
			  // cell or a failed write, ends processing of every later row.
			  for (int r=0; r<sheet.getRows(); r++) {

					device = initCells(sheet.getRow(r));
					

					Debug.println("Name:" + device.name + " Telefon:" + device.telefon);
					writeFile(device);
					
					
			  }
			  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ExDevice initCells(Cell[] c) {
		// Only the first cell is read; a row with no cells throws ArrayIndexOutOfBoundsException.
		ExDevice exDevice = new ExDevice(getText(c[0]));
		
		return exDevice;
	}
	
	public String getText(Cell c) {
	
    	// Cell types other than label, number and date leave s null, so they come back as an empty
    	// string.
    	String s = null;

		if (c.getType() == CellType.LABEL) {
	      LabelCell lc = (LabelCell) c;
	      s = lc.getString();
		}
	    if (c.getType() == CellType.NUMBER) {
	      NumberCell nc = (NumberCell) c;
	      // The int cast drops the fraction toward zero and clamps to the int range, so 12.7 gives
	      // "12" and 4412345678 gives "2147483647".
	      s = "" + (int) nc.getValue();
	    }
		if (c.getType() == CellType.DATE) {
		  DateCell dc = (DateCell) c;
		  s = dc.getDate().toString();
		}
		
		return nvl(s).trim();
	}
	
	public String nvl(String s) {
		if (s == null) return "";
		return s;
	}
	
	
	
	long last = 0;
	// Time-based id, kept strictly increasing so ids created within the same millisecond stay unique
	long getDeviceID() {
		long r = System.currentTimeMillis();
		// Two calls in millisecond 1000 return 1000 and 1001; a third call while the clock still
		// reads 1001 returns 1002.
		if (r <= last) r = last + 1;
		last = r;
		return r;
	}
	
	public void writeFile(ExDevice device) throws Exception {
	    // This string is also the file name, so name A with telefon 0441 gives "A (0441).txt", and
	    // a later device with the same pair overwrites that file.
	    String name = device.name + " (" + device.telefon + ")";

	    Charset charSet = Charset.forName("ISO-8859-1");
	    CharsetEncoder encoder = charSet.newEncoder();
		FileOutputStream fo = new FileOutputStream(new File("c:\\temp\\ewe\\device\\" + name + ".txt"));
		// A writer built from an encoder reports unmappable characters instead of replacing them,
		// so text outside ISO-8859-1 makes write throw.
		OutputStreamWriter f = new OutputStreamWriter(fo, encoder);
		
		
		f.write("DeviceID=" + getDeviceID() + "\r\n");
		f.write("AddressID=1171886069437\r\n");
		f.write("Geraetetyp=5\r\n");
		f.write("Name=" + name + "\r\n");
		f.write("Portname=Pool-Modem\r\n");
		f.write("Porttype=2\r\n");
		f.write("Telephone=" + device.telefon + "\r\n");
		f.write("Baud=9600\r\n");
		f.write("Bit=0\r\n");
		f.write("Parity=0\r\n");
		f.write("UsePoolModem=true\r\n");
		f.write("IsActive=false\r\n");
		f.write("DeviceAddress=0\r\n");
		f.write("ConnectTime=60\r\n");
		f.write("TCPAddress=\r\n");
		f.write("SubType=0\r\n");
		f.write("ModemName=null\r\n");
		f.write("Modus=0\r\n");
		f.write("IsDst=false\r\n");
		f.write("Kennungstext=\r\n");
		f.write("SerialNr=\r\n");
		f.write("VersionNr=0\r\n");
		f.write("UseEventMemory=false\r\n");
		f.write("UpdateFile=\r\n");
		f.write("PrimaryAddress=0\r\n");
		f.write("maxTimeOut=12000\r\n");
		f.write("dataTimeOut=800\r\n");
		f.write("startTimeOut=7000\r\n");
		f.write("updateTimeOut=500\r\n");

		f.write("Telephone_0=\r\n");
		f.write("Telephone_1=\r\n");
		f.write("Telephone_2=\r\n");
		f.write("Telephone_3=\r\n");
		f.write("MeterFactor0=1.0\r\n");
		f.write("MeterFactor1=1.0\r\n");
		f.write("MeterFactor2=1.0\r\n");
		f.write("MeterFactor3=1.0\r\n");
		f.write("MeterFactor4=1.0\r\n");
		f.write("MeterFactor5=1.0\r\n");
		f.write("MeterFactor6=1.0\r\n");
		f.write("MeterFactor7=1.0\r\n");
		f.close();
		
	}
	
	public static void main(String[] args) {
		ExcelDevice d = new ExcelDevice("c:\\temp\\ewe\\devices3.xls");
		d.readFile();
	}

}
