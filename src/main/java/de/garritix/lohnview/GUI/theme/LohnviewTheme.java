package de.garritix.lohnview.GUI.theme;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.FlatLightLaf;
import com.formdev.flatlaf.extras.FlatSVGIcon;

import de.garritix.lohnview.Definitions;
import de.garritix.lohnview.Settings;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

/**
 * Holds only static state, so install and switchTheme change the look and feel for the whole
 * process.
 */
public final class LohnviewTheme {

    /** Base UI font family. */
    public static final String FONT_FAMILY = "Fira Sans";
    /** Base UI font size. */
    public static final int BASE_FONT_SIZE = 13;

    /** Package holding the custom FlatLaf defaults. */
    private static final String THEME_PACKAGE = "de.garritix.lohnview.GUI.theme";

    /** Icon colour under the dark theme (light glyphs on a dark background). */
    private static final Color ICON_DARK = new Color(200, 200, 200);

    private static final String[] FIRA_FONTS = {
            "fonts/FiraSans-Light.ttf",
            "fonts/FiraSans-Regular.ttf",
            "fonts/FiraSans-Medium.ttf",
            "fonts/FiraSans-SemiBold.ttf"
    };

    private static final Logger log = Logger.getLogger(LohnviewTheme.class);
    private static boolean fontsRegistered = false;
    private static boolean iconFilterInstalled = false;
    private static boolean darkActive = false;
    /** Native menu font captured from the installed LAF, reused for all menu keys. */
    private static Font macMenuFont;
    /** Callbacks run after the theme has been switched. */
    private static final List<Runnable> themeListeners = new CopyOnWriteArrayList<>();

    private LohnviewTheme() {
    }

    /**
     * Installs the FlatLaf theme. {@code FlatLaf.setup} does not refresh an existing UI on its own
     * (the {@code switchTheme} path does that explicitly via {@link FlatLaf#updateUI()}).
     *
     * @param dark {@code true} for the dark appearance, {@code false} for light.
     * @return {@code true} if the LAF could be set up; {@code false} otherwise.
     */
    public static boolean install(boolean dark) {
        try {
            // Set before setup because the icon colour mapper reads this field each time it maps a
            // colour; it keeps the requested value even if setup fails.
            darkActive = dark;
            registerFonts();
            // Registered before setup so the LAF picks up the custom defaults from this package
            // when it loads its properties.
            FlatLaf.registerCustomDefaultsSource(THEME_PACKAGE);
            boolean ok = dark ? FlatDarkLaf.setup() : FlatLightLaf.setup();
            // Capture the menu font before it is overwritten, then apply the default app font
            // and the menu font.
            captureMacMenuFont();
            applyDefaultFont();
            configureIcons();
            applyMacMenuFont();
            return ok;
        } catch (Throwable t) {
            log.error("Could not install FlatLaf theme", t);
            return false;
        }
    }

    /**
     * Switches the appearance at runtime: re-installs the chosen L&amp;F, updates every open
     * window and notifies the registered theme change listeners.
     */
    public static void switchTheme(boolean dark) {
        // If installing fails, no window is refreshed and no listener runs.
        if (!install(dark)) {
            return;
        }
        FlatLaf.updateUI();
        for (Window w : Window.getWindows()) {
            SwingUtilities.updateComponentTreeUI(w);
        }
        // Listeners run after the L&F has switched; a failing listener does not stop the others.
        for (Runnable r : themeListeners) {
            try {
                r.run();
            } catch (Exception ex) {
                log.warn("Theme change listener failed", ex);
            }
        }
    }

    /** {@code true} once the dark appearance is active. */
    public static boolean isDarkActive() {
        return darkActive;
    }

    /**
     * Whether the dark appearance is requested. Precedence: {@code -Dlohnview.theme} system
     * property, then the {@code theme} key of the {@link Settings}, else light.
     */
    public static boolean prefersDark() {
        String t = System.getProperty("lohnview.theme");
        if (t == null || t.isEmpty()) {
            try {
                t = Settings.getInstance().getProperty("theme", "light");
            } catch (Throwable ex) {
                t = "light";
            }
        }
        // The comparison ignores case: "DARK" selects dark; any other value, such as "blue", gives
        // light.
        return "dark".equalsIgnoreCase(t);
    }

    /** Registers a callback that is run after a theme switch. */
    public static void addThemeChangeListener(Runnable r) {
        // Listeners are kept for the life of the process; adding one twice makes it run twice per
        // switch.
        themeListeners.add(r);
    }

    /**
     * Runs once per process. The flag is set even when some fonts fail, so a missing resource is
     * not retried. Paths resolve relative to the Definitions package.
     */
    private static synchronized void registerFonts() {
        if (fontsRegistered) {
            return;
        }
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        for (String resource : FIRA_FONTS) {
            try (InputStream in = Definitions.class.getResourceAsStream(resource)) {
                if (in == null) {
                    log.warn("Font resource not found: " + resource);
                    continue;
                }
                ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, in));
            } catch (Exception e) {
                log.warn("Could not register font " + resource, e);
            }
        }
        fontsRegistered = true;
    }

    /** Captures the platform's native menu font from the installed LAF, exactly once. */
    private static void captureMacMenuFont() {
        // Captured only on the first install, after that LAF's setup; later theme switches reuse
        // this value.
        if (!SystemUtils.IS_OS_MAC_OSX || macMenuFont != null) {
            return;
        }
        Font f = UIManager.getFont("MenuItem.font");
        if (f == null) {
            f = UIManager.getFont("Label.font");
        }
        macMenuFont = f;
    }

    /**
     * macOS only: menus and the menubar use the captured native menu font at 13pt.
     */
    private static void applyMacMenuFont() {
        if (!SystemUtils.IS_OS_MAC_OSX) {
            return;
        }
        // Falls back to Dialog when nothing was captured.
        Font base = macMenuFont != null ? macMenuFont : new Font(Font.DIALOG, Font.PLAIN, BASE_FONT_SIZE);
        // Keeps the captured family and style and only sets the size to 13pt.
        Font menuFont = base.deriveFont((float) BASE_FONT_SIZE);
        for (String key : new String[]{
                "Menu.font", "MenuItem.font", "PopupMenu.font",
                "CheckBoxMenuItem.font", "RadioButtonMenuItem.font", "MenuBar.font"}) {
            UIManager.put(key, menuFont);
        }
        // Plain accelerator font for menu items.
        Font acceleratorFont = new Font("Lucida Grande", Font.PLAIN, 13);
        UIManager.put("MenuItem.acceleratorFont", acceleratorFont);
    }

    private static void applyDefaultFont() {
        UIManager.put("defaultFont", new Font(FONT_FAMILY, Font.PLAIN, BASE_FONT_SIZE));
    }

    private static void configureIcons() {
        if (!iconFilterInstalled) {
            // Installed once. The mapper reads darkActive on every call, so switching themes needs
            // no new mapper: in dark mode every colour becomes ICON_DARK (200,200,200); in light
            // mode colours pass unchanged.
            FlatSVGIcon.ColorFilter.getInstance().setMapper(color -> darkActive ? ICON_DARK : color);
            iconFilterInstalled = true;
        }
    }
}
