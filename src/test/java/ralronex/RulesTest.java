/*
 * Checks the board rules on both engines: line clears with score, lines and level, the fall delay
 * for each level, wall-kick rotation, game over when a piece spawns, and garbage rows between two
 * TetrisGame boards. The parameterized tests build each engine with engine() and reach same-named
 * private fields and no-argument methods reflectively. Both classes must therefore keep those
 * names. The garbage test calls TetrisGame directly.
 */
package ralronex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ralronex.TestSupport.call;
import static ralronex.TestSupport.get;
import static ralronex.TestSupport.set;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The rules the games rest on. TetrisPanel (one player) and TetrisGame (each board of two players)
 * each hold their own copy of the board rules under the same names, so those tests run on both.
 */
class RulesTest {

    /**
     * TetrisGame's dimensions also index the panel's board, so both boards must share them.
     */
    static final int ROWS = TetrisGame.ROWS, COLS = TetrisGame.COLS;

    private static Object engine(Class<?> type) {
        if (type == TetrisGame.class) return new TetrisGame();
        // Builds the panel with a null argument, then stops its timer before any test step.
        TetrisPanel panel = new TetrisPanel(null);
        panel.stopTimer();                                   // no gravity steps during the test
        return panel;
    }

    private static void fillRow(Color[][] board, int row) { Arrays.fill(board[row], Color.GRAY); }

    /**
     * Returns the column indexes of the empty cells in the row, in order from left to right.
     */
    private static List<Integer> gaps(Color[] row) {
        return IntStream.range(0, row.length).filter(c -> row[c] == null).boxed().collect(Collectors.toList());
    }

    // ── Line clearing, scoring, levels and fall delay ──
    @ParameterizedTest
    @ValueSource(classes = {TetrisGame.class, TetrisPanel.class})
    void clearingScoresRowsTimesLevelAndRaisesLevelEveryTenLines(Class<?> type) throws Exception {
        // Points per clear are indexed by the number of rows cleared, then multiplied by the
        // level. For example, four rows at level 3 score 800 × 3 = 2400.
        int[] points = {0, 100, 300, 500, 800};
        for (int rows = 1; rows <= 4; rows++) {
            Object game = engine(type);
            Color[][] board = get(game, "board");
            for (int r = ROWS - rows; r < ROWS; r++) fillRow(board, r);
            // The two red cells rest on the full rows, so after the clear they should land in
            // columns 0 and 1 of the bottom row, with column 2 empty.
            board[ROWS - rows - 1][0] = Color.RED;           // sits on the full rows
            board[ROWS - rows - 1][1] = Color.RED;
            set(game, "lines", 20);
            set(game, "level", 3);
            call(game, "clearLines");
            // The board is read again, so the checks hold whether clearLines shifts rows in place
            // or puts in a new array.
            board = get(game, "board");
            assertEquals(points[rows] * 3, (int) get(game, "score"), rows + " rows at level 3");
            assertEquals(20 + rows, (int) get(game, "lines"));
            assertSame(Color.RED, board[ROWS - 1][0], "the rows above move down");
            assertNull(board[ROWS - 1][2]);
            assertNull(board[ROWS - 2][0]);
        }

        // The clear that reaches a new level is still scored at the old one.
        Object game = engine(type);
        fillRow(get(game, "board"), ROWS - 1);
        set(game, "lines", 9);
        call(game, "clearLines");
        // A fresh engine clearing one row at 9 lines scores 100, which is level 1, then reaches 10
        // lines and level 2.
        assertEquals(List.of(100, 10, 2), List.of(get(game, "score"), get(game, "lines"), get(game, "level")));

        // A row with a gap stays.
        Color[][] board = get(game, "board");
        fillRow(board, ROWS - 1);
        // With the gap at column 5 the row is not full, so the line count stays at 10.
        board[ROWS - 1][5] = null;
        call(game, "clearLines");
        assertEquals(10, (int) get(game, "lines"));
    }

    @ParameterizedTest
    @ValueSource(classes = {TetrisGame.class, TetrisPanel.class})
    void fallDelayShrinksSeventyMsALevelDownToEighty(Class<?> type) throws Exception {
        Object game = engine(type);
        // The delay is 800 - 70·(level - 1), with a floor of 80. Level 2 gives 730 and level 11
        // gives 100. Level 12 would give 30, so it is held at 80.
        int[] levels = {1, 2, 11, 12, 20}, delays = {800, 730, 100, 80, 80};
        for (int i = 0; i < levels.length; i++) {
            set(game, "level", levels[i]);
            assertEquals(delays[i], call(game, "dropInterval"), "level " + levels[i]);
        }
    }

