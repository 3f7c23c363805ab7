/*
 * Checks the I18n singleton. It verifies the order of its language map (also with a fresh class
 * copy reading out-of-order records), that every key in its INDEX_TO_KEY table reads as a real
 * text in each language, that the winner formats hold both players' numbers, and that unknown keys
 * and languages fall back. Language is shared state, so teardown restores English after every
 * test.
 */
package ralronex.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class I18nTest {

    /** Keys that INDEX_TO_KEY maps but no code reads. */
    private static final List<String> UNREAD = List.of("app_title", "game_rules_text");

    private final I18n i18n = I18n.getInstance();

    @AfterEach
    void backToEnglish() { i18n.setLanguage("English"); }

    // ── Languages ──
    @Test
    @SuppressWarnings("unchecked")
    void languagesFollowLanIndexOrder() throws Exception {
        // Keys are the display names and values their codes, and both follow one fixed order.
        assertEquals(List.of("English", "Français", "한국어"), new ArrayList<>(I18n.LANGUAGES.keySet()));
        assertEquals(List.of("GBR", "FRA", "COR"), new ArrayList<>(I18n.LANGUAGES.values()));

        // A fresh copy of the class reads a file whose records are out of order.
        URL outOfOrder = getClass().getResource("/order/");
        URL classes = I18n.class.getProtectionDomain().getCodeSource().getLocation();
        // The order folder comes first, so its resource shadows the real file. The platform class
        // loader is the parent, so I18n is loaded and initialised again from the compiled classes
        // instead of reusing the already loaded copy.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{outOfOrder, classes},
                ClassLoader.getPlatformClassLoader())) {
            Map<String, String> languages = (Map<String, String>)
                    loader.loadClass(I18n.class.getName()).getField("LANGUAGES").get(null);
            assertEquals(List.of("First", "Second", "Third"), new ArrayList<>(languages.keySet()));
        }
    }

    // ── Translations ──
    @Test
    void everyKeyTheCodeReadsHasATextInEachLanguage() throws Exception {
        Field field = I18n.class.getDeclaredField("INDEX_TO_KEY");
        field.setAccessible(true);
        String[] keys = (String[]) field.get(null);
        for (String language : I18n.LANGUAGES.keySet()) {
            i18n.setLanguage(language);
            for (String key : keys) {
                if (key == null || UNREAD.contains(key)) continue;
                String text = i18n.t(key);
                // t returns the key itself when a text is missing, so a text equal to its key
                // counts as missing.
                assertFalse(text.equals(key) || text.isBlank(), language + " has no text for " + key);
            }
            // GameRulesDialog tells the two header rows of its key table apart by their text.
            assertNotEquals(i18n.t("rules_2p_ctrl_p1_header"), i18n.t("rules_2p_ctrl_p2_header"));
            // The player-one header text must not equal any key, besides differing from the
            // player-two header.
            assertFalse(Arrays.asList(keys).contains(i18n.t("rules_2p_ctrl_p1_header")));
        }
    }

    @Test
    void winnerLinesFormatBothPlayersNumbers() {
        for (String language : I18n.LANGUAGES.keySet()) {
            i18n.setLanguage(language);
            // The scores are passed as strings, so MessageFormat inserts them as they are. The
            // regexes check that both numbers appear, in the given order.
            String score = MessageFormat.format(i18n.t("2p_winner_score"), "1,234", "5,678");
            String sent  = MessageFormat.format(i18n.t("2p_winner_atk"), 3, 7);
            assertEquals(List.of(true, true), List.of(score.matches(".*1,234.*5,678.*"), sent.matches(".*3.*7.*")),
                    language + ": " + score + " / " + sent);
        }
    }

    @Test
    void unknownKeyComesBackAsItselfAndUnknownLanguageChangesNothing() {
        assertEquals("no_such_key", i18n.t("no_such_key"));
        i18n.setLanguage("Français");
        // An unknown language name leaves the current language, here French, in place.
        i18n.setLanguage("Klingon");
        assertEquals("Français", i18n.getCurrentLanguage());
        assertEquals("Jeu", i18n.t("menu_game"));
    }
}
