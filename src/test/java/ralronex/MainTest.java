/*
 * Drives the window that Main builds through its menus and key handlers, one test for each
 * feature. Setup resets the shared I18n to English, then builds and shows a fresh Main. Teardown
 * stops the one-player timer and both two-player timers before disposing the window, so no gravity
 * tick outlives its test. Every body runs on the event thread through onEdt. Private state such as
 * the piece, score, board, paused and winner is reached reflectively with get and set. Keys go
 * straight to keyPressed through press. Menu items and buttons are found by their translated text,
 * so those lookups follow the current language.
 */
package ralronex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ralronex.TestSupport.get;
import static ralronex.TestSupport.onEdt;
import static ralronex.TestSupport.press;
import static ralronex.TestSupport.set;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ralronex.i18n.I18n;

/** One test a job, each through the window that Main builds; needs a display. */
class MainTest {

    /**
     * The I18n instance is shared by every test and by the window, so a language chosen in one
     * test would leak into the next one unless it is reset.
     */
    private final I18n i18n = I18n.getInstance();
    private Main main;

    @BeforeEach
    void openWindow() throws Throwable {
        onEdt(() -> {
            // English is set before Main is built, so the texts that item() looks up with i18n.t
            // match what the window shows.
            i18n.setLanguage("English");
            main = new Main();
            main.setVisible(true);
        });
    }

    @AfterEach
    void closeWindow() throws Throwable {
        // The timers are stopped before dispose, so no timer event reaches a disposed window.
        onEdt(() -> {
            ((TetrisPanel) get(main, "panel1P")).stopTimer();
            ((TwoPlayerPanel) get(main, "panel2P")).stopTimers();
            main.dispose();
            i18n.setLanguage("English");
        });
    }

    // ── Start ──
    @Test
    void startShowsWholeOnePlayerBoardUnderTranslatedMenus() throws Throwable {
        onEdt(() -> {
            // shown() is the first child of the content pane, which is the panel of the current
            // mode.
            Component panel = shown();
            assertInstanceOf(TetrisPanel.class, panel);
            assertNotNull(get(panel, "current"));
            // The menu bar must not take its height out of the board.
            assertEquals(panel.getPreferredSize(), panel.getSize());
            assertEquals(List.of("Game", "Language", "Help"), menuTitles());
        });
    }

    // ── One player ──
    @Test
    void onePlayerKeysMoveRotateDropPauseAndRestart() throws Throwable {
        onEdt(() -> {
            TetrisPanel panel = (TetrisPanel) shown();
            Tetromino t = new Tetromino(2);                  // the T piece
            t.x = 3;
            set(panel, "current", t);
            // The ghost is recomputed because the current piece was swapped in by reflection; the
            // hard-drop score below relies on its y.
            panel.updateGhost();

            press(panel, KeyEvent.VK_LEFT);
            assertEquals(2, t.x);
            press(panel, KeyEvent.VK_RIGHT);
            assertEquals(3, t.x);
            // The up key rotates the T piece a quarter turn, leaving its stem in box column 1 with
            // the nub to the right.
            press(panel, KeyEvent.VK_UP);
            assertArrayEquals(new int[][]{{0,1,0},{0,1,1},{0,1,0}}, t.cells);
            press(panel, KeyEvent.VK_DOWN);
            assertEquals(1, t.y);
            // One soft-drop step moves the piece down one row and scores 1 point.
            assertEquals(1, (int) get(panel, "score"));

            // Hard drop scores 2 points a row fallen. For example, if the ghost sat at y 18 with
            // the piece at y 1, then fall is 17 and the score becomes 1 + 34 = 35.
            int fall = ((Tetromino) get(panel, "ghost")).y - t.y;
            press(panel, KeyEvent.VK_SPACE);
            assertEquals(1 + 2 * fall, (int) get(panel, "score"));
            assertNotSame(t, get(panel, "current"));
            // After rotation the stem fills box column 1, so with x at 3 it reaches column 4 of
            // the bottom row.
            assertNotNull(((Color[][]) get(panel, "board"))[TetrisPanel.ROWS - 1][4]);

            press(panel, KeyEvent.VK_P);
            Tetromino next = get(panel, "current");
            int x = next.x;
            press(panel, KeyEvent.VK_LEFT);                  // ignored while paused
            assertEquals(x, next.x);
            press(panel, KeyEvent.VK_P);
            assertFalse((boolean) get(panel, "paused"));

            // The N key restarts the game, which resets the score and empties every cell of the
            // board.
            press(panel, KeyEvent.VK_N);
            assertEquals(0, (int) get(panel, "score"));
            assertTrue(Arrays.stream((Color[][]) get(panel, "board")).flatMap(Arrays::stream).allMatch(c -> c == null));
        });
    }

