/*
 * Describes one piece: its shape grid of 1s and 0s copied from a shared table, its colour, and its
 * board position, with rotation returning a new grid rather than changing the piece.
 */
package ralronex;

import java.awt.Color;

class Tetromino {

    static final int[][][] SHAPES = {
        {{0,0,0,0},{1,1,1,1},{0,0,0,0},{0,0,0,0}},
        {{1,1},{1,1}},
        {{0,1,0},{1,1,1},{0,0,0}},
        {{0,1,1},{1,1,0},{0,0,0}},
        {{1,1,0},{0,1,1},{0,0,0}},
        {{1,0,0},{1,1,1},{0,0,0}},
        {{0,0,1},{1,1,1},{0,0,0}}
    };

    static final Color[] COLORS = {
        new Color(  0, 185, 210),
        new Color(215, 175,   0),
        new Color(140,  55, 210),
        new Color( 35, 180,  80),
        new Color(220,  55,  55),
        new Color( 35, 105, 210),
        new Color(225, 115,  10)
    };

    int[][]  cells;
    Color    color;
    int      type;
    int      x, y;

    Tetromino(int type) {
        this.type  = type;
        // Copied so that changing this piece's cells cannot alter the shared table.
        this.cells = deepCopy(SHAPES[type]);
        this.color = COLORS[type];
    }

    static int[][] deepCopy(int[][] src) {
        int[][] c = new int[src.length][];
        for (int i = 0; i < src.length; i++) c[i] = src[i].clone();
        return c;
    }

    int[][] rotated() {
        int rows = cells.length, cols = cells[0].length;
        int[][] r = new int[cols][rows];
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < cols; j++)
                r[j][rows - 1 - i] = cells[i][j];
        return r;
    }

    int size() { return cells.length; }
}
