/*
 * Drives BackupDialog end to end with a temporary home directory. A file under the work path is
 * zipped, changed, restored and its backup deleted through the confirm pane. A hand-built zip with
 * a directory entry is restored, and the option dialog switches the backup folder. Saving,
 * deleting and rescanning finish off the test thread, so each step polls until the list or file
 * reaches the expected state. shown() finds the modal dialogs that clicks queued with invokeLater
 * open.
 */
package torronex.Gui.Backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Config;
import torronex.Gui.MainFrame;
import torronex.Tools.Toolbox;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Backup: "Sicherung erstellen" zips the address and device files into the backup folder, the
 * list shows the new backup, "Wiederherstellen" puts its files back and the main window reloads,
 * "Löschen" removes it after asking; the settings choose the backup folder.
 */
public class BackupDialogTest
{
	/**
	 * Temporary home shared by all tests; each test's backup folder is created inside it.
	 */
	static File home;

	@BeforeAll
	static void home() throws Exception
	{
		home = Files.createTempDirectory("backup").toFile();
		// Every test locates its files through user.home, so it is set once, before any test
		// builds a MainFrame or a dialog.
		System.setProperty("user.home", home.getAbsolutePath());
	}

	@Test
	void createsListsAndRestoresABackup() throws Exception
	{
		File address = new File(Toolbox.getWorkPath(), "address");
		address.mkdirs();
		File a = new File(address, "Halle.txt");
		Files.writeString(a.toPath(), "Name=Halle\r\n");
		Config.getDefault().setBackupFolder(new File(home, "sicherung").getAbsolutePath());
		// A one-element array lets the anonymous subclass count calls; the test expects restore to
		// call reloadAddressDevice exactly once.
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
		// The new backup appears in the list only after save has finished, so this polls up to 50
		// × 100 ms = 5 s.
		for (int i = 0; i < 50 && d.getBackupList().getModel().getSize() == 0; i++)
			Thread.sleep(100);
		assertEquals(1, d.getBackupList().getModel().getSize());

		// The file now differs from the zipped copy, so matching the old text afterwards proves
		// restore wrote it back from the backup.
		Files.writeString(a.toPath(), "Name=Geaendert\r\n");
		// Selection is made on the event thread; restore works on the selected entry.
		SwingUtilities.invokeAndWait(() -> d.getBackupList().setSelectedIndex(0));
		d.restore();
		assertEquals("Name=Halle\r\n", Files.readString(a.toPath()));
		assertEquals(1, reloaded[0]);

		SwingUtilities.invokeAndWait(() -> d.getBackupList().setSelectedIndex(0));
		// The file is taken before deleting because the entry, and with it the selection, leaves
		// the list.
		File zip = d.getBackupList().getSelectedFile();
		// invokeLater, not invokeAndWait: the click opens a modal confirm pane that blocks the
		// event thread until the test thread finds and answers it.
		SwingUtilities.invokeLater(() -> d.getBDelete().doClick());
		JOptionPane ask = shown(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> ask.setValue(JOptionPane.YES_OPTION));
		for (int i = 0; i < 50 && zip.exists(); i++)
			Thread.sleep(100);
		// the event thread reads the list again after it has deleted the file
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(zip.exists());
		assertEquals(0, d.getBackupList().getModel().getSize());
		// With the list empty nothing is selected, so the restore button is expected to be
		// disabled.
		assertFalse(d.restoreButton.isEnabled());
		d.dispose();
		frame.dispose();
	}

	@Test
	void restoresABackupWithFolderEntries() throws Exception
	{
		File folder = new File(home, "fremd");
		folder.mkdirs();
		// Built by hand so the zip also holds a bare "address/" directory entry with no data;
		// restore must still write address/Hafen.txt beside it.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(folder, "Backup_2026_02_03_04_05_06.zip"))))
		{
			z.putNextEntry(new ZipEntry("address/"));
			z.putNextEntry(new ZipEntry("address/Hafen.txt"));
			z.write("Name=Hafen\r\n".getBytes());
		}
		Config.getDefault().setBackupFolder(folder.getAbsolutePath());
		MainFrame frame = new MainFrame()
		{
			@Override
			public void reloadAddressDevice()
			{
			}
		};
		BackupDialog d = new BackupDialog(frame);
		// The folder holds this one zip, so it is entry 0.
		SwingUtilities.invokeAndWait(() -> d.getBackupList().setSelectedIndex(0));
		d.restore();
		assertEquals("Name=Hafen\r\n", Files.readString(new File(Toolbox.getWorkPath(), "address/Hafen.txt").toPath()));
		d.dispose();
		frame.dispose();
	}

	@Test
	void settingsChooseTheBackupFolder() throws Exception
	{
		File folder = new File(home, "andere");
		folder.mkdirs();
		// An empty file with a backup-style name is enough, because the test checks only the name
		// the list shows.
		Files.write(new File(folder, "Backup_2026_01_02_03_04_05.zip").toPath(), new byte[0]);
		BackupDialog d = new BackupDialog(new MainFrame());
		// Queued with invokeLater because the option dialog is modal and would otherwise block
		// until closed.
		SwingUtilities.invokeLater(() -> d.getBOption().doClick());
		BackupOptionDialog o = shown(BackupOptionDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			// The folder is typed and saved in one event-thread task, so the save sees the new
			// text.
			o.jTFFolder.setText(folder.getAbsolutePath());
			o.jBSave.doClick();
		});
		// The dialog rescans the new folder only after the option dialog has saved, so the list is
		// polled.
		for (int i = 0; i < 50 && d.getBackupList().getModel().getSize() == 0; i++)
			Thread.sleep(100);
		assertEquals("Backup_2026_01_02_03_04_05.zip", d.getBackupList().getModel().getElementAt(0));
		// Saving the options is expected to persist the folder as a BackupFolder line in
		// initconfig.txt under the work path.
		assertTrue(Files.readString(new File(Toolbox.getWorkPath(), "initconfig.txt").toPath())
				.contains("BackupFolder=" + folder.getAbsolutePath()));
		d.dispose();
	}

	/**
	 * Checks every window up to 100 times, 100 ms apart (about 10 s). A window matches if it is of
	 * the type itself, or if it is a JDialog whose first content-pane component is of the type, as
	 * a JOptionPane or panel sits inside its dialog. Otherwise it throws AssertionError.
	 */
	static <T> T shown(Class<T> type) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			for (Window w : Window.getWindows())
			{
				if (w.isShowing() && type.isInstance(w))
					return type.cast(w);
				if (w.isShowing() && w instanceof JDialog && type.isInstance(((JDialog) w).getContentPane().getComponent(0)))
					return type.cast(((JDialog) w).getContentPane().getComponent(0));
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not shown: " + type.getSimpleName());
	}
}
