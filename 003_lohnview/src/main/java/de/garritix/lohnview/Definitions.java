/*
 * Central holder of application-wide constants and shared resources, read through static access.
 * It holds file extensions, data paths built from the user's home directory, German UI labels,
 * icons and images loaded from the classpath, the application version, update-check keys, and one
 * shared instance of every export naming convention, collected into an array. Static fields
 * initialise in textual order, and the static block at the end runs last. So the two font fields
 * stay null until class initialisation finishes, and stay null for good if loading fails.
 */
package de.garritix.lohnview;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import de.garritix.lohnview.io.exportNamingCoventions.Acc12567_12568ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.Acc6352ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.Acc7893_13313_13610ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.BambooHrExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.GuidecomMagellanExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.HrWorks12000ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.HrWorksExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.InfoniqaExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.LohnviewExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.Perbit13520ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.PerbitInsightNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.Personio10899ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.Personio11207ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.Personio12160ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.Personio12740ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.Personio13644ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.Personio7873_9829ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.PersonioExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.PlandayExportNamingConvention;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Every member is static, so the class is used through its name and keeps no per-instance state.
 */
public class Definitions {

	/**
	 * Must be declared before the logger and before the static block. Both read it during class
	 * initialisation, and a later declaration would still be null when they run.
	 */
	static Class<Definitions> clazz = Definitions.class;
	/**
	 * In this class it is used only by the static block, to report font loading failures.
	 */
	private static Logger log = Logger.getLogger(clazz);

	/**
	 * File extensions are stored without the leading dot. A comparison must therefore use the text
	 * after the last '.', or prepend the dot itself.
	 */
	public static final String PDF_EXTENSION = "pdf";
	public static final String LDE_EXTENSION = "lde";
	public static final String IND_EXTENSION = "ind";
	public static final String LVZ_EXTENSION = "lvz";
	public static final String LOHNVIEW_DATA_DIRECTORY_NAME = "LohnviewData";

	/**
	 * Not final and computed once at class load. With user.home "/home/u" on Unix it becomes
	 * "/home/u/LohnviewData". Reassigning it later does not update CONFIG_FILE, which was already
	 * built from the first value.
	 */
	public static String LOHNVIEW_DATA = System.getProperty("user.home") + File.separator + LOHNVIEW_DATA_DIRECTORY_NAME;

