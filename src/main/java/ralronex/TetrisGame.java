/*
 * Holds one player's game state: a 20 by 10 grid of colours, the falling piece, its ghost, the
 * next piece, and the score, line count and level. Moves and rotations are tested through isValid,
 * and a piece that cannot fall is locked by lockPiece, which clears full lines and then spawns the
 * next piece. In two-player use each game links to the opponent set by setOpponent; clearing two
 * or more lines adds to the opponent's pending garbage, which that game inserts at the bottom only
 * at its next spawn.
 */
package ralronex;

import java.awt.Color;
import java.util.Random;

public class TetrisGame {

    static final int COLS = 10;
    static final int ROWS = 20;

    /**
     * Indexed [row][column] with row 0 at the top; null is an empty cell and any colour is a
     * filled block.
     */
    Color[][] board;
    Tetromino current;
    /**
     * A copy of current pushed down as far as it fits, rebuilt after every sideways move, rotation
     * and spawn.
     */
    Tetromino ghost;
    Tetromino next;

    Random rng;
    int score;
    int lines;
    int level;
    boolean gameOver;
    boolean paused;

    /** Garbage target — set for 2-Player mode, null otherwise. */
    private TetrisGame opponent;
    /** Incoming garbage lines waiting to be added on next spawnPiece(). */
    private int pendingGarbageLines = 0;

    public TetrisGame() {
        rng = new Random();
        // rng must exist before reset, since reset draws pieces from it.
        reset();
    }

    public void setOpponent(TetrisGame opp) { this.opponent = opp; }

    public void reset() {
        board       = new Color[ROWS][COLS];
        score       = 0;
        lines       = 0;
        level       = 1;
        gameOver    = false;
        paused      = false;
        pendingGarbageLines = 0;
        // next is filled before spawnPiece, which takes it as the current piece and draws a fresh
        // next.
        next        = randomPiece();
        spawnPiece();
    }

    Tetromino randomPiece() {
        return new Tetromino(rng.nextInt(Tetromino.SHAPES.length));
    }

    void spawnPiece() {
        // Insert any pending garbage lines first
        if (pendingGarbageLines > 0) {
            // Garbage goes in before the new piece is placed, so the spawn check below sees the
            // raised board and can end the game.
            addGarbageLines(pendingGarbageLines);
            pendingGarbageLines = 0;
        }
        current = next;
        next    = randomPiece();
        current.x = COLS / 2 - current.size() / 2;
        current.y = 0;
        updateGhost();
        // A piece that overlaps blocks at its spawn position ends the game; it is still left as
        // current.
        if (!isValid(current.cells, current.x, current.y)) {
            gameOver = true;
        }
    }

    // ── movement ────────────────────────────────────────────────
    boolean moveLeft() {
        if (isValid(current.cells, current.x - 1, current.y)) {
            current.x--;
            updateGhost();
            return true;
        }
        return false;
    }

    boolean moveRight() {
        if (isValid(current.cells, current.x + 1, current.y)) {
            current.x++;
            updateGhost();
            return true;
        }
        return false;
    }

    boolean moveDown() {
        if (isValid(current.cells, current.x, current.y + 1)) {
            current.y++;
            // The ghost is not rebuilt here because moving down leaves the landing spot unchanged.
            return true;
        }
        return false;
    }

    void hardDrop() {
        while (moveDown()) score += 2;
        lockPiece();
    }

    void rotate() {
        int[][] rot = current.rotated();
        // Offsets are tried in turn: in place, one column left, one right, two left, two right;
        // the first that fits is kept, and if none fits the piece stays unrotated.
        int[] kicks = {0, -1, 1, -2, 2};
        for (int kick : kicks) {
            if (isValid(rot, current.x + kick, current.y)) {
                current.cells = rot;
                current.x += kick;
                updateGhost();
                return;
            }
        }
    }

    void updateGhost() {
        ghost       = new Tetromino(current.type);
        ghost.cells = Tetromino.deepCopy(current.cells);
        ghost.x     = current.x;
        ghost.y     = current.y;
        while (isValid(ghost.cells, ghost.x, ghost.y + 1)) ghost.y++;
    }

