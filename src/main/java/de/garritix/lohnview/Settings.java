/*
 * Holds the program's user settings as a Properties map backed by Definitions.CONFIG_FILE and
 * reached through the single lazily created instance from getInstance. The constructor first
 * builds a defaults map. It then loads the file into a scratch Properties object, repairs missing
 * or invalid entries there (directories, window geometry, flags, naming convention) and only then
 * copies the result into itself. If the file cannot be read, the defaults are used instead. Each
 * later setProperty call writes the whole map back to the file, and the validate file location is
 * derived from the archive directory, with an older validate.ld in the data directory moved there.
 */
package de.garritix.lohnview;

import de.garritix.lohnview.GUI.trees.SortDirection;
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

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * The constant strings are the keys written to the config file, so changing a key's text makes
 * entries already saved under the old text unreachable.
 */
public class Settings extends Properties {
	public static final String FILE_CHOOSER_CURRENT_DIRECTORY = "dir.chooser";
	public static final String FILE_CHOOSER_ZIP_IMPORT_CURRENT_DIRECTORY = "dir.zip.chooser";
	public static final String ARCHIVE_DIRECTORY = "dir.archive";
	public static final String DATA_DIRECTORY = "dir.data";
	public static final String CDROM_DIRECTORY = "dir.cdrom";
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
	public static final String ARCHIVE_YEAR_SORT_DIRECTION = "archive.yearsortdir";
	public static final String ARCHIVE_MONTH_SORT_DIRECTION = "archive.monthSortDir";
	public static final String DO_NOT_SHOW_SKIP_STARTUP_INDEX_CHECK_DIALOG = "donotshow.SkipStartupIndexCheckDialogTest";
	public static final String REPLACE_ALL_FONTS = "replace_all_fonts";
	
	/** The validate file. */
	private File validateFile;
	
	/** The file encoding. */
	private String fileEncoding = System.getProperty("file.encoding"); //$NON-NLS-1$
	
	/** The logger. */
	private final Logger log = org.apache.log4j.Logger.getLogger(this.getClass());
	
	/** The instance. */
	private static Settings instance = null;
	
	/** The defaults. */
	private final Map<String, String> defaults = new HashMap<String, String>();
	
	
	/**
	 * Instantiates a new settings.
	 */
	private Settings() {
		// The defaults must exist before validation because every repair step copies its fallback
		// out of this map; filling it also creates the data directory.
		fillDefaultsMap();
		
		// Loading into a separate object means only repaired values reach this map, and putAll
		// goes through put rather than the saving setProperty, so construction itself writes
		// nothing to disk.
		Properties temp = new Properties();
		
		try {
			try (FileInputStream in = new FileInputStream(Definitions.CONFIG_FILE)) {
				temp.load(in);
			}
			
			// Besides repairing temp, this may open dialogs about the archive directory and can
			// end the program.
			validateSettings(temp);
			
			putAll(temp);
			
		} catch (IOException e) {
			log.warn("Cant load the config file. Use defaults.\n\r"); //$NON-NLS-1$
			// Any read failure, including a missing file on first start, replaces everything with
			// the defaults; nothing is written until the first setProperty call.
			loadDefaults();
			// The default archive directory is created here because validateSettings, which would
			// otherwise create it, is skipped on this path.
			createDir(new File(getProperty(ARCHIVE_DIRECTORY)));
			
			setValidateFile(new File(getProperty(ARCHIVE_DIRECTORY) + File.separator + "validate.ld"));
		}
	}
	
