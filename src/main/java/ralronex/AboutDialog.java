/*
 * Builds and shows a modal, fixed-size About dialog. Its content pane stacks a gradient header, a
 * white body and a footer holding an OK button. The constructor calls buildUI, which fills the
 * body from top to bottom with a wrapped description, label/value rows, separators and two
 * logo-and-link panels, then sizes the window and centres it. Translated strings and all fonts
 * come from the shared I18n instance. The close button, the OK button and the Escape key all
 * dispose the dialog, and link labels pass their address to openUrl.
 */
package ralronex;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import ralronex.i18n.I18n;

/**
 * Dialogue "About" — accent bleu/violet, description dans un JTextArea non-editable.
 */
public class AboutDialog extends JDialog {

    /**
     * This singleton is kept in a field for every translated string and every getUIFont call made
     * after construction.
     */
    private final I18n i18n = I18n.getInstance();

    // ── Palette ───────────────────────────────────────────────
    private static final Color ACCENT     = new Color(72, 98, 220);    // bleu indigo
    /**
     * ACCENT2 is the right-hand end of both the header gradient and the OK button gradient. LINK
     * and LINK_HOVER hold the same values as ACCENT and ACCENT2 but are separate constants.
     */
    private static final Color ACCENT2    = new Color(150, 40, 210);   // violet
    private static final Color BG_MAIN    = new Color(235, 238, 250);   // gris-bleu tres clair
    private static final Color BG_HEADER  = new Color(58, 78, 190);    // bleu fonce header
    private static final Color BG_BODY    = new Color(255, 255, 255);    // blanc
    private static final Color BORDER     = new Color(190, 200, 235);   // bordure
    private static final Color TEXT_MAIN  = new Color(25, 30, 65);      // texte principal
    private static final Color TEXT_DIM   = new Color(110, 120, 165);   // texte secondaire
    private static final Color LINK       = new Color(72, 98, 220);    // lien bleu
    private static final Color LINK_HOVER = new Color(150, 40, 210);   // lien hover violet
    private static final Color DIVIDER    = new Color(210, 215, 238);   // separateur

    /**
     * The third super argument, true, makes the dialog modal, so setVisible(true) in show blocks
     * until one of the close paths calls dispose.
     */
    public AboutDialog(Frame owner) {
        // The title is read through I18n.getInstance() instead of the i18n field because super
        // arguments are evaluated before instance field initialisers run, when the field is still
        // null.
        super(owner, I18n.getInstance().t("about_title"), true);
        setResizable(false);
        buildUI(owner);
    }

