/*
 * Lists twenty command slots on the left: "ALT 0" to "ALT 9" at indices 0 to 9, then "ALT A" to
 * "ALT J" at indices 10 to 19. Selecting a slot saves the open CommandPanel and replaces it with a
 * new one for the CommandHandler command under that list index. The Beenden button saves the open
 * panel and writes the whole CommandHandler to its file before the dialog closes.
 */
package torronex.Gui.Terminal;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *
 * Dialog zum Bearbeiten der Terminal-Befehle
 *
 */
public class CommandDialog extends JDialog {

    /**
     * The bundle is loaded once, when the class loads, and getString throws
     * MissingResourceException for an unknown key.
     */
    public static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Terminal.Res");

    private JScrollPane scrollPane;
    private JPanel mainPanel;
    private JList list;

    private JButton beendenButton;
    private JPanel panel_1;
    private JPanel panel;
    JFrame frame = null;
    TerminalCommand currentCommand = null;
    CommandPanel commandPanel = null;

    /**
     * Angepasste Main-Methode um die Klasse in einem eigenem Fenster darstellen
     * zu können
     * @param args
     */
    public static void main(String[] args) {
        try {
            // With a null owner the dialog stands alone, and closing it ends the JVM.
            CommandDialog dialog = new CommandDialog(null);
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }
            });
            dialog.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Konstruktor
     * @param frame
     */
    public CommandDialog(JFrame frame) {
        super(frame);
        this.frame = frame;
        setBounds(100, 100, 500, 375);
        jbInit();
        // initList must come after jbInit, because jbInit creates the list it fills.
        initList();
    }

    /**
     * A label's position is also the command index. For example, "ALT C" is at index 12. Setting
     * the model selects nothing, so no command panel is shown until the user picks an entry.
     */
    public void initList() {
        DefaultListModel model = new DefaultListModel();
        for (int i = 0; i < 10; i++) {

            model.addElement(res.getString("befehl") + " ALT " + i);
        }
        model.addElement(res.getString("befehl") + " ALT A");
        model.addElement(res.getString("befehl") + " ALT B");
        model.addElement(res.getString("befehl") + " ALT C");
        model.addElement(res.getString("befehl") + " ALT D");
        model.addElement(res.getString("befehl") + " ALT E");
        model.addElement(res.getString("befehl") + " ALT F");
        model.addElement(res.getString("befehl") + " ALT G");
        model.addElement(res.getString("befehl") + " ALT H");
        model.addElement(res.getString("befehl") + " ALT I");
        model.addElement(res.getString("befehl") + " ALT J");

        list.setModel(model);
    }

    /**
     * Savet die Konfiguration
     */
    public void save() {
        // The open panel is saved first, so that its last edits are in the TerminalCommand before
        // the handler is written.
        if (commandPanel != null)
            commandPanel.save();
        CommandHandler c = CommandHandler.getDefault();
        c.write();
    }

    /**
     * JAVA Desginer
     */
    private void jbInit() {
        setTitle(res.getString("befehle"));
        panel = new JPanel();
        panel.setLayout(new BorderLayout());

        getContentPane().add(panel, BorderLayout.CENTER);
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        panel.add(mainPanel, BorderLayout.CENTER);
        scrollPane = new JScrollPane();
        panel.add(scrollPane, BorderLayout.WEST);
        list = new JList();
        scrollPane.setViewportView(list);
        list.addListSelectionListener(new ListListSelectionListener());
        // In the WEST position, BorderLayout uses only the preferred width of 100 and stretches
        // the height. The SOUTH strip below likewise uses only its preferred height of 50.
        scrollPane.setPreferredSize(new Dimension(100, 0));
        panel_1 = new JPanel();
        panel_1.setLayout(null);
        panel_1.setPreferredSize(new Dimension(0, 50));
        getContentPane().add(panel_1, BorderLayout.SOUTH);
        beendenButton = new JButton();
        beendenButton.addActionListener(new BeendenButtonActionListener());
        beendenButton.setText(res.getString("beenden"));
        beendenButton.setBounds(359, 10, 93, 23);
        panel_1.add(beendenButton);
    }

    /**
     * The old panel is saved before currentCommand is replaced. getCommand creates the command for
     * an index that has none, so each slot opens with a non-null command.
     */
    public void changePanel(int index) {
        CommandHandler c = CommandHandler.getDefault();
        if (commandPanel != null) {
            commandPanel.save();
        }

        currentCommand = c.getCommand(index);
        commandPanel = new CommandPanel(frame, currentCommand);
        mainPanel.invalidate();
        mainPanel.removeAll();
        mainPanel.add(BorderLayout.CENTER, commandPanel);
        // validate lays out the newly added panel so that it takes the place of the removed one.
        mainPanel.validate();
    }

    /**
     * Aktion wenn der Beenden Button gedrückt wird: speichert und schließt den Dialog
     */
    private class BeendenButtonActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // save comes before dispose, so edits in the open panel are written to the file before
            // the window goes away.
            save();
            dispose();
        }

    }

    /**
     * Liste zur Navigation zwischen den Befehlen
     */
    private class ListListSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent ev) {
            // The final event of a change switches the panel (a mouse drag reports several
            // adjusting ones first; the keyboard only final ones).
            if (!ev.getValueIsAdjusting()) {

                changePanel(list.getSelectedIndex());
            }
        }
    }
}
