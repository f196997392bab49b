/*
 * Draws a round lamp coloured by the signal value, with a text to its right; any signal other than
 * 1 to 3 paints grey. setText and setSignal repaint at once.
 */
package torronex.Gui.Device.SV9.Check;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Leuchtanzeige mit Text fuer die Inbetriebnahme. Signal: 1 = rot (Fehler), 2 = gelb (Warnung),
 * 3 = gruen (OK), 4 = grau (neutral).
 */
public class MyLED extends JPanel {
	int signal = 4;
	String text = "";

	public MyLED() {
		setOpaque(false);
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	public String getText() {
		return text;
	}

	public void setSignal(int signal) {
		this.signal = signal;
		repaint();
	}

	public int getSignal() {
		return signal;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The lamp diameter is the height less 8 px, capped at 20 (height 28 gives 20, height 16
		// gives 8). The lamp is centred vertically, and the text starts 12 px after it.
		int d = Math.min(getHeight() - 8, 20);
		switch (signal) {
		case 1:
			g.setColor(Color.RED);
			break;
		case 2:
			g.setColor(Color.YELLOW);
			break;
		case 3:
			g.setColor(Color.GREEN);
			break;
		default:
			g.setColor(Color.LIGHT_GRAY);
		}
		g.fillOval(4, (getHeight() - d) / 2, d, d);
		g.setColor(Color.DARK_GRAY);
		g.drawOval(4, (getHeight() - d) / 2, d, d);
		if (text != null)
			g.drawString(text, d + 12, getHeight() / 2 + 5);
	}
}
