/*
 * Holds the application settings as a Properties map. The map is loaded once from the config file,
 * repaired key by key against a built-in defaults map, and written back to the file on each
 * setProperty call. The constructor fills the defaults, loads the file into a temporary
 * Properties, replaces missing or invalid values with defaults and copies the result in; if the
 * file cannot be read, the defaults are used as they stand. Building the defaults map also creates
 * the default data and archive folders on disk. The export naming convention is stored by its
 * config name and looked up among the known conventions.
 */
package de.garritix.lohnview;

import de.garritix.lohnview.io.exportNamingCoventions.ExportNamingConvention;
import de.garritix.lohnview.io.exportNamingCoventions.LohnviewExportNamingConvention;
import de.garritix.lohnview.tools.SwingUtil;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * Klasse bestückt Properties mit Standartwerten und ueberprueft diese auf
 * Rechtssicherheit ggf. wird der Standart geladen.
 */
public class Settings extends Properties {

	public static final String FILE_CHOOSER_CURRENT_DIRECTORY = "dir.chooser"; // current
																				// directory
																				// des
																				// FileChooser
	public static final String ARCHIVE_DIRECTORY = "dir.archive"; // Verzeichnis
																	// fuer
																	// die
																	// archiven
																	// Lohsddrn
	public static final String DATA_DIRECTORY = "dir.data"; // Verzeichnis
															// fuer die
															// Lohnabrechnungen
	public static final String CDROM_DIRECTORY = "dir.cdrom";// Verzeichnis auf
																// CD-ROM
	public static final String FRAME_X = "frame.x";
	public static final String FRAME_Y = "frame.y";
	public static final String FRAME_HEIGHT = "frame.height";
	public static final String FRAME_WIDTH = "frame.width";
	public static final String FRAME_MAX = "frame.max";
	public static final String CASE_SENSITIVE = "search.case";
	public static final String HIDE_VIEWER_HELP = "viewer.hideHelp";
	public static final String TRIAL = "trial";
	public static final String STARTUP_INDEX_CHECK = "startup.indexCheck";
	public static final String EXPORT_NAMING_CONVENTION_CONFIG_NAME = "export.namingConventionName";

	public static final String DO_NOT_SHOW_SKIP_STARTUP_INDEX_CHECK_DIALOG = "donotshow.SkipStartupIndexCheckDialogTest";

	public static File VALIDATE_FILE = new File(Definitions.LOHNVIEW_DATA + File.separator + "validate.ld");

	/**
	 * Starts as the JVM's file.encoding property; setFileEncoding changes only this field.
	 */
	private String fileEncoding = System.getProperty("file.encoding");

	private final Logger log = Logger.getLogger(this.getClass());

	/**
	 * Singelton Settings
	 */
	private static Settings instance = null;
	/**
	 * Fallback value for each key, used both to repair single values and as the whole set when the
	 * config file cannot be loaded.
	 */
	private final Map<String, String> defaults = new HashMap<String, String>();

	/**
	 * Anmeldeparameter mit Default fuellen. Properties von der Platte laden und
	 * ggf. Default setzen bzw. eingelesenen Properties fuellen
	 */
	private Settings() {

		// Must run first, since both validateSettings and loadDefaults read from the defaults map.
		fillDefaultsMap();

		// Loaded values go into a separate Properties so they can be repaired before they become
		// visible. Writes into temp do not go through this class's saving setProperty.
		final Properties temp = new Properties();

		try {
			try (FileInputStream in = new FileInputStream(Definitions.CONFIG_FILE)) {
				temp.load(in);
			}
			validateSettings(temp);
			// putAll does not call the overridden setProperty, so loading never writes the file
			// back.
			this.putAll(temp);
		} catch (final IOException e) { // WARN: Exception erstmal nur Meldung
			// Only an IOException leads here, for example when the config file is missing; then no
			// value from the file is kept.
			log.warn("Cant load the config file. Use defaults.\n\r");
			loadDefaults(); // Lade Standart
		}

	}