	public static final String ARCHIVE_VIEW_MSG = "Zur Archivansicht wechseln";
	public static final String ADD_TO_ARCHIVE = "Zum Archiv hinzufügen";
	public static final String ARCHIVE_VIEW_NAME = "Archiv";
	public static final String CD_VIEW_MSG = "Zur Import-Ansicht wechseln";
	public static final String CD_VIEW_NAME = "Import";
	public static final String CHANGE_PASSWORD = "Passwort ändern";
	public static final String CHOOSE_CD_PATH = "wählen...";
	/**
	 * The year is read once when the class initialises, so a session left running into a new year
	 * keeps showing the old year.
	 */
	public static final String COPYRIGHTS = "Copyright © " + Calendar.getInstance().get(Calendar.YEAR);
	public static final String IMPORT_MSG = "Dateien importieren...";
	public static final String SEARCH_VIEW_MSG = "Suchen nach";
	public static final String SEARCH_VIEW_NAME = "Archiv durchsuchen";
	public static final String HELP_MSG = "Hilfe anzeigen";
	public static final String REFRESH_MENU_MSG = "Aktualisieren";
	public static final String CANCEL = "Abbrechen";
	public static final String INFO_MSG = "Info";
	public static final String FILE_MENU_MSG = "Datei";
	public static final String VIEW_MENU_MSG = "Ansicht";
	public static final String HELP_MENU_MSG = "Hilfe";
	public static final String OPEN_MENU_MSG = "Öffnen";
	public static final String SETTING_MENU_MSG = "Einstellungen...";
	public static final String ZIP_IMPORT_MENU_MSG = "ZIP / LVZ Datei(en) importieren...";
	public static final String PRINT_MENU_MSG = "Drucken...";
	public static final String PRINT_FOLDER_MENU_MSG = "Alle Dokumente des Ordners drucken...";
	public static final String PDF_EXPORT_ALL_MENU_MSG = "Archiv als PDF exportieren...";
	public static final String PDF_EXPORT_FOLDER_MENU_MSG = "Ordner als PDF exportieren...";
	public static final String PDF_EXPORT_FILE_MENU_MSG = "Dokument als PDF exportieren...";
	public static final String BACKUP_MENU_MSG = "Datensicherung...";
	public static final String EXPORT_ICON_TOOLTIP = "Dokument als PDF exportieren";
	public static final String EXPORT_SUCCESSFUL_MSG = "Der Export wurde erfolgreich abgeschlossen.";
	public static final String PDF_EXPORT_START_STATUS_MSG = "Exportiere Dokumente...";
	public static final String REMOVE_ARCHIVE = "Archiv verschieben";
	public static final String EXIT_MENU_MSG = "Beenden";
	public static final String DARK_MODE_MENU_MSG = "Dunkles Design";
	public static final String PDF_SEARCH_PLACEHOLDER = "Im PDF suchen…";
	/**
	 * The key behaviour named here is only label text. The actual Enter and Shift+Enter handling
	 * lives wherever this tooltip is attached.
	 */
	public static final String PDF_SEARCH_TOOLTIP = "Im geöffneten Dokument suchen (Enter: weiter, Umschalt+Enter: zurück)";
	public static final String DELETE_MENU_MSG = "Löschen";
	public static final String GARRITIX_AKTGES = "Lohnview";
	public static final String SAVE = "speichern";
	public static final String GENERAL = "Allgemein";
	public static final String VIEW = "Ansicht";
	public static final String LADE_DOKUMENTE = "Lade Dokumente...";
	public static final String KEINE_DOKUMENTE = "... keine Dokumente vorhanden";
	/**
	 * Ends in ": " so callers can append the offending path directly, for example producing
	 * "...Quell-Ordner/Datei: /tmp/x.lvz".
	 */
	public static final String KEINE_LESE_BERECHTIGUNG = "Keine Leseberechtigung auf Quell-Ordner/Datei: ";
	/**
	 * Same trailing ": " convention as the read-permission message, with the target folder
	 * appended.
	 */
	public static final String KEINE_SCHREIB_BERECHTIGUNG = "Keine Schreibberechtigung in Zielordner: ";
	/**
	 * FlatSVGIcon takes a classpath path from the root without a leading slash. The PNG and GIF
	 * icons below use Class.getResource relative to this package instead. Both resolve into the
	 * same de/garritix/lohnview/images folder, and the toolbar SVGs render at 32x32.
	 */
	public static final ImageIcon OPEN_ICON = new FlatSVGIcon("de/garritix/lohnview/images/open.svg", 32, 32);
	/**
	 * Every toolbar SVG shares the same 32x32 size, so changing one size alone would make that
	 * button stand out in the toolbar.
	 */
	public static final ImageIcon IMPORT_ICON = new FlatSVGIcon("de/garritix/lohnview/images/import.svg", 32, 32);
	public static final ImageIcon ZIP_IMPORT_ICON = new FlatSVGIcon("de/garritix/lohnview/images/zip-import.svg", 32, 32);
	public static final ImageIcon PRINT_ICON = new FlatSVGIcon("de/garritix/lohnview/images/print.svg", 32, 32);
	public static final ImageIcon SAVE_ICON = new FlatSVGIcon("de/garritix/lohnview/images/save.svg", 32, 32);
	public static final ImageIcon SEARCH_ARCHIVE_ICON = new FlatSVGIcon("de/garritix/lohnview/images/search-archive.svg", 32, 32);
	public static final ImageIcon VIEW_ARCHIVE_ICON = new FlatSVGIcon("de/garritix/lohnview/images/view-archive.svg", 32, 32);
	public static final ImageIcon CD_ICON = new FlatSVGIcon("de/garritix/lohnview/images/cd.svg", 32, 32);
	public static final ImageIcon CDTAB_ICON = new FlatSVGIcon("de/garritix/lohnview/images/cd-tab.svg", 32, 32);
	public static final ImageIcon HELP_ICON = new FlatSVGIcon("de/garritix/lohnview/images/help.svg", 32, 32);
	public static final ImageIcon INFO_ICON = new FlatSVGIcon("de/garritix/lohnview/images/info.svg", 32, 32);
	public static final ImageIcon DELETE_ICON = new FlatSVGIcon("de/garritix/lohnview/images/delete.svg", 32, 32);
	public static final ImageIcon DIR_IS_OPEN_ICON = new FlatSVGIcon("de/garritix/lohnview/images/folder-open.svg", 32, 32);
	public static final ImageIcon DIR_IS_CLOSED_ICON = new FlatSVGIcon("de/garritix/lohnview/images/folder-closed.svg", 32, 32);
	/**
	 * Relative to this class's package, so this resolves to
	 * de/garritix/lohnview/images/ldIcon.png.
	 */
	public static final ImageIcon LD_ICON = new ImageIcon(Definitions.class.getResource("images/ldIcon.png"));
	/**
	 * This is the SVG magnifier for toolbars. The separate LUPE_ANIM image further down is a PNG
	 * loaded relative to the package.
	 */
	public static final ImageIcon LUPE_ICON = new FlatSVGIcon("de/garritix/lohnview/images/lupe.svg", 32, 32);
	public static final ImageIcon ZOOMIN_ICON = new FlatSVGIcon("de/garritix/lohnview/images/zoom-in.svg", 32, 32);
	public static final ImageIcon ZOOMOUT_ICON = new FlatSVGIcon("de/garritix/lohnview/images/zoom-out.svg", 32, 32);
	public static final ImageIcon PAGEUP_ICON = new FlatSVGIcon("de/garritix/lohnview/images/page-next.svg", 32, 32);
	public static final ImageIcon PAGEDOWN_ICON = new FlatSVGIcon("de/garritix/lohnview/images/page-prev.svg", 32, 32);
	public static final ImageIcon SETTINGS_ICON = new FlatSVGIcon("de/garritix/lohnview/images/settings.svg", 32, 32);
	public static final ImageIcon DOCUMENT_ICON = new FlatSVGIcon("de/garritix/lohnview/images/document.svg", 32, 32);
	public static final ImageIcon EXIT_ICON = new FlatSVGIcon("de/garritix/lohnview/images/exit.svg", 32, 32);
	public static final ImageIcon EXPORT_ICON = new FlatSVGIcon("de/garritix/lohnview/images/export.svg", 32, 32);
	public static final ImageIcon BACKUP_ICON = new FlatSVGIcon("de/garritix/lohnview/images/backup.svg", 32, 32);
	/**
	 * Loaded as a plain ImageIcon, because FlatSVGIcon reads only SVG files. The path is relative
	 * to this package, like the other PNG and GIF images.
	 */
	public static final ImageIcon LOADING_ICON = new ImageIcon(Definitions.class.getResource("images/loading.gif"));
	/**
	 * The only SVG here rendered at 16x16 rather than 32x32, which suits it to small inline
	 * controls instead of the toolbar.
	 */
	public static final ImageIcon FILTER_ICON = new FlatSVGIcon("de/garritix/lohnview/images/filter.svg", 16, 16);
	/**
	 * Classpath path written from the root without a leading slash. The static block reaches the
	 * same folder through the package-relative "fonts/..." lookup on clazz instead of using this
	 * constant.
	 */
	public static final String FONTS_DIR = "de/garritix/lohnview/fonts";
	public static final String DEFAULT_FONT = "Helvetica";
	/**
	 * Assigned only in the static block below, and null if loading fails. Font.createFont yields a
	 * 1-point font, so users must derive a real size.
	 */
	public static Font FONT_AGENCY_BOLD;
	/**
	 * Assigned before FONT_AGENCY_BOLD in the static block. If the Helvetica load throws, the
	 * Agency font is never attempted and both fields stay null.
	 */
	public static Font FONT_HELVETICA;
	/**
	 * All these images resolve relative to this package into the images folder. Light and dark
	 * variants sit side by side, so a caller picks one according to the active theme.
	 */
	public static final ImageIcon LOGO_LD_INFO_IMG = new ImageIcon(Definitions.class.getResource("images/logo_ld_Info.png"));
	public static final ImageIcon SPLASH_SCREEN = new ImageIcon(Definitions.class.getResource("images/splashScreen.png"));
	public static final ImageIcon SPLASH_SCREEN_DARK = new ImageIcon(Definitions.class.getResource("images/splashScreen_dark.png"));
	public static final ImageIcon WATERMARK = new ImageIcon(Definitions.class.getResource("images/logo.png"));
	public static final ImageIcon WATERMARK_DARK = new ImageIcon(Definitions.class.getResource("images/logo_white.png"));
	public static final ImageIcon LUPE_ANIM = new ImageIcon(Definitions.class.getResource("images/lupeIcon.png"));
	public static final ImageIcon CDTAB_ANIM = new ImageIcon(Definitions.class.getResource("images/cd.gif"));
	public static final String SUPPORT_TELEFON = "(0123) 45 67 - 890";
	/**
	 * Built from three integers at class load and shared by every reader as a single final
	 * instance.
	 */
	public static final LohnviewVersion VERSION = new LohnviewVersion(4, 0, 0);
	/**
	 * Mutable flag that starts false. Anything may flip it at runtime, and all readers see the one
	 * static value.
	 */
	public static boolean HIDE_VERSION = false;

