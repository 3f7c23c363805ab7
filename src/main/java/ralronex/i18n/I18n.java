package ralronex.i18n;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Internationalization engine for RalroNex.
 * Reads TRANSLATIONS_XXX.XML files and maps their entries to UI string keys.
 *
 * Translation key mapping:
 *   TRA_INDEX → key name used in t(key).
 */
public class I18n {

    // ── TRA_INDEX → key name ──────────────────────────────────────────
    private static final String[] INDEX_TO_KEY = new String[101];
    static {
        INDEX_TO_KEY[1]  = "app_title";
        INDEX_TO_KEY[2]  = "menu_game";
        INDEX_TO_KEY[3]  = "menu_new_game";
        INDEX_TO_KEY[4]  = "menu_pause";
        INDEX_TO_KEY[5]  = "menu_quit";
        INDEX_TO_KEY[6]  = "menu_help";
        INDEX_TO_KEY[7]  = "menu_about";
        INDEX_TO_KEY[8]  = "about_title";
        INDEX_TO_KEY[9]  = "about_ok";
        INDEX_TO_KEY[10] = "about_desc";
        INDEX_TO_KEY[11] = "lbl_score";
        INDEX_TO_KEY[12] = "lbl_lines";
        INDEX_TO_KEY[13] = "lbl_level";
        INDEX_TO_KEY[14] = "lbl_next";
        INDEX_TO_KEY[15] = "lbl_controls";
        INDEX_TO_KEY[16] = "overlay_pause";
        INDEX_TO_KEY[17] = "overlay_pause_sub";
        INDEX_TO_KEY[18] = "overlay_gameover";
        INDEX_TO_KEY[19] = "cmd_move";
        INDEX_TO_KEY[20] = "cmd_rotate";
        INDEX_TO_KEY[21] = "cmd_down";
        INDEX_TO_KEY[22] = "cmd_drop";
        INDEX_TO_KEY[23] = "cmd_pause";
        INDEX_TO_KEY[24] = "cmd_new";
        INDEX_TO_KEY[25] = "menu_language";
        INDEX_TO_KEY[26] = "about_app_label";
        INDEX_TO_KEY[27] = "about_version_label";
        INDEX_TO_KEY[28] = "about_author_label";
        INDEX_TO_KEY[29] = "about_devwith_label";
        INDEX_TO_KEY[30] = "about_java_label";
        INDEX_TO_KEY[31] = "about_os_label";
        INDEX_TO_KEY[32] = "menu_online_help";
        INDEX_TO_KEY[33] = "menu_forum";
        INDEX_TO_KEY[34] = "menu_tutorials";
        INDEX_TO_KEY[35] = "menu_game_rules";
        INDEX_TO_KEY[36] = "game_rules_text";
        INDEX_TO_KEY[37] = "menu_mode_1p";
        INDEX_TO_KEY[38] = "menu_mode_2p";
        INDEX_TO_KEY[39] = "2p_player1";
        INDEX_TO_KEY[40] = "2p_player2";
        INDEX_TO_KEY[41] = "2p_next_p1";
        INDEX_TO_KEY[42] = "2p_next_p2";
        INDEX_TO_KEY[43] = "2p_controls";
        INDEX_TO_KEY[44] = "2p_atk_p1";
        INDEX_TO_KEY[45] = "2p_atk_p2";
        INDEX_TO_KEY[46] = "2p_attack_title";
        INDEX_TO_KEY[47] = "2p_attack_lines_s";
        INDEX_TO_KEY[48] = "2p_attack_lines_p";
        INDEX_TO_KEY[49] = "2p_winner_p1";
        INDEX_TO_KEY[50] = "2p_winner_p2";
        INDEX_TO_KEY[51] = "2p_winner_score";
        INDEX_TO_KEY[52] = "2p_winner_atk";
        INDEX_TO_KEY[53] = "rules_tab_1p";
        INDEX_TO_KEY[54] = "rules_tab_2p";
        INDEX_TO_KEY[55] = "rules_1p_goal_title";
        INDEX_TO_KEY[56] = "rules_1p_goal_text";
        INDEX_TO_KEY[57] = "rules_1p_pieces_title";
        INDEX_TO_KEY[58] = "rules_1p_pieces_text";
        INDEX_TO_KEY[59] = "rules_1p_score_title";
        INDEX_TO_KEY[60] = "rules_1p_score_bonus";
        INDEX_TO_KEY[61] = "rules_1p_levels_title";
        INDEX_TO_KEY[62] = "rules_1p_levels_text";
        INDEX_TO_KEY[63] = "rules_1p_controls_title";
        INDEX_TO_KEY[64] = "rules_1p_gameover_title";
        INDEX_TO_KEY[65] = "rules_1p_gameover_text";
        INDEX_TO_KEY[66] = "rules_2p_goal_title";
        INDEX_TO_KEY[67] = "rules_2p_goal_text";
        INDEX_TO_KEY[68] = "rules_2p_attack_title";
        INDEX_TO_KEY[69] = "rules_2p_attack_text";
        INDEX_TO_KEY[70] = "rules_2p_garbage_title";
        INDEX_TO_KEY[71] = "rules_2p_garbage_text";
        INDEX_TO_KEY[72] = "rules_2p_score_title";
        INDEX_TO_KEY[73] = "rules_2p_score_text";
        INDEX_TO_KEY[74] = "rules_2p_levels_title";
        INDEX_TO_KEY[75] = "rules_2p_levels_text";
        INDEX_TO_KEY[76] = "rules_2p_controls_title";
        INDEX_TO_KEY[77] = "rules_2p_gameover_title";
        INDEX_TO_KEY[78] = "rules_2p_gameover_text";
        INDEX_TO_KEY[79] = "rules_tbl_action";
        INDEX_TO_KEY[80] = "rules_tbl_points";
        INDEX_TO_KEY[81] = "rules_tbl_garbage";
        INDEX_TO_KEY[82] = "rules_tbl_key";
        INDEX_TO_KEY[83] = "rules_score_1line";
        INDEX_TO_KEY[84] = "rules_score_2lines";
        INDEX_TO_KEY[85] = "rules_score_3lines";
        INDEX_TO_KEY[86] = "rules_score_4lines";
        INDEX_TO_KEY[87] = "rules_score_1line_pts";
        INDEX_TO_KEY[88] = "rules_score_2lines_pts";
        INDEX_TO_KEY[89] = "rules_score_3lines_pts";
        INDEX_TO_KEY[90] = "rules_score_4lines_pts";
        INDEX_TO_KEY[91] = "rules_atk_0garbage";
        INDEX_TO_KEY[92] = "rules_atk_1garbage";
        INDEX_TO_KEY[93] = "rules_atk_2garbage";
        INDEX_TO_KEY[94] = "rules_atk_4garbage";
        INDEX_TO_KEY[95] = "rules_key_space";
        INDEX_TO_KEY[96] = "rules_key_enter";
        INDEX_TO_KEY[97] = "rules_dir_left";
        INDEX_TO_KEY[98] = "rules_dir_right";
        INDEX_TO_KEY[99] = "rules_2p_ctrl_p1_header";
        INDEX_TO_KEY[100] = "rules_2p_ctrl_p2_header";
    }

