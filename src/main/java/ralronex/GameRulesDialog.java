/*
 * Builds a modal, fixed-size dialog that shows the game rules in two tabs, one for one player and
 * one for two players. Every visible string comes from `I18n` lookups except the literal key
 * symbols and the "RalroNex" caption. The constructor calls `buildUI`, which stacks a gradient
 * header, the tab pane and a footer with an OK button. Each tab is a vertical `BoxLayout` panel of
 * section titles, wrapped text blocks and grid tables, placed inside a scroll pane. Both the OK
 * button and the Escape key dispose the dialog.
 */
package ralronex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import ralronex.i18n.I18n;

/**
 * === REGLES DU JEU ===
 */
public class GameRulesDialog extends JDialog {
    /**
     * Fetched once and shared by every builder method below. The constructor's `super` call cannot
     * use this field, because instance field initializers only run after `super` returns, so it
     * calls `I18n.getInstance()` directly.
     */
    private final I18n i18n = I18n.getInstance();

    /**
     * `ACCENT` colours most section titles, table headers and first-column text. `ACCENT2` is the
     * bottom stop of the OK button gradient. `ACCENT_P1` and `ACCENT_P2` colour the player
     * sub-headers in the two-player controls table. `ATTACK_COL` marks the attack and garbage
     * sections.
     */
    private static final Color ACCENT     = new Color(72,  98, 220);
    private static final Color ACCENT2    = new Color(150, 40, 210);
    private static final Color ACCENT_P1  = new Color(35,  160,  90);
    private static final Color ACCENT_P2  = new Color(220,  55,  55);
    private static final Color ATTACK_COL = new Color(255, 140,   0);

    /**
     * `BG_SECTION` and `BG_BODY` alternate as table row stripes. `DIVIDER` shows through the
     * 1-pixel grid gaps as table lines and is also the footer's top rule.
     */
    private static final Color BG_MAIN    = new Color(235, 238, 250);
    private static final Color BG_HEADER  = new Color( 58,  78, 190);
    private static final Color BG_BODY    = new Color(255, 255, 255);
    private static final Color BG_SECTION = new Color(245, 247, 255);
    private static final Color BORDER     = new Color(190, 200, 235);
    private static final Color TEXT_MAIN   = new Color( 25,  30,  65);
    private static final Color TEXT_DIM    = new Color(110, 120, 165);
    private static final Color DIVIDER     = new Color(210, 215, 238);

    /**
     * The dialog is modal (third `super` argument `true`), so the owner frame is blocked until it
     * is disposed.
     */
    public GameRulesDialog(Frame owner) {
        super(owner, I18n.getInstance().t("menu_game_rules"), true);
        
        setResizable(false);
        
        // The UI must exist before `pack()`, which sizes the window from the preferred sizes set
        // below: 520x54 for the header and 520x480 for the tabs.
        buildUI();
        
        pack();
        
        // Runs after `pack()` because centring uses the packed window size.
        setLocationRelativeTo(owner);
        // `WHEN_IN_FOCUSED_WINDOW` lets Escape close the dialog whichever child currently holds
        // focus.
        getRootPane().registerKeyboardAction(e -> dispose(),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    private void buildUI() {
        // The root replaces the default content pane; zero gaps keep the header, tabs and footer
        // flush, and a 1-pixel `BORDER` line frames the whole dialog.
        JPanel root = new JPanel(new BorderLayout(0, 0));
        root.setBackground(BG_MAIN);
        root.setBorder(BorderFactory.createLineBorder(BORDER, 1));
        setContentPane(root);
        root.add(createHeader(), BorderLayout.NORTH);
        root.add(createTabPanel(), BorderLayout.CENTER);
        root.add(createFooter(), BorderLayout.SOUTH);
    }

    private JPanel createHeader() {
        JPanel header = new JPanel(new BorderLayout()) {
            // Fills the entire panel with a diagonal gradient from `BG_HEADER` at the top-left to
            // purple at the bottom-right. `super.paintComponent` is not called, so the gradient is
            // the only background, and the child labels are still drawn afterwards by the normal
            // child painting.
            @Override protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                GradientPaint gp = new GradientPaint(0,0,BG_HEADER, getWidth(),getHeight(),new Color(110,60,200));
                g2.setPaint(gp); g2.fillRect(0,0,getWidth(),getHeight());
            }
        };
        // With 12-pixel top and bottom padding, 30 of the 54 pixels remain for the labels. The
        // width matches the tab pane so both line up after packing.
        header.setPreferredSize(new Dimension(520, 54));
        header.setBorder(new EmptyBorder(12, 20, 12, 20));
        // In `BorderLayout`, the translated title sits at the left edge and the fixed "RalroNex"
        // caption at the right.
        JLabel title = new JLabel(i18n.t("menu_game_rules"));
        title.setFont(i18n.getUIFont("SansSerif", Font.BOLD, 16));
        title.setForeground(Color.WHITE);
        header.add(title, BorderLayout.WEST);
        JLabel sub = new JLabel("RalroNex");
        sub.setFont(i18n.getUIFont("SansSerif", Font.PLAIN, 11));
        sub.setForeground(new Color(200,210,255));
        header.add(sub, BorderLayout.EAST);
        return header;
    }

    private JTabbedPane createTabPanel() {
        JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP);
        tabs.setFont(i18n.getUIFont("SansSerif", Font.BOLD, 12));
        tabs.setBackground(BG_MAIN);
        tabs.setBorder(new EmptyBorder(6, 8, 0, 8));
        tabs.addTab(i18n.t("rules_tab_1p"), createTab1P());
        tabs.addTab(i18n.t("rules_tab_2p"), createTab2P());
        // This preferred size bounds the tab area, so content taller than about 480 pixels scrolls
        // inside each tab's scroll pane instead of enlarging the dialog.
        tabs.setPreferredSize(new Dimension(520, 480));
        return tabs;
    }

