/*
 * Acts as a terminal screen in text mode by wrapping a HexPanel and passing text, colours, font
 * and focus through to it. Keys typed into the HexPanel come back here. Ordinary characters are
 * echoed in white and handed to TerminalPanel.jEPIn_keyTyped. Ctrl+C copies the HexPanel selection
 * to the system clipboard. Ctrl+V echoes the clipboard text and sends it on one character at a
 * time.
 */
package torronex.Gui.Terminal;

import torronex.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class ASCIIPanel extends TerminalScreen implements KeyListener, ClipboardOwner {

    private HexPanel jSPASCII;
    TerminalPanel terminalPanel = null;

    public ASCIIPanel(TerminalPanel terminalPanel) {
        super();

        this.terminalPanel = terminalPanel;
        jbInit();
        // The listener goes on the inner panel because requestFocus hands focus to it, so that
        // panel is the one that receives the keys.
        jSPASCII.addKeyListener(this);
        jSPASCII.setHexMode(false);
        jSPASCII.setLineBreak(0);
    }

    private void jbInit() {
        setLayout(new BorderLayout());
        jSPASCII = new HexPanel();
        add(jSPASCII, BorderLayout.CENTER);
    }

    /* (non-Javadoc)
     * @see torronex.Gui.Terminal.TerminalScreen#setText(java.lang.String)
     */
    @Override
    public void setText(String text) {
        jSPASCII.setText(text);
    }

    /* (non-Javadoc)
     * @see torronex.Gui.Terminal.TerminalScreen#requestFocus()
     */
    @Override
    public void requestFocus() {
        jSPASCII.requestFocus();
    }

    /* (non-Javadoc)
     * @see java.awt.Component#setBackground(java.awt.Color)
     */
    @Override
    public void setBackground(Color c) {
        // The guard covers calls made before jbInit has created jSPASCII, such as calls from the
        // superclass constructor.
        if (jSPASCII != null)
            jSPASCII.setBackground(c);
    }

    /* (non-Javadoc)
     * @see torronex.Gui.Terminal.TerminalScreen#setForeground(java.awt.Color)
     */
    @Override
    public void setForeground(Color c) {
        if (jSPASCII != null)
            jSPASCII.setForeground(c);
    }

    /* (non-Javadoc)
     * @see java.awt.Component#setFont(java.awt.Font)
     */
    @Override
    public void setFont(Font f) {
        if (jSPASCII != null)
            jSPASCII.setFont(f);
    }

    /* (non-Javadoc)
     * @see torronex.Gui.Terminal.TerminalScreen#write(java.lang.String,java.awt.Color)
     */
    @Override
    public void write(String s, Color c) {
        jSPASCII.write(s, c);
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    @Override
    public void keyPressed(KeyEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    @Override
    public void keyReleased(KeyEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    @Override
    public void keyTyped(KeyEvent e) {

        // A Ctrl+letter combination arrives as the control character for that letter's position in
        // the alphabet: C gives 3 and V gives 22. Any other Ctrl key is ignored.
        if (e.isControlDown()) {
            if (e.getKeyChar() == 3) //CTRL C
                copyToClipboard();
            else if (e.getKeyChar() == 22) //CTRL V
            {
                // The whole pasted text is echoed in one write, and then each character is
                // forwarded separately, as if it had been typed.
                String pasted = paste();
                if (pasted != null && pasted.length() > 0) {
                    jSPASCII.write(pasted, Color.WHITE);
                    char ch = 0;
                    for (int i = 0; i < pasted.length(); i++) {
                        ch = pasted.charAt(i);
                        terminalPanel.jEPIn_keyTyped(ch);
                    }

                }
            }
        } else if (e.getModifiers() != 8) {
            jSPASCII.write(Color.WHITE, e.getKeyChar());
            terminalPanel.jEPIn_keyTyped(e);
        }
    }

    /* (non-Javadoc)
     * @see torronex.Gui.Terminal.TerminalScreen#write(java.awt.Color, char)
     */
    @Override
    public void write(Color color, char c) {
        jSPASCII.write(color, c);
    }

    public void copyToClipboard() {
        // Only a non-empty selection is copied. This panel is registered as the owner, and its
        // lostOwnership does nothing.
        Clipboard c = this.getToolkit().getSystemClipboard();
        String text = jSPASCII.getSelectedText();
        if (text != null && text.length() > 0) {

            StringSelection s = new StringSelection(text);
            c.setContents(s, this);
        }
    }

    public String paste() {
        Clipboard clipboard = this.getToolkit().getSystemClipboard();
        // If no string flavor is available, getTransferData throws and the text form of the
        // contents is returned instead. If the clipboard content is null, the resulting exception
        // leaves s null, so keyTyped sends nothing. For example, "ls<CR>" is returned as "ls"
        // followed by '\r'.
        Transferable data = clipboard.getContents(this);
        String s = null;
        try {
            s = (String)data.getTransferData(DataFlavor.stringFlavor);
            // "<CR>" im Text wird als Wagenrücklauf gesendet
            s = s.replaceAll("\\<CR\\>", "\r");
            Debug.println("s:" + s);
        } catch (Exception ex) {
            // kein Text im Clipboard: Textdarstellung des Inhalts verwenden
            s = data != null ? data.toString() : null;
        }
        return s;

    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {

    }

}
