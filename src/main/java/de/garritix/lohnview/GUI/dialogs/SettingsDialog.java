/*
 * Shows a tabbed settings dialog with four tabs: general options (search-index check at startup
 * and the PDF export naming convention), archive sort order, password change, and moving the
 * archive directory. Cancel and save buttons, and Enter in the password-repeat field, go through
 * this class's actionPerformed. The archive OK, password OK and file chooser buttons use separate
 * listener objects that call back into the package-private *Clicked methods. Moving the archive
 * and changing the password run on background threads. While one runs, the other tab is disabled,
 * the buttons are hidden, a progress label and bar appear, and window closing is ignored; the
 * controls are restored on the event dispatch thread afterwards. All values are read from and
 * written to the Settings singleton.
 */
package de.garritix.lohnview.GUI.dialogs;

import com.borland.jbcl.layout.VerticalFlowLayout;

import de.garritix.lohnview.Definitions;
import de.garritix.lohnview.GUI.trees.SortDirection;
import de.garritix.lohnview.ImportController;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.ViewController;
import de.garritix.lohnview.io.ArchiveRemover;
import de.garritix.lohnview.io.FileChooser;
import de.garritix.lohnview.io.exportNamingCoventions.ExportNamingConvention;
import de.garritix.lohnview.secure.PasswordChanger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**
 * Acts as its own ActionListener for the cancel, save, index-check and Enter-in-repeat-field
 * events, telling them apart by event source.
 */
public class SettingsDialog extends JDialog implements ActionListener {

	private final Logger log = Logger.getLogger(getClass());

	/**
	 * Set by archiveOkButtonClicked just before removeArchive starts its worker thread, which
	 * reads it; cleared back to null on the event dispatch thread once the move finishes.
	 */
	private File targetDirectory = null;

	private final JTabbedPane mainPanel = new JTabbedPane();

	private final JPanel archivePanel = new JPanel();
	private final JPanel passPanel = new JPanel();

	private final JPanel archiveFileChooserPanel = new JPanel();
	private final JPanel archiveInputPanel = new JPanel();
	private final JPanel archiveButtonPanel = new JPanel();

	private final JPanel passInputPanel = new JPanel();
	private final JPanel passButtonPanel = new JPanel();

	private final JPanel generalSettingsInputPanel = new JPanel();
	private final JPanel generalSettingsButtonPanel = new JPanel();
	private final JPanel generalSettingsPanel = new JPanel();

	private final JPanel viewPanel = new JPanel();
	private final JPanel viewInputPanel = new JPanel();
	private final JPanel viewButtonPanel = new JPanel();

	private final JTextField newFolderInpText = new JTextField();
	private final JTextField oldFolderInputText = new JTextField();

	private final JPasswordField oldPasswordField = new JPasswordField();
	private final JPasswordField newPasswordField = new JPasswordField();
	private final JPasswordField newPasswordRepeatField = new JPasswordField();

	/**
	 * The password bar and its label are exposed through getPassPrBar and getPasPrBarLable; prBar
	 * and its label show the archive move and are exposed through getPrBarLable.
	 */
	private final JProgressBar passPrBar = new JProgressBar();
	private final JProgressBar prBar = new JProgressBar();

	private final JLabel passPrBarLable = new JLabel();
	private final JLabel prBarLable = new JLabel();

	private final JButton archiveOkButton = new JButton("Archiv verschieben");
	private final JButton archiveCancelButton = new JButton("Abbrechen");
	private final JButton passOkButton = new JButton("Passwort ändern");
	private final JButton passCancelButton = new JButton("Abbrechen");
	private final JButton fileChooserButton = new JButton("...");
	private final JButton generalSettingsCancelButton = new JButton("Abbrechen");
	private final JButton generalSettingsSaveButton = new JButton("speichern");
	private final JButton archiveIndexStartButton = new JButton("Suchindex jetzt prüfen");
	private final JButton viewCancelButton = new JButton("Abbrechen");
	private final JButton viewSaveButton = new JButton("speichern");