    // ── Korean CJK font resolution ────────────────────────────────────
    // Resolve a font family that actually contains Korean glyphs, trying
    // host font files at fixed paths (Noto/Apple/Malgun) first.
    private static final String KOREAN = "한국어";

    /**
     * These paths are only checked for existence; a missing one is skipped.
     */
    private static final String[] KOREAN_FONT_FILES = {
        "/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc",
        "/usr/share/fonts/truetype/noto/NotoSansCJKkr-Regular.otf",
        "/usr/share/fonts/noto-cjk/NotoSansCJK-Regular.ttc",
        "/System/Library/Fonts/AppleSDGothicNeo.ttc",
        "C:/Windows/Fonts/malgun.ttf"
    };

    private static final String[] KOREAN_FONT_CANDIDATES = {
        "Noto Sans CJK KR",
        "Noto Serif CJK KR",
        "Malgun Gothic",
        "Apple SD Gothic Neo",
        "NanumGothic",
        "UnDotum",
        "Dialog"
    };

    /**
     * null means the family has not been resolved yet. The field is written without locking.
     */
    private static String koreanFontFamily = null;

    public static Font getKoreanAwareFont(String label, Font base) {
        // The label is compared against the native name of the language, so this only switches
        // fonts for the label "한국어". Every other label gets base back.
        return KOREAN.equals(label)
            ? new Font(resolveKoreanFontFamily(), base.getStyle(), base.getSize())
            : base;
    }

    // ── Singleton ─────────────────────────────────────────────────────
    private static I18n instance;

    // ── Languages list ────────────────────────────────────────────────
    public static final Map<String, String> LANGUAGES = new LinkedHashMap<>();
    static {
        // This must run after KOREAN and the font tables are initialised and before any instance
        // exists, because the constructor reads LANGUAGES through displayNameForCode.
        loadLanguages();
    }

