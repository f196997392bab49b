package torronex.Gui.Terminal;

import torronex.Port;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Terminal window of the main window's menu: one TerminalPanel on the port stored in
 * terminal.cfg (TerminalPara); the menu edits the stored commands (CommandDialog).
 */
public class TerminalFrame extends JFrame
{
    TerminalPanel terminalPanel = null;
    JMenuBar jMenuBar = new JMenuBar();
    JMenu jMCommand = new JMenu();
    JMenuItem jMICommand = new JMenuItem();

    public TerminalFrame()
    {
        this(TerminalPara.getDefault().getPort());
    }

    public TerminalFrame(Port port)
    {
        try
        {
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
        jMCommand.setText(TerminalPanel.res.getString("befehle"));
        jMICommand.setText(TerminalPanel.res.getString("befehle"));
        jMICommand.addActionListener(new TerminalFrame_jMICommand_actionAdapter(this));
        jMCommand.add(jMICommand);
        jMenuBar.add(jMCommand);
        setJMenuBar(jMenuBar);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(terminalPanel, BorderLayout.CENTER);
        addWindowListener(new WindowAdapter()
        {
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

    public void jMICommand_actionPerformed(ActionEvent e)
    {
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