	/**
	 * Repairs temp in place. The chooser, data and archive folder keys fall back to their defaults
	 * when a value is missing, empty, not existing or not a directory.
	 */
	private void validateSettings(Properties temp) {
		// Fuer FileChoser
		if (temp.getProperty(FILE_CHOOSER_CURRENT_DIRECTORY) == null
				|| temp.getProperty(FILE_CHOOSER_CURRENT_DIRECTORY).equals("")
				|| !(new File(temp.getProperty(FILE_CHOOSER_CURRENT_DIRECTORY))).exists()
				|| !(new File(temp.getProperty(FILE_CHOOSER_CURRENT_DIRECTORY))).isDirectory()) {
			temp.setProperty(FILE_CHOOSER_CURRENT_DIRECTORY, defaults.get(FILE_CHOOSER_CURRENT_DIRECTORY).toString());
			log.warn("Directory fuer FileChooser existiert nicht. Standard wird geladen.");
		}
		if (temp.getProperty(Settings.DATA_DIRECTORY) == null
				|| temp.getProperty(Settings.DATA_DIRECTORY).equals("")
				|| !(new File(temp.getProperty(Settings.DATA_DIRECTORY))).exists()
				|| !(new File(temp.getProperty(Settings.DATA_DIRECTORY))).isDirectory()) {
			temp.setProperty(Settings.DATA_DIRECTORY, defaults.get(Settings.DATA_DIRECTORY).toString());

			log.warn("Lohnview Daten-Verzeichnis existiert nicht. Standard wird geladen.");
		}

		// Fuer Archiv
		if (temp.getProperty(Settings.ARCHIVE_DIRECTORY) == null
				|| temp.getProperty(Settings.ARCHIVE_DIRECTORY).equals("")
				|| !(new File(temp.getProperty(Settings.ARCHIVE_DIRECTORY))).exists()
				|| !(new File(temp.getProperty(Settings.ARCHIVE_DIRECTORY))).isDirectory()) {
			temp.setProperty(Settings.ARCHIVE_DIRECTORY, defaults.get(Settings.ARCHIVE_DIRECTORY).toString());
			log.warn("Archiv-Verzeichnis existiert nicht. Standard wird geladen.");

		}

		// Fuer CD
		if (temp.getProperty(CDROM_DIRECTORY) == null
				|| !(new File(temp.getProperty(Settings.CDROM_DIRECTORY))).exists()
				|| !(new File(temp.getProperty(Settings.CDROM_DIRECTORY))).isDirectory()) {
			// The CD folder is reset when it is missing or is not an existing directory; no
			// warning is logged for it.
			temp.setProperty(Settings.CDROM_DIRECTORY, defaults.get(Settings.CDROM_DIRECTORY).toString());
		}

		// fuer frame.height
		try {
			// parseInt also throws for a missing key, so absent, non-numeric and too small sizes
			// all end in the catch. Height and width are reset together: a frame 450 high and 900
			// wide fails h < 500 and becomes 600 by 800.
			final int h = Integer.parseInt(temp.getProperty(Settings.FRAME_HEIGHT));
			final int w = Integer.parseInt(temp.getProperty(Settings.FRAME_WIDTH));
			if (h < 500 || w < 700) {
				throw new NumberFormatException();
			}
		} catch (final NumberFormatException e) {
			temp.setProperty(Settings.FRAME_HEIGHT, defaults.get(Settings.FRAME_HEIGHT).toString());
			temp.setProperty(Settings.FRAME_WIDTH, defaults.get(Settings.FRAME_WIDTH).toString());
			log.warn("Hoehe bzw. Breite des Frames zu klein oder keine Zahl."
					+ "Standard (800x600) wird geladen.");
		}

		try {
			// Missing coordinates are routed to the catch by hand. A position outside the screen
			// bounds is reset to the defaults without a log entry.
			if ((temp.getProperty(Settings.FRAME_Y) == null) || (temp.getProperty(Settings.FRAME_X) == null)) {
				throw new NumberFormatException();
			}
			final int y = Integer.parseInt(temp.getProperty(Settings.FRAME_Y));
			final int x = Integer.parseInt(temp.getProperty(Settings.FRAME_X));
			if (!SwingUtil.isLocationInScreenBounds(new Point(x, y))) {
				temp.setProperty(Settings.FRAME_X, defaults.get(Settings.FRAME_X).toString());
				temp.setProperty(Settings.FRAME_Y, defaults.get(Settings.FRAME_Y).toString());
			}
		} catch (final NumberFormatException e) {
			temp.setProperty(Settings.FRAME_X, defaults.get(Settings.FRAME_X).toString());
			temp.setProperty(Settings.FRAME_Y, defaults.get(Settings.FRAME_Y).toString());
			log.warn("Anfangskoordinaten des Frames zu gross oder keine Zahl."
					+ "Standart wird geladen.");
		}

		try {
			// Only checks that the extended state is a number; its value is not range checked.
			Integer.parseInt(temp.getProperty(Settings.FRAME_MAX));
		} catch (final NumberFormatException e) {
			temp.setProperty(Settings.FRAME_MAX, defaults.get(Settings.FRAME_MAX).toString());
			log.warn("ExtendedState des Frames keine Zahl. " + "Standart wird geladen.");
		}

		// This flag and the two below are filled in only when absent; any value that is present is
		// kept as it is.
		if (temp.getProperty(Settings.STARTUP_INDEX_CHECK) == null) {
			temp.setProperty(Settings.STARTUP_INDEX_CHECK, defaults.get(Settings.STARTUP_INDEX_CHECK));
		}

		if (temp.getProperty(DO_NOT_SHOW_SKIP_STARTUP_INDEX_CHECK_DIALOG) == null) {
			temp.setProperty(DO_NOT_SHOW_SKIP_STARTUP_INDEX_CHECK_DIALOG,
					defaults.get(DO_NOT_SHOW_SKIP_STARTUP_INDEX_CHECK_DIALOG));
		}
		
		if (temp.getProperty(Settings.TRIAL) == null) {
			temp.setProperty(Settings.TRIAL, defaults.get(Settings.TRIAL).toString());
		}
		
		// An unknown convention name is replaced by the config name of
		// LohnviewExportNamingConvention, which is also the default.
		if(temp.getProperty(EXPORT_NAMING_CONVENTION_CONFIG_NAME)==null || getExportNamingConvention(temp.getProperty(EXPORT_NAMING_CONVENTION_CONFIG_NAME))==null){
			temp.setProperty(EXPORT_NAMING_CONVENTION_CONFIG_NAME, new LohnviewExportNamingConvention().getConfigValueName());
		}
	}

