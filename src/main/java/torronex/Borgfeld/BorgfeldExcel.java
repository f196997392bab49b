/*
 * Turns an .xls workbook into BorgfeldData rows with the jxl library. readDocument walks fixed
 * columns of the first three sheets and getText converts each cell to trimmed text. Rows missing a
 * name, wohnung, medium or a short primaer value are dropped. The list is rebuilt on each
 * readDocument call, and list() hands it out directly.
 */
package torronex.Borgfeld;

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

/**
 * Reads the first three sheets of the workbook into rows when constructed; list() returns them.
 * An unreadable workbook or one with fewer than three sheets throws.
 */
public class BorgfeldExcel {
	File file = null;
	/**
	 * list() returns this list itself, so removals made by BorgfeldParser change it too.
	 */
	ArrayList<BorgfeldData> list = new ArrayList<BorgfeldData>();
	public BorgfeldExcel(File file) throws Exception {
		this.file=file;
		readDocument();
	}
	public void readDocument() throws Exception {
		String mslName = null;
		String wohnung = null;
		String medium = null;
		String serienNummer = null;
		String primaer = null;

		try {
			list.clear();

			WorkbookSettings ws = new WorkbookSettings();
			// Cp1252 is the encoding used to decode the workbook's text.
			ws.setEncoding("Cp1252");
			Workbook workbook = Workbook.getWorkbook(file, ws);
			Sheet sheet = null;
			Cell[] c = null;
			int count = 0;
			String text = null;
			BorgfeldData data = null;
			for (int sheetIndex = 0; sheetIndex < 3; sheetIndex++) { // Strom Wärme Wasser
				sheet = workbook.getSheet(sheetIndex);
				// Rows 0 to 2 are skipped, so data starts at the fourth row; rows with 7 or fewer
				// cells are ignored.
				for (int r = 3; r < sheet.getRows(); r++) {
					count++;
					c = sheet.getRow(r);
					if (c.length > 7) {
						wohnung = getText(c[1]);
						serienNummer = getText(c[2]);
						primaer = getText(c[3]);
						medium = "";
						// The name comes from column 7 on sheet 0, column 10 on sheet 1 and column
						// 11 on sheet 2, and sheet 2 also takes medium from column 6. A row too
						// short for its name column gets an empty name and is dropped.
						if (sheetIndex == 0) {
							medium = "Strom";
							mslName = getText(c[7]);
						} else if (sheetIndex == 1) {
							medium = "Wärme";
							mslName = c.length > 10 ? getText(c[10]) : "";
						} else if (sheetIndex == 2) {
							medium = "Wasser";
							mslName = c.length > 11 ? getText(c[11]) : "";
							if (c.length>5) {
								medium = getText(c[6]);
							}
						}
						// Rows whose wohnung cell reads Wohnung are excluded. primaer must be 1 to
						// 3 characters after trimming, e.g. 250 passes and 1234 fails.
						if (mslName != null && mslName.length() > 0 &&
							!wohnung.equals("") && !wohnung.equals("Wohnung") &&
							!medium.equals("") &&
							!primaer.equals("") && primaer.trim().length() < 4) {
							data = new BorgfeldData(mslName,wohnung,medium,serienNummer,primaer);
							list.add(data);
							Debug.println("Data:"+data);
						}
					}
				}
			}
			workbook.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	public ArrayList<BorgfeldData> list(){
		return list;
	}
	public String getText(Cell c) {
		String s = null;
		if (c.getType() == CellType.LABEL) {
			LabelCell lc = (LabelCell) c;
			s = lc.getString();
		}
		if (c.getType() == CellType.NUMBER) {
			NumberCell nc = (NumberCell) c;
			// Numbers are cut to int, e.g. 12.7 becomes 12, so they compare as plain digits; cells
			// of other types give an empty string.
			s = "" + ((int) nc.getValue());
		}
		if (c.getType() == CellType.DATE) {
			DateCell dc = (DateCell) c;
			s = dc.getDate().toString();
		}
		return nvl(s).trim();
	}

	public String nvl(String s) {
		if (s == null) {
			return "";
		}
		return s;
	}

	public static void main(String[] args) {
		try {
			Debug.init();
			File file = new File("c:\\work\\WS_FOF\\BorgFeld\\Zählerinformationen Borgfeld.xls");
			BorgfeldExcel borgfeldExcel = new BorgfeldExcel(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
}
