package torronex.Gui.Backup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import torronex.Config;
import torronex.Gui.MainFrame;
import torronex.Tools.Toolbox;

import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Backup: "Sicherung erstellen" zips the address and device files into the backup folder, the
 * list shows the new backup, "Wiederherstellen" puts its files back and the main window reloads.
 */
public class BackupDialogTest
{
	@Test
	void createsListsAndRestoresABackup() throws Exception
	{
		File home = Files.createTempDirectory("backup").toFile();
		System.setProperty("user.home", home.getAbsolutePath());
		File address = new File(Toolbox.getWorkPath(), "address");
		address.mkdirs();
		File a = new File(address, "Halle.txt");
		Files.writeString(a.toPath(), "Name=Halle\r\n");
		Config.getDefault().setBackupFolder(new File(home, "sicherung").getAbsolutePath());
		int[] reloaded = new int[1];
		MainFrame frame = new MainFrame()
		{
			@Override
			public void reloadAddressDevice()
			{
				reloaded[0]++;
			}
		};
		BackupDialog d = new BackupDialog(frame);
		d.save();
		for (int i = 0; i < 50 && d.getBackupList().getModel().getSize() == 0; i++)
			Thread.sleep(100);
		assertEquals(1, d.getBackupList().getModel().getSize());

		Files.writeString(a.toPath(), "Name=Geaendert\r\n");
		SwingUtilities.invokeAndWait(() -> d.getBackupList().setSelectedIndex(0));
		d.restore();
		assertEquals("Name=Halle\r\n", Files.readString(a.toPath()));
		assertEquals(1, reloaded[0]);
		d.dispose();
		frame.dispose();
	}
}