    // ── Game menu ──
    @Test
    void gameMenuPausesRestartsAndSwitchesModes() throws Throwable {
        onEdt(() -> {
            TetrisPanel one = (TetrisPanel) shown();
            // Menu 0 is the Game menu. Pause and new game act on whichever mode is shown.
            item(0, i18n.t("menu_pause")).doClick();
            assertTrue((boolean) get(one, "paused"));
            set(one, "score", 500);
            item(0, i18n.t("menu_new_game")).doClick();
            assertEquals(0, (int) get(one, "score"));
            assertFalse((boolean) get(one, "paused"));

            item(0, i18n.t("menu_mode_2p")).doClick();
            TwoPlayerPanel two = assertInstanceOf(TwoPlayerPanel.class, shown());
            TetrisGame game1 = get(two, "game1"), game2 = get(two, "game2");
            item(0, i18n.t("menu_pause")).doClick();
            // In two-player mode one menu click pauses both games, and new game unpauses both.
            assertTrue(game1.paused && game2.paused);
            item(0, i18n.t("menu_new_game")).doClick();
            assertFalse(game1.paused || game2.paused);

            item(0, i18n.t("menu_mode_1p")).doClick();
            // Going back to one player reuses the same panel instance instead of building a new
            // one.
            assertSame(one, shown());
        });
    }

    // ── Two players ──
    @Test
    void twoPlayerKeysMoveOwnBoardAndFirstGameOverWins() throws Throwable {
        onEdt(() -> {
            item(0, i18n.t("menu_mode_2p")).doClick();
            TwoPlayerPanel panel = (TwoPlayerPanel) shown();
            TetrisGame game1 = get(panel, "game1"), game2 = get(panel, "game2");
            int x1 = game1.current.x, y1 = game1.current.y, x2 = game2.current.x, y2 = game2.current.y;

            // Q and S move player one left and down, and the right arrow moves player two, each on
            // its own board.
            press(panel, KeyEvent.VK_Q);
            press(panel, KeyEvent.VK_S);
            press(panel, KeyEvent.VK_RIGHT);
            assertEquals(List.of(x1 - 1, y1 + 1, x2 + 1, y2),
                    List.of(game1.current.x, game1.current.y, game2.current.x, game2.current.y));
            // tickGame steps only the game it is given. Player one's y stays at y1 + 1.
            panel.tickGame(game2, 2);
            assertEquals(List.of(y1 + 1, y2 + 1), List.of(game1.current.y, game2.current.y));

            // Each lock's clear counts alone, as TetrisGame sends it: two single rows by key
            // presses before a tick send nothing, two rows at once send one.
            for (int rows : new int[]{1, 1, 2}) {
                // The fill starts at column 6 - 2·rows. A single row leaves columns 0 to 3 open
                // for the flat I, and two rows leave columns 0 and 1 open in both rows for the O.
                for (int r = TetrisGame.ROWS - rows; r < TetrisGame.ROWS; r++)
                    Arrays.fill(game1.board[r], 6 - 2 * rows, TetrisGame.COLS, Color.GRAY);
                game1.current = new Tetromino(rows - 1);     // a flat I, then an O, fills the gap
                press(panel, KeyEvent.VK_SPACE);
            }
            // The two singles send nothing and the double sends one row, so after this tick the
            // total, the count sent to player two and player two's pending garbage are each 1.
            panel.tickGame(game1, 1);
            assertEquals(List.of(1, 1, 1), List.of(get(panel, "totalSentByP1"),
                    get(panel, "attackLines2"), get(game2, "pendingGarbageLines")));

            // P1's stack reaches the top, so P1's next piece cannot appear.
            for (Color[] row : game1.board) Arrays.fill(row, 1, TetrisGame.COLS, Color.GRAY);
            // Column 0 stays open in every row, but the top is full, so the next piece cannot
            // spawn, player one loses and player two is recorded as winner.
            panel.tickGame(game1, 1);
            assertEquals(2, (int) get(panel, "winner"));
            int x = game2.current.x;
            // Once there is a winner, keys no longer move player two's piece.
            press(panel, KeyEvent.VK_LEFT);
            assertEquals(x, game2.current.x);

            press(panel, KeyEvent.VK_N);
            assertEquals(0, (int) get(panel, "winner"));
            assertFalse(game1.gameOver);
        });
    }

