/*
 * Runs a falling-block game on a 10 by 20 grid and draws it with Java2D next to a stats panel. The
 * state is the board array of locked cell colors plus the current, ghost and next pieces. A Swing
 * timer and the key handler both move the current piece through isValid. When it can't move down
 * it is locked into the board, full rows are cleared and scored, and the next piece is spawned.
 * paintComponent redraws everything from that state back to front, taking label text and fonts
 * from the parent's I18n object.
 */
package ralronex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Random;

import javax.swing.JPanel;
import javax.swing.Timer;

import ralronex.i18n.I18n;

/**
 * Acts as both the game model and its view, and is its own key listener. It must be focusable and
 * hold keyboard focus to get input, which the constructor and newGame arrange.
 */
class TetrisPanel extends JPanel implements KeyListener {

    static final int COLS       = 10;
    static final int ROWS       = 20;
    static final int CELL       = 30;
    /**
     * Board size in pixels; every cell-to-pixel conversion multiplies a grid index by CELL, so
     * changing CELL rescales the whole board.
     */
    static final int BOARD_W    = COLS * CELL;   // 300
    static final int BOARD_H    = ROWS * CELL;   // 600
    static final int SIDE_W     = 200;
    static final int PAD        = 16;

    // ── Palette ───────────────────────────────────────────────────────────────
    static final Color BG_TOP     = new Color(235, 238, 250);
    static final Color BG_BOT     = new Color(218, 224, 245);
    static final Color BOARD_BG   = new Color(250, 251, 255);
    static final Color GRID_COL   = new Color(210, 215, 235);
    static final Color BOARD_BORDER = new Color(150, 165, 220);
    static final Color PANEL_BG   = new Color(255, 255, 255);
    static final Color PANEL_BORD = new Color(190, 200, 235);
    static final Color ACCENT     = new Color(72,  98,  220);
    static final Color ACCENT2    = new Color(150, 40,  210);
    static final Color TEXT_MAIN  = new Color(25,  30,  65);
    static final Color TEXT_SUB   = new Color(110, 120, 165);
    static final Color TEXT_VAL   = new Color(55,  80,  200);
    static final Color DIVIDER    = new Color(210, 215, 238);

    // ── Game state ────────────────────────────────────────────────────────────
    private Color[][]    board   = new Color[ROWS][COLS];
    /**
     * current is the piece under control, ghost is a copy of it dropped to its landing row, and
     * next is shown in the preview box and becomes current on the next spawn.
     */
    private Tetromino    current, ghost, next;
    private Random       rng     = new Random();

    /**
     * level is always lines / 10 + 1, recomputed in clearLines, and it sets both the score
     * multiplier and the timer delay.
     */
    private int  score, lines, level;
    private boolean gameOver, paused;

    private Timer  gameTimer;
    private Main   parent;

    private int flashRow   = -1;
    private int flashAlpha = 0;
    private Timer flashTimer;

    TetrisPanel(Main parent) {
        this.parent = parent;
        // Width is 16*2 + 300 + 16 + 200 = 548 and height is 600 + 32 = 632, which fits the board,
        // the gap and the side panel drawn in paintComponent.
        setPreferredSize(new Dimension(PAD*2 + BOARD_W + PAD + SIDE_W, BOARD_H + PAD*2));
        setFocusable(true);
        addKeyListener(this);
        // newGame needs parent set first, because a repaint reads fonts and text through it.
        newGame();
    }

    /**
     * Resets all state and restarts play. It also runs when N is pressed in the middle of a game.
     */
    void newGame() {
        board    = new Color[ROWS][COLS];
        score    = 0; lines = 0; level = 1;
        gameOver = false; paused = false;
        // next is filled before spawnPiece because spawnPiece promotes next to current.
        next     = randomPiece();
        spawnPiece();
        startTimer();
        // Asks for focus again so key events keep reaching this panel after a menu or dialog is
        // used.
        requestFocusInWindow();
        repaint();
    }

    void spawnPiece() {
        current = next;
        next    = randomPiece();
        // Centers the piece's bounding box horizontally, for example 10/2 - 4/2 = 3 for a size-4
        // box and 5 - 1 = 4 for a size-3 box.
        current.x = COLS/2 - current.size()/2;
        current.y = 0;
        updateGhost();
        // The game ends when a fresh piece overlaps locked cells at its spawn position, and the
        // timer is stopped so no more drops happen.
        if (!isValid(current.cells, current.x, current.y)) {
            gameOver = true;
            stopTimer();
        }
    }

