/*
 * Holds one PWMJobPanel and passes the window closing on to the panel's close method.
 */
package torronex.Gui.Device.PWMBox.PWMJob;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Window of the PWM logging job (PWMJobPanel); closing it stops the job.
 */
public class PWMJobFrame extends JFrame
{
	private static final long serialVersionUID = 1L;

	PWMJobPanel pwmJobPanel = null;

	public PWMJobFrame()
	{
		super("PWM-Box Logging");
		pwmJobPanel = new PWMJobPanel(this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pwmJobPanel, BorderLayout.CENTER);
		// Swing itself does nothing on close, so every close goes through pwmJobPanel.close(), and
		// the window stays unless that call handles it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent e)
			{
				pwmJobPanel.close();
			}
		});
		setSize(700, 500);
	}

	public PWMJobPanel getPWMJobPanel()
	{
		return pwmJobPanel;
	}
}
