/*
 * Runs and draws a two-player falling-block match side by side in one Swing panel. Two TetrisGame
 * engines, each set as the other's opponent, are stepped by their own Swing timers through
 * tickGame, while keyPressed routes keys to one engine or the other. After every step,
 * detectAttack compares an engine's line count with a stored snapshot to drive an attack banner
 * and running totals. The shared fields (winner, flash counters, totals) are written from
 * tickGame, keyPressed and newGame, and paintComponent reads them to draw both boards, the central
 * stats panel and the overlays. newGame stops the old timers before starting fresh ones, so a
 * restart does not leave a second pair running.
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
import java.text.MessageFormat;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Receives key events only while it holds focus, which is why the constructor makes it focusable
 * and newGame asks for focus again.
 */
public class TwoPlayerPanel extends JPanel implements KeyListener {

    // ── dimensions ────────────────────────────────────────────────────────
    static final int COLS   = 10, ROWS = 20, CELL = 34;
    /**
     * 10 columns of 34 px give 340 px per board, and 20 rows give 680 px.
     */
    static final int BOARD_W = COLS * CELL;
    static final int BOARD_H = ROWS * CELL;
    static final int INFO_W  = 220; // panneau central stats
    static final int PAD     = 16;
    /**
     * Left pad, board, pad, centre panel, pad, board, pad: 16+340+16+220+16+340+16 = 964 px wide.
     */
    static final int TOTAL_W = PAD + BOARD_W + PAD + INFO_W + PAD + BOARD_W + PAD;
    /**
     * 680 px of board plus a 16 px pad above and below gives 712 px.
     */
    static final int TOTAL_H = BOARD_H + PAD * 2;

    // ── couleurs globales ─────────────────────────────────────────────────
    static final Color BG_TOP      = new Color(235, 238, 250);
    static final Color BG_BOT      = new Color(218, 224, 245);
    static final Color BOARD_BG    = new Color(250, 251, 255);
    static final Color GRID_COL    = new Color(210, 215, 235);
    static final Color BOARD_BORDER= new Color(150, 165, 220);
    static final Color PANEL_BG    = new Color(255, 255, 255);
    static final Color PANEL_BORD  = new Color(190, 200, 235);
    static final Color ACCENT      = new Color(72, 98, 220);   // bleu central
    static final Color ACCENT2     = new Color(150, 40, 210);
    static final Color ACCENT_P1   = new Color(35, 160, 90);   // vert P1
    static final Color ACCENT_P2   = new Color(220, 55, 55);   // rouge P2
    static final Color TEXT_MAIN   = new Color(25, 30, 65);
    static final Color TEXT_SUB    = new Color(110, 120, 165);
    static final Color TEXT_VAL    = new Color(55, 80, 200);
    static final Color DIVIDER     = new Color(210, 215, 238);
    /**
     * Used for both attack counters in the centre panel and for the attack line on the winner
     * card.
     */
    static final Color ATTACK_COLOR = new Color(255, 140, 0);  // orange garbage

    // ── moteurs de jeu ───────────────────────────────────────────────────
    private final TetrisGame game1 = new TetrisGame();
    private final TetrisGame game2 = new TetrisGame();

    /**
     * Each timer drives one player, so the two boards can fall at different speeds; both are null
     * between stopTimers and startTimers.
     */
    private Timer gameTimer1, gameTimer2;
    private boolean gameStarted = false;
    /**
     * Once non-zero, it blocks pause and player keys, and only newGame clears it.
     */
    private int winner = 0; // 0=aucun, 1=P1 gagne, 2=P2 gagne

    private Main parent;

    // Indicateur d'attaque visuel
    private int  attackFlash1 = 0, attackFlash2 = 0;
    /**
     * Number of garbage lines shown in each banner, indexed like the flash counters by the
     * receiving player.
     */
    private int  attackLines1 = 0, attackLines2 = 0;
    /**
     * At 50 ticks the banner starts fully opaque, then fades as the counter drops.
     */
    static final int FLASH_DURATION = 50;

    // Tracking lignes précédentes pour calcul garbage
    private int lastLinesGame1 = 0, lastLinesGame2 = 0;

    // Garbage total envoyé à l'adversaire (pour stats)
    private int totalSentByP1 = 0, totalSentByP2 = 0;

    /**
     * The engines are linked before newGame resets them and starts the timers, so play begins with
     * the panel already wired.
     */
    TwoPlayerPanel(Main parent) {
        this.parent = parent;
        setPreferredSize(new Dimension(TOTAL_W, TOTAL_H));
        setFocusable(true);
        addKeyListener(this);
        // Links the two engines in both directions. The panel itself never adds garbage lines; it
        // only counts them for display.
        game1.setOpponent(game2);
        game2.setOpponent(game1);
        newGame();
    }

    void newGame() {
        // Stopping first matters because startTimers always builds new Timer objects; otherwise
        // the old ones would keep firing tickGame.
        stopTimers();
        game1.reset();
        game2.reset();
        winner          = 0;
        gameStarted     = true;
        attackFlash1    = attackFlash2 = 0;
        attackLines1    = attackLines2 = 0;
        // Resetting the snapshots together with the engines keeps the first lock of the new match
        // from being measured against the old line counts.
        lastLinesGame1  = lastLinesGame2 = 0;
        totalSentByP1   = totalSentByP2 = 0;
        startTimers();
        // Focus is requested again so that keys reach this panel after a restart triggered from
        // elsewhere.
        requestFocusInWindow();
        repaint();
    }