    // ── Rotation ──
    @ParameterizedTest
    @ValueSource(classes = {TetrisGame.class, TetrisPanel.class})
    void rotationKicksOffTheWallAndStaysPutWhenEveryKickIsBlocked(Class<?> type) throws Exception {
        Object game = engine(type);
        Tetromino upright = new Tetromino(0);                // the I piece, upright in box column 2
        upright.cells = upright.rotated();
        // Upright in box column 2 at x COLS - 3, the piece sits in the last column. Turning it
        // flat needs four columns from x, one past the wall, so it must kick to COLS - 4.
        upright.x = COLS - 3;                                // against the right wall
        upright.y = 5;
        set(game, "current", upright);
        call(game, "rotate");
        assertEquals(COLS - 4, upright.x, "kicked one column left");
        assertArrayEquals(new int[]{1, 1, 1, 1}, upright.cells[2]);

        Tetromino blocked = new Tetromino(0);
        blocked.cells = blocked.rotated();
        blocked.x = 3;
        blocked.y = 5;
        int[][] cells = blocked.cells;
        Color[][] board = get(game, "board");
        // Before any kick the flat piece would lie on board row 7 (y 5 plus box row 2), across
        // columns 3 to 6.
        board[7][4] = Color.GRAY;                            // every kick of the flat piece meets one
        board[7][6] = Color.GRAY;
        set(game, "current", blocked);
        call(game, "rotate");
        // A blocked rotation must keep the very same cells array and the same x, not merely equal
        // ones.
        assertSame(cells, blocked.cells);
        assertEquals(3, blocked.x);
    }

    // ── Game over ──
    @ParameterizedTest
    @ValueSource(classes = {TetrisGame.class, TetrisPanel.class})
    void gameEndsOnlyWhenTheNewPieceCannotAppear(Class<?> type) throws Exception {
        Object game = engine(type);
        Color[][] board = get(game, "board");
        // Only rows 0 and 1 stay empty. Filling row 1 as well leaves no room for the new piece.
        for (int r = 2; r < ROWS; r++) fillRow(board, r);
        call(game, "spawnPiece");
        assertFalse((boolean) get(game, "gameOver"), "every piece fits in the two top rows");
        fillRow(board, 1);
        call(game, "spawnPiece");
        assertTrue((boolean) get(game, "gameOver"));
    }

    // ── Garbage (two players) ──
    @Test
    void clearsOfTwoThreeFourRowsSendOneTwoFourGarbageRowsOnTheNextSpawn() {
        // The number of garbage rows sent is indexed by rows cleared: 1→0, 2→1, 3→2, 4→4.
        int[] sent = {0, 0, 1, 2, 4};
        for (int rows = 1; rows <= 4; rows++) {
            TetrisGame attacker = new TetrisGame(), target = new TetrisGame();
            // Links the two games, so the attacker's clears become the target's pending garbage.
            attacker.setOpponent(target);
            for (int r = ROWS - rows; r < ROWS; r++) fillRow(attacker.board, r);
            attacker.clearLines();
            assertNull(target.board[ROWS - 1][0], "garbage waits for the next spawn");
            assertNull(target.board[ROWS - 1][1]);

            // On spawn, the pending rows rise from the bottom, each with one gap in the same
            // column. Every row above them stays fully empty.
            target.spawnPiece();
            int gap = -1;
            for (int r = 0; r < ROWS; r++) {
                List<Integer> empty = gaps(target.board[r]);
                if (r < ROWS - sent[rows]) {
                    assertEquals(COLS, empty.size(), rows + " rows cleared: row " + r + " stays empty");
                } else {
                    assertEquals(1, empty.size(), "one gap a garbage row");
                    if (gap < 0) gap = empty.get(0);
                    assertEquals(gap, empty.get(0), "the gaps line up");
                }
            }
            target.spawnPiece();
            // After a second spawn the row just above the garbage is still empty, so the pending
            // count was used up.
            assertEquals(COLS, gaps(target.board[ROWS - 1 - sent[rows]]).size(), "garbage arrives once");
        }
    }
}