    // JScrollPane autour du contenu
    private JScrollPane createTab1P() {
        // Each section follows the same pattern: a title, a 6-pixel strut, a body (text or table),
        // then a 14-pixel `vgap`. The last section has no trailing gap, so the panel ends with its
        // bottom border.
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.setBackground(BG_BODY);
        p.setBorder(new EmptyBorder(16, 18, 16, 18));
        p.add(sectionTitle(i18n.t("rules_1p_goal_title"), ACCENT)); p.add(Box.createVerticalStrut(6));
        p.add(textBlock(i18n.t("rules_1p_goal_text")));             p.add(vgap());
        p.add(sectionTitle(i18n.t("rules_1p_pieces_title"), ACCENT)); p.add(Box.createVerticalStrut(6));
        p.add(textBlock(i18n.t("rules_1p_pieces_text")));            p.add(vgap());
        p.add(sectionTitle(i18n.t("rules_1p_score_title"), ACCENT)); p.add(Box.createVerticalStrut(6));
        // The score table sits between the title and a bonus paragraph, each separated by a
        // 6-pixel strut.
        p.add(scoreTable1P()); p.add(Box.createVerticalStrut(6));
        p.add(textBlock(i18n.t("rules_1p_score_bonus")));              p.add(vgap());
        p.add(sectionTitle(i18n.t("rules_1p_levels_title"), ACCENT)); p.add(Box.createVerticalStrut(6));
        p.add(textBlock(i18n.t("rules_1p_levels_text")));              p.add(vgap());
        p.add(sectionTitle(i18n.t("rules_1p_controls_title"), ACCENT)); p.add(Box.createVerticalStrut(6));
        p.add(controlsTable1P()); p.add(vgap());
        p.add(sectionTitle(i18n.t("rules_1p_gameover_title"), ACCENT)); p.add(Box.createVerticalStrut(6));
        p.add(textBlock(i18n.t("rules_1p_gameover_text")));

        JScrollPane sp = new JScrollPane(p);
        sp.setBorder(BorderFactory.createEmptyBorder());
        // Sets each wheel notch or arrow click to scroll 12 pixels.
        sp.getVerticalScrollBar().setUnitIncrement(12);
        return sp;
    }

