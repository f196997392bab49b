/*
 * Reads an Excel 2003 workbook with JExcelApi when constructed and keeps the qualifying rows as
 * ArbergenData in list. The first three sheets are scanned from row 1, cells 1 to 4, 6 to 8 and 12
 * are read as trimmed text, and a row is kept only if all eight are non-empty and it is not the
 * header row. list() returns the same list object, so changes made by its caller show up here.
 */
package torronex.Arbergen;

import torronex.Debug;

import java.io.File;
import java.util.ArrayList;

import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.LabelCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

public class ArbergenExcel {

	File 					 file = null;
	ArrayList<ArbergenData>  list = new ArrayList<ArbergenData>();

	public ArbergenExcel(File file) {
		this.file=file;
		readDocument();
	}
	
	
	public void readDocument() {

		String				wohnung      = null;
		String              medium       = null;
		String              bezeichnung  = null;
		String              serienNummer = null;
		String              einheit      = null;		
		String              primaer      = null;
		String              sekundaer    = null;
		String              datenLogger  = null;
				
		try {
			list.clear();
			WorkbookSettings ws = new WorkbookSettings(); 
			// Cp1252 is the encoding used when decoding text in the workbook.
			ws.setEncoding("Cp1252");
			Workbook workbook = Workbook.getWorkbook(file,ws);

			Sheet   	sheet  		= null;
			Cell [] 	c 			= null;
			int		   count  		= 0;
			String		text   		= null;
			ArbergenData data 		= null;
			
			// Exactly three sheets are read; with fewer, getSheet throws, and the catch below
			// leaves list holding the rows already collected.
			for (int sheetIndex=0;sheetIndex < 3;sheetIndex++) {
				sheet	= workbook.getSheet(sheetIndex);	
				for (int r=1;r<sheet.getRows();r++) {				
					count++;
					c = sheet.getRow(r);
					// Index 12 is the highest cell read, so shorter rows are skipped rather than
					// risking an index error.
					if (c.length > 12) {
						wohnung      = getText(c[1]);
						medium       = getText(c[2]);
						bezeichnung  = getText(c[3]);
						serienNummer = getText(c[4]);
						einheit      = getText(c[6]);		
						primaer      = getText(c[7]);
						sekundaer    = getText(c[8]);
						datenLogger  = getText(c[12]);
					
						Debug.println("wohnung:"+wohnung);
						// The equals calls cannot hit null because getText always returns a
						// string; the Seriennummer test drops header rows repeated inside a sheet.
						if (!wohnung.equals("") && 
							!medium.equals("") &&
							!bezeichnung.equals("") &&
							!serienNummer.equals("") &&
							!einheit.equals("") &&
							!primaer.equals("") &&
							!sekundaer.equals("") &&
							!datenLogger.equals("") &&
							!serienNummer.equals("Seriennummer")
							) {					
						data = new ArbergenData(wohnung, medium, bezeichnung, serienNummer, einheit, primaer, sekundaer, datenLogger);
						list.add(data);
						Debug.println("Data:"+data);
						}
					}
				}
			}
			workbook.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<ArbergenData> list() {
		return list;
	}
		
	/**
	 * Labels give their string, numbers their value cast to int (12345.9 gives "12345") and dates
	 * Date.toString; any other cell type gives an empty string.
	 */
	public String getText(Cell c) {
		String s = null;
		if (c.getType() == CellType.LABEL) {
			// Label
			LabelCell lc = (LabelCell) c;
			s = lc.getString();
		}
		if (c.getType() == CellType.NUMBER) {
			// Zahl
			NumberCell nc = (NumberCell) c;
			// The int cast truncates toward zero, and values beyond the int range become
			// Integer.MAX_VALUE or MIN_VALUE.
			s = (int) nc.getValue()+"";
		}	
		if (c.getType() == CellType.DATE) {	
			// Datum
			DateCell dc = (DateCell) c;
			s = dc.getDate().toString();
		}
		return nvl(s).trim();
	}
	
	public String nvl(String s) {
		if (s==null) return "";
		return s;
	}

	/**
	 * Standalone run that only reads Arbergen.xls from the working directory and prints debug
	 * output.
	 */
	public static void main(String[] args) {
		try {
			
			Debug.init();
			File file = new File("Arbergen.xls");
			new ArbergenExcel(file);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
}