    private static void loadLanguages() {
        try {
            // The classpath copy takes priority; the XML folder under the working directory is
            // only tried when the resource is missing.
            InputStream is = I18n.class.getResourceAsStream("/XML/LANGUAGES.XML");
            if (is == null) {
                File f = new File("XML/LANGUAGES.XML");
                if (f.exists()) is = new FileInputStream(f);
            }
            if (is == null) {
                loadDefaultLanguages();
                return;
            }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // External general and parameter entities are turned off, so entity references in the
            // XML are not resolved from outside files.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            TreeMap<Integer, String[]> byIndex = new TreeMap<>();
            NodeList records = doc.getElementsByTagName("RECORD");
            for (int i = 0; i < records.getLength(); i++) {
                Element rec = (Element) records.item(i);
                String idxStr = getTagText(rec, "LAN_INDEX");
                String code    = getTagText(rec, "LAN_CODE");
                String country = getTagText(rec, "LAN_COUNTRY");
                // A record missing any of the three fields is skipped instead of being added with
                // an empty name or code.
                if (idxStr.isEmpty() || code.isEmpty() || country.isEmpty()) continue;
                try {
                    // Records are keyed by LAN_INDEX in a TreeMap, so the menu follows numeric
                    // index order rather than file order. For example, indexes 3, 1, 2 are listed
                    // as 1, 2, 3. A duplicate index keeps only the last record.
                    byIndex.put(Integer.parseInt(idxStr), new String[]{ country, code });
                } catch (NumberFormatException e) {
                    // skip
                }
            }
            // LANGUAGES is keyed by display name, so two records with the same LAN_COUNTRY leave
            // only the one with the higher index.
            for (String[] entry : byIndex.values())
                LANGUAGES.put(entry[0], entry[1]);
            // This close is skipped when parsing throws.
            is.close();
        } catch (Exception e) {
            // A parse failure can happen after some entries were already put into LANGUAGES, so
            // the defaults are merged into them rather than replacing them.
            loadDefaultLanguages();
        }
    }

    private static void loadDefaultLanguages() {
        LANGUAGES.put("Deutsch",   "DEU");
        LANGUAGES.put("Español",   "ESP");
        LANGUAGES.put("Français",  "FRA");
        LANGUAGES.put("English",   "GBR");
        LANGUAGES.put("Italiano",  "ITA");
        LANGUAGES.put("Nederlands", "NEE");
        LANGUAGES.put("Polski",    "POL");
        LANGUAGES.put("Português", "POR");
        // The display names of the defaults must match the KOREAN constant and the ISO table
        // codes, or Korean font selection and locale detection stop lining up.
        LANGUAGES.put("\u0627\u0644\u0639\u0631\u0628\u064A\u0629", "ARA"); // العربية
        LANGUAGES.put("\u4E2D\u6587",     "CHI"); // 中文
        LANGUAGES.put("\u65E5\u672C\u8A9E", "JAP"); // 日本語
        LANGUAGES.put("\u0420\u0443\u0441\u0441\u043A\u0438\u0439", "RUS"); // Русский
        LANGUAGES.put("Svenska",   "SUE");
        LANGUAGES.put("\u0395\u03BB\u03BB\u03B7\u03BD\u03B9\u03BA\u03AC", "GRE"); // Ελληνικά
        LANGUAGES.put("\uD55C\uAD6D\uC5B4", "COR"); // 한국어
    }

    private static String getTagText(Element parent, String tag) {
        NodeList nl = parent.getElementsByTagName(tag);
        // Only the first matching descendant is used, with surrounding whitespace trimmed. A
        // missing tag gives "".
        return nl.getLength() > 0 ? nl.item(0).getTextContent().trim() : "";
    }