	/**
	 * erstellt Settings Instanz
	 *
	 * @return Settings Instanz
	 */
	public static Settings getInstance() {
		// Created lazily on the first call, which is also when the config file is read.
		if (instance == null)
			instance = new Settings();
		return instance;
	}

	/**
	 * Aktualisiert einen Werteintrag und speichert die Einstellungen sofort ab.
	 *
	 * @param key
	 *            Key
	 * @param value
	 *            neuer Wert
	 */
	@Override
	public Object setProperty(final String key, final String value) {
		// Every change rewrites the whole config file. Save errors are only logged, so the value
		// stays set in memory even if writing fails.
		final Object o = super.setProperty(key, value);
		save();
		return o;
	}

	/**
	 * Laedt alle initialen Standardwerte
	 */
	private void loadDefaults() {
		clear();
		// Replaces all current entries with the full defaults map.
		putAll(defaults);
	}

	/**
	 * Speicher Properties
	 */
	private void save() {

		try {
			final File f = Definitions.CONFIG_FILE;
			try (FileOutputStream out = new FileOutputStream(f)) {
				// Writes every entry of this map; with a null comment, only the timestamp line
				// comes before them.
				store(out, null);
			}
		} catch (final IOException e1) {
			log.error("Saving properties failed" + e1);
		}
	}