    void togglePause() {
        // A finished match cannot be paused or resumed.
        if (winner != 0) return;
        // Both flags are set from P1's state, so the two boards always pause and resume together,
        // even if they were out of step.
        boolean p = !game1.paused;
        game1.paused = p;
        game2.paused = p;
        repaint();
    }

    // ── timers ────────────────────────────────────────────────────────────
    void startTimers() {
        // Each timer's first delay and period come from its own engine's drop interval at start;
        // tickGame refreshes the period afterwards. Swing timers fire on the event thread, so
        // ticks and key handling never run at the same time.
        gameTimer1 = new Timer(game1.dropInterval(), e -> tickGame(game1, 1));
        gameTimer2 = new Timer(game2.dropInterval(), e -> tickGame(game2, 2));
        gameTimer1.start();
        gameTimer2.start();
    }

    void stopTimers() {
        // Nulling the references is what tickGame and keyPressed test before changing a delay
        // after the match ends.
        if (gameTimer1 != null) { gameTimer1.stop(); gameTimer1 = null; }
        if (gameTimer2 != null) { gameTimer2.stop(); gameTimer2 = null; }
    }

    /**
     * Runs one gravity step for one player, then works out the attack flash, the win check and the
     * next delay.
     */
    void tickGame(TetrisGame g, int playerNum) {
        // A paused or finished game is left untouched, but its timer keeps firing until stopTimers
        // runs.
        if (g.paused || g.gameOver) return;
        // moveDown returns false when the piece cannot fall, and only then is the piece locked;
        // this is a normal gravity step.
        if (!g.moveDown()) g.lockPiece();
        detectAttack(playerNum);

        // décrémenter les compteurs de flash d'attaque
        if (attackFlash1 > 0) attackFlash1--;
        if (attackFlash2 > 0) attackFlash2--;

        // Vérifier victoire
        if (game1.gameOver && winner == 0) { winner = 2; stopTimers(); }
        if (game2.gameOver && winner == 0) { winner = 1; stopTimers(); }

        // The delay is re-read after each step so that a new drop interval takes effect from the
        // next firing. The null check skips this once the match has ended and the timers were
        // cleared.
        if (playerNum == 1 && gameTimer1 != null) gameTimer1.setDelay(game1.dropInterval());
        if (playerNum == 2 && gameTimer2 != null) gameTimer2.setDelay(game2.dropInterval());
        repaint();
    }

    /**
     * Counts the player's last lock as an attack for the flash and the totals. It runs after each
     * gravity step and each handled key press, so every difference covers one lock alone, the way
     * TetrisGame sends the garbage.
     */
    private void detectAttack(int playerNum) {
        // Détecter si de nouvelles lignes ont été cleared → comptabiliser l'attaque
        if (playerNum == 1) {
            // The difference is taken against the snapshot from the previous step. A zero or
            // negative difference, such as right after a reset, sends nothing.
            int clearedByP1 = game1.lines - lastLinesGame1;
            if (clearedByP1 > 0) {
                int sent = garbageForCleared(clearedByP1);
                if (sent > 0) {
                    // courte notification visuelle discrète
                    attackFlash2 = FLASH_DURATION;
                    attackLines2 = sent;
                    totalSentByP1 += sent;
                }
            }
            // The snapshot is updated even when no lines were cleared, so the next difference
            // covers only the next step.
            lastLinesGame1 = game1.lines;
        }
        if (playerNum == 2) {
            int clearedByP2 = game2.lines - lastLinesGame2;
            if (clearedByP2 > 0) {
                int sent = garbageForCleared(clearedByP2);
                if (sent > 0) {
                    attackFlash1 = FLASH_DURATION;
                    attackLines1 = sent;
                    totalSentByP2 += sent;
                }
            }
            lastLinesGame2 = game2.lines;
        }
    }

    /**
     * Maps lines cleared in one lock to garbage sent: 1 gives 0, 2 gives 1, 3 gives 2, and 4 or
     * more give 4. For example, a three-line clear adds 2 to the sender's total.
     */
    private int garbageForCleared(int cleared) {
        if (cleared == 2) return 1;
        if (cleared == 3) return 2;
        if (cleared >= 4) return 4;
        return 0;
    }

    // ══════════════════════════════════════════════════════════════════════
    // RENDU PRINCIPAL
    // ══════════════════════════════════════════════════════════════════════
    @Override
    protected void paintComponent(Graphics g) {
        // Layers are painted back to front: background, both boards and the centre panel, attack
        // banners, then pause overlays, with the winner card last so it covers everything.
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // Fond
        GradientPaint bg = new GradientPaint(0, 0, BG_TOP, 0, getHeight(), BG_BOT);
        g2.setPaint(bg); g2.fillRect(0, 0, getWidth(), getHeight());
        drawBgGrid(g2);

        int ox1 = PAD;
        // Right board origin: 16 + 340 + 16 + 220 + 16 = 608 px.
        int ox2 = PAD + BOARD_W + PAD + INFO_W + PAD;
        int oy  = PAD;

        // Planche P1
        drawPlayerBoard(g2, game1, ox1, oy, 1);
        // Panneau central
        drawCenterPanel(g2, PAD + BOARD_W + PAD, oy);
        // Planche P2
        drawPlayerBoard(g2, game2, ox2, oy, 2);

        // Flash garbage
        if (attackFlash1 > 0) drawAttackFlash(g2, ox1, oy, 1, attackLines1, attackFlash1);
        if (attackFlash2 > 0) drawAttackFlash(g2, ox2, oy, 2, attackLines2, attackFlash2);

        // Overlays
        if (game1.paused) drawPauseOverlay(g2, ox1, oy);
        if (game2.paused) drawPauseOverlay(g2, ox2, oy);
        if (winner != 0)  drawWinnerOverlay(g2);
    }