    /**
     * Same layout as the one-player tab. The attack and garbage sections use `ATTACK_COL` for
     * their titles, and the attack section follows its text with a table.
     */
    private JScrollPane createTab2P() {
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        p.setBackground(BG_BODY);
        p.setBorder(new EmptyBorder(16, 18, 16, 18));
        p.add(sectionTitle(i18n.t("rules_2p_goal_title"), ACCENT)); p.add(Box.createVerticalStrut(6));
        p.add(textBlock(i18n.t("rules_2p_goal_text")));             p.add(vgap());
        p.add(sectionTitle(i18n.t("rules_2p_attack_title"), ATTACK_COL)); p.add(Box.createVerticalStrut(6));
        p.add(textBlock(i18n.t("rules_2p_attack_text"))); p.add(Box.createVerticalStrut(6));
        p.add(attackTable()); p.add(vgap());
        p.add(sectionTitle(i18n.t("rules_2p_garbage_title"), ATTACK_COL)); p.add(Box.createVerticalStrut(6));
        p.add(textBlock(i18n.t("rules_2p_garbage_text"))); p.add(vgap());
        p.add(sectionTitle(i18n.t("rules_2p_score_title"), ACCENT)); p.add(Box.createVerticalStrut(6));
        p.add(textBlock(i18n.t("rules_2p_score_text"))); p.add(vgap());
        p.add(sectionTitle(i18n.t("rules_2p_levels_title"), ACCENT)); p.add(Box.createVerticalStrut(6));
        p.add(textBlock(i18n.t("rules_2p_levels_text"))); p.add(vgap());
        p.add(sectionTitle(i18n.t("rules_2p_controls_title"), ACCENT)); p.add(Box.createVerticalStrut(6));
        p.add(controlsTable2P()); p.add(vgap());
        p.add(sectionTitle(i18n.t("rules_2p_gameover_title"), ACCENT)); p.add(Box.createVerticalStrut(6));
        p.add(textBlock(i18n.t("rules_2p_gameover_text")));

        JScrollPane sp = new JScrollPane(p);
        sp.setBorder(BorderFactory.createEmptyBorder());
        sp.getVerticalScrollBar().setUnitIncrement(12);
        return sp;
    }

