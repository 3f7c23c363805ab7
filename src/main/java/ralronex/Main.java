/*
 * Sets up the game window: main applies the system look and feel, waits out the splash screen,
 * then builds the frame on the event thread. The frame shows one of two game panels at a time, and
 * the twoPlayerMode flag decides which panel gets the New Game and Pause commands. Menu captions
 * and fonts come from the shared I18n instance, so choosing a language sets it and then rebuilds
 * the whole menu bar through refreshUI, keeping the active panel and giving it focus again.
 */
package ralronex;

import java.awt.Desktop;
import java.awt.Font;
import java.net.URI;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import ralronex.i18n.I18n;

public class Main extends JFrame {

    /**
     * Static, so it is the same object for every Main; all menu text and fonts are read from it
     * each time the bar is built.
     */
    private static I18n i18n = I18n.getInstance();

    private JMenu menuGame, menuHelp, menuLang;
    private JMenuItem itemNewGame, itemPause, itemQuit;
    private JMenuItem itemAbout;
    private JMenuItem itemRules;
    private JMenuItem itemOnlineHelp, itemForum, itemTutorials;
    private JMenuItem itemMode1P, itemMode2P;

    // Game panels (one per mode)
    private TetrisPanel   panel1P;
    private TwoPlayerPanel panel2P;
    /**
     * False at start because the constructor adds only panel1P; the switch methods and the
     * game-menu listeners read this flag to find the visible panel.
     */
    private boolean twoPlayerMode = false;

    public static void main(String[] args) {
        try {
            // If this fails, the exception is ignored and Swing keeps its default look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ignored) {}
        // Blocks the main thread for the splash duration before the frame is queued.
        SplashScreen.showAndWait();
        // Frame creation is queued after the splash's disposal task, since invokeLater runs tasks
        // in the order they were queued.
        SwingUtilities.invokeLater(() -> new Main().setVisible(true));
    }

    public Main() {
        setTitle("Acme Games RalroNex");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setResizable(false);

        panel1P = new TetrisPanel(this);
        // Both panels are created up front and kept; switching modes swaps them in the content
        // pane instead of building new ones.
        panel2P = new TwoPlayerPanel(this);
        add(panel1P);
        // The menu bar is set before pack so the frame is sized for it as well as the panel.
        buildMenuBar();
        pack();
        setLocationRelativeTo(null);
    }

    private void buildMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        Font menuFont = i18n.getUIFont(Font.SANS_SERIF, Font.PLAIN, 12);

        /* ── Game menu ── */
        menuGame = new JMenu(i18n.t("menu_game"));
        menuGame.setFont(menuFont);
        itemNewGame = new JMenuItem(i18n.t("menu_new_game"));
        itemNewGame.setFont(menuFont);
        itemPause   = new JMenuItem(i18n.t("menu_pause"));
        itemPause.setFont(menuFont);
        itemQuit    = new JMenuItem(i18n.t("menu_quit"));
        itemQuit.setFont(menuFont);
        itemMode1P  = new JMenuItem(i18n.t("menu_mode_1p"));
        itemMode1P.setFont(menuFont);
        itemMode2P  = new JMenuItem(i18n.t("menu_mode_2p"));
        itemMode2P.setFont(menuFont);

        // Both listeners pick their target at click time, not when the menu is built, so they
        // follow later mode switches.
        itemNewGame.addActionListener(e -> {
            if (twoPlayerMode) panel2P.newGame(); else panel1P.newGame();
        });
        itemPause.addActionListener(e -> {
            if (twoPlayerMode) panel2P.togglePause(); else panel1P.togglePause();
        });
        // Ends the process at once, the same as closing the window with EXIT_ON_CLOSE.
        itemQuit.addActionListener(e -> System.exit(0));
        itemMode1P.addActionListener(e -> switchTo1P());
        itemMode2P.addActionListener(e -> switchTo2P());

        menuGame.add(itemMode1P);
        menuGame.add(itemMode2P);
        menuGame.addSeparator();
        menuGame.add(itemNewGame);
        menuGame.add(itemPause);
        menuGame.addSeparator();
        menuGame.add(itemQuit);

        /* ── Language menu ── */
        menuLang = buildLanguageMenu();

        menuBar.add(menuGame);
        menuBar.add(menuLang);

        /* ── Help menu ── */
        menuHelp      = new JMenu(i18n.t("menu_help"));
        menuHelp.setFont(menuFont);
        itemRules      = new JMenuItem(i18n.t("menu_game_rules"));
        itemRules.setFont(menuFont);
        itemOnlineHelp = new JMenuItem(i18n.t("menu_online_help"));
        itemOnlineHelp.setFont(menuFont);
        itemForum      = new JMenuItem(i18n.t("menu_forum"));
        itemForum.setFont(menuFont);
        itemTutorials  = new JMenuItem(i18n.t("menu_tutorials"));
        itemTutorials.setFont(menuFont);
        itemAbout      = new JMenuItem(i18n.t("menu_about"));
        itemAbout.setFont(menuFont);

        itemRules.addActionListener(e -> showGameRules());
        // The language code is read when the item is clicked, so the address follows any later
        // language change.
        itemOnlineHelp .addActionListener(e -> openUrl("https://help.acmegames.example/?LANGUAGE=" + i18n.getCurrentLanguageCode() + "&SOFTWARE=TE0"));
        itemForum      .addActionListener(e -> openUrl("https://forum.acmegames.example/?LANGUAGE=" + i18n.getCurrentLanguageCode() + "&SOFTWARE=TE0"));
        itemTutorials  .addActionListener(e -> openUrl("https://tutorials.acmegames.example/?LANGUAGE=" + i18n.getCurrentLanguageCode() + "&SOFTWARE=TE0"));
        itemAbout      .addActionListener(e -> AboutDialog.show(this));

        menuHelp.add(itemRules);
        menuHelp.addSeparator();
        menuHelp.add(itemOnlineHelp);
        menuHelp.add(itemForum);
        menuHelp.add(itemTutorials);
        menuHelp.addSeparator();
        menuHelp.add(itemAbout);

        menuBar.add(menuHelp);
        // Replacing the whole menu bar is what lets refreshUI call this method again after a
        // language change; the old bar and its listeners are dropped.
        setJMenuBar(menuBar);
    }