	private final JCheckBox archiveIndexOnStartupCheckBox = new JCheckBox();

	/**
	 * Kept in a field rather than created inline; it is the only listener registered on
	 * passOkButton.
	 */
	private final PassOkButtonAction passOkListener = new PassOkButtonAction(this);

	/**
	 * Offers the entries in Definitions.EXPORT_NAMING_CONVENTIONS; createGeneralSettingsPanel
	 * preselects the current one.
	 */
	private final JComboBox<ExportNamingConvention> generalSettingsExportNamingConventionComboBox = new JComboBox<ExportNamingConvention>(
		Definitions.EXPORT_NAMING_CONVENTIONS);

	private final JComboBox<SortDirection> yearSortComboBox = new JComboBox<SortDirection>(SortDirection.values());
	private final JComboBox<SortDirection> monthSortComboBox = new JComboBox<SortDirection>(SortDirection.values());

	/**
	 * Both stay null until their operation first runs; processWindowEvent treats null or finished
	 * threads as "nothing running".
	 */
	private Thread changePassThread = null;
	private Thread removeArchiveThread = null;

	/**
	 * If init throws, the stack trace is printed and the dialog is still positioned, possibly half
	 * built.
	 */
	public SettingsDialog(final Frame frame, final String title, final boolean modal) {
		super(frame, title, modal);
		try {
			this.init();
			pack();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		// pack() must run first so getWidth and getHeight are real. Example: on a 1920x1080 screen
		// a 420x340 dialog gives x = 960 - 210 = 750 and y = 540 - 170 = 370; the cast applies to
		// the screen size before the integer division.
		this.setLocation(
			(int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 2 - getWidth() / 2,
			(int) Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 2 - getHeight() / 2
		);
	}

	/**
	 * Registers every listener, then builds the panels and adds the tabs in the order Allgemein,
	 * Ansicht, Passwort ändern, Archiv verschieben. The two titled borders created here are shared
	 * by the panels built below.
	 */
	private void init() {
		setResizable(true);
		final Border etchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
		final TitledBorder passTitledBorder = new TitledBorder(etchedBorder, "Passwort ändern");
		final TitledBorder archiveTitledBorder = new TitledBorder(etchedBorder, "Archiv verschieben");
		final TitledBorder generalSettingsTitledBorder = new TitledBorder(etchedBorder, "Allgemein");
		this.oldPasswordField.setText("");
		this.newPasswordField.setText("");
		this.newPasswordRepeatField.setText("");
		// Pressing Enter in the repeat field fires an ActionEvent that actionPerformed routes to
		// passOkButtonClicked, as if the OK button had been pressed.
		this.newPasswordRepeatField.addActionListener(this);
		this.oldFolderInputText.setEditable(false);
		// Shows the configured archive directory read-only; removeArchive reloads it after a move.
		this.oldFolderInputText.setText(Settings.getInstance().getProperty("dir.archive"));
		this.newFolderInpText.setText("");
		this.passPrBarLable.setText("Bitte warten...");
		this.passPrBarLable.setVisible(false);
		this.passPrBar.setVisible(false);
		this.prBarLable.setText("Bitte warten...");
		this.prBarLable.setVisible(false);
		this.prBar.setVisible(false);
		this.archiveOkButton.addActionListener(new ArchiveOkButtonAction(this));
		this.archiveCancelButton.addActionListener(this);
		this.passOkButton.addActionListener(this.passOkListener);
		this.passCancelButton.addActionListener(this);
		this.fileChooserButton.addActionListener(new FileChooserButtonAction(this));
		this.generalSettingsCancelButton.addActionListener(this);
		this.generalSettingsSaveButton.addActionListener(this);
		this.archiveIndexStartButton.addActionListener(this);
		this.viewSaveButton.addActionListener(this);
		this.viewCancelButton.addActionListener(this);

		// createArchivePanel also fills passInputPanel and passButtonPanel; createPasswordPanel
		// only places those two into passPanel.
		createArchivePanel(passTitledBorder, archiveTitledBorder);
		createViewPanel();
		createGeneralSettingsPanel(generalSettingsTitledBorder);
		createPasswordPanel();
		// This preferred size is what pack() sizes the dialog from.
		this.mainPanel.setPreferredSize(new Dimension(400, 300));
		this.mainPanel.add(this.generalSettingsPanel, "Allgemein");
		this.mainPanel.add(this.viewPanel, "Ansicht");
		this.mainPanel.add(this.passPanel, "Passwort ändern");
		this.mainPanel.add(this.archivePanel, "Archiv verschieben");
		getContentPane().add(this.mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Preselects both sort boxes from Settings and lays them out in a 2x2 grid with 10-pixel gaps,
	 * months first, then years. Save and cancel buttons sit at the bottom.
	 */
	private void createViewPanel() {
		this.yearSortComboBox.setSelectedItem(Settings.getInstance().getArchiveYearSortDirection());
		this.monthSortComboBox.setSelectedItem(Settings.getInstance().getArchiveMonthSortDirection());
		final GridLayout gridLayout = new GridLayout(2, 2);
		gridLayout.setHgap(10);
		gridLayout.setVgap(10);
		this.viewInputPanel.setBorder(
			new TitledBorder(
				BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),
				"<html>Sortierung im Archiv:</html>"
			)
		);
		this.viewInputPanel.setLayout(gridLayout);
		this.viewInputPanel.add(new JLabel("Sortierung der Monate: "));
		this.viewInputPanel.add(this.monthSortComboBox, null);
		this.viewInputPanel.add(new JLabel("Sortierung der Jahre: "));
		this.viewInputPanel.add(this.yearSortComboBox, null);
		this.viewButtonPanel.setLayout(new FlowLayout());
		this.viewButtonPanel.add(this.viewSaveButton);
		this.viewButtonPanel.add(this.viewCancelButton);
		this.viewPanel.setBorder(null);
		this.viewPanel.setInputVerifier(null);
		this.viewPanel.setLayout(new BorderLayout());
		this.viewPanel.add(this.viewInputPanel, BorderLayout.NORTH);
		this.viewPanel.add(this.viewButtonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Only assembles passPanel; its input fields and buttons are added in createArchivePanel.
	 */
	protected void createPasswordPanel() {
		this.passPanel.setInputVerifier(null);
		this.passPanel.setLayout(new BorderLayout());
		this.passPanel.add(this.passInputPanel, BorderLayout.CENTER);
		this.passPanel.add(this.passButtonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Builds the archive input area (current path, new path with chooser button, hidden progress
	 * label and bar) and, using passTitledBorder, the password input and button panels.
	 */
	protected void createArchivePanel(final TitledBorder passTitledBorder, final TitledBorder archiveTitledBorder) {
		this.archiveInputPanel.setLayout(new VerticalFlowLayout());
		this.archiveInputPanel.setBorder(archiveTitledBorder);
		this.archiveInputPanel.add(new JLabel("Aktuelles Archiv-Verzeichnis:"), null);
		this.archiveInputPanel.add(this.oldFolderInputText, null);
		this.archiveInputPanel.add(new JLabel("Neues Archiv-Verzeichnis:"), null);
		this.archiveInputPanel.add(this.archiveFileChooserPanel, null);
		this.archiveInputPanel.add(this.prBarLable, null);
		this.archiveInputPanel.add(this.prBar, null);
		this.archiveFileChooserPanel.setLayout(new BorderLayout());
		this.archiveFileChooserPanel.add(this.fileChooserButton, BorderLayout.EAST);
		this.archiveFileChooserPanel.add(this.newFolderInpText, BorderLayout.CENTER);
		this.archiveButtonPanel.setLayout(new FlowLayout());
		this.archiveButtonPanel.add(this.archiveOkButton, null);
		this.archiveButtonPanel.add(this.archiveCancelButton, null);
		this.passInputPanel.setBorder(passTitledBorder);
		this.passInputPanel.setLayout(new VerticalFlowLayout());
		this.passInputPanel.add(new JLabel("Altes Passwort:"), null);
		this.passInputPanel.add(this.oldPasswordField, null);
		this.passInputPanel.add(new JLabel("Neues Passwort:"), null);
		this.passInputPanel.add(this.newPasswordField, null);
		this.passInputPanel.add(new JLabel("Neues Passwort wiederholen:"), null);
		this.passInputPanel.add(this.newPasswordRepeatField, null);
		this.passInputPanel.add(this.passPrBarLable, null);
		this.passInputPanel.add(this.passPrBar, null);
		this.passButtonPanel.setLayout(new FlowLayout());
		this.passButtonPanel.add(this.passOkButton, null);
		this.passButtonPanel.add(this.passCancelButton, null);
		this.archivePanel.setBorder(null);
		this.archivePanel.setInputVerifier(null);
		this.archivePanel.setLayout(new BorderLayout());
		this.archivePanel.add(this.archiveButtonPanel, BorderLayout.SOUTH);
		this.archivePanel.add(this.archiveInputPanel, BorderLayout.CENTER);
	}

	/**
	 * Boolean.parseBoolean yields false for a missing (null) property or for any text other than
	 * "true" in any case, so the box then starts unchecked.
	 */
	protected void createGeneralSettingsPanel(final TitledBorder generalSettingsTitledBorder) {
		this.archiveIndexOnStartupCheckBox.setSelected(
			Boolean.parseBoolean(
				Settings.getInstance().getProperty("startup.indexCheck")
			)
		);
		this.archiveIndexOnStartupCheckBox.setText("Suchindex beim Start und beim Import neuer Archive prüfen");
		this.archiveIndexOnStartupCheckBox
			.setToolTipText("Diese Funktion prüft bei jeden Start von Lohnview den Suchindex. "
				+ "Während der Prüfung ist ein Zugriff auf die Dokumente leider nicht möglich.");
		this.generalSettingsInputPanel.setBorder(generalSettingsTitledBorder);
		this.generalSettingsInputPanel.setLayout(new VerticalFlowLayout());
		this.generalSettingsInputPanel.add(this.archiveIndexOnStartupCheckBox, null);
		this.generalSettingsInputPanel.add(this.archiveIndexStartButton, null);
		this.generalSettingsInputPanel.add(new JLabel("<html>Benennung der Dateien und Festlegung der zu exportierenden Dokumenttypen beim PDF-Export:</html>"));
		// The current convention from Settings is preselected here; an object not in the list
		// leaves the combo's current selection unchanged.
		this.generalSettingsExportNamingConventionComboBox.setSelectedItem(Settings.getInstance().getExportNamingConvention());
		this.generalSettingsInputPanel.add(this.generalSettingsExportNamingConventionComboBox, null);
		this.generalSettingsButtonPanel.setLayout(new FlowLayout());
		this.generalSettingsButtonPanel.add(this.generalSettingsSaveButton);
		this.generalSettingsButtonPanel.add(this.generalSettingsCancelButton);
		this.generalSettingsPanel.setBorder(null);
		this.generalSettingsPanel.setInputVerifier(null);
		this.generalSettingsPanel.setLayout(new BorderLayout());
		this.generalSettingsPanel.add(this.generalSettingsInputPanel, BorderLayout.NORTH);
		this.generalSettingsPanel.add(this.generalSettingsButtonPanel, BorderLayout.SOUTH);
	}

	/**
	 * stringOk rejects an empty path, a single space, or the current archive directory itself, and
	 * such input is ignored with no message. A missing directory is created only after the user
	 * confirms. If mkdirs fails, an error is shown and nothing is moved.
	 */
	void archiveOkButtonClicked() {
		if (this.stringOk(this.newFolderInpText.getText())) {
			final File file = new File(this.newFolderInpText.getText());
			if (!file.exists()) {
				final ConfirmDialog conDialog = new ConfirmDialog(
					"Verzeichnis \r\n" + file.getAbsolutePath()
						+ "\r\nexistiert nicht.\n\rWollen Sie es erstellen?",
					"Info", 3);
				// Declining the confirmation aborts without creating the directory or starting the
				// move.
				if (!conDialog.getValue()) {
					return;
				}
				if (!file.mkdirs()) {
					final ErrorDialog err = new ErrorDialog(file.getAbsolutePath() + " konnte nicht erstellt werden.");
					err.show();
					return;
				}
			}

			// Must be assigned before removeArchive, because the worker thread reads this field
			// rather than taking a parameter.
			this.targetDirectory = file;
			removeArchive();
		}
	}

	/**
	 * Disables the password tab, hides the archive buttons and shows an indeterminate progress
	 * bar. ArchiveRemover then runs on a low-priority worker thread, and the UI is updated on the
	 * event dispatch thread once removeTo returns.
	 */
	private void removeArchive() {
		this.mainPanel.setEnabledAt(this.mainPanel.indexOfComponent(this.passPanel), false);
		this.archiveButtonPanel.setVisible(false);
		this.prBarLable.setVisible(true);
		this.prBar.setVisible(true);
		this.prBar.setIndeterminate(true);
		this.archiveInputPanel.revalidate();

		this.removeArchiveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				SettingsDialog.this.log.info("RemoveArchive Thread is started.");
				final ArchiveRemover archRem = new ArchiveRemover(getMe());
				// removeTo blocks this worker thread until the move ends; its boolean result picks
				// the success or error dialog below.
				final boolean removed = archRem.removeTo(SettingsDialog.this.targetDirectory);
				// The dialog is updated on the event dispatch thread.
				SwingUtilities.invokeLater(() -> {
					if (!removed) {
						final ErrorDialog err = new ErrorDialog("Archiv konnte nicht\r\nverschoben werden!");
						err.show();
					} else {
						final InformationDialog dialog = new InformationDialog("Archiv wurde verschoben.");
						dialog.show();
						// Only a successful move hides the dialog; after a failure it stays open
						// with the buttons restored so the user can retry.
						getMe().setVisible(false);
					}
					SettingsDialog.this.prBarLable.setVisible(false);
					SettingsDialog.this.prBar.setVisible(false);
					SettingsDialog.this.archiveButtonPanel.setVisible(true);
					SettingsDialog.this.mainPanel.setEnabledAt(
						SettingsDialog.this.mainPanel.indexOfComponent(SettingsDialog.this.passPanel), true
					);
					// Rereads dir.archive so the read-only field shows whatever the setting holds
					// after the move attempt.
					SettingsDialog.this.oldFolderInputText.setText(
						Settings.getInstance().getProperty("dir.archive")
					);
					SettingsDialog.this.log.info("RemoveArchive Thread is stopped.");
					SettingsDialog.this.targetDirectory = null;
				});
			}
		});
		this.removeArchiveThread.setName("RemoveArchive");
		// The archive move runs at minimum priority; the password change below uses maximum
		// priority.
		this.removeArchiveThread.setPriority(Thread.MIN_PRIORITY);
		this.removeArchiveThread.start();
	}

	/**
	 * A null return from the chooser leaves the text field unchanged.
	 */
	void fileChooserButtonClicked() {
		final FileChooser fchooser = new FileChooser();
		final File file = fchooser.getTargetDirectory();
		if (file != null) {
			this.newFolderInpText.setText(file.getAbsolutePath());
		}
	}

	/**
	 * Both the old and new password must pass stringOk, so an empty value, a single space, or text
	 * equal to the archive path makes the click do nothing with no message. The new password must
	 * match the repeat field exactly; otherwise an error dialog is shown. The change starts only
	 * after the user confirms the warning.
	 */
	void passOkButtonClicked() {
		// getPassword returns char arrays; String.valueOf turns them into strings only for these
		// checks.
		if (stringOk(String.valueOf(this.newPasswordField.getPassword())) && stringOk(String.valueOf(this.oldPasswordField.getPassword()))) {
			if (String.valueOf(this.newPasswordField.getPassword()).equals(String.valueOf(this.newPasswordRepeatField.getPassword()))) {
				final ConfirmDialog dialog = new ConfirmDialog(
					"ACHTUNG: Wenn Sie JETZT Ihr Passwort ändern, gilt dieses\n\r(a) für den Programmzugriff als auch\n\r(b) für alle "
						+ "bereits importierten Archiv-Daten.\n\rEin NEUER Datenimport (aktuelles CD-Archiv) ist nur mit Ihrem ALTEN"
						+ " Passwort möglich.\n\r \n\rWollen Sie das vorhandene Passwort ändern?",
					"Info",
					1
				);
				if (dialog.getValue()) {
					changePassword();
				}
			} else {
				final ErrorDialog err = new ErrorDialog("Die neuen Passwörter sind nicht identisch.");
				err.show();
			}
		}
	}

	/**
	 * Disables the archive tab and swaps the password buttons for the progress label and bar. The
	 * PasswordChanger constructor then runs on a high-priority worker thread, and afterwards all
	 * three password fields are cleared and the dialog is hidden on the event dispatch thread.
	 */
	private void changePassword() {
		SettingsDialog.this.mainPanel.setEnabledAt(
			SettingsDialog.this.mainPanel.indexOfComponent(SettingsDialog.this.archivePanel),
			false
		);
		SettingsDialog.this.passOkButton.setVisible(false);
		SettingsDialog.this.passCancelButton.setVisible(false);
		SettingsDialog.this.passPrBarLable.setVisible(true);
		SettingsDialog.this.passPrBar.setVisible(true);
		SettingsDialog.this.archivePanel.revalidate();
		this.changePassThread = new Thread(new Runnable() {
			@Override
			public void run() {
				SettingsDialog.this.log.info("PasswordChanger Thread is started.");
				// Only the constructor is called and the instance is not kept; the raw char arrays
				// from both fields and this dialog are handed over.
				new PasswordChanger(
					SettingsDialog.this.oldPasswordField.getPassword(),
					SettingsDialog.this.newPasswordField.getPassword(),
					getMe()
				);
				// The dialog is updated on the event dispatch thread.
				SwingUtilities.invokeLater(() -> {
					SettingsDialog.this.passPrBarLable.setVisible(false);
					SettingsDialog.this.passPrBar.setVisible(false);
					SettingsDialog.this.passOkButton.setVisible(true);
					SettingsDialog.this.passCancelButton.setVisible(true);
					SettingsDialog.this.mainPanel.setEnabledAt(
						SettingsDialog.this.mainPanel.indexOfComponent(SettingsDialog.this.archivePanel),
						true
					);
					SettingsDialog.this.oldPasswordField.setText("");
					SettingsDialog.this.newPasswordField.setText("");
					SettingsDialog.this.newPasswordRepeatField.setText("");
					// The dialog is hidden after every run; no success or failure result is
					// checked here.
					getMe().setVisible(false);
					SettingsDialog.this.log.info("PasswordChanger Thread is stopped.");
				});
			}
		});
		this.changePassThread.setName("PasswordChanger");
		this.changePassThread.setPriority(Thread.MAX_PRIORITY);
		this.changePassThread.start();
	}

	/**
	 * Inside the anonymous Runnables `this` means the Runnable, so this helper gives them the
	 * dialog.
	 */
	private SettingsDialog getMe() {
		return this;
	}

	/**
	 * Returns false for null, an empty string, exactly one space, or text equal to the current
	 * dir.archive setting. Any other text, including several spaces, passes. Example: "  " passes,
	 * " " does not.
	 */
	private boolean stringOk(final String text) {
		if (text == null ||
			text.length() <= 0 ||
			text.equals(" ") ||
			text.equals(Settings.getInstance().getProperty("dir.archive"))
		)
		{
			return false;
		}
		return true;
	}

	/**
	 * Any cancel button only hides the dialog without saving. Each save writes only its own tab's
	 * settings and then hides the dialog. Sources not matched here, such as buttons with their own
	 * listeners, are ignored.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		if (e.getSource().equals(this.passCancelButton) ||
			e.getSource().equals(this.archiveCancelButton) ||
			e.getSource().equals(this.generalSettingsCancelButton) ||
			e.getSource().equals(this.viewCancelButton)
		) {
			setVisible(false);
		} else if (e.getSource().equals(this.newPasswordRepeatField)) {
			passOkButtonClicked();
		} else if (e.getSource().equals(this.generalSettingsSaveButton)) {
			saveGeneralSettings();
		} else if (e.getSource().equals(this.archiveIndexStartButton)) {
			startArchiveIndexCheck();
		} else if (e.getSource().equals(this.viewSaveButton)) {
			saveViewSettings();
		}
	}

	/**
	 * Casts the selected items back to SortDirection, stores both, and flags ViewController to
	 * refresh its tabs so the new order takes effect.
	 */
	private void saveViewSettings() {
		Settings.getInstance().setArchiveYearSortDirection((SortDirection) this.yearSortComboBox.getSelectedItem());
		Settings.getInstance().setArchiveMonthSortDirection((SortDirection) this.monthSortComboBox.getSelectedItem());
		ViewController.getInstance().setRefreshTabs(true);
		setVisible(false);
	}

	private void startArchiveIndexCheck() {
		// Calls importFiles with no file argument and fixed flags; the information dialog is shown
		// right after this call returns.
		ImportController.getInstance().importFiles(null, true, true, false, true);
		final InformationDialog dialog = new InformationDialog(
			"Die Suchindexüberprüfung wird nun im Hintergrund ausgeführt. "
				+ "In der Zeit sind einige Menüpunkte nicht verfügbar."
		);
		dialog.show();
	}

	/**
	 * Stores the checkbox as the text "true" or "false", and the export convention by its config
	 * value name rather than as the object.
	 */
	private void saveGeneralSettings() {
		Settings.getInstance().setProperty(
			"startup.indexCheck",
			Boolean.valueOf(this.archiveIndexOnStartupCheckBox.isSelected()).toString()
		);
		Settings.getInstance().setProperty(
			"export.namingConventionName",
			((ExportNamingConvention) this.generalSettingsExportNamingConventionComboBox.getSelectedItem())
				.getConfigValueName()
		);
		setVisible(false);
	}

	/**
	 * Public access to the password progress bar.
	 */
	public JProgressBar getPassPrBar() {
		return this.passPrBar;
	}

	/**
	 * Public access to the password progress label.
	 */
	public JLabel getPasPrBarLable() {
		return this.passPrBarLable;
	}

	/**
	 * Only WINDOW_CLOSING is acted on. While either worker thread is alive, closing is ignored and
	 * the dialog stays visible; otherwise it is hidden.
	 */
	@Override
	protected void processWindowEvent(final WindowEvent e) {
		if ((e.getID() == WindowEvent.WINDOW_CLOSING)
			&& (this.changePassThread == null || !this.changePassThread.isAlive())
			&& (this.removeArchiveThread == null || !this.removeArchiveThread.isAlive())
		) {
			setVisible(false);
		}
	}

	/**
	 * Public access to the archive-move progress label.
	 */
	public JLabel getPrBarLable() {
		return this.prBarLable;
	}
}
