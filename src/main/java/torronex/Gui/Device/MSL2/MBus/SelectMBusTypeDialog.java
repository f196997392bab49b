/*
 * Offers the M-Bus types from CMBusType.list in a single-selection list and stores the pick when
 * OK is pressed. Both buttons dispose the dialog. With a modal dialog, setVisible returns only
 * after it closes, and the caller then reads getMBusType. OK without a selection also yields null,
 * since getSelectedValue returns null then.
 */
package torronex.Gui.Device.MSL2.MBus;

import torronex.Device.Common.MBus.CMBusType;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lets the user choose the type of a new M-Bus meter; getMBusType gives null when the dialog was
 * cancelled.
 */
public class SelectMBusTypeDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	JList<CMBusType> jList = new JList<CMBusType>();
	JButton jBOK = new JButton("OK");
	JButton jBCancel = new JButton("Abbrechen");
	/**
	 * Stays null on a new dialog until OK is pressed; closing the window by its frame leaves it
	 * unchanged.
	 */
	CMBusType mBusType = null;

	public SelectMBusTypeDialog(MainFrame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		// The types are copied into a new array when the dialog is built, so later changes to the
		// list are not shown.
		jList.setListData(CMBusType.list().toArray(new CMBusType[0]));
		jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jBOK.addActionListener(new SelectMBusTypeDialog_jBOK_actionAdapter(this));
		jBCancel.addActionListener(new SelectMBusTypeDialog_jBCancel_actionAdapter(this));
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(jBOK);
		buttons.add(jBCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(jList), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public CMBusType getMBusType()
	{
		return mBusType;
	}

	public void jBOK_actionPerformed(ActionEvent e)
	{
		mBusType = jList.getSelectedValue();
		dispose();
	}

	public void jBCancel_actionPerformed(ActionEvent e)
	{
		mBusType = null;
		dispose();
	}
}

/**
 * Forwards clicks on OK to the dialog.
 */
class SelectMBusTypeDialog_jBOK_actionAdapter implements ActionListener
{
	private SelectMBusTypeDialog adaptee;

	SelectMBusTypeDialog_jBOK_actionAdapter(SelectMBusTypeDialog adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBOK_actionPerformed(e);
	}
}

/**
 * Forwards clicks on cancel to the dialog.
 */
class SelectMBusTypeDialog_jBCancel_actionAdapter implements ActionListener
{
	private SelectMBusTypeDialog adaptee;

	SelectMBusTypeDialog_jBCancel_actionAdapter(SelectMBusTypeDialog adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.jBCancel_actionPerformed(e);
	}
}