	/**
	 * Repairs temp in place one key group at a time, falling back to the defaults map. Besides
	 * temp, it sets the validateFile field and may move or rename an old validate.ld.
	 */
	private void validateSettings(Properties temp) {
		// FileChooser Dir valid?
		if ((temp.getProperty(FILE_CHOOSER_CURRENT_DIRECTORY) == null)
				|| temp.getProperty(FILE_CHOOSER_CURRENT_DIRECTORY).equals("")
				|| !new File(temp.getProperty(FILE_CHOOSER_CURRENT_DIRECTORY)).exists()
				|| !new File(temp.getProperty(FILE_CHOOSER_CURRENT_DIRECTORY)).isDirectory()) {
			// A directory entry counts as valid only when it is set, non-empty, exists and is a
			// directory; otherwise the default, the user home directory, is used.
			temp.setProperty(FILE_CHOOSER_CURRENT_DIRECTORY, defaults.get(FILE_CHOOSER_CURRENT_DIRECTORY).toString());
			log.warn("Directory fuer FileChooser existiert nicht. Standard wird geladen.");
		}
		// Data dir valid?
		if ((temp.getProperty(DATA_DIRECTORY) == null) || temp.getProperty(DATA_DIRECTORY).equals("")
				|| !new File(temp.getProperty(DATA_DIRECTORY)).exists()
				|| !new File(temp.getProperty(DATA_DIRECTORY)).isDirectory()) {
			temp.setProperty(DATA_DIRECTORY, defaults.get(DATA_DIRECTORY).toString());
			log.warn("Lohnview Daten-Verzeichnis existiert nicht. Standard wird geladen.");
		}
		// archive dir valid?
		if ((temp.getProperty(ARCHIVE_DIRECTORY) == null) || temp.getProperty(ARCHIVE_DIRECTORY).equals("")) {
			temp.setProperty(ARCHIVE_DIRECTORY, defaults.get(ARCHIVE_DIRECTORY).toString());
			new File(temp.getProperty(ARCHIVE_DIRECTORY)).mkdirs();
			log.warn("Archiv-Verzeichnis nicht definiert. Standard wird geladen.");
		}
		
		// This must run before the validate file path is built, because the user may choose a
		// different archive folder in its dialog.
		checkIfArchiveDirExist(temp);
		
		// set validatefile
		setValidateFile(new File(temp.getProperty(ARCHIVE_DIRECTORY) + File.separator + "validate.ld"));
		
		// validate.ld file in old location?
		File oldValidateFile = new File(Definitions.LOHNVIEW_DATA + File.separator + "validate.ld");
		// When an old validate.ld exists in the data directory and none exists at the new place,
		// it is moved there; otherwise the old one is renamed aside.
		if (oldValidateFile.exists()) {
			// is there not yet a validate.ld in new location?
			if (!getValidateFile().exists()) {
				// Then move old file to target location
				log.info("Moving validate.ld from " + oldValidateFile.getAbsolutePath() + " to "
						+ getValidateFile().getAbsolutePath());
				
				try {
					FileUtils.copyFile(oldValidateFile, getValidateFile());
					// and then remove the old validate.ld
					oldValidateFile.renameTo(getValidateFile());
				} catch (IOException e) {
					log.error("Could not copy " + "validate.ld" + " to " + getValidateFile());
				}
			} else {
				// there is a newer validate.ld. -> remove the old one
				oldValidateFile.renameTo(new File(oldValidateFile.getAbsoluteFile() + ".bak"));
				log.info("Removing old validate.ld: " + oldValidateFile.getAbsolutePath());
			}
		}
		
		// cdrom dir valid?
		if (temp.getProperty(CDROM_DIRECTORY) == null || !new File(temp.getProperty(CDROM_DIRECTORY)).exists()
				|| !new File(temp.getProperty(CDROM_DIRECTORY)).isDirectory()) {
			// A missing CD-ROM path, or one that is not an existing directory, falls back to the
			// default without a log entry.
			temp.setProperty(CDROM_DIRECTORY, defaults.get(CDROM_DIRECTORY).toString());
		}
		
		// frame height/witdh valid?
		try {
			int h = Integer.parseInt(temp.getProperty(FRAME_HEIGHT));
			int w = Integer.parseInt(temp.getProperty(FRAME_WIDTH));
			// Throwing NumberFormatException sends too-small sizes into the same reset branch as
			// unparsable ones. For example, a height of 450 with a width of 900 resets both values
			// to 600 and 800, and a missing value already throws from parseInt(null).
			if ((h < 500) || (w < 700)) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			temp.setProperty(FRAME_HEIGHT, defaults.get(FRAME_HEIGHT).toString());
			temp.setProperty(FRAME_WIDTH, defaults.get(FRAME_WIDTH).toString());
			log.warn("Hoehe bzw. Breite des Frames zu klein oder keine Zahl." + "Standard (800x600) wird geladen.");
		}
		// x/y positions valid?
		try {
			// Missing coordinates take the reset branch; the default of -5,-5 is the pair of
			// negative values that Start treats as a request to centre the window.
			if ((temp.getProperty(FRAME_Y) == null) || (temp.getProperty(FRAME_X) == null)) {
				throw new NumberFormatException();
			}
			int y = Integer.parseInt(temp.getProperty(FRAME_Y));
			int x = Integer.parseInt(temp.getProperty(FRAME_X));
			// A location rejected by SwingUtil.isLocationInScreenBounds is reset without a log
			// entry.
			if (!SwingUtil.isLocationInScreenBounds(new Point(x, y))) {
				temp.setProperty(FRAME_X, defaults.get(FRAME_X).toString());
				temp.setProperty(FRAME_Y, defaults.get(FRAME_Y).toString());
			}
		} catch (NumberFormatException e) {
			temp.setProperty(FRAME_X, defaults.get(FRAME_X).toString());
			temp.setProperty(FRAME_Y, defaults.get(FRAME_Y).toString());
			log.warn("Anfangskoordinaten des Frames zu gross oder keine Zahl." + "Standard wird geladen.");
		}
		
		// extendeded window state
		try {
			// The value is only checked for being an integer; Start later passes it to
			// setExtendedState.
			Integer.parseInt(temp.getProperty(FRAME_MAX));
		} catch (NumberFormatException e) {
			temp.setProperty(FRAME_MAX, defaults.get(FRAME_MAX).toString());
			log.warn("ExtendedState des Frames keine Zahl. Standard wird geladen.");
		}
		
		// These flags are filled in only when absent; values that are present are not checked.
		if (temp.getProperty(STARTUP_INDEX_CHECK) == null) {
			temp.setProperty(STARTUP_INDEX_CHECK, defaults.get(STARTUP_INDEX_CHECK));
		}
		if (temp.getProperty(DO_NOT_SHOW_SKIP_STARTUP_INDEX_CHECK_DIALOG) == null) {
			temp.setProperty(DO_NOT_SHOW_SKIP_STARTUP_INDEX_CHECK_DIALOG,
					defaults.get(DO_NOT_SHOW_SKIP_STARTUP_INDEX_CHECK_DIALOG));
		}
		if (temp.getProperty(TRIAL) == null) {
			temp.setProperty(TRIAL, defaults.get(TRIAL).toString());
		}
		// A stored name that matches no entry in Definitions.EXPORT_NAMING_CONVENTIONS is treated
		// like a missing one and replaced by the LohnviewExportNamingConvention name.
		if (temp.getProperty(EXPORT_NAMING_CONVENTION_CONFIG_NAME) == null
				|| getExportNamingConvention(temp.getProperty(EXPORT_NAMING_CONVENTION_CONFIG_NAME)) == null) {
			temp.setProperty(EXPORT_NAMING_CONVENTION_CONFIG_NAME,
					new LohnviewExportNamingConvention().getConfigValueName());
		}
	}
	