    // ── Flash d'attaque sur la planche cible ──────────────────────────────
    void drawAttackFlash(Graphics2D g2, int ox, int oy, int playerNum, int lines, int flashLeft) {
        // The opacity fades with the remaining ticks. At 50 ticks, 1.0 × 380 is capped at 255; at
        // 25 ticks it is 0.5 × 380 = 190; it stays fully opaque down to 34 ticks (0.68 × 380 =
        // 258).
        float ratio = (float) flashLeft / FLASH_DURATION;
        int alpha = Math.min(255, (int)(ratio * 380));
        // Bandeau discret en bas; sans fond rouge plein écran
        int bw = BOARD_W - 20;
        int bh = 52;
        int bx = ox + 10;
        int by = oy + BOARD_H - bh - 12;
        // The fill is capped at alpha 200, so even a fresh banner stays slightly see-through,
        // while the border and text reach 255.
        g2.setColor(new Color(255, 100, 0, Math.min(200, alpha)));
        g2.fillRoundRect(bx, by, bw, bh, 10, 10);
        g2.setColor(new Color(255, 60, 0, alpha));
        g2.setStroke(new BasicStroke(1.8f));
        g2.drawRoundRect(bx, by, bw, bh, 10, 10);
        g2.setStroke(new BasicStroke(1f));
        g2.setFont(uiFont(Font.BOLD, 20));
        g2.setColor(new Color(255, 255, 255, alpha));
        drawCentered(g2, parent.getI18n().t("2p_attack_title"), bx, by + 26, bw);
        // Picks the plural key for more than one line and the singular key for exactly one.
        String lineWord = lines > 1 ? parent.getI18n().t("2p_attack_lines_p") : parent.getI18n().t("2p_attack_lines_s");
        String sub = "+" + lines + " " + lineWord;
        g2.setFont(uiFont(Font.BOLD, 11));
        g2.setColor(new Color(255, 230, 180, alpha));
        drawCentered(g2, sub, bx, by + 43, bw);
    }

    // ── grille de fond ────────────────────────────────────────────────────
    void drawBgGrid(Graphics2D g2) {
        // Very faint lines (alpha 18) every 40 px across the whole component, starting at its
        // top-left corner.
        g2.setColor(new Color(130, 145, 210, 18));
        g2.setStroke(new BasicStroke(0.5f));
        for (int x = 0; x < getWidth(); x += 40) g2.drawLine(x, 0, x, getHeight());
        for (int y = 0; y < getHeight(); y += 40) g2.drawLine(0, y, getWidth(), y);
        g2.setStroke(new BasicStroke(1f));
    }

    // ── planche d'un joueur ───────────────────────────────────────────────
    void drawPlayerBoard(Graphics2D g2, TetrisGame game, int ox, int oy, int playerNum) {
        // Green for player 1, and red for any other number.
        Color playerColor = (playerNum == 1) ? ACCENT_P1 : ACCENT_P2;

        // Ombre
        g2.setColor(new Color(100, 120, 200, 35));
        // The shadow is offset 4 px right and 6 px down and drawn before the board, so only its
        // edges show.
        g2.fillRoundRect(ox + 4, oy + 6, BOARD_W, BOARD_H, 10, 10);

        // Fond planche
        g2.setColor(BOARD_BG);
        // Draws locked cells from the board array row by row; null entries are empty squares. Each
        // cell's top-left corner is its column and row times 34 px from the board origin.
        g2.fillRoundRect(ox, oy, BOARD_W, BOARD_H, 10, 10);

        // Cellules fixes
        for (int r = 0; r < ROWS; r++)
            for (int c = 0; c < COLS; c++)
                if (game.board[r][c] != null)
                    drawCell(g2, game.board[r][c], ox + c * CELL, oy + r * CELL, CELL, false, false);

        // Ghost
        drawGhost(g2, game, ox, oy);

        // Pièce courante
        drawPiece(g2, game.current, ox, oy);

        // Grille
        drawGrid(g2, ox, oy);

        // Bordure coloriée selon joueur
        g2.setColor(new Color(playerColor.getRed(), playerColor.getGreen(), playerColor.getBlue(), 25));
        // A wide faint halo in the player colour is drawn 2 px outside the board, then a thin
        // solid border on the board edge itself.
        g2.setStroke(new BasicStroke(5f));
        g2.drawRoundRect(ox - 2, oy - 2, BOARD_W + 4, BOARD_H + 4, 12, 12);
        g2.setColor(playerColor);
        g2.setStroke(new BasicStroke(1.8f));
        g2.drawRoundRect(ox, oy, BOARD_W, BOARD_H, 10, 10);
        g2.setStroke(new BasicStroke(1f));

        // Label joueur en haut
        drawPlayerLabel(g2, ox, oy - 2, BOARD_W, playerNum, playerColor);
    }

    void drawPlayerLabel(Graphics2D g2, int ox, int oy, int w, int num, Color col) {
        String name = (num == 1) ? parent.getI18n().t("2p_player1") : parent.getI18n().t("2p_player2");
        g2.setFont(uiFont(Font.BOLD, 13));
        g2.setColor(col);
        FontRenderContext frc = g2.getFontRenderContext();
        Rectangle2D b = g2.getFont().getStringBounds(name, frc);
        // Centres the name over the board width using the rendered text width; the y value is the
        // text baseline.
        g2.drawString(name, (int)(ox + (w - b.getWidth()) / 2.0), oy);
    }

