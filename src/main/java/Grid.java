/*
 * Builds a crossword applet from a binary data file named by the DATAFILE parameter and lays out
 * its widgets by absolute position. init reads the stream in a fixed order: button flags and
 * labels, a completion message, a layout mode, the grid through CGrid.ReadData, then one ClueView
 * per clue direction. The grid, clue views, optional buttons and a link label are placed around
 * each other by pixel arithmetic. paint and handleEvent then forward drawing and button actions to
 * the shared CGrid.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Grid extends Applet {
    CGrid CCGrid;

    URLLab URLLabel;
    Button SaveButton;

    Button SubmitButton, RevealButton,
            CheckButton, RevertButton, SolButton;
    String Err, SaveURL, SubmitURL;
    URL DataFile;
    int NumClueDirecs;
    ClueView[] ClueViews;

    int ClueViewWidth = 190, URLHeight = 11, GridBorder, ClueGutter, ButIndent;

    public Font ClueFont;
    public int NumFilled, NumToFill, HeadFontSize;
    String CompletionMessage;
    int AlphLeft;

    /**
     * Reads a string with a one-byte length prefix; the & 255 turns the signed byte into 0..255,
     * and the deprecated String(byte[], int) constructor makes each byte one char with high byte
     * 0.
     */
    public String readShortString(DataInputStream dis) throws IOException {
        byte[] mess = new byte[dis.readByte() & 255];
        dis.readFully(mess);
        return new String(mess, 0);
    }
    
    /**
     * Same as readShortString but with a two-byte length, masked to 0..65535.
     */
    public String readLongString(DataInputStream dis) throws IOException {
        byte[] mess = new byte[dis.readShort() & 65535];
        dis.readFully(mess);
        return new String(mess, 0);
    }

    /**
     * Every read below must keep the file's order, since each field is read right after the
     * previous one with no markers. Any IOException leaves only Err set, so paint shows the
     * message instead of the puzzle.
     */
    public void init() {
        int i;
        int ClueVSpace = 0;
        Label headLabel;
        ButIndent = 0;
        setLayout(null);
        setBackground(Color.white);
        try {
            DataFile = new URL(getDocumentBase(), getParameter("DATAFILE"));
            InputStream inputStream = DataFile.openStream();
            try {
                DataInputStream dis = new DataInputStream(inputStream);
                byte buttons = dis.readByte();
                byte options = dis.readByte();
                // Bit 0 of options adds a 2-pixel border around the grid; bit 1 sets bar
                // separators on the grid.
                GridBorder = (options & 1) != 0 ? 2 : 0;
                if (buttons != 0) {
                    // Buttons sit at x=4 and are 55 wide, so 63 leaves a column for them left of
                    // everything else.
                    ButIndent = 63;
                }
                // i counts the buttons placed so far, so each present button stacks 30 pixels
                // below the last one; label strings appear in the file only for buttons whose flag
                // is set, in this bit order.
                i = 0;
                if (buttons != 0) {
                    Font ButtonFont = new Font("SansSerif", Font.PLAIN, 11);
                    if ((buttons & 1) != 0) {
                        RevealButton = new Button(readShortString(dis));
                        RevealButton.reshape(4, i * 30, 55, 25);
                        RevealButton.setFont(ButtonFont);
                        i++;
                        add(RevealButton);
                    }
                    if ((buttons & 2) != 0) {
                        CheckButton = new Button(readShortString(dis));
                        CheckButton.reshape(4, i * 30, 55, 25);
                        CheckButton.setFont(ButtonFont);
                        i++;
                        add(CheckButton);
                    }
                    if ((buttons & 4) != 0) {
                        SubmitURL = getParameter("SUBMIT");
                        SubmitButton = new Button(readShortString(dis));
                        SubmitButton.reshape(4, i * 30, 55, 25);
                        SubmitButton.setFont(ButtonFont);
                        i++;
                        add(SubmitButton);
                    }
                    if ((buttons & 8) != 0) {
                        SaveURL = getParameter("SAVE");
                        SaveButton = new Button(readShortString(dis));
                        SaveButton.setFont(ButtonFont);
                        SaveButton.reshape(4, i * 30, 55, 25);
                        i++;
                        add(SaveButton);
                    }
                    if ((buttons & 16) != 0) {
                        RevertButton = new Button(readShortString(dis));
                        RevertButton.reshape(4, i * 30, 55, 25);
                        RevertButton.setFont(ButtonFont);
                        i++;
                        add(RevertButton);
                    }
                    if ((buttons & 32) != 0) {
                        SolButton = new Button(readShortString(dis));
                        SolButton.reshape(4, i * 30, 55, 25);
                        SolButton.setFont(ButtonFont);
                        i++;
                        add(SolButton);
                    }
                }
                // SeparateGrid picks the layout: 0 puts clues right of the grid, 1 puts them left,
                // 2 puts them side by side below it.
                CompletionMessage = readLongString(dis);
                byte SeparateGrid = dis.readByte();
                CCGrid = new CGrid();
                CCGrid.App = this;
                CCGrid.BarSeps = (options & 2) != 0;
                CCGrid.ReadData(dis);
                // Revert runs only when the revert button flag is set, before the grid's size is
                // copied into the scroll size.
                if ((buttons & 16) != 0) {
                    CCGrid.revert();
                }
                CCGrid.ScrollWidth = CCGrid.GridWidth;
                CCGrid.ScrollHeight = CCGrid.GridHeight;
                NumClueDirecs = dis.readByte();
                if (NumClueDirecs != 0) {
                    Color SelColour = new Color(dis.readInt());
                    byte FontInfo = dis.readByte();
                    byte HeadStyle = dis.readByte();
                    String HeadFont;
                    // High bit of the font size selects the serif font
                    if ((FontInfo & 128) == 0) {
                        HeadFont = "SansSerif";
                    } else {
                        HeadFont = "TimesRoman";
                        FontInfo = (byte) (FontInfo & 127);
                    }
                    HeadFontSize = FontInfo + 2;
                    ClueFont = new Font(HeadFont, Font.PLAIN, FontInfo);
                    byte NumStyle = dis.readByte();
                    ClueViewWidth = dis.readInt();
                    ClueVSpace = dis.readInt();
                    ClueViews = new ClueView[NumClueDirecs];
                    for (i = 0; i < NumClueDirecs; i++) {
                        ClueViews[i] = new ClueView();
                        ClueViews[i].App = this;
                        ClueViews[i].SelColor = SelColour;
                        ClueViews[i].TheGrid = CCGrid;
                        ClueViews[i].Period = (NumStyle & 8) != 0;
                        ClueViews[i].RightAlign = (NumStyle & 1) != 0;
                        ClueViews[i].NumBold = (NumStyle & 2) != 0;
                        ClueViews[i].LongNums = (NumStyle & 4) != 0;
                        ClueViews[i].readClues(dis);
                        if (SeparateGrid != 2) {
                            // In modes 0 and 1 the views stack in two halves of the grid height,
                            // each below its heading. With ScrollHeight 300, ClueVSpace 10 and
                            // HeadFontSize 14, view 1 starts at y = 155 + 16 = 171 and is 150 - 16
                            // - 5 = 129 tall.
                            ClueViews[i].reshape(ButIndent + (SeparateGrid == 0 ? CCGrid.ScrollWidth + ClueVSpace + GridBorder : 0), i * (CCGrid.ScrollHeight / 2 + ClueVSpace / 2) + HeadFontSize + 2, ClueViewWidth, CCGrid.ScrollHeight / 2 - HeadFontSize - 2 - ClueVSpace / 2);
                        } else {
                            // Below the grid each view takes half the grid width, and
                            // ClueViewWidth serves as its height here.
                            ClueViews[i].reshape(ButIndent + (CCGrid.ScrollWidth / 2 + ClueVSpace) * i, CCGrid.ScrollHeight + HeadFontSize + 2 + ClueVSpace + GridBorder * 2, CCGrid.ScrollWidth / 2 - ClueVSpace, ClueViewWidth);
                        }
                        if (i == 0) {
                            ClueViews[i].DirecSelected = true;
                        }
                        add(ClueViews[i]);
                        // Clue positions are measured only after the view is added to the applet
                        // and sized, since they use its Graphics.
                        Graphics ClueGraphics = ClueViews[i].getGraphics();
                        ClueViews[i].getCluePositions(ClueGraphics);
                        ClueGraphics.dispose();
                        if ((HeadStyle & 4) != 0) {
                            headLabel = new Label(ClueViews[i].Heading, Label.CENTER);
                        } else {
                            headLabel = new Label(ClueViews[i].Heading);
                        }
                        // The low two bits of HeadStyle act as the AWT font style, so they choose
                        // bold and italic.
                        headLabel.setFont(new Font(HeadFont, HeadStyle & 3, HeadFontSize));
                        int xShift = ClueViews[i].ClueIndent, labWidth;
                        // labWidth reads the size that reshape gave the view just above, so the
                        // heading spans the clue text area without the scrollbar.
                        labWidth = ClueViews[i].size().width - ClueViews[i].ClueIndent - ClueViews[i].ScrollbarWidth;
                        int numShift = 0;
                        // Unless HeadStyle bit 4 centres the heading, it is moved right by
                        // NumOffset - 1 to line up with the clue text.
                        if ((HeadStyle & 4) == 0) {
                            numShift = ClueViews[i].NumOffset - 1;
                        }
                        if (SeparateGrid != 2) {
                            if (SeparateGrid == 0) {
                                xShift += CCGrid.ScrollWidth + ClueVSpace + GridBorder;
                            }
                            headLabel.reshape(ButIndent + xShift + numShift, i * (CCGrid.ScrollHeight / 2 + ClueVSpace / 2), labWidth, HeadFontSize);
                        } else {
                            headLabel.reshape(ButIndent + xShift + numShift + (CCGrid.ScrollWidth / 2 + ClueVSpace) * i, CCGrid.ScrollHeight + ClueVSpace + GridBorder * 2, labWidth, HeadFontSize);
                        }
                        add(headLabel);
                    }
                } else {
                    HeadFontSize = 14;
                }
                int xShift = 0;
                // Only in mode 1 with clues does the grid move right, past the clue column.
                if (SeparateGrid == 1 && NumClueDirecs != 0) {
                    xShift = ClueViewWidth + ClueVSpace;
                }
                CCGrid.ThickBorder = GridBorder == 2;
                CCGrid.reshape(ButIndent + xShift, 0, CCGrid.GridWidth, CCGrid.GridHeight);
                add(CCGrid);
                // The cursor position is set again after the grid is added.
                CCGrid.setCurPos(CCGrid.CurPos.x, CCGrid.CurPos.y);
                Font URLFont = new Font("SansSerif", Font.PLAIN, URLHeight);
                URLLabel = new URLLab("Crossword Compiler");
                FontMetrics URLMet = URLLabel.getFontMetrics(URLFont);
                // The link label and a credit string drawn by paint just after it are measured
                // together, so their combined width tot decides where the label starts.
                int CreditLen = URLMet.stringWidth(" Software © J. Doe 1999");
                URLLabel.setFont(URLFont);
                URLLabel.BaseLine = URLHeight - URLMet.getDescent();
                URLLabel.URLLen = URLMet.stringWidth(URLLabel.Text);
                if (CCGrid.Coded) {
                    int tot = CreditLen + URLLabel.URLLen;
                    // For coded puzzles the pair is centred under the grid, below the alphabet row
                    // that drawCodedLets draws at GridHeight + 2 + LetHeight.
                    URLLabel.reshape(ButIndent + (CCGrid.ScrollWidth - tot) / 2, CCGrid.ScrollHeight + GridBorder * 2 + 3 * CCGrid.LetHeight / 2 + 2, URLLabel.URLLen, URLHeight);
                } else {
                    if (SeparateGrid == 2 && NumClueDirecs != 0) {
                        int tot = CreditLen + URLLabel.URLLen;
                        // Math.max keeps the label from starting left of the applet when the grid
                        // is narrower than the text; here it goes below the clue views.
                        URLLabel.reshape(Math.max(0, ButIndent + CCGrid.ScrollWidth - tot), CCGrid.ScrollHeight + ClueVSpace + ClueViewWidth + HeadFontSize + 4, URLLabel.URLLen, URLHeight);
                    } else {
                        int tot = CreditLen + URLLabel.URLLen;
                        URLLabel.reshape(Math.max(0, ButIndent + CCGrid.ScrollWidth - tot + (SeparateGrid == 1 && NumClueDirecs != 0 ? ClueViewWidth + ClueVSpace : 0)), CCGrid.ScrollHeight + 4, URLLabel.URLLen, URLHeight);
                    }
                }
                add(URLLabel);
                CCGrid.requestFocus();
                repaint();
            } finally {
                try {
                    inputStream.close();
                } catch (Exception ignore) {
                }
            }
        } catch (IOException e) {
            // Any read failure from the file ends in this message; the widgets added before it
            // stay on the applet, and handleEvent ignores their buttons.
            Err = "Error reading crossword file";
        }
    }

    public void paint(Graphics g) {
        // Err is checked first because URLLabel and CCGrid may not exist after a failed read, nor
        // while init runs (the host may paint then; init repaints at its end).
        if (Err != null) {
            g.drawString(Err, ButIndent, g.getFontMetrics().getHeight());
        } else if (URLLabel != null) {
            drawCodedLets(g);
            g.setColor(Color.black);
            g.setFont(URLLabel.getFont());
            // The credit text is drawn at the label's right edge and on its baseline, so it reads
            // as one line with the link.
            g.drawString(" Software © J. Doe 1999", URLLabel.bounds().x + URLLabel.bounds().width, URLLabel.bounds().y + URLLabel.BaseLine);
        }
    }

    /**
     * Draws the alphabet row for coded puzzles, greying each letter already in CurLetters.
     */
    public void drawCodedLets(Graphics g) {
        if (CCGrid.Coded) {
            // Numvspace stays 0 until initDrawing measures the fonts, so that runs once, on the
            // first draw.
            if (CCGrid.Numvspace == 0) {
                initDrawing(g);
            }
            g.setFont(CCGrid.LetterFont);
            int curX = 0;
            for (int i = 0; i < CCGrid.Alphabet.length(); i++) {
                char Let = CCGrid.Alphabet.charAt(i);
                g.setColor(CCGrid.CurLetters.indexOf(Let) != -1 ? Color.gray : getForeground());
                g.drawString(String.valueOf(Let), curX + AlphLeft, CCGrid.GridHeight + 2 + CCGrid.LetHeight);
                // Advancing by the letter font's width table gives proportional spacing; widths
                // must already be filled by initDrawing.
                curX += CCGrid.widths[Let];
            }
        }
    }

    /**
     * Works out font-dependent offsets that the grid uses when drawing.
     */
    public void initDrawing(Graphics g) {
        g.setFont(CCGrid.LetterFont);
        FontMetrics fontMet = g.getFontMetrics();
        // Without numbers the letter is centred by its ascent: for CellSize 20 and ascent 11,
        // Letvspace = 20 - 10/2 = 15. With numbers it sits near the bottom: descent 3 gives 20 -
        // 5/2 = 18.
        if (CCGrid.NoNumbers) {
            CCGrid.Letvspace = CCGrid.CellSize - (CCGrid.CellSize - fontMet.getAscent() + 1) / 2;
        } else {
            CCGrid.Letvspace = CCGrid.CellSize - (fontMet.getDescent() + 2) / 2;
        }
        CCGrid.widths = fontMet.getWidths();
        g.setFont(null);
        g.setFont(CCGrid.NumberFont);
        CCGrid.Numvspace = g.getFontMetrics().getAscent();
        if (CCGrid.NumLSpace == 3) {
            CCGrid.Numvspace++;
        }
        if (CCGrid.Coded) {
            // Centres the alphabet under the grid: GridWidth 300 and a 200-pixel alphabet give
            // ButIndent + 50.
            AlphLeft = ButIndent + (CCGrid.GridWidth - fontMet.stringWidth(CCGrid.Alphabet)) / 2;
        }
    }

    /**
     * Each handled button gives focus back to the grid so typing keeps going there, and returns
     * true; other events, and all after a failed read, go to the superclass.
     */
    public boolean handleEvent(Event event) {
        if (event.id == Event.ACTION_EVENT && Err == null) {
            if (event.target == RevealButton) {
                CCGrid.revealWord();
                CCGrid.requestFocus();
                // Revealing can finish the puzzle, so completion is checked at once.
                CCGrid.CheckAllFilled();
                return true;
            } else if (event.target == SolButton) {
                CCGrid.showSolution();
                CCGrid.requestFocus();
                return true;
            } else if (event.target == CheckButton) {
                CCGrid.check();
                CCGrid.requestFocus();
                return true;
            } else if (event.target == RevertButton) {
                CCGrid.revert();
                CCGrid.requestFocus();
                // In coded mode reverting also clears the used letters and redraws the alphabet so
                // no letter stays grey.
                if (CCGrid.Coded) {
                    CCGrid.CurLetters = "";
                    Graphics g = getGraphics();
                    drawCodedLets(g);
                    g.dispose();
                }
                return true;
            } else if ((event.target == SubmitButton) || (event.target == SaveButton)) {
                String URLString = event.target == SubmitButton ? SubmitURL : SaveURL;
                // A missing or empty SUBMIT or SAVE parameter makes the button do nothing but
                // refocus; a malformed URL is ignored.
                if (URLString != null && URLString.length() != 0) {
                    try {
                        // The grid's progress string is added straight onto the configured URL, so
                        // that URL must end where the progress data can follow.
                        getAppletContext().showDocument(new URL(URLString + CCGrid.getProgressString()));
                    } catch (MalformedURLException e) {
                    }
                }
                CCGrid.requestFocus();
                return true;
            }
        }
        return super.handleEvent(event);
    }
}