    Tetromino randomPiece() {
        // Every entry of Tetromino.SHAPES is equally likely, and each draw is independent of the
        // last.
        return new Tetromino(rng.nextInt(Tetromino.SHAPES.length));
    }

    void startTimer() {
        // A new Timer is built each time so that its delay matches the current level; the old one
        // is stopped first so two timers never drive the same piece.
        if (gameTimer != null) gameTimer.stop();
        // Swing timers fire on the event thread, so this tick never runs at the same time as
        // keyPressed or paint. Each tick moves the piece down one row, or locks it if it is
        // blocked.
        gameTimer = new Timer(dropInterval(), e -> {
            if (!paused && !gameOver) {
                if (!moveDown()) lockPiece();
                repaint();
            }
        });
        gameTimer.start();
    }

    void stopTimer() { if (gameTimer != null) gameTimer.stop(); }
    /**
     * The delay falls by 70 ms per level from 800 ms: level 1 gives 800, level 11 gives 100, and
     * level 12 would give 30, which is raised to the 80 ms floor.
     */
    int dropInterval() { return Math.max(80, 800 - (level-1)*70); }

    /**
     * Has no effect after game over, so the game-over overlay can't be replaced by the pause
     * overlay.
     */
    void togglePause() { if (!gameOver) { paused = !paused; repaint(); } }

    boolean moveLeft() {
        // Each move checks the shifted position first and changes the piece only if that position
        // is valid; the boolean tells callers whether it moved.
        if (isValid(current.cells, current.x-1, current.y)) {
            // A sideways move changes the landing spot, so the ghost is recomputed.
            current.x--; updateGhost(); return true;
        } return false;
    }
    boolean moveRight() {
        if (isValid(current.cells, current.x+1, current.y)) {
            current.x++; updateGhost(); return true;
        } return false;
    }
    boolean moveDown() {
        if (isValid(current.cells, current.x, current.y+1)) {
            // A vertical move keeps the column and shape, so the ghost's landing row stays the
            // same and is not recomputed here.
            current.y++; return true;
        } return false;
    }
    /**
     * Scores 2 points for each row the piece falls. It then locks at once, so the piece has no
     * extra time at the bottom.
     */
    void hardDrop() {
        while (moveDown()) score += 2;
        lockPiece();
        repaint();
    }

    void rotate() {
        // Tries the rotated cells at the same row with horizontal kicks of 0, -1, +1, -2 and +2
        // columns and takes the first that fits. If none fit, the rotation is dropped and the
        // piece is unchanged.
        int[][] r = current.rotated();
        for (int kick : new int[]{0, -1, 1, -2, 2}) {
            if (isValid(r, current.x+kick, current.y)) {
                current.cells = r; current.x += kick;
                updateGhost(); return;
            }
        }
    }

    void updateGhost() {
        // The ghost gets its own copy of the cells so that dropping it never changes current.
        ghost = new Tetromino(current.type);
        ghost.cells = Tetromino.deepCopy(current.cells);
        ghost.x = current.x; ghost.y = current.y;
        while (isValid(ghost.cells, ghost.x, ghost.y+1)) ghost.y++;
    }

    /**
     * Writes the piece's color into every board cell it covers, then clears rows, spawns the next
     * piece and restarts the timer at the delay for the possibly new level.
     */
    void lockPiece() {
        for (int r = 0; r < current.cells.length; r++)
            for (int c = 0; c < current.cells[r].length; c++)
                if (current.cells[r][c] != 0) {
                    int br = current.y+r, bc = current.x+c;
                    // Cells outside the grid, such as rows above the top that isValid allows, are
                    // left out so the board index stays in range.
                    if (br >= 0 && br < ROWS && bc >= 0 && bc < COLS)
                        board[br][bc] = current.color;
                }
        clearLines();
        spawnPiece();
        startTimer();
    }

    /**
     * Scans from the bottom row up. After a full row is removed, everything above shifts down one
     * row, so r++ cancels the loop's r-- and the same index is checked again for the row that just
     * moved into it.
     */
    void clearLines() {
        int cleared = 0;
        for (int r = ROWS-1; r >= 0; r--) {
            if (isLineFull(r)) { removeLine(r); r++; cleared++; }
        }
        if (cleared > 0) {
            // Points by number of rows cleared at once, with index 0 unused; clearing two rows at
            // level 3 scores 300 * 3 = 900.
            int[] pts = {0, 100, 300, 500, 800};
            score += pts[Math.min(cleared, 4)] * level;
            lines += cleared;
            // Level is updated after scoring, so the clear that reaches a new level is still
            // scored at the old level; for example, 25 lines gives level 3.
            level  = lines / 10 + 1;
        }
    }

