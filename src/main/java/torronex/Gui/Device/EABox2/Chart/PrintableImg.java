/*
 * Prints one image on page 0 only. It moves the origin to the printable area and shrinks the image
 * to fit, but never enlarges it.
 */
package torronex.Gui.Device.EABox2.Chart;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Prints an image on one page, scaled to the printable area.
 */
public class PrintableImg implements Printable {

	BufferedImage img = null;

	public PrintableImg(BufferedImage img) {
		this.img = img;
	}

	public int print(Graphics g, PageFormat pf, int page) {
		// Only page index 0 exists, so any later index ends the print job.
		if (page > 0) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		// The smaller of the two ratios makes both sides fit. For example, a printable area of 468
		// by 648 for an image of 936 by 500 gives min(0.5, 1.296) = 0.5.
		double scale = Math.min(pf.getImageableWidth() / img.getWidth(), pf.getImageableHeight() / img.getHeight());
		// A scale of 1 or more is ignored, so a small image prints at its own size.
		if (scale < 1) {
			g2.scale(scale, scale);
		}
		g2.drawImage(img, 0, 0, null);
		return PAGE_EXISTS;
	}
}