	/**
	 * Shows a four-button dialog when the stored archive path is not an existing directory.
	 * showOptionDialog returns the index of the chosen button, 0 to 3, or -1 when the dialog is
	 * closed.
	 */
	protected void checkIfArchiveDirExist(Properties temp) {
		if (!new File(temp.getProperty(ARCHIVE_DIRECTORY)).exists()
				|| !new File(temp.getProperty(ARCHIVE_DIRECTORY)).isDirectory()) {
			log.info("Archiv-Verzeichnis existiert nicht -> Benutzerabfrage"); //$NON-NLS-1$
			
			String option0 = "Wiederholen";
			String option1 = "Standard wiederherstellen";
			String option2 = "Neu definieren";
			String option3 = "Beenden";
			
			int dialogResult = JOptionPane.showOptionDialog(null, "Das Archivverzeichnis ("
					+ temp.getProperty(ARCHIVE_DIRECTORY) + ") konnte nicht gefunden werden!",
					"Archiv Verzeichnis nicht gefunden", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
					new String[] { option0, option1, option2, option3 }, option0);
			
			switch (dialogResult) {
			// retry
				case JOptionPane.YES_OPTION:
					// Retry tests the same path again and shows the dialog again for as long as
					// the folder is still missing.
					checkIfArchiveDirExist(temp);
					
					break;
				// standard values
				case 1:
					// Restoring the standard path also creates the folder, so the validate file
					// built afterwards lands in an existing directory.
					temp.setProperty(ARCHIVE_DIRECTORY, defaults.get(ARCHIVE_DIRECTORY).toString());
					File archiveDir = new File(temp.getProperty(ARCHIVE_DIRECTORY));
					if (!archiveDir.exists()) {
						archiveDir.mkdirs();
					}
					log.warn("Neues Archiv-Verzeichnis angelegt: " + archiveDir.getAbsolutePath());
					break;
				// own folder
				case 2:
					JFileChooser f = new JFileChooser();
					f.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					// If the chooser is cancelled, getSelectedFile is null and the old path is
					// kept; a chosen folder is taken without a further existence check.
					f.showSaveDialog(null);
					if (f.getSelectedFile() != null) {
						temp.setProperty(ARCHIVE_DIRECTORY, f.getSelectedFile().getAbsolutePath());
						
						log.warn("Neues Archiv-Verzeichnis ausgewählt: " + f.getSelectedFile().getAbsolutePath());
					}
					break;
				// close
				default:
					// Both index 3 and closing the dialog (-1) end the program.
					System.exit(0);
					break;
			}
		}
	}
	