    void lockPiece() {
        for (int r = 0; r < current.cells.length; r++)
            for (int c = 0; c < current.cells[r].length; c++)
                if (current.cells[r][c] != 0) {
                    int br = current.y + r, bc = current.x + c;
                    // Cells outside the grid, such as those still above the top row, are not
                    // stored.
                    if (br >= 0 && br < ROWS && bc >= 0 && bc < COLS)
                        board[br][bc] = current.color;
                }
        clearLines();
        spawnPiece();
    }

    void clearLines() {
        int cleared = 0;
        for (int r = ROWS - 1; r >= 0; r--) {
            if (isLineFull(r)) {
                removeLine(r);
                // removeLine shifts every row above down by one, so the same index must be tested
                // again; the loop's r-- cancels this r++.
                r++;          // recheck the same row after shift
                cleared++;
            }
        }
        if (cleared > 0) {
            int[] points = {0, 100, 300, 500, 800};
            // Points scale with the level from before this clear: 3 lines at level 2 add 300 * 2 =
            // 600; min caps the table index at 4.
            score += points[Math.min(cleared, 4)] * level;
            lines += cleared;
            // Level rises every 10 lines: 25 lines in total gives 25 / 10 + 1 = 3.
            level  = lines / 10 + 1;

            // Garbage lines sent to opponent (2P mode)
            // 1 line -> 0 garbage, 2 -> 1, 3 -> 2, 4 -> 4
            int garbageToSend = 0;
            if      (cleared == 2) garbageToSend = 1;
            else if (cleared == 3) garbageToSend = 2;
            else if (cleared >= 4) garbageToSend = 4;

            // Nothing is sent when no opponent is set, as in one-player games, or when the
            // opponent's game is over.
            if (garbageToSend > 0 && opponent != null && !opponent.gameOver)
                opponent.receiveGarbage(garbageToSend);
        }
    }

    /** Called on the opponent game when we clear lines. */
    public void receiveGarbage(int count) {
        // Only adds to a counter, so the board never shifts under a falling piece; the rows are
        // added at this game's next spawn.
        pendingGarbageLines += count;
    }

    /**
     * Shifts the board up by {@code count} rows and fills the bottom
     * {@code count} rows with garbage blocks (grey), leaving one hole each.
     */
    private void addGarbageLines(int count) {
        // Shift existing rows up
        for (int i = 0; i < ROWS - count; i++)
            board[i] = board[i + count].clone();
        // Pick a random hole column
        int holeCol = rng.nextInt(COLS);
        // One hole column is shared by every row added in this call; the top count rows were
        // overwritten by the shift above, so their blocks are lost.
        Color garbage = new Color(130, 130, 150);
        for (int r = ROWS - count; r < ROWS; r++) {
            board[r] = new Color[COLS];
            for (int c = 0; c < COLS; c++)
                board[r][c] = (c == holeCol) ? null : garbage;
        }
    }

    boolean isLineFull(int r) {
        for (int c = 0; c < COLS; c++)
            if (board[r][c] == null) return false;
        return true;
    }

    void removeLine(int r) {
        // Each row is copied from the one above, which drops row r, and row 0 becomes a new empty
        // row.
        for (int i = r; i > 0; i--) board[i] = board[i - 1].clone();
        board[0] = new Color[COLS];
    }

    boolean isValid(int[][] cells, int px, int py) {
        for (int r = 0; r < cells.length; r++)
            for (int c = 0; c < cells[r].length; c++)
                if (cells[r][c] != 0) {
                    int br = py + r, bc = px + c;
                    // Cells left of, right of or below the board fail; cells with a negative row
                    // are allowed and are not checked against the board.
                    if (bc < 0 || bc >= COLS || br >= ROWS) return false;
                    if (br >= 0 && board[br][bc] != null)   return false;
                }
        return true;
    }

    int dropInterval() {
        // Fall interval: 800 at level 1, 70 less per level, never under 80; level 11 gives 800 -
        // 700 = 100, and level 12 and later stay at 80.
        return Math.max(80, 800 - (level - 1) * 70);
    }
}