	public static final String APPLICATION_NAME = "lohnview";
	public static final String APPLICATION_NAME_TRIAL = "lohnview trial";
	/**
	 * Reads user.home separately from LOHNVIEW_DATA, so the two agree only as long as neither has
	 * been reassigned.
	 */
	public static final String USER_HOME_DIRECTORY = System.getProperty("user.home");

	public static final String HELP_FILE = "Benutzerhandbuch.pdf";

	public static final String CONFIG_FILE_NAME = "config";
	/**
	 * Mutable, and joined from LOHNVIEW_DATA and CONFIG_FILE_NAME at class load. With the example
	 * home above it points to "/home/u/LohnviewData/config".
	 */
	public static File CONFIG_FILE = new File(LOHNVIEW_DATA + File.separator + CONFIG_FILE_NAME);

	/**
	 * These directory and file names are bare names without separators. Only CONFIG_FILE_NAME is
	 * joined into a full path in this class, so callers must build the other paths themselves.
	 */
	public static final String DOCS_DIRECTORY = "Lohnpaket";
	public static final String INDEX_DIRECTORY = "Index";
	public static final String ZIP_DIRECTORY = "ZIP";
	public static final String FONTS_DIRECTORY = "fonts";
	public static final String VALIDATE_FILENAME = "validate.ld";
	public static final String VERSION_FILENAME = "version";