	/**
	 * Gets the single instance of Settings.
	 * 
	 * @return single instance of Settings
	 */
	public static Settings getInstance() {
		// The first call reads and validates Definitions.CONFIG_FILE as it stands at that moment,
		// so changes to CONFIG_FILE or LOHNVIEW_DATA must be made before it; later changes are not
		// picked up.
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}
	
	public Object setProperty(String key, String value) {
		// Each single change rewrites the entire config file; entries added with put or putAll are
		// not saved until the next setProperty call.
		Object o = super.setProperty(key, value);
		save();
		return o;
	}
	
	private void loadDefaults() {
		// Clearing first makes the map hold exactly the default entries and nothing else.
		clear();
		putAll(defaults);
	}
	
	private void save() {
		try {
			File f = Definitions.CONFIG_FILE;
			
			try (FileOutputStream out = new FileOutputStream(f)) {
				store(out, null);
			}
			
		} catch (IOException e1) {
			// A failed write is only logged; the new value stays in memory and the caller is not
			// told.
			log.error("Saving properties failed" + e1);
		}
	}
	
	private void fillDefaultsMap() {
		defaults.clear();
		
		defaults.put(FILE_CHOOSER_CURRENT_DIRECTORY, Definitions.USER_HOME_DIRECTORY);
		defaults.put(FRAME_HEIGHT, "600");
		defaults.put(FRAME_WIDTH, "800");
		// Negative coordinates make Start centre the window instead of placing it.
		defaults.put(FRAME_X, "-5");
		defaults.put(FRAME_Y, "-5");
		File datadir = new File(Definitions.LOHNVIEW_DATA);
		// The data directory is created on every construction, even when a config file exists,
		// because this method always runs first.
		createDir(datadir);
		defaults.put(DATA_DIRECTORY, datadir.getAbsolutePath());
		
		// The default archive lives inside the data directory but is not created here.
		File archivedir = new File(Definitions.LOHNVIEW_DATA + File.separator + "Archiv");
		defaults.put(ARCHIVE_DIRECTORY, archivedir.getAbsolutePath());
		defaults.put(CDROM_DIRECTORY, "");
		defaults.put(CASE_SENSITIVE, "false");
		defaults.put(HIDE_VIEWER_HELP, "false");
		defaults.put(FRAME_MAX, String.valueOf(JFrame.NORMAL));
		defaults.put(STARTUP_INDEX_CHECK, "false");
		defaults.put(TRIAL, "false");
		defaults.put(EXPORT_NAMING_CONVENTION_CONFIG_NAME, new LohnviewExportNamingConvention().getConfigValueName());
		defaults.put(DO_NOT_SHOW_SKIP_STARTUP_INDEX_CHECK_DIALOG, "false");
		defaults.put(ARCHIVE_MONTH_SORT_DIRECTION, SortDirection.ASC.name());
		defaults.put(ARCHIVE_YEAR_SORT_DIRECTION, SortDirection.ASC.name());
	}
	
