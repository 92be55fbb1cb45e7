/*
 * One clue direction: a scrolling list of numbered clues, word-wrapped to the view's width. The
 * clue of the grid's current word is drawn on SelColor, and a click on a clue moves the grid's
 * cursor to its word.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class ClueView extends Panel {
    public Grid App;
    public Color SelColor;
    public CGrid TheGrid;
    public boolean Period, RightAlign, NumBold, LongNums, DirecSelected;
    public String Heading;
    public int ClueIndent = 2, ScrollbarWidth = 16, NumOffset;
    String[] Nums, Clues;
    Point[] Starts;
    // Lines holds the wrapped lines of all clues; clue i takes lines First[i] to First[i + 1] - 1.
    Vector Lines;
    int[] First;
    int LineHeight, Top, Sel = -1;
    Font NumFont;
    Scrollbar Bar;

    /**
     * Reads the heading (short string), the number of clues (short), then per clue its number
     * label (short string), the column and row where its word starts (bytes) and its text (short
     * string).
     */
    public void readClues(DataInputStream dis) throws IOException {
        Heading = App.readShortString(dis);
        int n = dis.readShort();
        Nums = new String[n];
        Clues = new String[n];
        Starts = new Point[n];
        for (int i = 0; i < n; i++) {
            Nums[i] = App.readShortString(dis);
            int x = dis.readByte();
            Starts[i] = new Point(x, dis.readByte());
            Clues[i] = App.readShortString(dis);
        }
    }

    /**
     * Wraps the clues into Lines and adds the scrollbar. The metrics come from the view itself, as
     * g is null while the applet is not yet shown.
     */
    public void getCluePositions(Graphics g) {
        FontMetrics fm = getFontMetrics(App.ClueFont);
        NumFont = new Font(App.ClueFont.getName(), NumBold ? Font.BOLD : Font.PLAIN, App.ClueFont.getSize());
        NumOffset = getFontMetrics(NumFont).stringWidth((LongNums ? "000" : "00") + (Period ? ". " : " "));
        LineHeight = fm.getHeight();
        int w = size().width - ScrollbarWidth - ClueIndent - NumOffset;
        Lines = new Vector();
        First = new int[Clues.length + 1];
        for (int i = 0; i < Clues.length; i++) {
            First[i] = Lines.size();
            String s = Clues[i];
            do {
                // Cuts back to the last space that makes the line fit; a single long word stays
                // whole.
                int e = s.length();
                while (fm.stringWidth(s.substring(0, e)) > w && s.lastIndexOf(' ', e - 1) > 0) {
                    e = s.lastIndexOf(' ', e - 1);
                }
                Lines.addElement(s.substring(0, e));
                s = s.substring(e).trim();
            } while (s.length() > 0);
        }
        First[Clues.length] = Lines.size();
        setLayout(null);
        Bar = new Scrollbar(Scrollbar.VERTICAL, 0, size().height / LineHeight, 0, Lines.size());
        Bar.reshape(size().width - ScrollbarWidth, 0, ScrollbarWidth, size().height);
        add(Bar);
    }

    public void paint(Graphics g) {
        int ascent = getFontMetrics(App.ClueFont).getAscent();
        for (int i = 0; i < Clues.length; i++) {
            for (int l = First[i]; l < First[i + 1]; l++) {
                int y = (l - Top) * LineHeight;
                if (i == Sel) {
                    g.setColor(SelColor);
                    g.fillRect(0, y, size().width - ScrollbarWidth, LineHeight);
                }
                g.setColor(Color.black);
                if (l == First[i]) {
                    String num = Nums[i] + (Period ? "." : "");
                    g.setFont(NumFont);
                    int x = RightAlign ? ClueIndent + NumOffset - g.getFontMetrics().stringWidth(num + " ") : ClueIndent;
                    g.drawString(num, x, y + ascent);
                }
                g.setFont(App.ClueFont);
                g.drawString((String) Lines.elementAt(l), ClueIndent + NumOffset, y + ascent);
            }
        }
    }

    public boolean handleEvent(Event e) {
        if (e.target == Bar) {
            Top = Bar.getValue();
            repaint();
            return true;
        }
        return super.handleEvent(e);
    }

    /**
     * Selects this direction and moves the grid's cursor to the start of the clicked clue's word.
     */
    public boolean mouseDown(Event e, int x, int y) {
        int l = y / LineHeight + Top;
        for (int i = 0; i < Clues.length; i++) {
            if (l >= First[i] && l < First[i + 1]) {
                int d = 0;
                while (App.ClueViews[d] != this) {
                    d++;
                }
                TheGrid.setDirec(d);
                TheGrid.setCurPos(Starts[i].x, Starts[i].y);
            }
        }
        TheGrid.requestFocus();
        return true;
    }

    /**
     * Marks the clue of the grid's current word when this direction is selected, and scrolls it
     * into view.
     */
    public void showClue() {
        Sel = -1;
        for (int i = 0; i < Clues.length; i++) {
            if (DirecSelected && Starts[i].equals(TheGrid.WordStart)) {
                Sel = i;
            }
        }
        if (Sel != -1) {
            Top = Math.min(First[Sel], Math.max(Top, First[Sel + 1] - size().height / LineHeight));
            Bar.setValue(Top);
        }
        repaint();
    }
}
