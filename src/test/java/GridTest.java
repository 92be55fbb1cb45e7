/*
 * Runs the applet as its host does: Grid.init on the event thread inside a visible Frame, with a
 * stub that hands the parameters and an applet context that records showDocument calls.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import static org.junit.Assert.*;

/**
 * Each test gets a fresh instance, so params and shown start empty; start loads a data file into a
 * Grid, the test drives it with events posted in the AWT 1.0 event model, and then it checks the
 * public fields of the Grid, CGrid and ClueView. Posted events reach handlers such as keyDown,
 * mouseDown and handleEvent on the calling thread. close disposes every window after each test, so
 * a completion dialog from one test is never counted in the next.
 */
public class GridTest {
    /**
     * The stub's getParameter reads this map; a test adds keys such as SUBMIT before calling
     * start.
     */
    Map<String, String> params = new HashMap<String, String>();
    /**
     * Each showDocument call is recorded as its URL, followed by a space and the target when a
     * second argument is passed.
     */
    List<String> shown = new ArrayList<String>();
    Frame frame;

    Grid start(String file) throws Exception {
        params.put("DATAFILE", file);
        // Every stub method not named in the switch below returns this URL.
        final URL base = new File(".").toURI().toURL();
        // The context answers every method with null, which is enough because showDocument returns
        // nothing.
        final AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AppletContext.class}, (p, m, a) -> {
            if (m.getName().equals("showDocument")) {
                shown.add(a[0] + (a.length > 1 ? " " + a[1] : ""));
            }
            return null;
        });
        AppletStub stub = (AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AppletStub.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getParameter": return params.get(a[0]);
                case "getAppletContext": return context;
                case "isActive": return true;
                case "appletResize": return null;
                default: return base;
            }
        });
        Grid g = new Grid();
        g.setStub(stub);
        frame = new Frame();
        frame.add(g);
        frame.setSize(520, 260);
        frame.setVisible(true);
        // invokeAndWait runs init on the event dispatch thread and returns only after init has
        // finished, so a test can read the state init built.
        EventQueue.invokeAndWait(g::init);
        return g;
    }

    @After
    public void close() {
        // Disposing all windows removes the non-modal completion dialogs that CheckAllFilled
        // opens.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    static void key(Grid g, int k) {
        // CGrid.keyDown receives k as a KEY_PRESS key; 8 is Event.BACK_SPACE.
        g.CCGrid.postEvent(new Event(g.CCGrid, 0, Event.KEY_PRESS, 0, 0, k, 0));
    }

    static void click(Component c, int x, int y) {
        c.postEvent(new Event(c, 0, Event.MOUSE_DOWN, x, y, 0, 0));
    }

    static void press(Button b) {
        // An ACTION_EVENT carrying the label as its argument, as a Button posts when it is
        // pressed.
        b.postEvent(new Event(b, Event.ACTION_EVENT, b.getLabel()));
    }

    static int dialogs() {
        int n = 0;
        for (Window w : Window.getWindows()) {
            // Only showing dialogs are counted, so a disposed completion dialog drops out.
            if (w instanceof Dialog && w.isShowing()) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void loadsAndLaysOut() throws Exception {
        Grid g = start("puzzles/crossword.dat");
        assertNull(g.Err);
        assertEquals(181, g.CCGrid.GridWidth);
        assertEquals(63, g.CCGrid.bounds().x);
        assertEquals(21, g.NumToFill);
        assertEquals(2, g.ClueViews.length);
        assertEquals("Down", g.ClueViews[1].Heading);
        assertTrue(g.ClueViews[1].bounds().x > g.CCGrid.bounds().x + 181);
        assertEquals(185, g.URLLabel.bounds().y);
        assertEquals("Solution", g.SolButton.getLabel());
        int labels = 0;
        for (Component c : g.getComponents()) {
            labels += c instanceof Label ? 1 : 0;
        }
        assertEquals(2, labels);
    }

    @Test
    public void badFileGivesError() throws Exception {
        assertEquals("Error reading crossword file", start("puzzles/missing.dat").Err);
        File cut = File.createTempFile("cut", ".dat");
        cut.deleteOnExit();
        // The stream ends partway through the fixed header bytes that ReadData reads first, so
        // reading fails.
        Files.write(cut.toPath(), new byte[] {1, 0, 1, 'R'});
        Grid g = start(cut.getPath());
        assertEquals("Error reading crossword file", g.Err);
        // Nothing is asserted here: the test passes only if pressing the button after a failed
        // load throws nothing.
        press(g.RevealButton);
    }

    @Test
    public void linkOpensPageInNewWindow() throws Exception {
        Grid g = start("puzzles/crossword.dat");
        click(g.URLLabel, 1, 1);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).endsWith(" _blank"));
    }

    @Test
    public void typingMovesAlongWordAndClickSwitchesDirection() throws Exception {
        Grid g = start("puzzles/crossword.dat");
        // Across from the start cell, each letter fills the cursor cell and moves right while
        // joins holds, so after two letters the cursor is at x 2.
        key(g, 's');
        key(g, 'c');
        assertEquals(2, g.NumFilled);
        assertEquals(2, g.CCGrid.CurPos.x);
        // The first Backspace clears the empty cell at x 2 and steps back to x 1; the second
        // clears the C there and steps to x 0, which leaves one filled cell.
        key(g, 8);
        key(g, 8);
        assertEquals(0, g.CCGrid.CurPos.x);
        assertEquals(1, g.NumFilled);
        // A first click moves the cursor and a second click on the same cell flips Direc, but
        // setCurPos flips it back for a cell that lies in a word only the other way.
        click(g.CCGrid, 40, 10);
        click(g.CCGrid, 40, 10);
        assertEquals(0, g.CCGrid.Direc);
        click(g.CCGrid, 80, 10);
        click(g.CCGrid, 80, 10);
        assertEquals(1, g.CCGrid.Direc);
        assertTrue(g.ClueViews[1].DirecSelected);
        key(g, 'a');
        assertEquals(new java.awt.Point(2, 1), g.CCGrid.CurPos);
        key(g, Event.RIGHT);
        assertEquals(4, g.CCGrid.CurPos.x);
    }

    @Test
    public void buttonsChangeLetters() throws Exception {
        Grid g = start("puzzles/crossword.dat");
        press(g.RevealButton);
        assertEquals(5, g.NumFilled);
        key(g, 'x');
        press(g.CheckButton);
        assertEquals(4, g.NumFilled);
        assertEquals(0, dialogs());
        press(g.SolButton);
        assertEquals(21, g.NumFilled);
        press(g.RevertButton);
        assertEquals(0, g.NumFilled);
    }

    @Test
    public void completionShownOnlyWhenAllRight() throws Exception {
        Grid g = start("puzzles/crossword.dat");
        press(g.SolButton);
        key(g, 'z');
        assertEquals(0, dialogs());
        g.CCGrid.setCurPos(0, 0);
        key(g, 's');
        assertEquals(1, dialogs());
    }

    @Test
    public void submitAndSaveSendProgress() throws Exception {
        params.put("SUBMIT", "http://localhost:8080/s?p=");
        Grid g = start("puzzles/crossword.dat");
        key(g, 's');
        press(g.SubmitButton);
        press(g.SaveButton);
        assertEquals(1, shown.size());
        // This is getProgressString: '.' for a block, '-' for an empty cell, and the typed letter
        // in the first cell.
        assertEquals("http://localhost:8080/s?p=S-----.-.-------.-.------", shown.get(0));
    }

    @Test
    public void codedFillsEveryCellOfCodeAndBarsEndWords() throws Exception {
        Grid g = start("puzzles/coded.dat");
        assertTrue(g.CCGrid.Coded);
        // put copies each letter to every open cell with the same code, so three keys fill five
        // cells. The cursor stops on the third cell because joins finds no joined cell after it.
        // CurLetters keeps the letters in the row-by-row order of the scan in count.
        key(g, 'c');
        key(g, 'a');
        key(g, 't');
        assertEquals(2, g.CCGrid.CurPos.x);
        assertEquals(5, g.NumFilled);
        assertEquals("CAT", g.CCGrid.CurLetters);
        press(g.RevertButton);
        assertEquals("", g.CCGrid.CurLetters);
        assertEquals(0, g.NumFilled);
    }

    @Test
    public void clueClickMovesCursorAndDirection() throws Exception {
        Grid g = start("puzzles/crossword.dat");
        ClueView down = g.ClueViews[1];
        // l = y / LineHeight + Top, which is 1 while Top is 0, so the second line is picked; that
        // line starts clue 1 because clue 0 takes one line.
        click(down, 20, down.LineHeight + 2);
        assertEquals(new java.awt.Point(2, 0), g.CCGrid.CurPos);
        assertEquals(1, g.CCGrid.Direc);
        assertTrue(down.DirecSelected && !g.ClueViews[0].DirecSelected);
        assertEquals(1, down.Sel);
    }

    @Test
    public void longCluesWrapAndScroll() throws Exception {
        Grid g = start("puzzles/crossword.dat");
        ClueView across = g.ClueViews[0];
        assertTrue(across.First[1] > 1);
        assertTrue(across.Lines.size() > across.size().height / across.LineHeight);
        g.CCGrid.setCurPos(0, 4);
        // showClue sets Top to min(First[Sel], max(Top, First[Sel + 1] - visible lines)); for the
        // last clue this scrolls the end of Lines to the bottom of the view.
        assertEquals(across.Lines.size() - across.size().height / across.LineHeight, across.Top);
        assertEquals(across.Top, across.Bar.getValue());
    }
}
