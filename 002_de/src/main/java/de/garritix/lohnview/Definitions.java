/*
 * Holds the application's shared constants: German interface labels, icons and images loaded from
 * the classpath, two fonts, file and directory names, the version, and the export naming
 * conventions. Every member is static and is built once, when the class is first used. Field
 * initializers run from top to bottom, and the static block at the end runs last to load the
 * fonts. A missing image resource stops the class from initializing, but a font failure is only
 * logged and leaves the font fields null. The data directory and config file paths are built from
 * the user.home system property.
 */
package de.garritix.lohnview;

import de.garritix.lohnview.io.exportNamingCoventions.BambooHrExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.InfoniqaExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.LohnviewExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.Personio12740ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.PersonioExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.PlandayExportNamingConvention;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class Definitions{

	/**
	 * Class literal shared by the logger and by every getResource call below. Relative resource
	 * names such as "images/openIcon.png" resolve against this class's package directory.
	 */
	static Class<Definitions>				c						= Definitions.class;

	/**
	 * Used only by the static block, to report font loading failures.
	 */
	private static Logger					log						= Logger.getLogger(c);

	/**
	 * Extensions are given without the leading dot.
	 */
	public static final String				PDF_EXTENSION			= "pdf";
	public static final String				LDE_EXTENSION			= "lde";
	public static final String				IND_EXTENSION			= "ind";

	public static final String				LOHNVIEW_DATA_DIRECTORY_NAME= "LohnviewData";
	/**
	 * Not final, so it can be reassigned at run time, but CONFIG_FILE keeps the value this field
	 * had during class initialization. Example: with user.home "/home/u" and separator "/", this
	 * is "/home/u/LohnviewData".
	 */
	public static String					LOHNVIEW_DATA			= System.getProperty("user.home") + File.separator
			+ LOHNVIEW_DATA_DIRECTORY_NAME;

	public static final String				ARCHIVE_VIEW_MSG		= "Zur Archivansicht wechseln";

	public static final String				ADD_TO_ARCHIVE			= "Zum Archiv hinzufügen";

	public static final String				ARCHIVE_VIEW_NAME		= "Archiv";

	public static final String				CD_VIEW_MSG				= "Zur CD-Ansicht wechseln";

	public static final String				CD_VIEW_NAME			= "CD";

	public static final String				CHANGE_PASSWORD			= "Passwort ändern";

	public static final String				CHOOSE_CD_PATH			= "wählen...";

	/**
	 * The year is read once, when the class loads, so a session that runs past New Year keeps
	 * showing the earlier year.
	 */
	public static final String				COPYRIGHTS				= "Copyright © " + Calendar.getInstance().get(Calendar.YEAR);

	public static final String				IMPORT_MSG				= "Dateien importieren...";

	public static final String				SEARCH_VIEW_MSG			= "Suchen nach";

	public static final String				SEARCH_VIEW_NAME		= "Archiv durchsuchen";

	public static final String				HELP_MSG				= "Hilfe anzeigen";

	public static final String				REFRESH_MENU_MSG		= "Aktualisieren";

	public static final String				CANCEL					= "Abbrechen";

	public static final String				INFO_MSG				= "Info";

	public static final String				FILE_MENU_MSG			= "Datei";

	public static final String				VIEW_MENU_MSG			= "Ansicht";

	public static final String				HELP_MENU_MSG			= "Hilfe";

	public static final String				OPEN_MENU_MSG			= "Öffnen";

	public static final String				SETTING_MENU_MSG		= "Einstellungen...";

	public static final String				ZIP_IMPORT_MENU_MSG		= "ZIP Datei(en) importieren...";

	public static final String				PRINT_MENU_MSG			= "Drucken...";

	public static final String				PRINT_FOLDER_MENU_MSG	= "Alle Dokumente des Ordners drucken...";

	public static final String				PDF_EXPORT_ALL_MENU_MSG	= "Archiv als PDF exportieren...";

	public static final String				PDF_EXPORT_FOLDER_MENU_MSG= "Ordner als PDF exportieren...";

	public static final String				PDF_EXPORT_FILE_MENU_MSG= "Dokument als PDF exportieren...";

	public static final String				BACKUP_MENU_MSG			= "Datensicherung...";

	public static final String				EXPORT_ICON_TOOLTIP		= "Dokument als PDF exportieren";

	public final static String				EXPORT_SUCCESSFUL_MSG	= "Der Export wurde erfolgreich abgeschlossen.";

	public static final String				PDF_EXPORT_START_STATUS_MSG= "Exportiere Dokumente...";

	public static final String				REMOVE_ARCHIVE			= "Archiv verschieben";

	public static final String				EXIT_MENU_MSG			= "Beenden";

	public static final String				DELETE_MENU_MSG			= "Löschen";

	public static final String				GARRITIX_AKTGES		= "Lohnview";

	public static final String				SAVE					= "speichern";

	public static final String				GENERAL					= "Allgemein";


	/**
	 * getResource resolves against de/garritix/lohnview. A missing image gives null, the
	 * ImageIcon constructor then fails, and Definitions cannot be loaded at all.
	 */
	public static final ImageIcon			OPEN_ICON				= new ImageIcon(c.getResource("images/openIcon.png"));

	public static final ImageIcon			IMPORT_ICON				= new ImageIcon(c.getResource("images/importIcon.png"));

	public static final ImageIcon			ZIP_IMPORT_ICON			= new ImageIcon(c.getResource("images/zip-import.png"));

	public static final ImageIcon			PRINT_ICON				= new ImageIcon(c.getResource("images/printIcon.png"));

	public static final ImageIcon			SAVE_ICON				= new ImageIcon(c.getResource("images/saveIcon.png"));

	public static final ImageIcon			SEARCH_ARCHIVE_ICON		= new ImageIcon(c.getResource("images/searchArchive.png"));

	public static final ImageIcon			VIEW_ARCHIVE_ICON		= new ImageIcon(c.getResource("images/viewArchive.png"));

	public static final ImageIcon			CD_ICON					= new ImageIcon(c.getResource("images/cdIcon.png"));

	public static final ImageIcon			CDTAB_ICON				= new ImageIcon(c.getResource("images/cdTabIcon.gif"));
	
	public static final ImageIcon			HELP_ICON				= new ImageIcon(c.getResource("images/helpIcon.png"));

	public static final ImageIcon			INFO_ICON				= new ImageIcon(c.getResource("images/infoIcon.png"));

	public static final ImageIcon			DELETE_ICON				= new ImageIcon(c.getResource("images/deleteIcon.png"));

	public static final ImageIcon			DIR_IS_OPEN_ICON		= new ImageIcon(c.getResource("images/ordner-offen.png"));

	public static final ImageIcon			DIR_IS_CLOSED_ICON		= new ImageIcon(c.getResource("images/ordner-zu.png"));

	public static final ImageIcon			LD_ICON					= new ImageIcon(c.getResource("images/ldIcon.png"));

	public static final ImageIcon			LUPE_ICON				= new ImageIcon(c.getResource("images/lupeIcon.png"));

	public static final ImageIcon			ZOOMIN_ICON				= new ImageIcon(c.getResource("images/zoomin.png"));

	public static final ImageIcon			ZOOMOUT_ICON			= new ImageIcon(c.getResource("images/zoomout.png"));

	public static final ImageIcon			PAGEUP_ICON				= new ImageIcon(c.getResource("images/pageup.png"));

	public static final ImageIcon			PAGEDOWN_ICON			= new ImageIcon(c.getResource("images/pagedown.png"));

	public static final ImageIcon			SETTINGS_ICON			= new ImageIcon(c.getResource("images/settingsIcon.png"));

	public static final ImageIcon			DOCUMENT_ICON			= new ImageIcon(c.getResource("images/documentIcon.png"));

	public static final ImageIcon			EXIT_ICON				= new ImageIcon(c.getResource("images/exitIcon.png"));

	/**
	 * Loads the same image file as SAVE_ICON, as a separate ImageIcon instance.
	 */
	public static final ImageIcon			EXPORT_ICON				= new ImageIcon(c.getResource("images/saveIcon.png"));

	public static final ImageIcon			BACKUP_ICON				= new ImageIcon(c.getResource("images/safeIcon.png"));

	public static final ImageIcon			LOADING_ICON			= new ImageIcon(c.getResource("images/loading.gif"));

	/**
	 * Names the same directory the static block reads fonts from, but relative to the classpath
	 * root rather than to this class, and with no leading slash.
	 */
	public static final String				FONTS_DIR				= "de/garritix/lohnview/fonts";


	public static final String				DEFAULT_FONT			= "Helvetica";

	/**
	 * Null until the static block runs, and still null if loading fails. The static block comes
	 * last in the class, so no field initializer above it can use these fonts.
	 */
	public static Font						FONT_HELVETICA;

	/**
	 * Created after FONT_HELVETICA in the same try block, so a failure on the first font leaves
	 * this one null as well.
	 */
	public static Font						FONT_AGENCY_BOLD;


	public static final ImageIcon			LOGO_LD_INFO_IMG		= new ImageIcon(c.getResource("images/logo_ld_Info.png"));

	public static final ImageIcon			SPLASH_SCREEN			= new ImageIcon(c.getResource("images/splashScreen.png"));

	public static final ImageIcon			WATERMARK				= new ImageIcon(c.getResource("images/logo.png"));

	/**
	 * Same image file as LUPE_ICON, loaded as its own instance.
	 */
	public static final ImageIcon			LUPE_ANIM				= new ImageIcon(c.getResource("images/lupeIcon.png"));

	public static final ImageIcon			CDTAB_ANIM				= new ImageIcon(c.getResource("images/cd.gif"));

	public static final String				SUPPORT_TELEFON			= "(01234) 56 78 - 900";

	/**
	 * Components are major, minor and revision. The version tests show that toString joins them
	 * with dots, so 1, 2, 3 gives "1.2.3".
	 */
	public final static LohnviewVersion		VERSION					= new LohnviewVersion(3, 2, 6);

	public static final String				APPLICATION_NAME		= "lohnview";

	public static final String				APPLICATION_NAME_TRIAL	= APPLICATION_NAME + " " + "trial";
	
	/**
	 * Reads the system property again instead of deriving it from LOHNVIEW_DATA. Both take the
	 * value in effect at class load.
	 */
	public static final String				USER_HOME_DIRECTORY		= System.getProperty("user.home");

	public static final String				HELP_FILE				= "Benutzerhandbuch.pdf";

	public static final String				CONFIG_FILE_NAME		= "config";

	/**
	 * Built from LOHNVIEW_DATA, which is declared earlier and so is already set. With the example
	 * above this is "/home/u/LohnviewData/config". This field is also non-final and does not
	 * follow later changes to LOHNVIEW_DATA.
	 */
	public static File						CONFIG_FILE				= new File(LOHNVIEW_DATA + File.separator + CONFIG_FILE_NAME);

	/**
	 * DOCS_DIRECTORY through VERSION_FILENAME are bare names, with no separator and no base path.
	 */
	public final static String				DOCS_DIRECTORY			= "Lohnpaket";

	public final static String				INDEX_DIRECTORY			= "Index";

	public final static String				ZIP_DIRECTORY			= "ZIP";

	public final static String				FONTS_DIRECTORY			= "fonts";

	public final static String				VALIDATE_FILENAME		= "validate.ld";

	public final static String				VERSION_FILENAME		= "version";
	
	public final static String		 		UPDATE_CHECK_URL 		= "https://updates.example/lohnview.txt";
	
	public final static String		 		UPDATE_CHECK_PROPERTY_VERSION= "current.version";
	
	public final static String		 		UPDATE_CHECK_PROPERTY_UPDATE_PATH= "update.path";
	
	public final static String		 		UPDATE_CHECK_PROPERTY_UPDATE_INFO= "update.info";
	
	public static final ExportNamingConvention LOHNVIEW_EXPORT_NAMING_CONVENTION = new LohnviewExportNamingConvention();
	
	public static final ExportNamingConvention PERSONIO_EXPORT_NAMING_CONVENTION = new PersonioExportNamingConvention();
	
	public static final ExportNamingConvention PERSONIO_12740_EXPORT_NAMING_CONVENTION = new Personio12740ExportNamingConvention();
	
	public static final ExportNamingConvention BAMBOOHR_EXPORT_NAMING_CONVENTION = new BambooHrExportNamingConvention();
	
	public static final ExportNamingConvention INFONIQA_EXPORT_NAMING_CONVENTION = new InfoniqaExportNamingConvention();
	
	public static final ExportNamingConvention PLANDAY_EXPORT_NAMING_CONVENTION = new PlandayExportNamingConvention();
	
	/**
	 * Holds the same six instances as the constants above, so an element compares equal with == to
	 * its constant. The array order differs from the declaration order: the default convention
	 * comes first, followed by the other five.
	 */
	public static final ExportNamingConvention [] EXPORT_NAMING_CONVENTIONS = new ExportNamingConvention[] { LOHNVIEW_EXPORT_NAMING_CONVENTION, BAMBOOHR_EXPORT_NAMING_CONVENTION, PERSONIO_EXPORT_NAMING_CONVENTION, PERSONIO_12740_EXPORT_NAMING_CONVENTION, INFONIQA_EXPORT_NAMING_CONVENTION, PLANDAY_EXPORT_NAMING_CONVENTION };
	
	

	static{
		// Both fonts are created in one try block, so the first failure skips whatever follows it.
		// Only FontFormatException and IOException are caught; each is logged, and class loading
		// then finishes with the affected font fields left null.
		try{
			// The relative name resolves under de/garritix/lohnview/fonts, the directory FONTS_DIR
			// also names.
			FONT_HELVETICA = Font.createFont(Font.TRUETYPE_FONT, c.getResourceAsStream("fonts/Helvetica.ttf"));
			FONT_AGENCY_BOLD = Font.createFont(Font.TRUETYPE_FONT, c.getResourceAsStream("fonts/AgencyBold.ttf"));
		} catch(FontFormatException e){
			log.error("couldn't load font - FontFormatException.", e);
		} catch(IOException e){
			log.error("couldn't load font - IOException.", e);
		}
	}

}
