/*
 * Holds application-wide constants as static fields, all set when the class is first initialized:
 * German UI labels, file extensions, directory and file names, icons and images loaded from the
 * classpath, two TrueType fonts, update-check settings and one shared instance of each export
 * naming convention. Java runs the field initializers and the static block in textual order. So c
 * and log must come before every resource load and before the font block, and LOHNVIEW_DATA must
 * come before CONFIG_FILE. LOHNVIEW_DATA, CONFIG_FILE and the two Font fields are not final, and
 * other code can reassign them while the program runs.
 */
package de.garritix.lohnview;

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
 * Definitions.java
 * <p>
 * Diese Klasse enthält Parameter für übersetzungen, Definitionen von Bedingungen, welche als Grundlage für die Programmstruktur definiert
 * sind und das Design.
 * </p>
 */

public class Definitions {
	/**
	 * Anchor for every getResource and getResourceAsStream call below, so relative resource paths
	 * resolve against this class's package. It must stay declared above all icon fields, because
	 * they read it during initialization.
	 */
	static Class<Definitions> c = Definitions.class;
	/**
	 * Declared before the static font block so that the block's error logging finds an initialized
	 * logger.
	 */
	private static Logger log = Logger.getLogger(c);

	// ##########################################################################
	// Strings für Einstellungsvarialben
	// ##########################################################################

	// Dateierweiterungen
	public static final String PDF_EXTENSION = "pdf";
	/**
	 * Extensions are stored without a leading dot. Code that builds file names has to add the dot
	 * itself.
	 */
	public static final String LDE_EXTENSION = "lde";
	public static final String IND_EXTENSION = "ind";
	public static final String LVZ_EXTENSION = "lvz";

	// Standard-Verzeichnis fuer Daten
	public static final String LOHNVIEW_DATA_DIRECTORY_NAME = "LohnviewData";
	/**
	 * Computed once when the class loads, from the user.home system property. For example, a home
	 * of /home/user on a Unix system gives /home/user/LohnviewData. Because the field is not
	 * final, it can be pointed elsewhere later, but CONFIG_FILE below keeps the path that was
	 * derived at load time.
	 */
	public static String LOHNVIEW_DATA = System.getProperty("user.home") + File.separator + LOHNVIEW_DATA_DIRECTORY_NAME;

	// GUI Bezeichnungen
	public static final String ARCHIVE_VIEW_MSG = "Zur Archivansicht wechseln";
	public static final String ADD_TO_ARCHIVE = "Zum Archiv hinzufügen";
	public static final String ARCHIVE_VIEW_NAME = "Archiv";
	public static final String CD_VIEW_MSG = "Zur Import-Ansicht wechseln";
	public static final String CD_VIEW_NAME = "Import";
	public static final String CHANGE_PASSWORD = "Passwort ändern";
	public static final String CHOOSE_CD_PATH = "wählen...";
	/**
	 * The year is read once from the default Calendar when the class loads. A session that runs
	 * into a new year keeps showing the year in which it started.
	 */
	public static final String COPYRIGHTS = "Copyright \u00A9 " + Calendar.getInstance().get(Calendar.YEAR);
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
	public static final String DELETE_MENU_MSG = "Löschen";
	/**
	 * The value here is "Lohnview", whatever the constant's name suggests, so UI text using it
	 * shows that word.
	 */
	public static final String GARRITIX_AKTGES = "Lohnview";
	public static final String SAVE = "speichern";
	public static final String GENERAL = "Allgemein";
	public static final String VIEW = "Ansicht";
	public static final String LADE_DOKUMENTE = "Lade Dokumente...";
	public static final String KEINE_DOKUMENTE = "... keine Dokumente vorhanden";
	public static final String KEINE_LESE_BERECHTIGUNG = "Keine Leseberechtigung auf Quell-Ordner/Datei: ";
	public static final String KEINE_SCHREIB_BERECHTIGUNG = "Keine Schreibberechtigung in Zielordner: ";