    boolean isLineFull(int r) {
        for (int c = 0; c < COLS; c++) if (board[r][c] == null) return false;
        return true;
    }
    void removeLine(int r) {
        // Copies each row from the one above, from row r up to row 1, so the rows above r move
        // down by one, and row 0 becomes a new empty row.
        for (int i = r; i > 0; i--) board[i] = board[i-1].clone();
        board[0] = new Color[COLS];
    }

    /**
     * Tests the piece's filled cells at offset (px, py) against the walls, the floor and locked
     * cells. Rows above the top (br < 0) are allowed, so a rotation or spawn near the top isn't
     * rejected for sticking out above the board.
     */
    boolean isValid(int[][] cells, int px, int py) {
        for (int r = 0; r < cells.length; r++)
            for (int c = 0; c < cells[r].length; c++) {
                if (cells[r][c] == 0) continue;
                int br = py+r, bc = px+c;
                if (bc < 0 || bc >= COLS || br >= ROWS) return false;
                // The br >= 0 test must come before the board lookup, or a cell above the top
                // would index outside the array.
                if (br >= 0 && board[br][bc] != null)   return false;
            }
        return true;
    }

    // ── Painting ──────────────────────────────────────────────────────────────
    // ── Fonts ─────────────────────────────────────────────────────────────────
    private Font uiFont(int style, int size) {
        // Every font in the panel comes through this call to parent's I18n, so text is drawn with
        // the font it returns for the requested style and size.
        return parent.getI18n().getUIFont("SansSerif", style, size);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Layers are painted in a fixed order (background, board, ghost, falling piece, grid,
        // border, side panel, overlays), so each later layer is drawn over the earlier ones.
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,     RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,         RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,     RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        // background gradient
        GradientPaint bg = new GradientPaint(0, 0, BG_TOP, 0, getHeight(), BG_BOT);
        g2.setPaint(bg);
        // Fills the whole component, which also covers any area left over if the window is larger
        // than the preferred size.
        g2.fillRect(0, 0, getWidth(), getHeight());

        // subtle background grid
        drawBgGrid(g2);

        // The board's top-left pixel is inset by PAD on both axes; every board drawing method
        // takes this origin as ox and oy.
        int ox = PAD, oy = PAD;

        // board background, shadow and placed cells
        drawBoard(g2, ox, oy);

        // ghost, falling piece, then grid lines + border on top
        drawGhost(g2, ox, oy);
        drawPiece(g2, current, ox, oy);
        // Grid lines are drawn after the pieces so the lines also appear across filled cells.
        drawGrid(g2, ox, oy);
        drawBoardBorder(g2, ox, oy);

        // side panel
        int sideX = ox + BOARD_W + PAD;
        // The side panel starts PAD pixels to the right of the board: 16 + 300 + 16 = 332.
        drawSidePanel(g2, sideX, oy);

        // overlays
        I18n i18n = parent.getI18n();
        // Pause and game over can't both be true, because togglePause does nothing after game
        // over, so at most one overlay is drawn.
        if (paused)   drawOverlay(g2, ox, oy, i18n.t("overlay_pause"),
                           i18n.t("overlay_pause_sub"));
        if (gameOver) drawOverlay(g2, ox, oy, i18n.t("overlay_gameover"),
                           i18n.t("lbl_score") + ": " + String.format("%,d", score));
    }

    // ── Background grid ───────────────────────────────────────────────────────
    void drawBgGrid(Graphics2D g2) {
        // An alpha of 22 keeps this 40-pixel grid faint behind everything else.
        g2.setColor(new Color(130, 145, 210, 22));
        g2.setStroke(new BasicStroke(0.5f));
        int step = 40;
        for (int x = 0; x < getWidth(); x += step) g2.drawLine(x, 0, x, getHeight());
        for (int y = 0; y < getHeight(); y += step) g2.drawLine(0, y, getWidth(), y);
        // Each drawing helper resets the stroke to 1 pixel when it finishes, so the next helper
        // starts with the default width.
        g2.setStroke(new BasicStroke(1f));
    }

    // ── Board background ──────────────────────────────────────────────────────
    void drawBoard(Graphics2D g2, int ox, int oy) {
        // shadow
        g2.setColor(new Color(100, 120, 200, 40));
        // The shadow is offset 4 pixels right and 6 pixels down, with a slightly larger corner
        // radius than the board fill drawn over it.
        g2.fillRoundRect(ox+4, oy+6, BOARD_W, BOARD_H, 12, 12);

        g2.setColor(BOARD_BG);
        g2.fillRoundRect(ox, oy, BOARD_W, BOARD_H, 10, 10);

        // placed cells
        for (int r = 0; r < ROWS; r++)
            for (int c = 0; c < COLS; c++)
                if (board[r][c] != null)
                    drawCell(g2, board[r][c], ox + c*CELL, oy + r*CELL, CELL, false, false);
    }

    // ── Grid lines ────────────────────────────────────────────────────────────
    void drawGrid(Graphics2D g2, int ox, int oy) {
        g2.setColor(GRID_COL);
        g2.setStroke(new BasicStroke(0.5f));
        // Starts at 1 and stops before ROWS and COLS so only the inner lines are drawn; the
        // rounded border covers the outer edges.
        for (int r = 1; r < ROWS; r++)
            g2.drawLine(ox, oy+r*CELL, ox+BOARD_W, oy+r*CELL);
        for (int c = 1; c < COLS; c++)
            g2.drawLine(ox+c*CELL, oy, ox+c*CELL, oy+BOARD_H);
        g2.setStroke(new BasicStroke(1f));
    }

    // ── Board border ──────────────────────────────────────────────────────────
    void drawBoardBorder(Graphics2D g2, int ox, int oy) {
        // A wide, very faint stroke 2 pixels outside the board forms a soft halo; the thin solid
        // border is then drawn on the board edge itself.
        g2.setColor(new Color(ACCENT.getRed(), ACCENT.getGreen(), ACCENT.getBlue(), 20));
        g2.setStroke(new BasicStroke(4f));
        g2.drawRoundRect(ox-2, oy-2, BOARD_W+4, BOARD_H+4, 12, 12);
        g2.setColor(BOARD_BORDER);
        g2.setStroke(new BasicStroke(1.5f));
        g2.drawRoundRect(ox, oy, BOARD_W, BOARD_H, 10, 10);
        g2.setStroke(new BasicStroke(1f));
    }

    // ── Ghost piece ───────────────────────────────────────────────────────────
    void drawGhost(Graphics2D g2, int ox, int oy) {
        // ghost is null only until the first updateGhost, which runs during construction.
        if (ghost == null) return;
        for (int r = 0; r < ghost.cells.length; r++)
            for (int c = 0; c < ghost.cells[r].length; c++) {
                if (ghost.cells[r][c] == 0) continue;
                int px = ox + (ghost.x+c)*CELL;
                int py = oy + (ghost.y+r)*CELL;
                Color col = ghost.color;
                // The ghost is drawn as a faint fill plus a dashed outline (4 pixels on, 3 off) in
                // the piece's color, inset 2 pixels within its cell.
                g2.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 20));
                g2.fillRoundRect(px+2, py+2, CELL-4, CELL-4, 6, 6);
                g2.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 80));
                g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND,
                        BasicStroke.JOIN_ROUND, 0, new float[]{4,3}, 0));
                g2.drawRoundRect(px+2, py+2, CELL-4, CELL-4, 6, 6);
                g2.setStroke(new BasicStroke(1f));
            }
    }

    // ── Falling piece ─────────────────────────────────────────────────────────
    void drawPiece(Graphics2D g2, Tetromino t, int ox, int oy) {
        if (t == null) return;
        for (int r = 0; r < t.cells.length; r++)
            for (int c = 0; c < t.cells[r].length; c++) {
                if (t.cells[r][c] == 0) continue;
                int px = ox + (t.x+c)*CELL, py = oy + (t.y+r)*CELL;
                // Skips cells more than one row above the board, so only cells inside the board or
                // in the one-row band above it are drawn.
                if (py >= oy - CELL)
                    drawCell(g2, t.color, px, py, CELL, false, true);
            }
    }

    /**
     * Draws a single cell with a smooth glossy gradient + inner highlight border
     * + drop shadow.
     */
    void drawCell(Graphics2D g2, Color col, int x, int y, int size, boolean small, boolean glow) {
        // Preview cells (small) use a 1 pixel margin and arc 4; board cells use 2 and 7. With CELL
        // 30 a board cell's body is 26 by 26 pixels.
        int m   = small ? 1 : 2;
        int arc = small ? 4 : 7;
        int w   = size - m*2, h = size - m*2;
        int cx  = x+m, cy = y+m;

        // drop shadow
        g2.setColor(new Color(0, 0, 0, 30));
        g2.fillRoundRect(cx, cy, w, h, arc, arc);

        // main gradient fill
        Color bright = brighten(col, 0.35f);
        Color dark   = darken(col, 0.45f);
        GradientPaint body = new GradientPaint(cx, cy, bright, cx, cy+h, dark);
        g2.setPaint(body);
        g2.fillRoundRect(cx, cy, w, h, arc, arc);

        // top gloss strip
        Color shine = new Color(255, 255, 255, 140);
        Color shineEnd = new Color(255, 255, 255, 0);
        GradientPaint shineGrad = new GradientPaint(cx, cy, shine, cx, cy+h/4, shineEnd);
        g2.setPaint(shineGrad);
        // The gloss covers the top 42 percent of the cell but goes fully transparent a quarter of
        // the way down.
        g2.fillRoundRect(cx+1, cy+1, w-2, (int)(h*0.42), arc, arc);

        // outer glow (if requested)
        if (glow) {
            g2.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 45));
            g2.setStroke(new BasicStroke(3f));
            g2.drawRoundRect(cx-1, cy-1, w+2, h+2, arc+2, arc+2);
        }

        // inner highlight border
        g2.setColor(new Color(255, 255, 255, 120));
        g2.setStroke(new BasicStroke(0.8f));
        g2.drawRoundRect(cx+1, cy+1, w-2, h-2, arc-1, arc-1);

        // dark outline
        g2.setColor(darken(col, 0.25f));
        g2.setStroke(new BasicStroke(1f));
        g2.drawRoundRect(cx, cy, w, h, arc, arc);

        g2.setStroke(new BasicStroke(1f));
    }

    Color brighten(Color c, float f) {
        // Moves each channel a fraction f of the way toward 255, for example a red of 200 with f
        // 0.35 becomes 200 + 55 * 0.35 = 219.
        int r = Math.min(255, (int)(c.getRed()   + (255-c.getRed())   * f));
        int g = Math.min(255, (int)(c.getGreen() + (255-c.getGreen()) * f));
        int b = Math.min(255, (int)(c.getBlue()  + (255-c.getBlue())  * f));
        return new Color(r, g, b);
    }
    Color darken(Color c, float f) {
        // Scales each channel by 1 - f, for example a red of 200 with f 0.45 becomes 110. Casting
        // to int truncates toward zero.
        int r = (int)(c.getRed()   * (1-f));
        int g = (int)(c.getGreen() * (1-f));
        int b = (int)(c.getBlue()  * (1-f));
        return new Color(Math.max(0,r), Math.max(0,g), Math.max(0,b));
    }

    // ── Side panel ────────────────────────────────────────────────────────────
    void drawSidePanel(Graphics2D g2, int ox, int oy) {
        // panel shadow
        g2.setColor(new Color(100, 120, 200, 35));
        // The panel is the same height as the board and uses the same shadow offset, so both
        // columns line up.
        g2.fillRoundRect(ox+4, oy+6, SIDE_W, BOARD_H, 16, 16);

        // panel background
        g2.setColor(PANEL_BG);
        g2.fillRoundRect(ox, oy, SIDE_W, BOARD_H, 14, 14);

        // left accent bar (gradient vertical)
        GradientPaint leftBorder = new GradientPaint(ox, oy, ACCENT, ox, oy+BOARD_H, ACCENT2);
        g2.setPaint(leftBorder);
        g2.setStroke(new BasicStroke(2f));
        // The accent line stops 14 pixels short of each end so it stays within the rounded
        // corners.
        g2.drawLine(ox, oy+14, ox, oy+BOARD_H-14);

        g2.setColor(PANEL_BORD);
        g2.setStroke(new BasicStroke(1f));
        g2.drawRoundRect(ox, oy, SIDE_W, BOARD_H, 14, 14);
        g2.setStroke(new BasicStroke(1f));

        I18n i18n = parent.getI18n();
        int px = ox + 16;
        int pw = SIDE_W - 32;
        // y is a running baseline: each section below draws at y and then moves it down by that
        // section's height, so reordering sections only means moving these blocks.
        int y  = oy + 14;

        // ── Logo ──────────────────────────────────────────────────────────────
        drawLogoTitle(g2, ox, y, SIDE_W);
        y += 64;

        // ── Score ─────────────────────────────────────────────────────────────
        y = drawStatCard(g2, px, y, pw, i18n.t("lbl_score"), String.format("%,d", score), 36, true);
        y += 10;

        drawDivider(g2, ox, y, SIDE_W); y += 18;

        // ── Lines / Level row ─────────────────────────────────────────────────
        int halfW = (pw - 8) / 2;
        drawStatCardSmall(g2, px,           y, halfW, i18n.t("lbl_lines"),   String.valueOf(lines));
        drawStatCardSmall(g2, px+halfW+8,   y, halfW, i18n.t("lbl_level"),   String.valueOf(level));
        y += 62;

        // ── Level progress ────────────────────────────────────────────────────
        drawLevelBar(g2, px, y, pw); y += 22;

        drawDivider(g2, ox, y, SIDE_W); y += 16;

        // ── Next piece ────────────────────────────────────────────────────────
        drawLabel(g2, px, y, i18n.t("lbl_next")); y += 16;
        // drawNextPiece returns its box height so the layout can move past it.
        int ph = drawNextPiece(g2, ox, y, SIDE_W); y += ph + 10;

        drawDivider(g2, ox, y, SIDE_W); y += 16;

        // ── Controls ──────────────────────────────────────────────────────────
        drawLabel(g2, px, y, i18n.t("lbl_controls")); y += 16;
        // Key names in the first column are fixed strings; only the descriptions come from I18n.
        String[][] cmds = {
            {"←  →", i18n.t("cmd_move")},
            {"↑",     i18n.t("cmd_rotate")},
            {"↓",     i18n.t("cmd_down")},
            {"Space", i18n.t("cmd_drop")},
            {"P",     i18n.t("cmd_pause")},
            {"N",     i18n.t("cmd_new")},
        };
        Font kf = uiFont(Font.BOLD, 11);
        Font df = uiFont(Font.PLAIN, 11);
        for (String[] cmd : cmds) {
            // key badge
            g2.setColor(new Color(ACCENT.getRed(), ACCENT.getGreen(), ACCENT.getBlue(), 40));
            // The badge is a fixed 30 pixels wide, and its top is 11 pixels above the text
            // baseline y.
            g2.fillRoundRect(px, y-11, 30, 14, 5, 5);
            g2.setFont(kf);
            g2.setColor(TEXT_VAL);
            g2.drawString(cmd[0], px+3, y);
            g2.setFont(df);
            g2.setColor(TEXT_SUB);
            g2.drawString(cmd[1], px+36, y);
            y += 16;
        }
    }

    // ── Logo title ────────────────────────────────────────────────────────────
    void drawLogoTitle(Graphics2D g2, int ox, int oy, int w) {
        String title = "RALRONEX";
        Font f = uiFont(Font.BOLD, 22);
        g2.setFont(f);
        FontRenderContext frc = g2.getFontRenderContext();
        Rectangle2D b = f.getStringBounds(title, frc);
        // Centers the title from its measured width: (int) is applied to the whole difference
        // before the division by 2.
        int tx = ox + (int)(w - b.getWidth()) / 2;
        int ty = oy + 22;
        // shadow
        g2.setColor(new Color(0, 0, 0, 30));
        g2.drawString(title, tx+1, ty+2);
        // gradient text
        GradientPaint gp = new GradientPaint(tx, ty-20, new Color(60,90,220),
                tx+(int)b.getWidth(), ty, new Color(140,40,200));
        g2.setPaint(gp);
        g2.drawString(title, tx, ty);
    }

    // ── Stat card (large) ─────────────────────────────────────────────────────
    int drawStatCard(Graphics2D g2, int x, int y, int w, String label, String value, int valueSize, boolean accent) {
        // Draws a card of fixed height 70 with a centered label near the top and a centered value
        // near the bottom, and returns y + 70 so the caller can continue the layout.
        int cardH = 70;
        g2.setColor(new Color(245, 247, 255));
        g2.fillRoundRect(x, y, w, cardH, 10, 10);
        if (accent) {
            g2.setColor(new Color(ACCENT.getRed(), ACCENT.getGreen(), ACCENT.getBlue(), 50));
            g2.setStroke(new BasicStroke(1.2f));
            g2.drawRoundRect(x, y, w, cardH, 10, 10);
        } else {
            g2.setColor(DIVIDER);
            g2.setStroke(new BasicStroke(0.7f));
            g2.drawRoundRect(x, y, w, cardH, 10, 10);
        }
        g2.setStroke(new BasicStroke(1f));
        // label
        g2.setFont(uiFont(Font.BOLD, 10));
        g2.setColor(TEXT_SUB);
        drawCentered(g2, label, x, y+16, w);
        // value
        g2.setFont(uiFont(Font.BOLD, valueSize));
        g2.setColor(accent ? TEXT_VAL : TEXT_MAIN);
        drawCentered(g2, value, x, y+cardH-14, w);
        return y + cardH;
    }

    // ── Stat card (small) ─────────────────────────────────────────────────────
    void drawStatCardSmall(Graphics2D g2, int x, int y, int w, String label, String value) {
        int cardH = 54;
        g2.setColor(new Color(245, 247, 255));
        g2.fillRoundRect(x, y, w, cardH, 8, 8);
        g2.setColor(DIVIDER);
        g2.setStroke(new BasicStroke(0.7f));
        g2.drawRoundRect(x, y, w, cardH, 8, 8);
        g2.setStroke(new BasicStroke(1f));
        g2.setFont(uiFont(Font.BOLD, 10));
        g2.setColor(TEXT_SUB);
        drawCentered(g2, label, x, y+14, w);
        g2.setFont(uiFont(Font.BOLD, 22));
        g2.setColor(TEXT_VAL);
        drawCentered(g2, value, x, y+cardH-10, w);
    }

    // ── Level progress bar ────────────────────────────────────────────────────
    void drawLevelBar(Graphics2D g2, int x, int y, int w) {
        int bh = 5, bRadius = 3;
        // Shows progress toward the next level, which comes every 10 lines: 23 lines gives 3 / 10,
        // so the fill is 30 percent of w.
        float progress = (lines % 10) / 10f;
        g2.setColor(DIVIDER);
        g2.fillRoundRect(x, y, w, bh, bRadius, bRadius);
        if (progress > 0.001f) {
            // The fill is at least 6 pixels wide so the rounded ends still show at low progress;
            // at 0 lines into a level nothing is filled.
            int fw = Math.max(bRadius*2, (int)(w * progress));
            GradientPaint gp = new GradientPaint(x, y, ACCENT, x+fw, y, ACCENT2);
            g2.setPaint(gp);
            g2.fillRoundRect(x, y, fw, bh, bRadius, bRadius);
            // dot at end
            g2.setColor(new Color(80, 100, 230, 200));
            g2.fillOval(x+fw-4, y-1, 7, 7);
        }
        g2.setFont(uiFont(Font.PLAIN, 9));
        g2.setColor(TEXT_SUB);
        g2.drawString((lines % 10) + " / 10", x, y+15);
    }

    // ── Labels / Dividers ─────────────────────────────────────────────────────
    void drawLabel(Graphics2D g2, int x, int y, String text) {
        g2.setFont(uiFont(Font.BOLD, 10));
        g2.setColor(TEXT_SUB);
        // Labels are upper-cased with the default locale before drawing.
        g2.drawString(text.toUpperCase(), x, y);
    }

    void drawDivider(Graphics2D g2, int ox, int y, int w) {
        g2.setColor(DIVIDER);
        g2.setStroke(new BasicStroke(0.7f));
        g2.drawLine(ox+14, y, ox+w-14, y);
        g2.setStroke(new BasicStroke(1f));
    }

    // ── Next piece preview ────────────────────────────────────────────────────
    int drawNextPiece(Graphics2D g2, int ox, int oy, int panelW) {
        // The preview box has a fixed height of 90, which is returned for the caller's layout no
        // matter which piece is shown.
        int boxH = 90, boxW = panelW - 32;
        int bx = ox + 16, by = oy;

        g2.setColor(new Color(245, 247, 255));
        g2.fillRoundRect(bx, by, boxW, boxH, 10, 10);
        g2.setColor(DIVIDER);
        g2.setStroke(new BasicStroke(0.7f));
        g2.drawRoundRect(bx, by, boxW, boxH, 10, 10);
        g2.setStroke(new BasicStroke(1f));

        if (next != null) {
            int ps = 22;
            int pw = next.cells[0].length * ps;
            int ph = next.cells.length * ps;
            // Centers the piece's bounding box, empty rows and columns included, inside the box; a
            // 4 by 4 box of 22-pixel cells is 88 pixels and fits the 90-pixel height.
            int sx = bx + (boxW - pw)/2;
            int sy = by + (boxH - ph)/2;
            for (int r = 0; r < next.cells.length; r++)
                for (int c = 0; c < next.cells[r].length; c++)
                    if (next.cells[r][c] != 0)
                        drawCell(g2, next.color, sx+c*ps, sy+r*ps, ps, true, false);
        }
        return boxH;
    }

    /**
     * cy is the text baseline, not the vertical center; only the horizontal position is centered,
     * from the string's measured width in the current font.
     */
    void drawCentered(Graphics2D g2, String s, int ox, int cy, int w) {
        FontRenderContext frc = g2.getFontRenderContext();
        Rectangle2D b = g2.getFont().getStringBounds(s, frc);
        g2.drawString(s, ox + (int)(w - b.getWidth()) / 2, cy);
    }

    // ── Overlay ───────────────────────────────────────────────────────────────
    void drawOverlay(Graphics2D g2, int ox, int oy, String title, String sub) {
        // A mostly opaque wash covers the whole board so the pieces beneath are dimmed but still
        // faintly visible.
        g2.setColor(new Color(230, 235, 252, 210));
        g2.fillRoundRect(ox, oy, BOARD_W, BOARD_H, 10, 10);

        int cw = 240, ch = 120;
        int cx = ox + (BOARD_W-cw)/2;
        int cy = oy + (BOARD_H-ch)/2;

        g2.setColor(new Color(100, 120, 200, 40));
        g2.fillRoundRect(cx+4, cy+6, cw, ch, 18, 18);
        g2.setColor(Color.WHITE);
        g2.fillRoundRect(cx, cy, cw, ch, 18, 18);

        float[] fractions = {0f, 1f};
        Color[] colors    = {ACCENT, ACCENT2};
        LinearGradientPaint lgp = new LinearGradientPaint(cx, cy, cx+cw, cy, fractions, colors);
        g2.setPaint(lgp);
        // Clipping to the card's rounded shape gives the 40-pixel header band rounded top corners.
        // The clip is then cleared so later drawing is not cut off.
        g2.setClip(new RoundRectangle2D.Float(cx, cy, cw, ch, 18, 18));
        g2.fillRect(cx, cy, cw, 40);
        g2.setClip(null);

        g2.setColor(new Color(ACCENT.getRed(), ACCENT.getGreen(), ACCENT.getBlue(), 100));
        g2.setStroke(new BasicStroke(1.5f));
        g2.drawRoundRect(cx, cy, cw, ch, 18, 18);
        g2.setStroke(new BasicStroke(1f));

        g2.setFont(uiFont(Font.BOLD, 22));
        g2.setColor(Color.WHITE);
        drawCentered(g2, title, cx, cy+28, cw);

        g2.setFont(uiFont(Font.PLAIN, 12));
        g2.setColor(TEXT_SUB);
        drawCentered(g2, sub, cx, cy+75, cw);

        // Only the game-over card shows the hint to press N for a new game.
        if (gameOver) {
            g2.setFont(uiFont(Font.BOLD, 11));
            g2.setColor(new Color(ACCENT.getRed(), ACCENT.getGreen(), ACCENT.getBlue(), 200));
            String hint = "[N]  " + parent.getI18n().t("menu_new_game");
            drawCentered(g2, hint, cx, cy+100, cw);
        }
    }

    @Override public void keyPressed(KeyEvent e) {
        // After game over, only N is handled. P is checked before the paused test so it can also
        // resume a paused game, and every other key is ignored while paused.
        if (gameOver) { if (e.getKeyCode() == KeyEvent.VK_N) newGame(); return; }
        if (e.getKeyCode() == KeyEvent.VK_P) { togglePause(); return; }
        if (paused) return;
        switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT:  moveLeft();  break;
            case KeyEvent.VK_RIGHT: moveRight(); break;
            case KeyEvent.VK_UP:    rotate();    break;
            // Soft drop moves one row, or locks the piece if it can't move, and adds 1 point
            // either way.
            case KeyEvent.VK_DOWN:  if (!moveDown()) lockPiece(); score++; break;
            // These cases return because hardDrop and newGame repaint on their own.
            case KeyEvent.VK_SPACE: hardDrop();  return;
            case KeyEvent.VK_N:     newGame();   return;
        }
        repaint();
    }

    @Override public void keyReleased(KeyEvent e) {}
    @Override public void keyTyped(KeyEvent e) {}
}