    // ── ISO 639-1 → LAN_CODE mapping ─────────────────────────────────
    private static final Map<String, String> ISO_TO_LAN_CODE = new LinkedHashMap<>();
    static {
        ISO_TO_LAN_CODE.put("de", "DEU"); // Deutsch
        ISO_TO_LAN_CODE.put("es", "ESP"); // Español
        ISO_TO_LAN_CODE.put("fr", "FRA"); // Français
        ISO_TO_LAN_CODE.put("en", "GBR"); // English (fallback)
        ISO_TO_LAN_CODE.put("it", "ITA"); // Italiano
        ISO_TO_LAN_CODE.put("nl", "NEE"); // Nederlands
        ISO_TO_LAN_CODE.put("pl", "POL"); // Polski
        ISO_TO_LAN_CODE.put("pt", "POR"); // Português
        ISO_TO_LAN_CODE.put("ar", "ARA"); // العربية
        ISO_TO_LAN_CODE.put("zh", "CHI"); // 中文
        ISO_TO_LAN_CODE.put("ja", "JAP"); // 日本語
        ISO_TO_LAN_CODE.put("ru", "RUS"); // Русский
        ISO_TO_LAN_CODE.put("sv", "SUE"); // Svenska
        ISO_TO_LAN_CODE.put("el", "GRE"); // Ελληνικά
        ISO_TO_LAN_CODE.put("ko", "COR"); // 한국어
    }

    /** Detects the JVM default locale and returns the matching LAN_CODE (falls back to GBR). */
    public static String detectSystemLanguageCode() {
        // Only the language part is used, so every region variant maps the same way; for example,
        // pt_BR gives POR.
        String lang = Locale.getDefault().getLanguage(); // "fr", "en", "es", ...
        String code = ISO_TO_LAN_CODE.get(lang);
        return code != null ? code : "GBR";
    }

    /** Returns the display name of the language with the given LAN_CODE, or null if not found. */
    public static String displayNameForCode(String lanCode) {
        for (Map.Entry<String, String> e : LANGUAGES.entrySet())
            if (e.getValue().equals(lanCode)) return e.getKey();
        return null;
    }

    // ── Instance state ────────────────────────────────────────────────
    private final Map<String, String> translations = new HashMap<>();
    private String currentLanguage = "English";

    private I18n() {
        // Auto-detect system language; fall back to GBR/English
        String code = detectSystemLanguageCode();
        String displayName = displayNameForCode(code);
        // The detected code may be absent from a LANGUAGES.XML that lists fewer languages;
        // English/GBR is assumed in that case even if GBR itself is not listed.
        if (displayName == null) { code = "GBR"; displayName = "English"; }
        load(code);
        currentLanguage = displayName;
    }

    public static I18n getInstance() {
        // The instance is created lazily with no synchronisation, so two threads calling this at
        // the same time could each build one.
        if (instance == null) instance = new I18n();
        return instance;
    }

    /** Reload translations from the given language display name. */
    public void setLanguage(String displayName) {
        String code = LANGUAGES.get(displayName);
        // An unknown display name changes nothing: both the translations and currentLanguage stay
        // as they were.
        if (code != null) {
            load(code);
            currentLanguage = displayName;
        }
    }

    public String getCurrentLanguage() { return currentLanguage; }

    public String getCurrentLanguageCode() {
        String c = LANGUAGES.get(currentLanguage);
        // GBR, as detection and the constructor fall back to English/GBR.
        return c != null ? c : "GBR";
    }

    /** Whether the active language requires a CJK-capable font (Korean). */
    public boolean isKorean() { return KOREAN.equals(currentLanguage); }

    /**
     * Return the translated string for the given key, or the key itself if unknown.
     * When args are given, {0}-style placeholders are filled via MessageFormat.
     */
    public String t(String key, Object... args) {
        // An unknown key comes back as itself, which makes missing translations visible in the UI
        // instead of blank.
        String value = translations.getOrDefault(key, key);
        // MessageFormat runs only when arguments are given, so a string with a literal apostrophe
        // or brace passes through unchanged when there are no args. If formatting fails, the
        // unformatted text is returned.
        if (args.length > 0) {
            try { value = MessageFormat.format(value, args); }
            catch (Exception e) { /* keep raw value */ }
        }
        return value;
    }

    /**
     * Return a Font that displays the active language's glyphs properly.
     * For Korean, returns a CJK-capable family (see
     * {@link #resolveKoreanFontFamily()}) preserving the requested style and size.
     * For other languages, returns {@code base} unchanged.
     */
    public Font getUIFont(Font base) {
        if (!isKorean()) return base;
        // A new Font is built on each call, keeping the requested style and size but replacing the
        // family.
        return new Font(resolveKoreanFontFamily(), base.getStyle(), base.getSize());
    }

    /** Convenience: build a Font by family/style and let getUIFont adjust the family. */
    public Font getUIFont(String family, int style, int size) {
        return getUIFont(new Font(family, style, size));
    }