    private JPanel createFooter() {
        // Centres the single button with no horizontal gap and 8 pixels above and below it. The
        // matte border draws only a top divider line.
        JPanel footer = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 8));
        footer.setBackground(BG_MAIN);
        footer.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, DIVIDER));
        JButton ok = new JButton(i18n.t("about_ok")) {
            // Paints a vertical `ACCENT`-to-`ACCENT2` rounded rectangle first, then lets `super`
            // draw the text on top. Because content fill, border and opacity are all switched off
            // just below, the superclass paints only the label over the gradient.
            @Override protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                GradientPaint gp = new GradientPaint(0,0,ACCENT,0,getHeight(),ACCENT2);
                g2.setPaint(gp); g2.fillRoundRect(0,0,getWidth(),getHeight(),10,10);
                super.paintComponent(g);
            }
        };
        ok.setFont(i18n.getUIFont("SansSerif", Font.BOLD, 12));
        ok.setForeground(Color.WHITE);
        ok.setContentAreaFilled(false); ok.setBorderPainted(false);
        ok.setFocusPainted(false); ok.setOpaque(false);
        ok.setPreferredSize(new Dimension(100, 30));
        ok.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Closing through this button and closing through Escape both end in `dispose()`.
        ok.addActionListener(e -> dispose());
        footer.add(ok);
        return footer;
    }

    // ── Helpers ────────────────────────────────────────────────────────────-

    /** getMaximumSize() contraint la hauteur pour lutter contre le BoxLayout. */
    private JPanel sectionTitle(String text, Color accent) {
        JPanel row = new JPanel(new BorderLayout(8, 0)) {
            // The unlimited width lets each title row span the full panel width under `BoxLayout`.
            @Override public Dimension getMaximumSize() {
                return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
            }
        };
        row.setOpaque(false); row.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The 4x20 bar becomes a coloured stripe at the left. `BorderLayout` keeps its 4-pixel
        // width but stretches its height to the row's height.
        JPanel bar = new JPanel(); bar.setBackground(accent);
        bar.setPreferredSize(new Dimension(4, 20));
        row.add(bar, BorderLayout.WEST);
        JLabel lbl = new JLabel(text);
        lbl.setFont(i18n.getUIFont("SansSerif", Font.BOLD, 13));
        lbl.setForeground(accent); lbl.setBorder(new EmptyBorder(0, 4, 0, 0));
        row.add(lbl, BorderLayout.CENTER);
        return row;
    }

    /**
     * Bloc de texte non éditable, avec retour à la ligne par mot.
     */
    private JTextArea textBlock(String text) {
        // Text areas are added directly to the panel, not to their own scroll pane, so they grow
        // to show all wrapped lines.
        JTextArea ta = new JTextArea(text);
        ta.setFont(i18n.getUIFont("SansSerif", Font.PLAIN, 12));
        ta.setForeground(TEXT_MAIN); ta.setEditable(false);
        // Not focusable, so keyboard focus traversal skips these read-only blocks.
        ta.setOpaque(false); ta.setFocusable(false);
        ta.setLineWrap(true); ta.setWrapStyleWord(true);
        // Every component in a tab shares `LEFT_ALIGNMENT`. `BoxLayout` offsets components whose X
        // alignments differ, so a differing value here would shift this block.
        ta.setAlignmentX(Component.LEFT_ALIGNMENT);
        // An unlimited maximum lets `BoxLayout` widen the area to the panel width, and the wrapped
        // line count follows from that width.
        ta.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        return ta;
    }

    private Component vgap() { return Box.createVerticalStrut(14); }

    private JPanel scoreTable1P() {
        // One row for each case from one to four cleared lines; both the labels and the points
        // text are translated strings.
        String[][] rows = {
            {i18n.t("rules_score_1line"),  i18n.t("rules_score_1line_pts")},
            {i18n.t("rules_score_2lines"), i18n.t("rules_score_2lines_pts")},
            {i18n.t("rules_score_3lines"), i18n.t("rules_score_3lines_pts")},
            {i18n.t("rules_score_4lines"), i18n.t("rules_score_4lines_pts")}};
        return buildTable(new String[]{i18n.t("rules_tbl_action"),i18n.t("rules_tbl_points")}, rows,new Color[]{ACCENT,ACCENT});
    }

    private JPanel attackTable() {
        // Reuses the same line-count labels as the score table, paired with garbage texts instead
        // of points.
        String[][] rows = {
            {i18n.t("rules_score_1line"),  i18n.t("rules_atk_0garbage")},
            {i18n.t("rules_score_2lines"), i18n.t("rules_atk_1garbage")},
            {i18n.t("rules_score_3lines"), i18n.t("rules_atk_2garbage")},
            {i18n.t("rules_score_4lines"), i18n.t("rules_atk_4garbage")}};
        return buildTable(new String[]{i18n.t("rules_tbl_action"),i18n.t("rules_tbl_garbage")}, rows,new Color[]{ATTACK_COL,ATTACK_COL});
    }

    private JPanel controlsTable1P() {
        // Arrow symbols and letter keys are literal strings shown as-is. Only the space-key name
        // is translated.
        String[][] rows = {
            {"← →",i18n.t("cmd_move")}, {"↑",i18n.t("cmd_rotate")},
            {"↓",i18n.t("cmd_down")}, {i18n.t("rules_key_space"),i18n.t("cmd_drop")},
            {"P",i18n.t("cmd_pause")}, {"N",i18n.t("cmd_new")}};
        return buildTable(new String[]{i18n.t("rules_tbl_key"),i18n.t("rules_tbl_action")}, rows,new Color[]{ACCENT,ACCENT});
    }

    private JPanel controlsTable2P() {
        // Fifteen rows of exactly two strings each. Rows whose first cell is a player header have
        // an empty second cell, and the `{"",""}` rows are spacers. `buildTable2P` recognises both
        // kinds by their content, so the header text must match the same translation keys used
        // there.
        String[][] rows = {
            {i18n.t("rules_2p_ctrl_p1_header"),""},
            {"Q/A",i18n.t("cmd_move") + " " + i18n.t("rules_dir_left")},
            {"D",  i18n.t("cmd_move") + " " + i18n.t("rules_dir_right")},
            {"Z/W",i18n.t("cmd_rotate")}, {"S",  i18n.t("cmd_down")},
            {i18n.t("rules_key_space"),  i18n.t("cmd_drop")},
            {"",""}, {i18n.t("rules_2p_ctrl_p2_header"),""},
            {"←  →",i18n.t("cmd_move")}, {"↑",i18n.t("cmd_rotate")},
            {"↓",i18n.t("cmd_down")}, {i18n.t("rules_key_enter"),i18n.t("cmd_drop")},
            {"",""},{"P",i18n.t("cmd_pause")},{"N",i18n.t("cmd_new")}};
        return buildTable2P(rows);
    }

    /**
     * Tableau générique avec une ligne d'en-tête colorée.
     */
    private JPanel buildTable(String[] headers, String[][] rows, Color[] headerColors) {
        // Produces a grid with one coloured header row followed by the data rows. For example,
        // `scoreTable1P` yields a 5x2 grid of 10 labels. `headerColors` needs at least
        // `headers.length` entries. Each data row should have `headers.length` cells, because
        // `GridLayout` fills cells left to right and a short row would shift every later cell.
        JPanel outer = new JPanel();
        outer.setLayout(new BoxLayout(outer, BoxLayout.Y_AXIS));
        outer.setAlignmentX(Component.LEFT_ALIGNMENT); outer.setOpaque(false);
        outer.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        // The 1-pixel gaps expose the table's `DIVIDER` background between cells, which draws the
        // grid lines. `GridLayout` gives all cells the same size.
        JPanel table = new JPanel(new GridLayout(rows.length+1, headers.length, 1, 1));
        table.setBackground(DIVIDER); table.setAlignmentX(Component.LEFT_ALIGNMENT);
        for (int i = 0; i < headers.length; i++) {
            JLabel h = new JLabel(headers[i], SwingConstants.CENTER);
            h.setFont(i18n.getUIFont("SansSerif", Font.BOLD, 11)); h.setForeground(Color.WHITE);
            h.setOpaque(true); h.setBackground(headerColors[i]);
            h.setBorder(new EmptyBorder(4, 8, 4, 8)); table.add(h);
        }
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length; c++) {
                // The first column is centred, bold and in `ACCENT`; the other columns are
                // left-aligned and plain.
                JLabel cell = new JLabel(rows[r][c], c==0 ? SwingConstants.CENTER : SwingConstants.LEFT);
                cell.setFont(i18n.getUIFont("SansSerif", c==0 ? Font.BOLD : Font.PLAIN, 11));
                cell.setForeground(c==0 ? ACCENT : TEXT_MAIN);
                // Stripes start with `BG_SECTION` on the first data row (r = 0), then alternate
                // with `BG_BODY`.
                cell.setOpaque(true); cell.setBackground(r%2==0 ? BG_SECTION : BG_BODY);
                cell.setBorder(new EmptyBorder(4, 8, 4, 8)); table.add(cell);
            }
        outer.add(table);
        return outer;
    }

    /**
     * Tableau 2P avec en-têtes de joueur colorés, avec couleurs en-tête.
     */
    private JPanel buildTable2P(String[][] rows) {
        JPanel outer = new JPanel();
        outer.setLayout(new BoxLayout(outer, BoxLayout.Y_AXIS));
        outer.setAlignmentX(Component.LEFT_ALIGNMENT); outer.setOpaque(false);
        outer.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        // Each input row becomes exactly two labels, including header and spacer rows, so the cell
        // count always fills the `rows.length` by 2 grid.
        JPanel table = new JPanel(new GridLayout(rows.length, 2, 1, 1));
        table.setBackground(DIVIDER); table.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Counts only data rows, so headers and spacers do not disturb the striping. In the
        // two-player table, Q/A through Space take indices 0 to 4; after the spacer and the P2
        // header, "←  →" gets 5 and is drawn on `BG_BODY`.
        int dataRowIdx = 0;
        for (String[] row : rows) {
            boolean isP1Header = row[0].equals(i18n.t("rules_2p_ctrl_p1_header"));
            boolean isP2Header = row[0].equals(i18n.t("rules_2p_ctrl_p2_header"));
            boolean isSubHeader = isP1Header || isP2Header;
            boolean isEmpty = row[0].isEmpty() && row[1].isEmpty();
            // Any row that is not the P1 header gets `ACCENT_P2`, but the colour is only applied
            // to sub-header rows.
            Color subColor = isP1Header ? ACCENT_P1 : ACCENT_P2;
            for (int c = 0; c < 2; c++) {
                JLabel cell;
                if (isSubHeader) {
                    // Only the first cell carries the header text. The second cell is blank but
                    // shares the same colour, so the header reads as one band across both columns.
                    cell = new JLabel(c==0 ? row[0] : "", SwingConstants.CENTER);
                    cell.setFont(i18n.getUIFont("SansSerif", Font.BOLD, 11)); cell.setForeground(Color.WHITE);
                    cell.setOpaque(true); cell.setBackground(subColor);
                } else if (isEmpty) {
                    // Spacer cells use `BG_MAIN` rather than a stripe colour, which visually
                    // separates the P1, P2 and shared-key groups.
                    cell = new JLabel("", SwingConstants.CENTER);
                    cell.setOpaque(true); cell.setBackground(BG_MAIN);
                    cell.setPreferredSize(new Dimension(0, 4));
                } else {
                    cell = new JLabel(row[c], c==0 ? SwingConstants.CENTER : SwingConstants.LEFT);
                    cell.setFont(i18n.getUIFont("SansSerif", c==0 ? Font.BOLD : Font.PLAIN, 11));
                    cell.setForeground(c==0 ? ACCENT : TEXT_MAIN);
                    cell.setOpaque(true); cell.setBackground(dataRowIdx%2==0 ? BG_SECTION : BG_BODY);
                    // Advanced after the second cell, so both cells of a row share one stripe.
                    if (c == 1) dataRowIdx++;
                }
                // Every cell, including headers and spacers, gets the same 4/8 padding.
                cell.setBorder(new EmptyBorder(4, 8, 4, 8)); table.add(cell);
            }
        }
        outer.add(table);
        return outer;
    }
}
