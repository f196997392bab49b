/*
 * Writes a table model to a semicolon-separated UTF-8 file on its own thread. The file holds a
 * header line of column names with HTML tags removed, a line of the device's channel numbers, then
 * one line per table row, each ending in CRLF. Values that look numeric have their decimal points
 * turned into commas. Callers use start() so the writing runs off their thread, and any error is
 * only printed.
 */
package torronex.Gui.Device.MSL3;

import torronex.Debug;
import torronex.Device.MSL3.MSL3Channel;
import torronex.Device.MSL3.MSL3Device;
import torronex.Tools.Toolbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.TableModel;


public class ExportFOData extends Thread {

	TableModel model = null;
	File file = null;
	MSL3Device device = null;

	public ExportFOData(MSL3Device device, TableModel model, File file) {
		this.device = device;
		this.file = file;
		this.model = model;
	}

	public void run() {
		try {
			writeFile();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null counts as a number and the empty string does not; otherwise only digits, '-', '.' and
	 * ',' are allowed, so "12.5" passes and becomes "12,5", and "1.2.3" passes too.
	 */
	private boolean isNumber(String v) {
		boolean ret = true;
		if(v != null && v.length() > 0) {
			char c = 0;
			for(int i = 0; i < v.length(); i++) {
				c = v.charAt(i);
				if(!Character.isDigit(c) && c != '-' && c != '.' && c != ',') {
					ret = false;
					break;
				}
			}
		} else if(v != null && v.length() == 0) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Only the html and br tags are handled: "<html>E<br>1</html>" becomes "E 1".
	 */
	private static String removeHTML(String t) {
		String text = t;
		
			if(text.indexOf("<")>=0) {
				text = text.replaceAll("<html>", "");
				text = text.replaceAll("</html>", "");
				text = text.replaceAll("<br>", " ");
			}
		
		text = text.replaceAll("\r\n", "");
		return text.trim();

	}

	protected void writeFile() {
		try {
			OutputStreamWriter f = null;
			String t = null;
			String delemiter = ";";
			CharsetEncoder encoder = Charset.forName("UTF-8").newEncoder();
			// Append is false, so an existing file is overwritten.
			FileOutputStream fo = new FileOutputStream(file, false);
			f = new OutputStreamWriter(fo, encoder);
			for(int k = 0; k < model.getColumnCount(); k++) {
				if(k < model.getColumnCount() - 1) {
					f.write(removeHTML(model.getColumnName(k)) + delemiter);
				} else {
					f.write(removeHTML(model.getColumnName(k)) + "\r\n");
				}
			}
			ArrayList<MSL3Channel> channelList = device.getChannelConfig().channels();
			int p = 0;
			for(MSL3Channel channel:channelList) {
				p++;
				// The last channel ends the line with CRLF instead of a semicolon; an empty
				// channel list writes no line at all.
				if(p < channelList.size()) {
					Debug.p("Nr:" + channel.getChannelNr());
					f.write(channel.getChannelNr() + ";");
				} else {
					f.write(channel.getChannelNr() + "\r\n");
				}
			}

			Object o = null;
			int count = model.getColumnCount();
			for(int i = 0; i < model.getRowCount(); i++) {
				for(int k = 0; k < count; k++) {
					o = model.getValueAt(i, k);
					if(o != null) {
						if(o instanceof Date) {
							t = Toolbox.getTimeString(((Date) o).getTime());
						} else {
							t = o.toString().trim();
							if(isNumber(t)) {
								t = t.replace('.', ',');
							}
						}
					} else {
						// Null cells become empty fields, so every line keeps the same number of
						// separators.
						t = "";
					}
					if(k < count - 1) {
						f.write(t + delemiter);
					} else {
						f.write(t + "\r\n");
					}
				}
			}
			// A blank line follows the last row.
			f.write("\r\n");
			f.flush();
			f.close();

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
	}

}