	// GUI Symbole
	public static final ImageIcon OPEN_ICON = new ImageIcon(c.getResource("images/openIcon.png"));
	/**
	 * Resource paths resolve relative to this class's package, so "images/importIcon.png" means
	 * de/garritix/lohnview/images/importIcon.png on the classpath. A missing image makes
	 * getResource return null, which ImageIcon does not accept, and Definitions then fails to
	 * initialize.
	 */
	public static final ImageIcon IMPORT_ICON = new ImageIcon(c.getResource("images/importIcon.png"));
	/**
	 * Each icon is loaded eagerly during class initialization, so the first access to any
	 * Definitions member loads all of them.
	 */
	public static final ImageIcon ZIP_IMPORT_ICON = new ImageIcon(c.getResource("images/zip-import.png"));
	public static final ImageIcon PRINT_ICON = new ImageIcon(c.getResource("images/printIcon.png"));
	public static final ImageIcon SAVE_ICON = new ImageIcon(c.getResource("images/saveIcon.png"));
	public static final ImageIcon SEARCH_ARCHIVE_ICON = new ImageIcon(c.getResource("images/searchArchive.png"));
	public static final ImageIcon VIEW_ARCHIVE_ICON = new ImageIcon(c.getResource("images/viewArchive.png"));
	public static final ImageIcon CD_ICON = new ImageIcon(c.getResource("images/cdIcon.png"));
	public static final ImageIcon CDTAB_ICON = new ImageIcon(c.getResource("images/cdTabIcon.gif"));
	public static final ImageIcon HELP_ICON = new ImageIcon(c.getResource("images/helpIcon.png"));
	public static final ImageIcon INFO_ICON = new ImageIcon(c.getResource("images/infoIcon.png"));
	public static final ImageIcon DELETE_ICON = new ImageIcon(c.getResource("images/deleteIcon.png"));
	public static final ImageIcon DIR_IS_OPEN_ICON = new ImageIcon(c.getResource("images/ordner-offen.png"));
	public static final ImageIcon DIR_IS_CLOSED_ICON = new ImageIcon(c.getResource("images/ordner-zu.png"));
	public static final ImageIcon LD_ICON = new ImageIcon(c.getResource("images/ldIcon.png"));
	public static final ImageIcon LUPE_ICON = new ImageIcon(c.getResource("images/lupeIcon.png"));
	public static final ImageIcon ZOOMIN_ICON = new ImageIcon(c.getResource("images/zoomin.png"));
	public static final ImageIcon ZOOMOUT_ICON = new ImageIcon(c.getResource("images/zoomout.png"));
	public static final ImageIcon PAGEUP_ICON = new ImageIcon(c.getResource("images/pageup.png"));
	public static final ImageIcon PAGEDOWN_ICON = new ImageIcon(c.getResource("images/pagedown.png"));
	public static final ImageIcon SETTINGS_ICON = new ImageIcon(c.getResource("images/settingsIcon.png"));
	public static final ImageIcon DOCUMENT_ICON = new ImageIcon(c.getResource("images/documentIcon.png"));
	public static final ImageIcon EXIT_ICON = new ImageIcon(c.getResource("images/exitIcon.png"));
	/**
	 * Loads the same file as SAVE_ICON but creates a separate ImageIcon instance.
	 */
	public static final ImageIcon EXPORT_ICON = new ImageIcon(c.getResource("images/saveIcon.png"));
	public static final ImageIcon BACKUP_ICON = new ImageIcon(c.getResource("images/safeIcon.png"));
	public static final ImageIcon LOADING_ICON = new ImageIcon(c.getResource("images/loading.gif"));
	public static final ImageIcon FILTER_ICON = new ImageIcon(c.getResource("images/filter(2).png"));

	// Fonts
	public static final String FONTS_DIR = "de/garritix/lohnview/fonts";
	/**
	 * Only a font family name string. It is independent of FONT_HELVETICA, which holds the font
	 * object loaded from the bundled file.
	 */
	public static final String DEFAULT_FONT = "Helvetica";
	/**
	 * Stays null if the static block below fails to create the font. Callers must handle a missing
	 * font.
	 */
	public static Font FONT_HELVETICA;
	/**
	 * Stays null if either font load in the block below fails. The Helvetica font is created
	 * first, so an error there skips this one too.
	 */
	public static Font FONT_AGENCY_BOLD;

