/*
 * The crossword grid canvas: reads the cells from the data file, draws them with numbers, letters
 * and bars, and lets the player fill them. Direc is 0 across and 1 down; the cells of the word
 * through the cursor in that direction are marked in InWord, and that word starts at WordStart.
 */
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.IOException;

public class CGrid extends Canvas {
    public Grid App;
    public boolean BarSeps, ThickBorder, Coded, NoNumbers;
    public int GridWidth, GridHeight, ScrollWidth, ScrollHeight, CellSize, LetHeight;
    public int Numvspace, Letvspace, NumLSpace;
    public int[] widths;
    public Font LetterFont, NumberFont;
    public String Alphabet, CurLetters = "";
    public Point CurPos, WordStart;
    int Cols, Rows, Direc;
    // Sol holds '#' for a block, Letters ' ' for an empty cell; bit 0 of Bars is a bar right of
    // the cell, bit 1 a bar below it.
    char[][] Sol, Letters;
    int[][] Nums;
    byte[][] Bars;
    boolean[][] InWord;

    /**
     * Reads, in this order: columns, rows, CellSize, letter font size, number font size, NumLSpace
     * (bytes), a flag byte (bit 0 NoNumbers, bit 1 Coded); then per cell, row by row, the
     * solution letter ('#' for a block), the letter shown at the start (space for none) and the
     * number or code (0 for none); one bar byte per cell when BarSeps; the Alphabet as a short
     * string when Coded; the cursor's column and row.
     */
    public void ReadData(DataInputStream dis) throws IOException {
        Cols = dis.readByte();
        Rows = dis.readByte();
        CellSize = dis.readByte();
        LetHeight = dis.readByte();
        LetterFont = new Font("SansSerif", Font.PLAIN, LetHeight);
        NumberFont = new Font("SansSerif", Font.PLAIN, dis.readByte());
        NumLSpace = dis.readByte();
        byte flags = dis.readByte();
        NoNumbers = (flags & 1) != 0;
        Coded = (flags & 2) != 0;
        Sol = new char[Cols][Rows];
        Letters = new char[Cols][Rows];
        Nums = new int[Cols][Rows];
        Bars = new byte[Cols][Rows];
        App.NumToFill = 0;
        for (int y = 0; y < Rows; y++) {
            for (int x = 0; x < Cols; x++) {
                Sol[x][y] = (char) (dis.readByte() & 255);
                Letters[x][y] = (char) (dis.readByte() & 255);
                Nums[x][y] = dis.readByte() & 255;
                if (Sol[x][y] != '#') {
                    App.NumToFill++;
                }
            }
        }
        if (BarSeps) {
            for (int y = 0; y < Rows; y++) {
                for (int x = 0; x < Cols; x++) {
                    Bars[x][y] = dis.readByte();
                }
            }
        }
        if (Coded) {
            Alphabet = App.readShortString(dis);
        }
        GridWidth = Cols * CellSize + 1;
        GridHeight = Rows * CellSize + 1;
        int x = dis.readByte();
        setCurPos(x, dis.readByte());
        count();
    }

    boolean open(int x, int y) {
        return x >= 0 && y >= 0 && x < Cols && y < Rows && Sol[x][y] != '#';
    }

    /**
     * Whether cell x, y and the next cell in direction d are open with no bar between them.
     */
    boolean joins(int x, int y, int d) {
        return open(x, y) && open(x + 1 - d, y + d) && (Bars[x][y] & (d + 1)) == 0;
    }

    boolean inWord(int x, int y, int d) {
        return joins(x, y, d) || joins(x - 1 + d, y - d, d);
    }

    void setDirec(int d) {
        Direc = d;
        if (App.ClueViews != null) {
            for (int i = 0; i < App.ClueViews.length; i++) {
                App.ClueViews[i].DirecSelected = i == d;
            }
        }
    }

    public void setCurPos(int x, int y) {
        CurPos = new Point(x, y);
        // A cell that lies in a word only in the other direction takes that direction.
        if (!inWord(x, y, Direc) && inWord(x, y, 1 - Direc)) {
            setDirec(1 - Direc);
        }
        while (joins(x - 1 + Direc, y - Direc, Direc)) {
            x -= 1 - Direc;
            y -= Direc;
        }
        WordStart = new Point(x, y);
        InWord = new boolean[Cols][Rows];
        InWord[x][y] = true;
        while (joins(x, y, Direc)) {
            x += 1 - Direc;
            y += Direc;
            InWord[x][y] = true;
        }
        repaint();
        if (App.ClueViews != null) {
            for (int i = 0; i < App.ClueViews.length; i++) {
                App.ClueViews[i].showClue();
            }
        }
    }

    /**
     * Sets the letter of cell x, y and, in a coded puzzle, of every cell with the same code.
     */
    void put(int x, int y, char c) {
        for (int j = 0; j < Rows; j++) {
            for (int i = 0; i < Cols; i++) {
                if ((i == x && j == y) || (Coded && open(i, j) && Nums[i][j] == Nums[x][y])) {
                    Letters[i][j] = c;
                }
            }
        }
    }

    /**
     * Recounts App.NumFilled and the letters in use, then redraws.
     */
    void count() {
        App.NumFilled = 0;
        CurLetters = "";
        for (int j = 0; j < Rows; j++) {
            for (int i = 0; i < Cols; i++) {
                if (open(i, j) && Letters[i][j] != ' ') {
                    App.NumFilled++;
                    if (CurLetters.indexOf(Letters[i][j]) == -1) {
                        CurLetters += Letters[i][j];
                    }
                }
            }
        }
        repaint();
        if (Coded) {
            App.repaint();
        }
    }

