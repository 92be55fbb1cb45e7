/*
 * Draws text as a blue underlined link, switches the enclosing frame's cursor to a hand on hover
 * and back on exit, and opens a fixed web address in a new browser window when clicked.
 */
import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.net.MalformedURLException;
import java.net.URL;

public class URLLab extends Canvas {
    Font font;
    public String Text;
    /**
     * Grid sets BaseLine and URLLen from font metrics; paint needs both to place the text and its
     * underline.
     */
    public int BaseLine, URLLen;

    public URLLab(String s) {
        Text = s;
    }

    public void paint(Graphics g) {
        g.setColor(Color.blue);
        g.drawString(Text, 0, BaseLine);
        // The underline runs one pixel below the baseline and spans URLLen, the measured text
        // width.
        g.drawLine(0, BaseLine + 1, URLLen, BaseLine + 1);
    }

    public boolean mouseEnter(Event e, int x, int y) {
        Component p = getParent();
        // Walks up the parents to the first Frame, whose cursor is the one that shows.
        while (!(p instanceof Frame)) {
            p = p.getParent();
        }
        ((Frame) p).setCursor(Frame.HAND_CURSOR);
        return true;
    }

    public boolean mouseExit(Event e, int x, int y) {
        Component p = getParent();
        while (!(p instanceof Frame)) {
            p = p.getParent();
        }
        ((Frame) p).setCursor(Frame.DEFAULT_CURSOR);
        return true;
    }

    /**
     * The cast needs the label's direct parent to be the applet, as Grid.init arranges by adding
     * it there.
     */
    public boolean mouseDown(Event e, int x, int y) {
        try {
            ((Applet) getParent()).getAppletContext().showDocument(new URL("http://www.crossword-maker.example/"), "_blank");
        } catch (MalformedURLException ex) {
        }
        return true;
    }
}