	/**
	 * Initialparameter
	 */
	private void fillDefaultsMap() {
		defaults.clear();

		defaults.put(FILE_CHOOSER_CURRENT_DIRECTORY, Definitions.USER_HOME_DIRECTORY);

		// Standartbreite und Standarthoehe des Hauptframes
		defaults.put(Settings.FRAME_HEIGHT, "600");
		defaults.put(Settings.FRAME_WIDTH, "800");

		// Standardkoordinaten des Hauptframes
		defaults.put(Settings.FRAME_X, "-5");
		defaults.put(Settings.FRAME_Y, "-5");

		final File datadir = new File(Definitions.LOHNVIEW_DATA);
		// The folder is created now, so whenever creation succeeds the default points to an
		// existing directory and passes the checks in validateSettings.
		createDir(datadir);
		defaults.put(Settings.DATA_DIRECTORY, datadir.getAbsolutePath());

		final File archivedir = new File(Definitions.LOHNVIEW_DATA + File.separator + "Archiv");
		createDir(archivedir);
		defaults.put(Settings.ARCHIVE_DIRECTORY, archivedir.getAbsolutePath());

		// Fuer CD Verzeichnis nur wenn CD im Laufwerk eingelegt ist
		defaults.put(Settings.CDROM_DIRECTORY, "");

		// Case sensitive?
		defaults.put(Settings.CASE_SENSITIVE, "false");

		defaults.put(Settings.HIDE_VIEWER_HELP, "false");

		// Anfangsstand des Frames
		defaults.put(Settings.FRAME_MAX, String.valueOf(JFrame.NORMAL)); // 0
		defaults.put(Settings.STARTUP_INDEX_CHECK, "true");

		defaults.put(TRIAL, "false");
		
		// This is the same config name that validateSettings uses as its fallback.
		defaults.put(EXPORT_NAMING_CONVENTION_CONFIG_NAME, new LohnviewExportNamingConvention().getConfigValueName());

		defaults.put(DO_NOT_SHOW_SKIP_STARTUP_INDEX_CHECK_DIALOG, "false");

	}

	/**
	 * Verzeichnis anlegen
	 *
	 * @param dir
	 */
	private void createDir(final File dir) {
		// A failed creation is only logged; callers carry on with the path either way.
		if (!dir.exists()) {
			log.info("creating dir: " + dir.getAbsolutePath());
			final boolean success = dir.mkdirs();
			if (success) {
				log.info(dir + " created sucessfully");
			} else {
				log.warn(dir + " creation failed");
			}
		}
	}

	/**
	 * @return the fileEncoding
	 */
	public String getFileEncoding() {
		return fileEncoding;
	}

	/**
	 * @param fileEncoding
	 *            the fileEncoding to set
	 */
	public void setFileEncoding(final String fileEncoding) {
		this.fileEncoding = fileEncoding;
	}
	
	public ExportNamingConvention getExportNamingConvention(){
		final String namingConventionConfigName = getProperty(EXPORT_NAMING_CONVENTION_CONFIG_NAME);
		return getExportNamingConvention(namingConventionConfigName);
	}

	protected ExportNamingConvention getExportNamingConvention(final String namingConventionConfigName) {
		// Linear search over the known conventions. It returns null when none matches, including
		// for a null name, since equals is called on the convention's value.
		for (final ExportNamingConvention exportNamingConvention : Definitions.EXPORT_NAMING_CONVENTIONS) {
			if (exportNamingConvention.getConfigValueName().equals(namingConventionConfigName)) {
				return exportNamingConvention;
			}
		}
		return null;

	}
}