	public static final String UPDATE_CHECK_URL = "https://www.vendor.example/update.txt";
	/**
	 * Key names kept next to UPDATE_CHECK_URL. Nothing in this class reads them or fetches the
	 * URL.
	 */
	public static final String UPDATE_CHECK_PROPERTY_VERSION = "current.version";
	public static final String UPDATE_CHECK_PROPERTY_UPDATE_PATH = "update.path";
	public static final String UPDATE_CHECK_PROPERTY_UPDATE_INFO = "update.info";

	/**
	 * Each convention is created once at class load and shared. Code that compares conventions by
	 * identity relies on getting these exact instances.
	 */
	public static final ExportNamingConvention LOHNVIEW_EXPORT_NAMING_CONVENTION = new LohnviewExportNamingConvention();
	public static final ExportNamingConvention PERSONIO_EXPORT_NAMING_CONVENTION = new PersonioExportNamingConvention();
	public static final ExportNamingConvention PERSONIO_12740_EXPORT_NAMING_CONVENTION = new Personio12740ExportNamingConvention();
	public static final ExportNamingConvention PERSONIO_11207_EXPORT_NAMING_CONVENTION = new Personio11207ExportNamingConvention();
	public static final ExportNamingConvention BAMBOOHR_EXPORT_NAMING_CONVENTION = new BambooHrExportNamingConvention();
	public static final ExportNamingConvention INFONIQA_EXPORT_NAMING_CONVENTION = new InfoniqaExportNamingConvention();
	public static final ExportNamingConvention PLANDAY_EXPORT_NAMING_CONVENTION = new PlandayExportNamingConvention();
	public static final ExportNamingConvention PERBIT_INSIGHT_EXPORT_NAMING_CONVENTION = new PerbitInsightNamingConvention();
	public static final ExportNamingConvention PERBIT_13520_EXPORT_NAMING_CONVENTION = new Perbit13520ExportNamingConvention();
	public static final ExportNamingConvention PERSONIO_12160_EXPORT_NAMING_CONVENTION = new Personio12160ExportNamingConvention();
	public static final ExportNamingConvention PERSONIO_13644_EXPORT_NAMING_CONVENTION = new Personio13644ExportNamingConvention();
	public static final ExportNamingConvention PERSONIO_7873_9829_EXPORT_NAMING_CONVENTION = new Personio7873_9829ExportNamingConvention();
	public static final ExportNamingConvention HRWORKS_EXPORT_NAMING_CONVENTION = new HrWorksExportNamingConvention();
	public static final ExportNamingConvention GUIDECOM_MAGELLAN_NAMING_CONVENTION = new GuidecomMagellanExportNamingConvention();
	public static final ExportNamingConvention HRWORKS_12000_EXPORT_NAMING_CONVENTION = new HrWorks12000ExportNamingConvention();
	public static final ExportNamingConvention ACC_6352_EXPORT_NAMING_CONVENTION = new Acc6352ExportNamingConvention();
	public static final ExportNamingConvention PERSONIO_10899_10900_13201_EXPORT_NAMING_CONVENTION = new Personio10899ExportNamingConvention();
	public static final ExportNamingConvention ACC_12567_12568_EXPORT_NAMING_CONVENTION = new Acc12567_12568ExportNamingConvention();
	public static final ExportNamingConvention Acc7893_13313_13610_EXPORT_NAMING_CONVENTION = new Acc7893_13313_13610ExportNamingConvention();
	/**
	 * Contains each of the nineteen convention fields above exactly once. The order differs from
	 * declaration order, because BambooHR comes second, right after the Lohnview convention at
	 * index 0. It must stay below the fields, since a forward reference to them in this
	 * initialiser would not compile.
	 */
	public static final ExportNamingConvention[] EXPORT_NAMING_CONVENTIONS = { LOHNVIEW_EXPORT_NAMING_CONVENTION, BAMBOOHR_EXPORT_NAMING_CONVENTION,
			PERSONIO_EXPORT_NAMING_CONVENTION,
			PERSONIO_12740_EXPORT_NAMING_CONVENTION,
			PERSONIO_11207_EXPORT_NAMING_CONVENTION,
			INFONIQA_EXPORT_NAMING_CONVENTION,
			PLANDAY_EXPORT_NAMING_CONVENTION,
			PERBIT_INSIGHT_EXPORT_NAMING_CONVENTION,
			PERBIT_13520_EXPORT_NAMING_CONVENTION,
			PERSONIO_12160_EXPORT_NAMING_CONVENTION,
			PERSONIO_13644_EXPORT_NAMING_CONVENTION,
			PERSONIO_7873_9829_EXPORT_NAMING_CONVENTION,
			HRWORKS_EXPORT_NAMING_CONVENTION,
			GUIDECOM_MAGELLAN_NAMING_CONVENTION,
			HRWORKS_12000_EXPORT_NAMING_CONVENTION,
			ACC_6352_EXPORT_NAMING_CONVENTION,
			PERSONIO_10899_10900_13201_EXPORT_NAMING_CONVENTION,
			ACC_12567_12568_EXPORT_NAMING_CONVENTION,
			Acc7893_13313_13610_EXPORT_NAMING_CONVENTION };

	static {
		// Try-with-resources closes both streams whether or not font creation succeeds. The
		// lookups are relative to this class's package, so they resolve to
		// de/garritix/lohnview/fonts/.
		try (InputStream helvetica = clazz.getResourceAsStream("fonts/Helvetica.ttf");
				InputStream agencyBold = clazz.getResourceAsStream("fonts/AgencyBold.ttf")) {
			// Font.createFont reads the whole stream. If it throws here, the next assignment is
			// skipped.
			FONT_HELVETICA = Font.createFont(Font.TRUETYPE_FONT, helvetica);
			// Reached only after Helvetica loaded successfully. A failure here keeps
			// FONT_HELVETICA set but leaves this field null.
			FONT_AGENCY_BOLD = Font.createFont(Font.TRUETYPE_FONT, agencyBold);
		} catch (FontFormatException e) {
			// The error is logged and not rethrown, so class initialisation still completes and
			// every other constant stays usable. Callers must cope with null font fields.
			log.error("couldn't load font - FontFormatException.", e);
		} catch (IOException e) {
			// Same policy as the format error: an I/O failure while reading either stream is
			// logged, and the affected font fields are left unassigned.
			log.error("couldn't load font - IOException.", e);
		}
	}
}