    public void paint(Graphics g) {
        if (Numvspace == 0) {
            App.initDrawing(g);
        }
        for (int j = 0; j < Rows; j++) {
            for (int i = 0; i < Cols; i++) {
                int px = i * CellSize, py = j * CellSize;
                if (!open(i, j)) {
                    g.setColor(Color.black);
                    g.fillRect(px, py, CellSize, CellSize);
                    continue;
                }
                g.setColor(i == CurPos.x && j == CurPos.y ? Color.cyan : InWord[i][j] ? Color.yellow : Color.white);
                g.fillRect(px, py, CellSize, CellSize);
                g.setColor(Color.black);
                g.drawRect(px, py, CellSize, CellSize);
                if (!NoNumbers && Nums[i][j] != 0) {
                    g.setFont(NumberFont);
                    g.drawString(String.valueOf(Nums[i][j]), px + NumLSpace, py + Numvspace);
                }
                char c = Letters[i][j];
                if (c != ' ') {
                    g.setFont(LetterFont);
                    g.drawString(String.valueOf(c), px + (CellSize - widths[c]) / 2, py + Letvspace);
                }
            }
        }
        // Bars are drawn last so that no later cell paints over them.
        for (int j = 0; j < Rows; j++) {
            for (int i = 0; i < Cols; i++) {
                if ((Bars[i][j] & 1) != 0) {
                    g.fillRect((i + 1) * CellSize - 1, j * CellSize, 3, CellSize + 1);
                }
                if ((Bars[i][j] & 2) != 0) {
                    g.fillRect(i * CellSize, (j + 1) * CellSize - 1, CellSize + 1, 3);
                }
            }
        }
        g.drawRect(0, 0, GridWidth - 1, GridHeight - 1);
        if (ThickBorder) {
            g.drawRect(1, 1, GridWidth - 3, GridHeight - 3);
        }
    }

    public boolean mouseDown(Event e, int x, int y) {
        x /= CellSize;
        y /= CellSize;
        if (open(x, y)) {
            // A click on the cursor cell switches direction.
            if (x == CurPos.x && y == CurPos.y) {
                setDirec(1 - Direc);
            }
            setCurPos(x, y);
        }
        requestFocus();
        return true;
    }

    /**
     * Letters fill the cursor cell and move on along the word, Backspace clears it and moves back,
     * arrow keys move to the next open cell that way.
     */
    public boolean keyDown(Event e, int key) {
        int x = CurPos.x, y = CurPos.y;
        char c = Character.toUpperCase((char) key);
        if (c >= 'A' && c <= 'Z') {
            put(x, y, c);
            count();
            if (joins(x, y, Direc)) {
                setCurPos(x + 1 - Direc, y + Direc);
            }
            CheckAllFilled();
        } else if (key == Event.BACK_SPACE) {
            put(x, y, ' ');
            count();
            if (joins(x - 1 + Direc, y - Direc, Direc)) {
                setCurPos(x - 1 + Direc, y - Direc);
            }
        } else if (key == Event.LEFT) {
            step(-1, 0);
        } else if (key == Event.RIGHT) {
            step(1, 0);
        } else if (key == Event.UP) {
            step(0, -1);
        } else if (key == Event.DOWN) {
            step(0, 1);
        } else {
            return false;
        }
        return true;
    }

    void step(int dx, int dy) {
        for (int x = CurPos.x + dx, y = CurPos.y + dy; x >= 0 && y >= 0 && x < Cols && y < Rows; x += dx, y += dy) {
            if (open(x, y)) {
                setCurPos(x, y);
                return;
            }
        }
    }

    public void revealWord() {
        for (int j = 0; j < Rows; j++) {
            for (int i = 0; i < Cols; i++) {
                if (InWord[i][j]) {
                    put(i, j, Sol[i][j]);
                }
            }
        }
        count();
    }

    public void check() {
        for (int j = 0; j < Rows; j++) {
            for (int i = 0; i < Cols; i++) {
                if (Letters[i][j] != Sol[i][j]) {
                    Letters[i][j] = ' ';
                }
            }
        }
        count();
    }

    public void showSolution() {
        for (int j = 0; j < Rows; j++) {
            for (int i = 0; i < Cols; i++) {
                Letters[i][j] = Sol[i][j];
            }
        }
        count();
    }

    public void revert() {
        for (int j = 0; j < Rows; j++) {
            for (int i = 0; i < Cols; i++) {
                Letters[i][j] = ' ';
            }
        }
        count();
    }

    /**
     * One character per cell, row by row: '.' for a block, '-' for an empty cell, else its letter.
     */
    public String getProgressString() {
        StringBuffer s = new StringBuffer();
        for (int j = 0; j < Rows; j++) {
            for (int i = 0; i < Cols; i++) {
                s.append(!open(i, j) ? '.' : Letters[i][j] == ' ' ? '-' : Letters[i][j]);
            }
        }
        return s.toString();
    }

    /**
     * When every open cell holds its solution letter, shows the completion message in a small
     * dialog on the applet's Frame.
     */
    public void CheckAllFilled() {
        for (int j = 0; j < Rows; j++) {
            for (int i = 0; i < Cols; i++) {
                if (open(i, j) && Letters[i][j] != Sol[i][j]) {
                    return;
                }
            }
        }
        Component p = getParent();
        while (!(p instanceof Frame)) {
            p = p.getParent();
        }
        Dialog d = new Dialog((Frame) p, "", false) {
            public boolean handleEvent(Event e) {
                if (e.id == Event.WINDOW_DESTROY || e.id == Event.ACTION_EVENT) {
                    dispose();
                    return true;
                }
                return super.handleEvent(e);
            }
        };
        d.add("Center", new Label(App.CompletionMessage, Label.CENTER));
        d.add("South", new Button("OK"));
        d.pack();
        d.show();
    }
}