    private void buildUI(Frame owner) {
        JPanel root = new JPanel(new BorderLayout(0, 0));
        root.setBackground(BG_MAIN);
        root.setBorder(BorderFactory.createLineBorder(BORDER, 1));
        // The root panel replaces the content pane, so its one-pixel line border frames the
        // header, the body and the footer together.
        setContentPane(root);

        root.add(createHeader(), BorderLayout.NORTH);

        JPanel body = new JPanel();
        body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));
        body.setBackground(BG_BODY);
        // The 22-pixel side insets match the header and footer borders, so body content lines up
        // with the header text and the OK button.
        body.setBorder(new EmptyBorder(16, 22, 10, 22));

        // Description
        JTextArea desc = new JTextArea(i18n.t("about_desc"));
        desc.setFont(i18n.getUIFont("SansSerif", Font.PLAIN, 12));
        desc.setForeground(TEXT_MAIN);
        // The text area is made non-editable, transparent so the white body shows through, and
        // unfocusable so it behaves like a multi-line label.
        desc.setEditable(false);
        desc.setOpaque(false);
        desc.setFocusable(false);
        desc.setLineWrap(true);
        desc.setWrapStyleWord(true);
        desc.setAlignmentX(Component.LEFT_ALIGNMENT);
        // The 390-pixel cap fits the 440-pixel dialog width: 440 minus 2 × 22 of insets minus 2 ×
        // 1 of line border leaves 394. The 72-pixel cap stops BoxLayout from stretching the area
        // to fill spare height.
        desc.setMaximumSize(new Dimension(390, 72));
        body.add(desc);

        body.add(Box.createVerticalStrut(12));
        body.add(makeSeparator());
        body.add(Box.createVerticalStrut(12));

        // Infos
        body.add(makeInfoRow(i18n.t("about_app_label"),     "RalroNex"));
        body.add(makeInfoRow(i18n.t("about_version_label"), "1.0.0"));
        body.add(makeInfoRow(i18n.t("about_author_label"),  "Acme Studio"));
        body.add(makeInfoRow(i18n.t("about_devwith_label"), "Claude AI"));
        // These values are read from the running JVM each time the dialog is built, so they show
        // the runtime actually in use.
        body.add(makeInfoRow(i18n.t("about_java_label"),    System.getProperty("java.version")));
        body.add(makeInfoRow(i18n.t("about_os_label"),      System.getProperty("os.name")));

        body.add(Box.createVerticalStrut(12));
        body.add(makeSeparator());
        // The brand panel that follows uses an absolute classpath path for its logo. Its link text
        // and click target are the same string.
        body.add(Box.createVerticalStrut(14));

        // Editeur
        body.add(makeBrandPanel(
                "/Images/LOGOEuropeSoftwares.gif",
                "Free Softwares, Sharewares & Web",
                "https://www.acme-studio.example/",
                "https://www.acme-studio.example/"
        ));

        body.add(Box.createVerticalStrut(14));
        body.add(makeSeparator());
        body.add(Box.createVerticalStrut(14));

        // Claude AI
        body.add(makeBrandPanel(
                "/Images/LOGOClaudeAI.gif",
                "Generated with Claude AI",
                "https://claude.ai/",
                "https://claude.ai/"
        ));

        body.add(Box.createVerticalStrut(14));
        root.add(body, BorderLayout.CENTER);
        root.add(createFooter(), BorderLayout.SOUTH);

        // The first pack computes the natural height. The dialog then keeps that height and forces
        // the width to 440, and the second pack applies the new size.
        pack();
        setPreferredSize(new Dimension(440, getPreferredSize().height));
        pack();
        // With a null owner, setLocationRelativeTo centres the dialog on the screen.
        setLocationRelativeTo(owner);

        // Binding Escape on the root pane with WHEN_IN_FOCUSED_WINDOW makes it close the dialog
        // whichever component inside holds focus.
        getRootPane().registerKeyboardAction(e -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    // ── Header sombre ─────────────────────────────────────────

    private JPanel createHeader() {
        // The gradient runs horizontally from BG_HEADER at x = 0 to ACCENT2 at the current width.
        // It is rebuilt on every paint, so it always spans the panel's real size.
        JPanel header = new JPanel(new BorderLayout(14, 0)) {
            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                GradientPaint gp = new GradientPaint(0, 0, BG_HEADER,
                        getWidth(), 0, ACCENT2);
                g2.setPaint(gp);
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
        };
        // Because the panel is non-opaque, Swing paints the parent behind it first, and the
        // gradient fill then covers the whole area.
        header.setOpaque(false);
        header.setBorder(new EmptyBorder(18, 22, 16, 22));

        // The 14-pixel horizontal gap of the BorderLayout separates the icon, the title block and
        // the close button.
        header.add(createTetrisIcon(), BorderLayout.WEST);

        JPanel titleBlock = new JPanel();
        titleBlock.setOpaque(false);
        titleBlock.setLayout(new BoxLayout(titleBlock, BoxLayout.Y_AXIS));

        JLabel appName = new JLabel("RALRONEX");
        appName.setFont(i18n.getUIFont("SansSerif", Font.BOLD, 22));
        appName.setForeground(Color.WHITE);

        JLabel version = new JLabel("Tetris Engine v1.0");
        version.setFont(i18n.getUIFont("SansSerif", Font.PLAIN, 11));
        version.setForeground(new Color(230, 235, 255));

        titleBlock.add(appName);
        titleBlock.add(Box.createVerticalStrut(3));
        titleBlock.add(version);

        header.add(titleBlock, BorderLayout.CENTER);

        // Bouton fermer
        JButton closeBtn = new JButton("×");
        closeBtn.setFont(i18n.getUIFont("SansSerif", Font.BOLD, 18));
        // An alpha of 190 out of 255 dims the glyph at rest. The hover listener below switches it
        // to full white and back.
        closeBtn.setForeground(new Color(255, 255, 255, 190));
        closeBtn.setContentAreaFilled(false);
        closeBtn.setBorderPainted(false);
        closeBtn.setFocusPainted(false);
        closeBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Disposing the dialog ends the modal loop, so the setVisible call in show returns.
        closeBtn.addActionListener(e -> dispose());
        closeBtn.addMouseListener(new MouseAdapter() {
            @Override public void mouseEntered(MouseEvent e) { closeBtn.setForeground(Color.WHITE); }
            @Override public void mouseExited(MouseEvent e)  { closeBtn.setForeground(new Color(255,255,255,190)); }
        });
        header.add(closeBtn, BorderLayout.EAST);

        return header;
    }

    /** Icone Tetris dessinee programmatiquement sur le header sombre */
    private JPanel createTetrisIcon() {
        // The icon paints in layers: a white rounded square inset by one pixel, a tinted inner
        // square from 6 to 54, then six blocks, then an outline drawn last so it sits on top. The
        // blocks sit on a 12-pixel grid: three across at y = 12, two more down the column at x =
        // 26, and one at (38, 36).
        JPanel iconPanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                // Fond blanc
                g2.setColor(Color.WHITE);
                g2.fillRoundRect(1, 1, 58, 58, 10, 10);
                g2.setColor(new Color(235, 240, 255));
                g2.fillRoundRect(6, 6, 48, 48, 6, 6);
                // Blocs Tetris
                drawBlock(g2, 14, 12, new Color(0, 185, 210));
                drawBlock(g2, 26, 12, new Color(0, 185, 210));
                drawBlock(g2, 38, 12, new Color(0, 185, 210));
                drawBlock(g2, 26, 24, new Color(140, 55, 210));
                drawBlock(g2, 26, 36, new Color(140, 55, 210));
                drawBlock(g2, 38, 36, new Color(225, 115, 10));
                // Bordure discrete
                g2.setColor(new Color(45, 55, 120, 120));
                g2.setStroke(new BasicStroke(1f));
                // This outline repeats the geometry of the inner square so it traces that square's
                // edge exactly.
                g2.drawRoundRect(6, 6, 48, 48, 6, 6);
            }
        };
        iconPanel.setOpaque(false);
        // BorderLayout.WEST honours this preferred width, reserving a 60-pixel column for the
        // icon.
        iconPanel.setPreferredSize(new Dimension(60, 60));
        return iconPanel;
    }

    /**
     * drawBlock fills an 11-pixel rounded square, adds a translucent white highlight from x + 2 to
     * x + 8 on row y + 2, then outlines it in a darker shade. The outline reaches x + 11, so a
     * block at x = 14 ends at 25 and the next block at 26 touches it without overlap. It changes
     * g2's colour, so callers set their own colour afterwards.
     */
    private void drawBlock(Graphics2D g2, int x, int y, Color color) {
        g2.setColor(color);
        g2.fillRoundRect(x, y, 11, 11, 3, 3);
        g2.setColor(new Color(255, 255, 255, 120));
        g2.drawLine(x + 2, y + 2, x + 8, y + 2);
        g2.setColor(color.darker());
        g2.drawRoundRect(x, y, 11, 11, 3, 3);
    }

    // ── Footer ────────────────────────────────────────────────

    private JPanel createFooter() {
        JPanel footer = new JPanel(new BorderLayout());
        footer.setBackground(BG_MAIN);
        footer.setBorder(new EmptyBorder(0, 22, 16, 22));

        // The button paints its rounded gradient first and then calls super.paintComponent, so the
        // label text lands on top. setContentAreaFilled(false) below stops the default fill from
        // covering the gradient.
        JButton okBtn = new JButton(i18n.t("about_ok")) {
            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                GradientPaint gp = new GradientPaint(0, 0, ACCENT, getWidth(), 0, ACCENT2);
                g2.setPaint(gp);
                g2.fillRoundRect(0, 0, getWidth(), getHeight(), 9, 9);
                super.paintComponent(g);
            }
        };
        okBtn.setFont(i18n.getUIFont("SansSerif", Font.BOLD, 12));
        okBtn.setForeground(Color.WHITE);
        okBtn.setContentAreaFilled(false);
        okBtn.setBorderPainted(false);
        okBtn.setFocusPainted(false);
        okBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // In BorderLayout.EAST the preferred width of 112 is honoured, which pins the button to
        // the right edge of the footer.
        okBtn.setPreferredSize(new Dimension(112, 34));
        okBtn.addActionListener(e -> dispose());

        footer.add(okBtn, BorderLayout.EAST);
        return footer;
    }

    // ── Rangees d'info ────────────────────────────────────────

    private JPanel makeInfoRow(String label, String value) {
        // Each row puts the label in a fixed 135-pixel WEST column so values line up across rows,
        // and the value in CENTER takes the rest. The 24-pixel height cap keeps BoxLayout from
        // stretching rows vertically.
        JPanel row = new JPanel(new BorderLayout(10, 0));
        row.setOpaque(false);
        row.setMaximumSize(new Dimension(390, 24));
        // BoxLayout along the Y axis positions children by alignmentX, so body children are set to
        // LEFT_ALIGNMENT to share one left edge.
        row.setAlignmentX(Component.LEFT_ALIGNMENT);

        JLabel lbl = new JLabel(label);
        lbl.setFont(i18n.getUIFont("SansSerif", Font.PLAIN, 12));
        lbl.setForeground(TEXT_DIM);
        lbl.setPreferredSize(new Dimension(135, 22));

        JLabel val = new JLabel(value);
        val.setFont(i18n.getUIFont("SansSerif", Font.BOLD, 12));
        val.setForeground(ACCENT);

        row.add(lbl, BorderLayout.WEST);
        row.add(val, BorderLayout.CENTER);
        return row;
    }

    // ── Panneau lien+logo ─────────────────────────────────────

    private JPanel makeBrandPanel(String logoPath, String title, String linkText, String url) {
        // makeBrandPanel shows the logo in WEST, a bold title, and linkText below it. Clicks open
        // url, which may differ from the text that is displayed.
        JPanel panel = new JPanel(new BorderLayout(10, 0));
        panel.setOpaque(false);
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.setMaximumSize(new Dimension(390, 46));

        // The path is resolved against the classpath; a leading slash makes it absolute rather
        // than relative to the ralronex package.
        URL logoUrl = getClass().getResource(logoPath);
        // getResource returns null when the image is not on the classpath. In that case no logo
        // label is added and the text block takes the full width.
        if (logoUrl != null) {
            JLabel logoLabel = new JLabel(new ImageIcon(logoUrl));
            logoLabel.setVerticalAlignment(SwingConstants.CENTER);
            panel.add(logoLabel, BorderLayout.WEST);
        }

        JPanel textBlock = new JPanel();
        textBlock.setOpaque(false);
        textBlock.setLayout(new BoxLayout(textBlock, BoxLayout.Y_AXIS));

        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(i18n.getUIFont("SansSerif", Font.BOLD, 12));
        titleLabel.setForeground(TEXT_MAIN);
        titleLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        textBlock.add(titleLabel);
        textBlock.add(Box.createVerticalStrut(3));

        JLabel linkLabel = new JLabel(linkText);
        linkLabel.setFont(i18n.getUIFont("SansSerif", Font.PLAIN, 12));
        linkLabel.setForeground(LINK);
        linkLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        linkLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        linkLabel.addMouseListener(new MouseAdapter() {
            // mouseClicked fires only when press and release happen at the same spot. The url
            // captured from the method parameter is passed on.
            @Override public void mouseClicked(MouseEvent e) { openUrl(url); }
            @Override public void mouseEntered(MouseEvent e)  { linkLabel.setForeground(LINK_HOVER); }
            @Override public void mouseExited(MouseEvent e)   { linkLabel.setForeground(LINK); }
        });
        textBlock.add(linkLabel);

        panel.add(textBlock, BorderLayout.CENTER);
        return panel;
    }

    // ── Utilitaires ───────────────────────────────────────────

    private JSeparator makeSeparator() {
        JSeparator sep = new JSeparator();
        sep.setForeground(DIVIDER);
        sep.setBackground(BG_BODY);
        // The one-pixel height cap keeps BoxLayout from giving the separator spare vertical space.
        sep.setMaximumSize(new Dimension(390, 1));
        return sep;
    }

    /**
     * The browser is launched only when the desktop API exists and supports BROWSE, and otherwise
     * nothing happens. An invalid URI or a failed launch throws inside the try and is ignored.
     */
    private void openUrl(String url) {
        try {
            if (Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Each call builds a new dialog. Because the dialog is modal, this returns only after the
     * dialog is disposed.
     */
    public static void show(Frame owner) {
        new AboutDialog(owner).setVisible(true);
    }
}
