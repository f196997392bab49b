/*
 * Edits one TerminalCommand in a Swing form with a command text area and two path fields, one for
 * a source file and one for a target file. The constructor stores the frame and the command,
 * builds the widgets in jbInit, then copies the command's values into them with init. save copies
 * the edited values back and hands the same object to CommandHandler's default instance under its
 * own index. The HEX button and the key listener rewrite the command text into the "^&XY" escape
 * form that TerminalCommand.parseHex turns into bytes. The two choose buttons fill the path fields
 * from a file dialog.
 */
package torronex.Gui.Terminal;

import torronex.Tools.Toolbox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class CommandPanel extends JPanel
{
    private JLabel befehlLabel;
    private JButton hexButton;
    private JPanel panel_2;
    private JButton targetButton;
    private JTextField jTFTarget;
    private JLabel zieldateiLabel;
    private JButton sourceButton;
    private JLabel befehlsdateiLabel;
    private JTextField jTFSource;
    private JPanel panel_1;
    private JPanel panel;
    private JTextArea jTACommand;
    private JScrollPane scrollPane;

    /**
     * Shared with the caller: init reads from this object and save writes into the same object
     * before registering it.
     */
    TerminalCommand command = null;

    /**
     * Parent window for the file dialogs opened by selectSource and selectTarget.
     */
    JFrame frame = null;

    /**
     * Loaded once when the class initialises; a missing bundle makes getBundle throw
     * MissingResourceException, and a missing key does the same in getString.
     */
    public static ResourceBundle res = ResourceBundle
            .getBundle("res.Gui.Terminal.Res");

    public CommandPanel(JFrame frame, TerminalCommand command)
    {
        this.frame = frame;
        this.command = command;
        // jbInit must run first, because init writes into text components that only exist after
        // jbInit creates them.
        jbInit();
        init();
    }

    public void init()
    {
        // A null command or path goes straight to setText, which on a text component clears the
        // field.
        jTACommand.setText(command.getCommand());
        jTFSource.setText(command.getSourceName());
        jTFTarget.setText(command.getTargetName());
    }

    public void save()
    {
        command.setCommand(this.jTACommand.getText());
        command.setSourceName(jTFSource.getText());
        command.setTargetName(jTFTarget.getText());

        // This runs after the fields are copied, so the handler receives the already updated
        // object.
        CommandHandler c = CommandHandler.getDefault();
        c.setCommand(this.command.getIndex(), command);

    }

    private void jbInit()
    {
        // Null layout: every child is placed by the absolute setBounds values below and does not
        // resize with the panel.
        setLayout(null);

        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBounds(10, 22, 462, 119);
        add(panel);

        scrollPane = new JScrollPane();
        panel.add(scrollPane, BorderLayout.CENTER);
        scrollPane.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

        jTACommand = new JTextArea();
        jTACommand.addKeyListener(new JTACommandKeyListener());
        jTACommand.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        scrollPane.setViewportView(jTACommand);

        panel_2 = new JPanel();
        panel_2.setPreferredSize(new Dimension(0, 20));
        panel_2.setLayout(null);
        // panel_2 sits in the scroll pane's column header, so the label and the HEX button stay
        // above the text while it scrolls; its preferred height of 20 sets the header height.
        scrollPane.setColumnHeaderView(panel_2);

        hexButton = new JButton();
        hexButton.addActionListener(new HexButtonActionListener());
        hexButton.setText("HEX");
        hexButton.setBounds(258, 0, 93, 20);
        panel_2.add(hexButton);

        befehlLabel = new JLabel();
        befehlLabel.setText(res.getString("befehl_"));
        befehlLabel.setBounds(10, 3, 87, 14);
        panel_2.add(befehlLabel);

        panel_1 = new JPanel();
        panel_1.setLayout(null);
        panel_1.setBounds(10, 159, 462, 113);
        add(panel_1);

        jTFSource = new JTextField();
        jTFSource.setBounds(10, 25, 338, 19);
        panel_1.add(jTFSource);

        befehlsdateiLabel = new JLabel();
        befehlsdateiLabel.setText(res.getString("befehlsdatei_"));
        befehlsdateiLabel.setBounds(10, 5, 117, 14);
        panel_1.add(befehlsdateiLabel);

        sourceButton = new JButton();
        sourceButton.addActionListener(new SourceButtonActionListener());
        sourceButton.setText(res.getString("auswahl"));
        sourceButton.setBounds(359, 23, 93, 23);
        panel_1.add(sourceButton);

        zieldateiLabel = new JLabel();
        zieldateiLabel.setText(res.getString("zieldatei_"));
        zieldateiLabel.setBounds(10, 65, 117, 14);
        panel_1.add(zieldateiLabel);

        jTFTarget = new JTextField();
        jTFTarget.setBounds(10, 85, 338, 19);
        panel_1.add(jTFTarget);

        targetButton = new JButton();
        targetButton.addActionListener(new TargetButtonActionListener());
        targetButton.setText(res.getString("auswahl"));
        targetButton.setBounds(359, 83, 93, 23);
        panel_1.add(targetButton);
    }

    public void selectSource()
    {
        // selectFile starts in the current directory; a null or empty result leaves the field
        // unchanged.
        String name = Toolbox.selectFile(frame, ".");
        if (name != null && name.length() > 0)
        {
            jTFSource.setText(name);
        }
    }

    public void selectTarget()
    {
        String name = Toolbox.selectFile(frame, ".");
        if (name != null && name.length() > 0)
        {
            jTFTarget.setText(name);
        }
    }

    /**
     * Keeps only characters accepted by isOK and joins them in pairs, each prefixed by "^&".
     * Example: in "0d 0a" the space is dropped, 0 and d make "^&0d", 0 and a make "^&0a", giving
     * "^&0d^&0a". An odd last character stays in temp and is never added to ret, so "0d0" becomes
     * "^&0d".
     */
    public void toHex()
    {
        String text = jTACommand.getText().trim();
        String ret = "";
        String temp = null;
        char c = 0;
        // x counts the characters in the current pair: 0 starts a new pair, 1 means one character
        // is waiting in temp.
        int x = 0;
        for (int i = 0; i < text.length(); i++)
        {
            c = text.charAt(i);
            if (isOK(c))
            {
                if (x == 0)
                {
                    temp = "^&" + c;
                    x++;
                }
                else
                {
                    temp += c;
                    ret += temp;
                    x = 0;
                }
            }
        }
        jTACommand.setText(ret);
    }

    /**
     * Accepts digits, characters with codes 34 to 70, and codes 97 to 102, which are 'a' to 'f'.
     * getHex later uppercases its input, so lowercase pairs still parse.
     */
    public boolean isOK(char v)
    {
        boolean ret = false;
        if (Character.isDigit(v))
        {
            ret = true;
        }
        else
        {
            if (v >= 34 && v < 71)
            {
                ret = true;
            }
            else if (v > 96 && v < 103)
            {
                ret = true;
            }
        }
        return ret;
    }

    private class JTACommandKeyListener extends KeyAdapter
    {
        public void keyPressed(KeyEvent e)
        {

        }

        /**
         * Once the text ends with a newline and contains no "^&" escape, trim drops that newline
         * and "^&0D^&0A" is appended. After that the text contains an escape, so this ending is
         * added at most once.
         */
        public void keyTyped(KeyEvent e)
        {
            String text = jTACommand.getText();
            if (text.endsWith("\n"))
            {
                if (text.indexOf("^&") < 0)
                {
                    text = text.trim() + "^&0D^&0A";
                    jTACommand.setText(text);
                }
            }
        }
    }

    /**
     * Routes the HEX button to toHex; the two listeners below route the choose buttons to
     * selectTarget and selectSource.
     */
    private class HexButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            toHex();
        }
    }

    private class TargetButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            selectTarget();
        }
    }

    private class SourceButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            selectSource();
        }
    }
}