	static {
		// "fonts/Helvetica.ttf" resolves relative to this package to
		// de/garritix/lohnview/fonts/Helvetica.ttf, the folder named by FONTS_DIR. Errors
		// are only logged, not rethrown, so class initialization continues without the fonts.
		try (InputStream helvetica = c.getResourceAsStream("fonts/Helvetica.ttf");
				InputStream agencyBold = c.getResourceAsStream("fonts/AgencyBold.ttf")) {
			// Font.createFont returns a plain font of point size 1. Users need deriveFont to get a
			// usable size. The try-with-resources block closes both streams whether creation
			// succeeds or fails.
			FONT_HELVETICA = Font.createFont(Font.TRUETYPE_FONT, helvetica);
			FONT_AGENCY_BOLD = Font.createFont(Font.TRUETYPE_FONT, agencyBold);
		} catch (FontFormatException e) {
			// Only logged, so class initialization goes on, and the font fields keep whatever
			// values they had already been given.
			log.error("couldn't load font - FontFormatException.", e);
		} catch (IOException e) {
			log.error("couldn't load font - IOException.", e);
		}
	}

	// Bilder
	public static final ImageIcon LOGO_LD_INFO_IMG = new ImageIcon(c.getResource("images/logo_ld_Info.png"));
	/**
	 * Like the icons above, these images are loaded during class initialization from
	 * package-relative paths.
	 */
	public static final ImageIcon SPLASH_SCREEN = new ImageIcon(c.getResource("images/splashScreen.png"));
	public static final ImageIcon WATERMARK = new ImageIcon(c.getResource("images/logo.png"));
	/**
	 * Reuses lupeIcon.png, the same file as LUPE_ICON, as a separate ImageIcon.
	 */
	public static final ImageIcon LUPE_ANIM = new ImageIcon(c.getResource("images/lupeIcon.png"));
	public static final ImageIcon CDTAB_ANIM = new ImageIcon(c.getResource("images/cd.gif"));

	// *Lohnviews* Informationen
	public static final String SUPPORT_TELEFON = "(01234) 56 78 - 900";

	// Lohnview Version
	public static final LohnviewVersion VERSION = new LohnviewVersion(3, 6, 11);

	// Name der Anwendung
	public static final String APPLICATION_NAME = "lohnview";
	/**
	 * The concatenation of two literals is a compile-time constant, giving "lohnview trial".
	 */
	public static final String APPLICATION_NAME_TRIAL = "lohnview" + " trial";

	// Nutzerverzeichnis
	public static final String USER_HOME_DIRECTORY = System.getProperty("user.home");

	// Hilfedatei
	public static final String HELP_FILE = "Benutzerhandbuch.pdf";

	// Pfad zur Einstellungsdatei und Dateinamen
	public static final String CONFIG_FILE_NAME = "config";
	/**
	 * Evaluated once, after LOHNVIEW_DATA, giving LOHNVIEW_DATA plus the separator plus "config",
	 * for example /home/user/LohnviewData/config. A later change to LOHNVIEW_DATA does not move
	 * this file unless CONFIG_FILE is reassigned too.
	 */
	public static File CONFIG_FILE = new File(LOHNVIEW_DATA + File.separator + CONFIG_FILE_NAME);

	// Verzeichnisnamen
	public static final String DOCS_DIRECTORY = "Lohnpaket";
	/**
	 * These are plain folder names that callers combine with a base directory. FONTS_DIRECTORY
	 * differs from FONTS_DIR, which is a classpath location.
	 */
	public static final String INDEX_DIRECTORY = "Index";
	public static final String ZIP_DIRECTORY = "ZIP";
	public static final String FONTS_DIRECTORY = "fonts";

