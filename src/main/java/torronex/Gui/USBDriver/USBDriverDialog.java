/*
 * Shows install instructions for the USB driver and starts the install. The OK button disables
 * itself and starts a CheckDriver thread, so the elevated setup and its wait run off the event
 * thread. CheckDriver then calls installReady, which shows a closing notice, waits five seconds
 * and ends the application. Cancel only disposes the dialog, and restart relaunches the
 * application jar before exiting.
 */
package torronex.Gui.USBDriver;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class USBDriverDialog extends JDialog
{

	private final JPanel contentPanel = new JPanel();
	private JLabel lblNewLabel;
	
	/**
	 * Standalone entry point that shows the dialog with a new empty parent frame.
	 */
	public static void main(String args[])
	{
		try
		{
			USBDriverDialog dialog = new USBDriverDialog(new JFrame());
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			
			dialog.setVisible(true);
		}
		catch(Exception e) { e.printStackTrace(); }

	}
	/**
	 * Create the dialog.
	 */
	public USBDriverDialog( JFrame frame)
	{
		jbInit();
	}
	private void jbInit()
	{
		setTitle("USB-Treiber Installation");
		setBounds(100, 100, 490, 264);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout, so the label appears only through the absolute bounds set in
		// getLblNewLabel.
		contentPanel.setLayout(null);
		contentPanel.add(getLblNewLabel());

		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				okButton = new JButton("Jetzt installieren");
				okButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						installDriver();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Pressing Enter triggers the install button.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Abbrechen");
				cancelButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent arg0)
					{
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}
   JButton okButton=null ;
    
    public void installDriver()
    {
    	// Disabled so a second click cannot start another install thread; it stays disabled
    	// because installReady ends the program.
    	okButton.setEnabled(false);
    	CheckDriver checkDriver= new CheckDriver(this);
    	checkDriver.start();
    }
    
    public void installReady()
    {
    	Thread t= new Thread(){
			@Override
			public void run() {

				// Sleeping on this extra thread keeps the notice visible for five seconds without
				// blocking the CheckDriver thread; an interrupt skips straight to shutdown.
				try { getLblNewLabel().setText("Programm wird beendet."); sleep(5000); } catch (InterruptedException e) { e.printStackTrace(); }
				
					
				dispose();
				 // Ends the whole JVM, not just the dialog.
				 System.exit(0); 
			}
    	};
    	t.start();
    }
    public void restart()
    {
    	String cmd="";
    			
			File fc= new File("jre");
			// Uses the bundled runtime in ./jre when that folder exists, otherwise javaw found
			// through PATH.
			if(fc.exists())
				cmd="cmd /c jre\\bin\\javaw -jar TorroNex.jar";
 			else
				cmd="cmd /c javaw -jar TorroNex.jar";
 			
    
		Runtime myRuntime = Runtime.getRuntime();
			try
			{
            
				// Waits two seconds, launches the new process, then this process exits even if the
				// launch failed.
				Thread.sleep(2000);
				myRuntime.exec(cmd);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			System.exit(0);
    }
	protected JLabel getLblNewLabel()
	{
		if(lblNewLabel==null)
		{
			// Created once on first use and reused by jbInit and installReady.
			lblNewLabel = new JLabel("<html><center><b><font color=red>Bitte vor der Installation das USB-Gerät vom PC trennen.</font></b></center><br> <br>Im anschließenden Dialog auf <b>\"Diese Treibersoftware trotzdem installieren\"</b> klicken.<br>"
					+ "Nach der Installation das USB-Gerät anschließen und die Software neu starten.</html>");
			lblNewLabel.setBounds(10, 28, 440, 123);
		}
		return lblNewLabel;
	}
}