    /**
     * Find a font family that contains Korean glyphs; the result is cached.
     *
     * <ol>
     *   <li>Font files at known host paths (Noto / AppleSDGothicNeo / malgun) are
     *       loaded with {@link Font#createFont(int, InputStream)} and registered
     *       with {@code GraphicsEnvironment.registerFont}.</li>
     *   <li>The first available family from a list of known Korean-capable names.</li>
     *   <li>{@link java.awt.Font#canDisplayUpTo(String)} scan over all GE fonts —
     *       picks any installed face that really carries the glyphs.</li>
     *   <li>Literal "SansSerif" logical name as last-resort fallback.</li>
     * </ol>
     */
    private static String resolveKoreanFontFamily() {
        // The result is cached for the life of the JVM, including the "SansSerif" fallback. Fonts
        // installed later are not picked up.
        if (koreanFontFamily != null) return koreanFontFamily;

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

        // 1) Pin known host Korean font files via createFont -> registerFont.
        for (String path : KOREAN_FONT_FILES) {
            File f = new File(path);
            if (!f.exists()) continue;
            try (FileInputStream fis = new FileInputStream(f)) {
                // Every file that exists is registered, not just the first one. They are read as
                // TRUETYPE_FONT; a file that fails to load is skipped.
                Font loaded = Font.createFont(Font.TRUETYPE_FONT, fis);
                ge.registerFont(loaded);
            } catch (FontFormatException | IOException e) {
                // ignore and continue with next file
            }
        }

        // 2) Try known CJK family names first (Noto CJK, Malgun, Apple SD Gothic Neo, NanumGothic, …)
        Set<String> available = new HashSet<>(Arrays.asList(ge.getAvailableFontFamilyNames()));
        for (String candidate : KOREAN_FONT_CANDIDATES) {
            // Candidate order decides priority. "Dialog" comes last in the list as a logical
            // family name that is normally always available, so step 3 is reached only if that
            // entry is also missing.
            if (available.contains(candidate)) {
                koreanFontFamily = candidate;
                return koreanFontFamily;
            }
        }

        // 3) Last resort: scan all GE fonts and take the first one that really contains Korean glyphs
        for (Font font : ge.getAllFonts()) {
            // A return value of -1 means every character of the sample string can be shown. The
            // family of the first such font is used, so another face in that family may differ.
            if (font.canDisplayUpTo(KOREAN) == -1) {
                koreanFontFamily = font.getFamily();
                return koreanFontFamily;
            }
        }

        // 4) Failsafe: literal SansSerif family
        koreanFontFamily = "SansSerif";
        return koreanFontFamily;
    }

    // ── Load XML for a given LAN_CODE ────────────────────────────────
    private void load(String code) {
        // The old strings are cleared before the file is read, so a missing or unparsable file
        // leaves the map empty and t() then returns the bare keys. It does not keep the previous
        // language.
        translations.clear();
        String resourcePath = "/XML/TRANSLATIONS_" + code + ".XML";
        try {
            InputStream is = getClass().getResourceAsStream(resourcePath);
            if (is == null) {
                File f = new File("XML/TRANSLATIONS_" + code + ".XML");
                if (f.exists()) is = new FileInputStream(f);
            }
            // No file for this code means no translations at all; this path prints nothing, unlike
            // the catch below.
            if (is == null) return;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList records = doc.getElementsByTagName("RECORD");
            for (int i = 0; i < records.getLength(); i++) {
                Element rec = (Element) records.item(i);
                NodeList idxNodes  = rec.getElementsByTagName("TRA_INDEX");
                NodeList textNodes = rec.getElementsByTagName("TRA_TEXTE");
                if (idxNodes.getLength() > 0 && textNodes.getLength() > 0) {
                    String idxStr = idxNodes.item(0).getTextContent().trim();
                    String text   = textNodes.item(0).getTextContent().trim();
                    try {
                        int idx = Integer.parseInt(idxStr);
                        // Indexes below 1, at or above 101, or with no key in INDEX_TO_KEY are
                        // dropped without notice, so a new index needs an INDEX_TO_KEY entry and,
                        // above 100, a larger array. A later record with the same index overwrites
                        // the earlier text.
                        if (idx >= 1 && idx < INDEX_TO_KEY.length && INDEX_TO_KEY[idx] != null)
                            translations.put(INDEX_TO_KEY[idx], text);
                    } catch (NumberFormatException e) { /* skip */ }
                }
            }
            // Same here: an exception before this line leaves the stream open.
            is.close();
        } catch (Exception e) {
            System.err.println("I18n: failed to load " + code + ": " + e.getMessage());
        }
    }
}
