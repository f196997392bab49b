/*
 * Declares the calls a terminal screen must answer. requestFocus is made abstract again, so each
 * screen must route focus to its own inner component.
 */
package torronex.Gui.Terminal;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * Screen of the terminal: shows sent and received characters, as text (ASCIIPanel) or as hex
 * (HexASCIIPanel). TerminalPanel swaps one for the other when the hex mode changes.
 */
public abstract class TerminalScreen extends JPanel
{
    public abstract void setText(String text);

    public abstract void requestFocus();

    public abstract void write(String s, Color c);

    public abstract void write(Color color, char c);
}
