/*
 * Appends every row of a data package to a text file per device in the viterra folder under the
 * work path, one semicolon-separated line per row. The folder is created on first use, and errors
 * are printed but never reach the caller.
 */
package torronex.job;

import torronex.Tools.Toolbox;

import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Hands the load profile of an MSL that the database marks as a Viterra device (device type 1)
 * on to Viterra: each data package read is appended to viterra/&lt;device&gt;.txt in the work
 * folder, one line "dd.MM.yyyy;HH:mm;v1;v2;..." (GMT) per period, as the MSL file export writes
 * them.
 */
public class ViterraHandler
{
	/**
	 * The method is synchronized on the class, so lines from two packages for the same device
	 * never interleave in one file.
	 */
	public static synchronized void addViterra(DataPackage dataPackage)
	{
		// A null or empty package returns before any folder or file is created.
		if(dataPackage == null || dataPackage.rows().size() == 0) return;
		try
		{
			File folder = new File(Toolbox.getWorkPath() + File.separator + "viterra");
			if(!folder.exists()) folder.mkdirs();
			// ':', '/' and '\' become '_' so the device name stays one file name inside the
			// folder; for example "A/B:1" gives "A_B_1.txt".
			String name = dataPackage.getDevice().getName().replace(':', '_').replace('/', '_').replace('\\', '_');
			// The file is opened in append mode, so lines from earlier calls stay.
			BufferedWriter f = new BufferedWriter(new FileWriter(new File(folder, name + ".txt"), true));
			try
			{
				for(DataPackageRow r : dataPackage.rows())
				{
					StringBuilder line = new StringBuilder(Toolbox.getGMTTimeString("dd.MM.yyyy;HH:mm", r.getTime()));
					for(int i = 0; i < r.size(); i++)
					{
						line.append(';').append(r.getValue(i));
					}
					f.write(line.append("\r\n").toString());
				}
			}
			finally
			{
				// Closing in finally also flushes the buffered lines when a write fails midway.
				f.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
