/*
 * Builds a frame around one TerminalPanel and a single menu with two items. The port item edits
 * and saves the TerminalPara defaults and points the panel at the new port. The commands item
 * opens a CommandDialog. The no-argument constructor takes its port from TerminalPara.getDefault,
 * so the saved settings decide which port a new window starts on. The frame reads and writes
 * terminalPanel.port directly, so that field is state shared between the two classes. Closing the
 * window through its close box closes the panel.
 */
package torronex.Gui.Terminal;

import torronex.Gui.Common.SelectBaud;
import torronex.Port;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Terminal window of the main window's menu: one TerminalPanel on the port stored in
 * terminal.cfg (TerminalPara); the menu chooses the port (serial name or host:port) and its baud
 * rate, kept in terminal.cfg, and edits the stored commands (CommandDialog).
 */
public class TerminalFrame extends JFrame
{
    TerminalPanel terminalPanel = null;
    JMenuBar jMenuBar = new JMenuBar();
    JMenu jMCommand = new JMenu();
    JMenuItem jMICommand = new JMenuItem();
    JMenuItem jMIPort = new JMenuItem();

    public TerminalFrame()
    {
        // When TerminalPara holds no port, null is passed on, and the title is then just
        // "Terminal".
        this(TerminalPara.getDefault().getPort());
    }

    public TerminalFrame(Port port)
    {
        try
        {
            // If TerminalPanel or jbInit throws, the error is only printed, and the frame stays
            // without content or menu.
            terminalPanel = new TerminalPanel(this, port);
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        setTitle("Terminal" + (terminalPanel.port != null ? " " + terminalPanel.port.getName() : ""));
        // The menu and its commands item share one resource text.
        jMCommand.setText(TerminalPanel.res.getString("befehle"));
        jMICommand.setText(TerminalPanel.res.getString("befehle"));
        jMICommand.addActionListener(new TerminalFrame_jMICommand_actionAdapter(this));
        jMIPort.setText(TerminalPanel.res.getString("schnittstelle"));
        jMIPort.addActionListener(new TerminalFrame_jMIPort_actionAdapter(this));
        jMCommand.add(jMIPort);
        jMCommand.add(jMICommand);
        jMenuBar.add(jMCommand);
        setJMenuBar(jMenuBar);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(terminalPanel, BorderLayout.CENTER);
        addWindowListener(new WindowAdapter()
        {
            // Only a close request by the user fires this. Disposing the frame from code skips it
            // and leaves the panel open.
            public void windowClosing(WindowEvent e)
            {
                terminalPanel.close();
            }
        });
    }

    public TerminalPanel getTerminalPanel()
    {
        return terminalPanel;
    }

    /**
     * A name with ':' is a TCP port (host:port), any other a serial port; the choice is stored in
     * terminal.cfg and the terminal works on the new port from the next Open.
     */
    public void jMIPort_actionPerformed(ActionEvent e)
    {
        TerminalPara p = TerminalPara.getDefault();
        // Prefilled with the stored port name, or empty when none is stored.
        JTextField name = new JTextField(p.getPort() == null ? "" : p.getPort().getName());
        SelectBaud baud = new SelectBaud(5);
        baud.select(p.getBaud());
        JPanel panel = new JPanel(new GridLayout(2, 2));
        panel.add(new JLabel("Port:"));
        panel.add(name);
        panel.add(new JLabel("Baud:"));
        panel.add(baud);
        // Cancelling or closing this dialog leaves the panel, its port and terminal.cfg unchanged.
        if (JOptionPane.showConfirmDialog(this, panel, jMIPort.getText(), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return;
        String n = name.getText().trim();
        // indexOf > 0 needs at least one character before the colon. So "host:4001" is TCP and
        // "COM3" is serial, while ":4001" is serial too because its colon is at index 0.
        Port port = Port.getPort(n, n.indexOf(':') > 0 ? Port.PORT_TCPIP : Port.PORT_SERIAL);
        // A name Port.getPort does not accept gives null, and the old port then stays in use.
        if (port == null)
        {
            JOptionPane.showMessageDialog(this, "Port " + n + " ?");
            return;
        }
        // The old port is closed before the field is overwritten, so it is not left open without a
        // reference from the panel.
        if (terminalPanel.port != null)
            terminalPanel.close();
        terminalPanel.port = port;
        // Enables Open so the user can open the new port, since this method does not open it.
        terminalPanel.getOpenButton().setEnabled(true);
        setTitle("Terminal " + port.getName());
        p.setPort(port);
        p.setBaud(baud.getSelected());
        try
        {
            // A failed save is only printed. The panel already uses the new port even when
            // terminal.cfg keeps the old one.
            p.save();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void jMICommand_actionPerformed(ActionEvent e)
    {
        // A new dialog is built on each choice, owned by this frame.
        CommandDialog d = new CommandDialog(this);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
    }
}

class TerminalFrame_jMICommand_actionAdapter implements ActionListener
{
    private TerminalFrame adaptee;

    TerminalFrame_jMICommand_actionAdapter(TerminalFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jMICommand_actionPerformed(e);
    }
}

class TerminalFrame_jMIPort_actionAdapter implements ActionListener
{
    private TerminalFrame adaptee;

    TerminalFrame_jMIPort_actionAdapter(TerminalFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jMIPort_actionPerformed(e);
    }
}