    // ── Language menu ──
    @Test
    void languageMenuTranslatesMenuTitles() throws Throwable {
        // Menu 1 is the Language menu. Its item is found by the language's own name.
        onEdt(() -> item(1, "Français").doClick());
        // The switch waits for a later turn of the event thread.
        onEdt(() -> assertEquals(List.of("Jeu", "Langue", "Aide"), menuTitles()));
    }

    // ── Help dialogs ──
    @Test
    void helpDialogsShowTranslatedTitlesAndCloseOnOk() throws Throwable {
        assertDialogClosesOnOk("menu_game_rules", "menu_game_rules");
        assertDialogClosesOnOk("menu_about", "about_title");
    }

    /**
     * Opens a Help dialog (menu 2) and checks its title and its OK button. The wait for the dialog
     * runs on the test thread: 250 polls of 20 ms each give the dialog about five seconds to
     * appear.
     */
    private void assertDialogClosesOnOk(String itemKey, String titleKey) throws Throwable {
        JMenuItem item = item(2, i18n.t(itemKey));
        // The dialog is modal, so the click is posted and the test waits for the dialog to show.
        SwingUtilities.invokeLater(item::doClick);
        JDialog dialog = null;
        for (int i = 0; i < 250 && dialog == null; i++) {
            Thread.sleep(20);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog d && d.isShowing()) dialog = d;
        }
        assertNotNull(dialog, itemKey + " shows no dialog");
        JDialog shown = dialog;
        onEdt(() -> {
            assertEquals(i18n.t(titleKey), shown.getTitle());
            // Both dialogs are closed through a button labelled with the about_ok text.
            button(shown.getContentPane(), i18n.t("about_ok")).doClick();
            assertFalse(shown.isShowing());
        });
    }

    // ── Helpers ──
    private Component shown() { return main.getContentPane().getComponent(0); }

    private List<String> menuTitles() {
        JMenuBar bar = main.getJMenuBar();
        // The three menus are read by position: Game, Language, Help.
        return List.of(bar.getMenu(0).getText(), bar.getMenu(1).getText(), bar.getMenu(2).getText());
    }

    /**
     * Matches only direct menu components by their exact text, and fails the test when there is
     * none.
     */
    private JMenuItem item(int menu, String text) {
        for (Component c : main.getJMenuBar().getMenu(menu).getMenuComponents())
            if (c instanceof JMenuItem it && it.getText().equals(text)) return it;
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Depth-first search through nested containers. It returns the first button whose text
     * matches, or null when no button does.
     */
    private static JButton button(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JButton b && text.equals(b.getText())) return b;
            if (c instanceof Container inner) {
                JButton b = button(inner, text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