	// Dateinamen
	public static final String VALIDATE_FILENAME = "validate.ld";
	/**
	 * A file name only, with no path. The directory it lives in is decided by the code that uses
	 * it.
	 */
	public static final String VERSION_FILENAME = "version";

	// /////////////////////////////////////////////
	// updatecheck
	// /////////////////////////////////////////////

	// URL zum abrufen der Updateinformationen
	public static final String UPDATE_CHECK_URL = "https://updates.example/lohnview.txt";

	// Property-Name aus welchem die Versionnummer aus der updateinformation
	// herausgelesen werden kann
	public static final String UPDATE_CHECK_PROPERTY_VERSION = "current.version";

	// Property-Name aus welchem die download URL herausgelesen werden kann
	public static final String UPDATE_CHECK_PROPERTY_UPDATE_PATH = "update.path";

	// Property-Name aus welchem die Updateinformationen herausgelesen werden
	// kann
	public static final String UPDATE_CHECK_PROPERTY_UPDATE_INFO = "update.info";

	// Namenskonventionen für Export
	public static final ExportNamingConvention LOHNVIEW_EXPORT_NAMING_CONVENTION = new LohnviewExportNamingConvention();
	/**
	 * Each convention is created once and shared through these fields, so any state held inside an
	 * instance is shared by every user of it.
	 */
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
	public static final ExportNamingConvention HRWORKS_EXPORT_NAMING_CONVENTION = new HrWorksExportNamingConvention();
	public static final ExportNamingConvention GUIDECOM_MAGELLAN_NAMING_CONVENTION = new GuidecomMagellanExportNamingConvention();
	public static final ExportNamingConvention HRWORKS_12000_EXPORT_NAMING_CONVENTION = new HrWorks12000ExportNamingConvention();
	public static final ExportNamingConvention ACC_6352_EXPORT_NAMING_CONVENTION = new Acc6352ExportNamingConvention();
	public static final ExportNamingConvention PERSONIO_10899_10900_13201_EXPORT_NAMING_CONVENTION = new Personio10899ExportNamingConvention();
	public static final ExportNamingConvention ACC_12567_12568_EXPORT_NAMING_CONVENTION = new Acc12567_12568ExportNamingConvention();
	/**
	 * The array that follows refers to these fields by name, so they must be declared above it. It
	 * holds each of the 18 instances exactly once, in an order that differs from the declaration
	 * order, and code that shows or iterates the conventions follows the array's order. The final
	 * keyword fixes the array reference, not its elements.
	 */
	public static final ExportNamingConvention Acc7893_13313_13610_EXPORT_NAMING_CONVENTION = new Acc7893_13313_13610ExportNamingConvention();

	// Alle verfügbaren Namenskonventionen für Export
	public static final ExportNamingConvention[] EXPORT_NAMING_CONVENTIONS = { LOHNVIEW_EXPORT_NAMING_CONVENTION, BAMBOOHR_EXPORT_NAMING_CONVENTION, PERSONIO_EXPORT_NAMING_CONVENTION, PERSONIO_12740_EXPORT_NAMING_CONVENTION, PERSONIO_11207_EXPORT_NAMING_CONVENTION, INFONIQA_EXPORT_NAMING_CONVENTION, PLANDAY_EXPORT_NAMING_CONVENTION,
			PERBIT_INSIGHT_EXPORT_NAMING_CONVENTION, PERBIT_13520_EXPORT_NAMING_CONVENTION, PERSONIO_12160_EXPORT_NAMING_CONVENTION, PERSONIO_13644_EXPORT_NAMING_CONVENTION, HRWORKS_EXPORT_NAMING_CONVENTION, GUIDECOM_MAGELLAN_NAMING_CONVENTION, HRWORKS_12000_EXPORT_NAMING_CONVENTION, ACC_6352_EXPORT_NAMING_CONVENTION,
			PERSONIO_10899_10900_13201_EXPORT_NAMING_CONVENTION, ACC_12567_12568_EXPORT_NAMING_CONVENTION, Acc7893_13313_13610_EXPORT_NAMING_CONVENTION };
}