    // ── Mode switching ────────────────────────────────────────────────────────
    private void switchTo1P() {
        // Returns early when one-player mode is already active, so choosing it again does not
        // restart the running game.
        if (!twoPlayerMode) return;
        twoPlayerMode = false;
        remove(panel2P);
        add(panel1P);
        // The panel brought back starts a new game rather than resuming the one it held when it
        // was removed.
        panel1P.newGame();
        // pack sizes the frame to the newly added panel, and the frame is centred again because
        // its size can change.
        pack();
        setLocationRelativeTo(null);
        // Focus is requested so key presses go to the panel that is now showing.
        panel1P.requestFocusInWindow();
        repaint();
    }

    private void switchTo2P() {
        // Mirrors switchTo1P: choosing the mode that is already active does nothing.
        if (twoPlayerMode) return;
        twoPlayerMode = true;
        remove(panel1P);
        add(panel2P);
        panel2P.newGame();
        pack();
        setLocationRelativeTo(null);
        panel2P.requestFocusInWindow();
        repaint();
    }

    private JMenu buildLanguageMenu() {
        JMenu menu = new JMenu(i18n.t("menu_language"));
        menu.setFont(i18n.getUIFont(Font.SANS_SERIF, Font.PLAIN, 12));
        ButtonGroup bg = new ButtonGroup();
        for (String displayName : I18n.LANGUAGES.keySet()) {
            /* Each language name gets a font chosen for its own script;
             * the switch itself is deferred to a later EDT turn. */
            Font itemFont = I18n.getKoreanAwareFont(displayName,
                    new Font(Font.SANS_SERIF, Font.PLAIN, 12));
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(displayName);
            item.setFont(itemFont);
            // Marks the current language; the button group keeps the other items unselected.
            if (displayName.equals(i18n.getCurrentLanguage())) item.setSelected(true);
            item.addActionListener(e -> {
                // Choosing the language that is already active does nothing, so the menu bar is
                // not rebuilt for no change.
                if (displayName.equals(i18n.getCurrentLanguage())) return;
                SwingUtilities.invokeLater(() -> {
                    // The language is set before refreshUI because buildMenuBar reads every
                    // caption from i18n.
                    i18n.setLanguage(displayName);
                    refreshUI();
                });
            });
            bg.add(item);
            menu.add(item);
        }
        return menu;
    }

    private void openUrl(String url) {
        try {
            // Opens the browser only when the desktop supports it; otherwise, or on any exception,
            // the click does nothing.
            if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            }
        } catch (Exception ignored) {}
    }

    private void showGameRules() {
        new GameRulesDialog(this).setVisible(true);
    }

    /** Rebuilds the menu bar after a language change and restores focus to the active panel. */
    public void refreshUI() {
        buildMenuBar();
        // revalidate lays out the new menu bar; the frame is not packed again, so its size stays
        // as it was.
        revalidate();
        if (twoPlayerMode) {
            panel2P.repaint();
            // Focus is requested in a later task so it runs after the current one, including the
            // menu rebuild, has finished.
            SwingUtilities.invokeLater(() -> panel2P.requestFocusInWindow());
        } else {
            panel1P.repaint();
            SwingUtilities.invokeLater(() -> panel1P.requestFocusInWindow());
        }
    }

    public I18n getI18n() { return i18n; }
}