	private void createDir(File dir) {
		if (!dir.exists()) {
			log.info("creating dir: " + dir.getAbsolutePath());
			boolean success = dir.mkdirs();
			if (success) {
				log.info(dir + " created sucessfully");
			} else {
				log.warn(dir + " creation failed");
			}
		}
	}
	
	/**
	 * @return file encoding
	 */
	public String getFileEncoding() {
		return this.fileEncoding;
	}
	
	/**
	 * @param fileEncoding
	 */
	public void setFileEncoding(String fileEncoding) {
		this.fileEncoding = fileEncoding;
	}
	
	/**
	 * Returns null when the stored name matches no known convention; after construction,
	 * validateSettings has already replaced any such name.
	 */
	public ExportNamingConvention getExportNamingConvention() {
		String namingConventionConfigName = getProperty(Settings.EXPORT_NAMING_CONVENTION_CONFIG_NAME);
		return getExportNamingConvention(namingConventionConfigName);
	}
	
	protected ExportNamingConvention getExportNamingConvention(String namingConventionConfigName) {
		// Matching compares config value names, and the first match in list order is returned.
		for (ExportNamingConvention exportNamingConvention : Definitions.EXPORT_NAMING_CONVENTIONS) {
			if (exportNamingConvention.getConfigValueName().equals(namingConventionConfigName)) {
				return exportNamingConvention;
			}
		}
		return null;
	}
	
	public SortDirection getArchiveYearSortDirection() {
		// Falls back to ASC when the key is absent; stored text that is not the name of a
		// SortDirection constant makes valueOf throw IllegalArgumentException.
		String sortDirString = getProperty(ARCHIVE_YEAR_SORT_DIRECTION, SortDirection.ASC.name());
		return SortDirection.valueOf(sortDirString);
	}
	
	public void setArchiveYearSortDirection(SortDirection sortDirection) {
		// This goes through the overriding setProperty, so the choice is saved to the file at
		// once.
		setProperty(ARCHIVE_YEAR_SORT_DIRECTION, sortDirection.name());
	}
	
	public SortDirection getArchiveMonthSortDirection() {
		String sortDirString = getProperty(ARCHIVE_MONTH_SORT_DIRECTION, SortDirection.ASC.name());
		return SortDirection.valueOf(sortDirString);
	}
	
	public void setArchiveMonthSortDirection(SortDirection sortDirection) {
		setProperty(ARCHIVE_MONTH_SORT_DIRECTION, sortDirection.name());
	}
	
	/**
	 * @return Validatefile
	 */
	public File getValidateFile() {
		return this.validateFile;
	}
	
	/**
	 * @param validatefile
	 */
	public void setValidateFile(File validatefile) {
		this.validateFile = validatefile;
	}
}
