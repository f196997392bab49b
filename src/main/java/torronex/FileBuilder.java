/*
 * Collects readout logs from ./eboxlog into a single HTML table in proenergy.htm. build parses
 * each file ending in _data.txt that is larger than 2000 bytes into a FileRow and keeps only the
 * valid ones in list. write then emits the header followed by each row's toString, so build must
 * run first. A file that throws while being parsed is skipped after its stack trace is printed.
 */
package torronex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class FileBuilder {

	File root = new File("." + File.separator + "eboxlog");
	ArrayList<FileRow> list = new ArrayList<FileRow>();

	public static void main(String[] args) {
		FileBuilder filebuilder = new FileBuilder();
		filebuilder.build();
		filebuilder.write();
	}
	
	public void build() {
		FileRow fileRow = null;
		for (File file : root.listFiles()) {
			if (file.isFile() && file.getName().endsWith("_data.txt") && file.length() > 2000) {
				try {
					
					fileRow = readFile(file);
					if (fileRow.isValid()) list.add(fileRow);
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public void write() {
		try {
			BufferedWriter f = new BufferedWriter(new FileWriter(new File("proenergy.htm")));
			
			f.write("<HTML>\r\n");
			f.write("<BODY>\r\n");
			f.write("<TABLE border=1>\r\n");
			// FileWriter uses the platform default charset, which also applies to the umlauts and
			// ß in this header.
			f.write("<TR><TD>Auslesung vom</TD><TD>Telefon</TD><TD>AnlagenID</TD><TD>PLZ</TD><TD>Stadt</TD><TD>Straße</TD><TD>Hausnr.</TD><TD>Zählimpulse</TD><TD>Firmware</TD><TD>Kennung</TD><TD>Rechenwerks-Nr.</TD><TD>ID</TD><TD>Monatsendwert</TD><TD>Datum</TD><TD>Stichtag</TD><TD>Stichtagswert</TD><TD>PSP</TD><TD>Aktueller Wert</TD><TD>Kesselleistung</TD></TR>\r\n");
			
			for (FileRow r : list)
			{
				f.write(r.toString() + "\r\n");
			}
			f.flush();

			f.write("</TABLE>\r\n");
			f.write("</BODY>\r\n");
			f.write("</HTML>");
			f.close();
		} catch (IOException e) {
			
		}
	}

	public FileRow readFile(File file) throws Exception {
		String line = null;
		FileRow fileRow = new FileRow();
		BufferedReader f = new BufferedReader(new FileReader(file));
		// Each device marker line advances index, so the lines that follow belong to device 0, 1
		// and so on, and lines before the first marker get -1.
		int index = -1; 
		while ((line = f.readLine()) != null) {
			line = line.trim();
			if (line.indexOf("--- START MBbus Gerät") >= 0) {
				index++;
			} else {
				
			
				// The tests run in order: a line with a colon after its first character goes to
				// addLine even if it has many semicolons. Otherwise a last semicolon beyond column
				// 80 marks a data row, and one beyond 49, without "Hersteller", marks a header
				// row.
				if (line.length() > 1 && !line.startsWith("#") && line.indexOf(":") > 0) {
					fileRow.addLine(index, line);
				}
				else
				if (line.length() > 1 && !line.startsWith("#") && line.lastIndexOf(";") > 80) {
					fileRow.addDataRow(index, line);
				}
				else
				if (line.length() > 1 && !line.startsWith("#") && line.lastIndexOf(";") > 49 && line.indexOf("Hersteller") < 0) {
					fileRow.addHeaderRow(index, line);
				}
			}
		}
		return fileRow;
	}
}