    void drawGrid(Graphics2D g2, int ox, int oy) {
        g2.setColor(GRID_COL);
        g2.setStroke(new BasicStroke(0.5f));
        // Only interior lines are drawn (rows 1 to 19, columns 1 to 9); the outer edge is the
        // border drawn by drawPlayerBoard.
        for (int r = 1; r < ROWS; r++)
            g2.drawLine(ox, oy + r * CELL, ox + BOARD_W, oy + r * CELL);
        for (int c = 1; c < COLS; c++)
            g2.drawLine(ox + c * CELL, oy, ox + c * CELL, oy + BOARD_H);
        g2.setStroke(new BasicStroke(1f));
    }

    void drawGhost(Graphics2D g2, TetrisGame game, int ox, int oy) {
        // The ghost's own x and y are used as its grid position, so it lines up with the board
        // cells like the live piece does.
        Tetromino ghost = game.ghost;
        if (ghost == null) return;
        for (int r = 0; r < ghost.cells.length; r++)
            for (int c = 0; c < ghost.cells[r].length; c++) {
                // Zero cells in the shape matrix are gaps; any other value is a filled square.
                if (ghost.cells[r][c] == 0) continue;
                int px = ox + (ghost.x + c) * CELL;
                int py = oy + (ghost.y + r) * CELL;
                Color col = ghost.color;
                // A nearly clear fill (alpha 20) with a dashed outline (4 px dash, 3 px gap) at
                // alpha 80, inset 2 px from the cell edges.
                g2.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 20));
                g2.fillRoundRect(px + 2, py + 2, CELL - 4, CELL - 4, 5, 5);
                g2.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 80));
                g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0f, new float[]{4, 3}, 0f));
                g2.drawRoundRect(px + 2, py + 2, CELL - 4, CELL - 4, 5, 5);
                g2.setStroke(new BasicStroke(1f));
            }
    }

    void drawPiece(Graphics2D g2, Tetromino t, int ox, int oy) {
        if (t == null) return;
        for (int r = 0; r < t.cells.length; r++)
            for (int c = 0; c < t.cells[r].length; c++) {
                if (t.cells[r][c] == 0) continue;
                int px = ox + (t.x + c) * CELL;
                int py = oy + (t.y + r) * CELL;
                // Skips cells whose top lies more than one cell above the board, that is, rows
                // where t.y + r is below -1. A cell in row -1 is still drawn in the top padding.
                if (py < oy - CELL) continue;
                // The live piece uses the glow ring that locked cells do not get.
                drawCell(g2, t.color, px, py, CELL, false, true);
            }
    }

    // ══════════════════════════════════════════════════════════════════════
    // PANNEAU CENTRAL — stats communes
    // ══════════════════════════════════════════════════════════════════════
    void drawCenterPanel(Graphics2D g2, int ox, int oy) {
        // The panel is as tall as a board and 220 px wide.
        int w = INFO_W, h = BOARD_H;
        g2.setColor(new Color(100, 120, 200, 30));
        g2.fillRoundRect(ox + 3, oy + 5, w, h, 14, 14);
        g2.setColor(PANEL_BG);
        g2.fillRoundRect(ox, oy, w, h, 14, 14);
        g2.setColor(PANEL_BORD);
        g2.setStroke(new BasicStroke(1f));
        g2.drawRoundRect(ox, oy, w, h, 14, 14);
        g2.setStroke(new BasicStroke(1f));

        // Logo VS
        drawVsLogo(g2, ox, oy, w);

        int y = oy + 80;
        // Each half column is (220 - 20) / 2 = 100 px wide. The second score block starts at ox +
        // 110 and ends at ox + 210, leaving 10 px on the right.
        int half = (w - 20) / 2;

        // Stats P1 et P2 côte à côte
        drawCenterStatBlock(g2, ox + 6,        y, half, "P1 SCORE", String.format("%,d", game1.score), ACCENT_P1);
        drawCenterStatBlock(g2, ox + 8 + half + 2, y, half, "P2 SCORE", String.format("%,d", game2.score), ACCENT_P2);
        // Vertical layout is fixed: 80 px for the VS logo, 72 px per score row, 28 px per mini
        // row, plus 12 px after each divider.
        y += 72;

        drawDivider(g2, ox, y, w); y += 12;
        drawCenterMini(g2, ox + 8,        y, half, "P1 LVL", String.valueOf(game1.level), ACCENT_P1);
        drawCenterMini(g2, ox + 8 + half + 4, y, half, "P2 LVL", String.valueOf(game2.level), ACCENT_P2);
        y += 28;

        drawDivider(g2, ox, y, w); y += 12;
        drawCenterMini(g2, ox + 8, y, half, parent.getI18n().t("2p_atk_p1"), String.valueOf(totalSentByP1), ATTACK_COLOR);
        drawCenterMini(g2, ox + 8 + half + 4, y, half, parent.getI18n().t("2p_atk_p2"), String.valueOf(totalSentByP2), ATTACK_COLOR);
        y += 28;

        drawDivider(g2, ox, y, w); y += 12;
        // Pièces suivantes P1 et P2
        g2.setFont(uiFont(Font.BOLD, 10));
        g2.setColor(ACCENT_P1);
        // Both captions share one baseline; the P2 caption is centred over the column starting at
        // ox + 108.
        drawCentered(g2, parent.getI18n().t("2p_next_p1"), ox + 4, y, half);
        g2.setColor(ACCENT_P2);
        drawCentered(g2, parent.getI18n().t("2p_next_p2"), ox + 8 + half, y, half);
        y += 13;
        drawNextPieceSide(g2, ox + 6,         y, half, game1.next, ACCENT_P1);
        drawNextPieceSide(g2, ox + 8 + half + 2, y, half, game2.next, ACCENT_P2);
        y += 76;

        drawDivider(g2, ox, y, w); y += 12;

        // Contrôles des deux joueurs
        drawControls(g2, ox + 6, y, w - 12);
    }

    void drawVsLogo(Graphics2D g2, int ox, int oy, int w) {
        String vs = "VS";
        Font f = uiFont(Font.BOLD, 32);
        g2.setFont(f);
        FontRenderContext frc = g2.getFontRenderContext();
        Rectangle2D b = f.getStringBounds(vs, frc);
        // Centres the text horizontally; the baseline sits 42 px below the panel top.
        int tx = ox + (int)(w - b.getWidth()) / 2;
        int ty = oy + 42;
        // ombre
        g2.setColor(new Color(0, 0, 0, 25));
        // The shadow copy is drawn first, 1 px right and 2 px down, so the gradient text covers
        // most of it.
        g2.drawString(vs, tx + 1, ty + 2);
        // gradient vert→rouge
        GradientPaint gp = new GradientPaint(tx, ty - 20, ACCENT_P1, tx + (int)b.getWidth(), ty, ACCENT_P2);
        g2.setPaint(gp);
        g2.drawString(vs, tx, ty);
    }

    void drawCenterStatBlock(Graphics2D g2, int x, int y, int w, String label, String value, Color accent) {
        int h = 62;
        g2.setColor(new Color(245, 247, 255));
        g2.fillRoundRect(x, y, w, h, 8, 8);
        g2.setColor(new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), 60));
        g2.setStroke(new BasicStroke(1.2f));
        g2.drawRoundRect(x, y, w, h, 8, 8);
        g2.setStroke(new BasicStroke(1f));

        g2.setFont(uiFont(Font.BOLD, 11));
        g2.setColor(TEXT_SUB);
        // The label baseline sits 15 px into the 62 px block, and the large value baseline sits 10
        // px above its bottom.
        drawCentered(g2, label, x, y + 15, w);

        g2.setFont(uiFont(Font.BOLD, 24));
        g2.setColor(accent);
        drawCentered(g2, value, x, y + h - 10, w);
    }

    void drawCenterMini(Graphics2D g2, int x, int y, int w, String label, String value, Color accent) {
        g2.setFont(uiFont(Font.BOLD, 11));
        g2.setColor(TEXT_SUB);
        g2.drawString(label, x, y + 12);
        g2.setFont(uiFont(Font.BOLD, 20));
        g2.setColor(accent);
        FontRenderContext frc = g2.getFontRenderContext();
        Rectangle2D b = g2.getFont().getStringBounds(value, frc);
        // The label is left-aligned at x and the value right-aligned to end at x + w, both on the
        // same baseline.
        g2.drawString(value, (int)(x + w - b.getWidth()), y + 12);
    }

    void drawNextPieceSide(Graphics2D g2, int ox, int oy, int boxW, Tetromino next, Color accent) {
        int boxH = 68;
        g2.setColor(new Color(245, 247, 255));
        g2.fillRoundRect(ox, oy, boxW, boxH, 8, 8);
        g2.setColor(new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), 55));
        g2.setStroke(new BasicStroke(1f));
        g2.drawRoundRect(ox, oy, boxW, boxH, 8, 8);
        g2.setStroke(new BasicStroke(1f));

        if (next == null) return;
        // Preview squares are 17 px. Width and height come from the first row's length and the row
        // count; for a 4-wide, 1-high shape the block is 68 × 17 px, centred in the 68 px-high
        // box.
        int ps = 17;
        int pw = next.cells[0].length * ps;
        int ph = next.cells.length    * ps;
        int sx = ox + (boxW - pw) / 2;
        int sy = oy + (boxH - ph) / 2;
        for (int r = 0; r < next.cells.length; r++)
            for (int c = 0; c < next.cells[r].length; c++)
                if (next.cells[r][c] != 0)
                    drawCell(g2, next.color, sx + c * ps, sy + r * ps, ps, true, false);
    }

    void drawNextPiece(Graphics2D g2, int ox, int oy, int panelW, Tetromino next, Color accent) {
        int boxW = panelW - 16;
        int boxH = 74;
        int bx = ox + 8;
        int by = oy;
        g2.setColor(new Color(245, 247, 255));
        g2.fillRoundRect(bx, by, boxW, boxH, 8, 8);
        g2.setColor(new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), 50));
        g2.setStroke(new BasicStroke(0.8f));
        g2.drawRoundRect(bx, by, boxW, boxH, 8, 8);
        g2.setStroke(new BasicStroke(1f));

        if (next == null) return;
        // Same centring as drawNextPieceSide, but with 20 px squares in a 74 px box that is 16 px
        // narrower than the width passed in.
        int ps = 20;
        int pw = next.cells[0].length * ps;
        int ph = next.cells.length    * ps;
        int sx = bx + (boxW - pw) / 2;
        int sy = by + (boxH - ph) / 2;
        for (int r = 0; r < next.cells.length; r++)
            for (int c = 0; c < next.cells[r].length; c++)
                if (next.cells[r][c] != 0)
                    drawCell(g2, next.color, sx + c * ps, sy + r * ps, ps, true, false);
    }

    void drawControls(Graphics2D g2, int x, int y, int w) {
        // En-tête
        g2.setFont(uiFont(Font.BOLD, 10));
        g2.setColor(TEXT_SUB);
        drawCentered(g2, parent.getI18n().t("2p_controls"), x, y, w);
        y += 14;

        // Key labels and action names in each row pair up by index, so both arrays must keep the
        // same length and order.
        String[][] p1 = { {"Z/W","Tourner"},{"Q/A","Gauche"},{"D","Droite"},{"S","Bas"},{"Esp","Drop"} };
        String[][] p2 = { {"↑","Tourner"},{"←","Gauche"},{"→","Droite"},{"↓","Bas"},{"Entr","Drop"} };

        // With w = 208 from the centre panel, each column is 100 px, P2's column starts at x +
        // 108, and the divider sits at x + 104.
        int half = (w - 8) / 2;
        // En-tête joueurs
        g2.setFont(uiFont(Font.BOLD, 10));
        g2.setColor(ACCENT_P1);
        drawCentered(g2, "P1", x, y + 11, half);
        g2.setColor(ACCENT_P2);
        drawCentered(g2, "P2", x + half + 8, y + 11, half);
        y += 14;

        // Séparateur vertical
        int sepX = x + half + 4;

        // Lignes de commandes
        Font kf = uiFont(Font.BOLD, 10);
        Font df = uiFont(Font.PLAIN, 10);
        for (int i = 0; i < p1.length; i++) {
            // P1 gauche
            g2.setColor(new Color(ACCENT_P1.getRed(), ACCENT_P1.getGreen(), ACCENT_P1.getBlue(), 35));
            // Each row has a 30 × 13 px tinted chip holding the key name; the action text starts 4
            // px after the chip.
            g2.fillRoundRect(x, y, 30, 13, 4, 4);
            g2.setFont(kf); g2.setColor(ACCENT_P1);
            g2.drawString(p1[i][0], x + 2, y + 11);
            g2.setFont(df); g2.setColor(TEXT_SUB);
            g2.drawString(p1[i][1], x + 34, y + 11);

            // P2 droite
            int x2 = x + half + 8;
            g2.setColor(new Color(ACCENT_P2.getRed(), ACCENT_P2.getGreen(), ACCENT_P2.getBlue(), 35));
            g2.fillRoundRect(x2, y, 30, 13, 4, 4);
            g2.setFont(kf); g2.setColor(ACCENT_P2);
            g2.drawString(p2[i][0], x2 + 2, y + 11);
            g2.setFont(df); g2.setColor(TEXT_SUB);
            g2.drawString(p2[i][1], x2 + 34, y + 11);
            y += 16;
        }

        // Séparateur
        g2.setColor(DIVIDER);
        g2.setStroke(new BasicStroke(0.7f));
        // Starts the vertical divider at the top of the P1/P2 header by subtracting the five 16 px
        // rows and the 14 px header step from the current y.
        g2.drawLine(sepX, y - p1.length * 16 - 14, sepX, y);
        g2.setStroke(new BasicStroke(1f));

        y += 6;
        g2.setFont(uiFont(Font.BOLD, 10));
        g2.setColor(TEXT_SUB);
        drawCentered(g2, "P: Pause  N: Nouveau", x, y + 11, w);
    }

    void drawKeyList(Graphics2D g2, int x, int y, int w, String[][] cmds, Color accent) {
        Font kf = uiFont(Font.BOLD, 10);
        Font df = uiFont(Font.PLAIN, 10);
        for (String[] cmd : cmds) {
            g2.setColor(new Color(accent.getRed(), accent.getGreen(), accent.getBlue(), 35));
            // Like the rows in drawControls, but with a 32 px chip and 15 px row spacing, for a
            // single column in one accent colour.
            g2.fillRoundRect(x, y, 32, 13, 4, 4);
            g2.setFont(kf);
            g2.setColor(accent);
            g2.drawString(cmd[0], x + 2, y + 11);
            g2.setFont(df);
            g2.setColor(TEXT_SUB);
            g2.drawString(cmd[1], x + 36, y + 11);
            y += 15;
        }
    }

    // ── overlays ──────────────────────────────────────────────────────────
    void drawPauseOverlay(Graphics2D g2, int ox, int oy) {
        // A mostly opaque wash (alpha 200) over only the board being paused, with the card centred
        // on top.
        g2.setColor(new Color(230, 235, 252, 200));
        g2.fillRoundRect(ox, oy, BOARD_W, BOARD_H, 10, 10);
        drawOverlayCard(g2, ox, oy, BOARD_W, BOARD_H, "PAUSE", "Appuyez sur P pour reprendre", false);
    }

    void drawWinnerOverlay(Graphics2D g2) {
        // Un fond semi-transparent doux qui laisse le jeu visible en arrière-plan
        g2.setColor(new Color(220, 228, 255, 170));
        // The wash covers the whole component, both boards and the centre panel, at alpha 170.
        g2.fillRect(0, 0, getWidth(), getHeight());

        // Titre selon le gagnant
        String title = winner == 1 ? parent.getI18n().t("2p_winner_p1") : parent.getI18n().t("2p_winner_p2");
        // Scores are turned into grouped strings before MessageFormat sees them, so the two
        // placeholders get the same text as the centre panel.
        String sub   = MessageFormat.format(parent.getI18n().t("2p_winner_score"), String.format("%,d", game1.score), String.format("%,d", game2.score));
        String atk   = MessageFormat.format(parent.getI18n().t("2p_winner_atk"), totalSentByP1, totalSentByP2);

        Color wCol = (winner == 1) ? ACCENT_P1 : ACCENT_P2;

        // Carte centrée — taille fixe
        int cw = 380, ch = 150;
        // A fixed 380 × 150 card centred in the component's current size, not in the preferred
        // size.
        int cx = (getWidth()  - cw) / 2;
        int cy = (getHeight() - ch) / 2;

        // Ombre
        g2.setColor(new Color(100, 120, 200, 40));
        g2.fillRoundRect(cx + 4, cy + 6, cw, ch, 18, 18);
        // Fond blanc
        g2.setColor(Color.WHITE);
        g2.fillRoundRect(cx, cy, cw, ch, 18, 18);
        // Bande colorée en haut
        LinearGradientPaint lgp = new LinearGradientPaint(
            cx, cy, cx + cw, cy,
            new float[]{0f, 1f},
            new Color[]{ wCol, ACCENT }
        );
        g2.setPaint(lgp);
        // Clipping to the card's rounded shape keeps the 42 px header band from painting over the
        // top corners; the clip is then cleared before the outline is drawn.
        g2.setClip(new java.awt.geom.RoundRectangle2D.Float(cx, cy, cw, ch, 18, 18));
        g2.fillRect(cx, cy, cw, 42);
        g2.setClip(null);
        // Contour
        g2.setColor(new Color(wCol.getRed(), wCol.getGreen(), wCol.getBlue(), 100));
        g2.setStroke(new BasicStroke(1.8f));
        g2.drawRoundRect(cx, cy, cw, ch, 18, 18);
        g2.setStroke(new BasicStroke(1f));

        // Textes
        g2.setFont(uiFont(Font.BOLD, 22));
        g2.setColor(Color.WHITE);
        drawCentered(g2, title, cx, cy + 30, cw);

        g2.setFont(uiFont(Font.PLAIN, 11));
        g2.setColor(TEXT_SUB);
        drawCentered(g2, sub, cx, cy + 68, cw);

        g2.setFont(uiFont(Font.BOLD, 10));
        g2.setColor(new Color(ATTACK_COLOR.getRed(), ATTACK_COLOR.getGreen(), ATTACK_COLOR.getBlue(), 200));
        drawCentered(g2, atk, cx, cy + 88, cw);

        // Rejouer
        g2.setFont(uiFont(Font.BOLD, 11));
        g2.setColor(new Color(ACCENT.getRed(), ACCENT.getGreen(), ACCENT.getBlue(), 200));
        drawCentered(g2, "[N]  Nouvelle partie", cx, cy + 118, cw);
    }

    void drawOverlayCard(Graphics2D g2, int ox, int oy, int bw, int bh, String title, String sub, boolean showN) {
        // The card is 60 px narrower than the area it sits on (280 px on a board), 110 px high,
        // and centred both ways.
        int cw = bw - 60, ch = 110;
        int cx = ox + (bw - cw) / 2;
        int cy = oy + bh / 2 - ch / 2;
        g2.setColor(new Color(100, 120, 200, 35));
        g2.fillRoundRect(cx + 4, cy + 6, cw, ch, 18, 18);
        g2.setColor(Color.WHITE);
        g2.fillRoundRect(cx, cy, cw, ch, 18, 18);
        // gradient bar
        LinearGradientPaint lgp = new LinearGradientPaint(
            cx, cy, cx + cw, cy,
            new float[]{0f, 1f},
            new Color[]{ ACCENT, ACCENT2 }
        );
        g2.setPaint(lgp);
        // The same corner-clipping trick as the winner card, with a 38 px band shaded from blue to
        // purple.
        g2.setClip(new java.awt.geom.RoundRectangle2D.Float(cx, cy, cw, ch, 18, 18));
        g2.fillRect(cx, cy, cw, 38);
        g2.setClip(null);
        g2.setColor(Color.WHITE);
        g2.setFont(uiFont(Font.BOLD, 18));
        drawCentered(g2, title, cx, cy + 26, cw);
        g2.setFont(uiFont(Font.PLAIN, 10));
        g2.setColor(TEXT_SUB);
        drawCentered(g2, sub, cx, cy + 70, cw);
    }

    // ── rendu cellule ─────────────────────────────────────────────────────
    void drawCell(Graphics2D g2, Color col, int x, int y, int size, boolean small, boolean glow) {
        // Small cells (the previews) use a 1 px margin and a tighter corner; board cells use 2 px.
        // A 34 px cell becomes a 30 × 30 px tile inset by 2 px.
        int m = small ? 1 : 2, arc = small ? 4 : 6;
        int w = size - m * 2, h = size - m * 2;
        int cx = x + m, cy = y + m;
        g2.setColor(new Color(0, 0, 0, 25));
        g2.fillRoundRect(cx, cy, w, h, arc, arc);
        Color bright = brighten(col, 0.35f);
        Color dark   = darken(col, 0.45f);
        // Layers: a faint dark underlay, a vertical gradient from a lightened to a darkened copy
        // of the colour, a white gloss over the top 42 % that fades out by a quarter of the
        // height, an optional glow ring, an inner white edge and a dark outline.
        g2.setPaint(new GradientPaint(cx, cy, bright, cx, cy + h, dark));
        g2.fillRoundRect(cx, cy, w, h, arc, arc);
        g2.setPaint(new GradientPaint(cx, cy, new Color(255, 255, 255, 140), cx, cy + h / 4, new Color(255, 255, 255, 0)));
        g2.fillRoundRect(cx + 1, cy + 1, w - 2, (int)(h * 0.42), arc, arc);
        if (glow) {
            g2.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 40));
            g2.setStroke(new BasicStroke(2.5f));
            g2.drawRoundRect(cx - 1, cy - 1, w + 2, h + 2, arc + 2, arc + 2);
        }
        g2.setColor(new Color(255, 255, 255, 110));
        g2.setStroke(new BasicStroke(0.7f));
        g2.drawRoundRect(cx + 1, cy + 1, w - 2, h - 2, arc - 1, arc - 1);
        g2.setColor(darken(col, 0.22f));
        g2.setStroke(new BasicStroke(0.8f));
        g2.drawRoundRect(cx, cy, w, h, arc, arc);
        g2.setStroke(new BasicStroke(1f));
    }

    Color brighten(Color c, float f) {
        // Moves each channel toward 255 by the fraction f. For example, red 100 with f = 0.35
        // gives 100 + 155 × 0.35 = 154.
        return new Color(Math.min(255,(int)(c.getRed()  +(255-c.getRed())  *f)),
                         Math.min(255,(int)(c.getGreen()+(255-c.getGreen())*f)),
                         Math.min(255,(int)(c.getBlue() +(255-c.getBlue()) *f)));
    }
    Color darken(Color c, float f) {
        // Scales each channel by 1 - f, so 100 with f = 0.45 gives 55; values stay within 0 to 255
        // for f between 0 and 1.
        return new Color(Math.max(0,(int)(c.getRed()  *(1-f))),
                         Math.max(0,(int)(c.getGreen()*(1-f))),
                         Math.max(0,(int)(c.getBlue() *(1-f))));
    }

    // ── utilitaires ───────────────────────────────────────────────────────
    void drawDivider(Graphics2D g2, int ox, int y, int w) {
        g2.setColor(DIVIDER); g2.setStroke(new BasicStroke(0.6f));
        // The line is inset 10 px from each side of the given width.
        g2.drawLine(ox + 10, y, ox + w - 10, y);
        g2.setStroke(new BasicStroke(1f));
    }
    void drawCentered(Graphics2D g2, String s, int ox, int cy, int w) {
        FontRenderContext frc = g2.getFontRenderContext();
        Rectangle2D b = g2.getFont().getStringBounds(s, frc);
        // cy is the text baseline, not its vertical centre. Only the horizontal position is
        // centred, from the text's rendered width in the current font.
        g2.drawString(s, ox + (int)(w - b.getWidth()) / 2, cy);
    }
    private Font uiFont(int style, int size) {
        // All UI text goes through the i18n helper with the SansSerif family, so style and size
        // are the only choices made here.
        return parent.getI18n().getUIFont("SansSerif", style, size);
    }

    // ══════════════════════════════════════════════════════════════════════
    // CONTRÔLES CLAVIER
    // P1 : Z=rotate  Q=gauche  D=droite  S=bas  Espace=drop
    // P2 : ↑=rotate  ←=gauche  →=droite  ↓=bas  Entrée=drop
    // ══════════════════════════════════════════════════════════════════════
    @Override
    public void keyPressed(KeyEvent e) {
        int k = e.getKeyCode();

        // Globales
        if (k == KeyEvent.VK_N) { newGame(); return; }
        if (k == KeyEvent.VK_P) { togglePause(); repaint(); return; }
        if (winner != 0) return;

        // P1 — ZQSD + Espace
        if (!game1.gameOver && !game1.paused) {
            boolean p1acted = true;
            switch (k) {
                case KeyEvent.VK_Z, KeyEvent.VK_W -> game1.rotate();
                case KeyEvent.VK_Q, KeyEvent.VK_A -> game1.moveLeft();
                case KeyEvent.VK_D                -> game1.moveRight();
                // A soft drop locks the piece if it cannot fall and adds one point whether it
                // moved or not.
                case KeyEvent.VK_S -> { if (!game1.moveDown()) game1.lockPiece(); game1.score++; }
                case KeyEvent.VK_SPACE            -> game1.hardDrop();
                default -> p1acted = false;
            }
            if (p1acted) {
                // The attack check runs right after the key's action, keeping the line-count
                // snapshot to one lock per difference.
                detectAttack(1);
                if (game1.gameOver && winner == 0) { winner = 2; stopTimers(); }
                repaint(); return;
            }
        }

        // P2 — Flèches + Entrée
        if (!game2.gameOver && !game2.paused) {
            boolean p2acted = true;
            switch (k) {
                case KeyEvent.VK_UP    -> game2.rotate();
                case KeyEvent.VK_LEFT  -> game2.moveLeft();
                case KeyEvent.VK_RIGHT -> game2.moveRight();
                case KeyEvent.VK_DOWN  -> { if (!game2.moveDown()) game2.lockPiece(); game2.score++; }
                case KeyEvent.VK_ENTER -> game2.hardDrop();
                default -> p2acted = false;
            }
            if (p2acted) {
                detectAttack(2);
                if (game2.gameOver && winner == 0) { winner = 1; stopTimers(); }
                // The new drop interval is applied at once, rather than waiting for P2's next
                // tick.
                if (gameTimer2 != null) gameTimer2.setDelay(game2.dropInterval());
                repaint(); return;
            }
        }
    }

    /**
     * Only key presses are used; key release and typed events are ignored.
     */
    @Override public void keyReleased(KeyEvent e) {}
    @Override public void keyTyped(KeyEvent e) {}
}
