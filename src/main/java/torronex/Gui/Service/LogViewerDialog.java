/*
 * Shows the service log in a JInfoPanel. The constructor builds the panel and a button bar, then
 * starts a LogFileReader that calls addLines from its own thread; dispose stops that reader before
 * closing the dialog. The copy button is created hidden.
 */
package torronex.Gui.Service;

import torronex.Gui.Common.JInfoPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class LogViewerDialog extends JDialog implements ClipboardOwner
{


	private final JPanel contentPanel = new JPanel();

	JButton bCopy=null;
	private JInfoPanel infoPanel;

	/**
	 * Create the dialog.
	 */
	public LogViewerDialog()
	{
		setTitle("wrapperserver.log");

		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		contentPanel.add(getInfoPanel());


		{
			JPanel buttonPane = new JPanel();
			buttonPane.setPreferredSize(new Dimension(10,35));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{

				JButton cancelButton = new JButton("Beenden");
				cancelButton.setBounds(321, 5, 108, 23);
				cancelButton.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent arg0)
					{
						dispose();
					}
				});
				// With the null layout the buttons sit at the bounds set on them.
				buttonPane.setLayout(null);
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
			{
				bCopy = new JButton("Kopieren");
				bCopy.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0)
					{
						copy();
					}
				});
				bCopy.setBounds(31, 5, 100, 23);
				buttonPane.add(bCopy);
				// Hidden, so the panel's clipboard copy runs only when copy() is called from code.
				bCopy.setVisible(false);
			}
		}

		// Reading starts during construction, before the dialog is shown.
		reader=new LogFileReader(this);
		reader.start();
	}

	private JInfoPanel getInfoPanel()
	{
		if (infoPanel==null)
		{
			infoPanel = JInfoPanel.create();
		}
		return infoPanel;
	}

	LogFileReader reader=null;

	@Override
	public void dispose()
	{
		// stopIt only clears a flag; the reader finishes its current 500 ms sleep before ending.
		if (reader!=null)reader.stopIt();
		super.dispose();
	}

	/**
	 * Called by the reader thread with only the lines added since the previous call. They are
	 * appended to the panel on the event thread (laid out from the reader thread, the panel can
	 * lock up with the event thread).
	 */
	public void addLines(ArrayList<String> list)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			// Copied because the reader clears and refills the same list on its next read.
			final ArrayList<String> lines = new ArrayList<String>(list);
			SwingUtilities.invokeLater(() -> addLines(lines));
			return;
		}
		// The writes are bracketed: the panel is marked invalid first and laid out again by
		// validate after the whole batch.
		getInfoPanel().invalidate();

		for (String s:list)
		{
			getInfoPanel().write(s.trim()+"\r\n");
		}
		getInfoPanel().validate();
	}

	public void copy()
	{
		getInfoPanel().copyToClipboard();
	}

	public void lostOwnership(Clipboard arg0, Transferable arg1) {}
}
