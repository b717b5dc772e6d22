package de.garritix.lohnview.GUI.dialogs;

import com.borland.jbcl.layout.VerticalFlowLayout;

import de.garritix.lohnview.Definitions;
import de.garritix.lohnview.ImportController;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.io.ArchiveRemover;
import de.garritix.lohnview.io.FileChooser;
import de.garritix.lohnview.io.exportNamingCoventions.ExportNamingConvention;
import de.garritix.lohnview.secure.PasswordChanger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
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
 * Der Dialog, in welchem die Einstellungen des Lohnarchives vorgenommen werden können.
 */


public class SettingsDialog extends JDialog implements ActionListener
{
	private final Logger log 							= Logger.getLogger(getClass());
	/**
	 * Set just before the move thread starts and reset to null when it ends. The thread reads the
	 * target from here.
	 */
	private File newArchiveDirectory 				= null;
	private final JTabbedPane mainPanel 			= new JTabbedPane();
	private final JPanel archivePanel 				= new JPanel();
	private final JPanel passPanel 					= new JPanel();
	private final JPanel archiveFileChooserPanel 	= new JPanel();
	private final JPanel archiveInputPanel 			= new JPanel();
	private final JPanel archiveButtonPanel 		= new JPanel();
	private final JPanel passInputPanel 			= new JPanel();
	private final JPanel passButtonPanel 			= new JPanel();
	private final JPanel generalSettingsInputPanel	= new JPanel();
	private final JPanel generalSettingsButtonPanel = new JPanel();
	private final JPanel generalSettingsPanel		= new JPanel();
	private final JTextField newFolderInpText 		= new JTextField();
	private final JTextField oldFolderInputText 	= new JTextField();
	private final JPasswordField oldPasswordField 	= new JPasswordField();
	private final JPasswordField newPasswordField 	= new JPasswordField();
	private final JPasswordField newPasswordRepeatField = new JPasswordField();
	private final JProgressBar passPrBar 			= new JProgressBar();
	private final JProgressBar prBar 				= new JProgressBar();
	private final JLabel passPrBarLable 			= new JLabel();
	private final JLabel prBarLable 				= new JLabel();
	private final JButton archiveOkButton 			= new JButton("Archiv verschieben");
	private final JButton archiveCancelButton 		= new JButton("Abbrechen");
	private final JButton passOkButton 				= new JButton("Passwort ändern");
	private final JButton passCancelButton 			= new JButton("Abbrechen");
	private final JButton fileChooserButton 		= new JButton("...");
	private final JButton generalSettingsCancelButton = new JButton("Abbrechen");
	private final JButton generalSettingsSaveButton = new JButton("speichern");
	private final JButton archiveIndexStartButton   = new JButton("Suchindex jetzt prüfen");
	private final JCheckBox archiveIndexOnStartupCheckBox   = new JCheckBox();
	private final PassOkButtonAction passOkListener = new PassOkButtonAction(this);
	private final JComboBox<ExportNamingConvention> generalSettingsExportNamingConventionComboBox = new JComboBox<ExportNamingConvention>(Definitions.EXPORT_NAMING_CONVENTIONS);
	/**
	 * Both worker threads are kept so processWindowEvent can tell whether a job is still running.
	 */
	private Thread changePassThread 				= null;
	private Thread removeArchiveThread 				= null;
	
	/**
	 * @param frame der Parent-Frame, ueber welchem der Dialog angezeigt wird.
	 * @param title der Titel des Dialogs.
	 * @param modal true, wenn dieser Dialog modal sein soll.
	 */
	public SettingsDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
	
		// If init or pack throws, the stack trace is printed and the dialog is still centred and
		// can be shown.
		try
		{
			init();
			pack();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		//position center center
		setLocation((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 2 - getWidth() / 2,
				(int)Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 2 - getHeight() / 2);
	}
	
	/**
	 * Die initialisierung des Dialogs
	 */
	private void init()
	{
		setResizable(true);
		//create specifications for the input panels
		final Border etchedBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
		final TitledBorder passTitledBorder = new TitledBorder(etchedBorder, "Passwort ändern");
		final TitledBorder archiveTitledBorder = new TitledBorder(etchedBorder, "Archiv verschieben");
		final TitledBorder generalSettingsTitledBorder = new TitledBorder(etchedBorder, "Allgemein");
		//initialize the text-input and display fields
		oldPasswordField.setText("");
		newPasswordField.setText("");
		newPasswordRepeatField.setText("");
		// Pressing Enter in the repeat field reaches actionPerformed and runs the same check as
		// the OK button.
		newPasswordRepeatField.addActionListener(this);
		
		// The current directory is only displayed. Only the new path can be typed.
		oldFolderInputText.setEditable(false);
		// we get the previously configured Archive-Dir from the config-file
		oldFolderInputText.setText(Settings.getInstance().getProperty("dir.archive"));
		//start with an empty new archive path
		newFolderInpText.setText("");
		// All progress labels and bars stay hidden until a move or password change runs.
		passPrBarLable.setText("Bitte warten...");
		passPrBarLable.setVisible(false);
		passPrBar.setVisible(false);
		prBarLable.setText("Bitte warten...");
		prBarLable.setVisible(false);
		prBar.setVisible(false);
		//register action listeners
		//for the archive-tab
		archiveOkButton.addActionListener(new ArchiveOkButtonAction(this));
		// All three cancel buttons go to actionPerformed, which only hides the dialog and writes
		// no settings.
		archiveCancelButton.addActionListener(this);
		//the password tab
		passOkButton.addActionListener(passOkListener);
		passCancelButton.addActionListener(this);
		//the file-Chooser button
		fileChooserButton.addActionListener(new FileChooserButtonAction(this));
		//the general settings panel
		generalSettingsCancelButton.addActionListener(this);
		generalSettingsSaveButton.addActionListener(this);
		
		archiveIndexStartButton.addActionListener(this);
		
		// create the archive tab
		archiveInputPanel.setLayout(new VerticalFlowLayout());
		archiveInputPanel.setBorder(archiveTitledBorder);
		archiveInputPanel.add(new JLabel("Aktuelles Archiv-Verzeichnis:"), null);
		archiveInputPanel.add(oldFolderInputText, null);
		archiveInputPanel.add(new JLabel("Neues Archiv-Verzeichnis:"), null);
		archiveInputPanel.add(archiveFileChooserPanel, null);
		archiveInputPanel.add(prBarLable, null);
		archiveInputPanel.add(prBar, null);
		
		archiveFileChooserPanel.setLayout(new BorderLayout());
		archiveFileChooserPanel.add(fileChooserButton, BorderLayout.EAST);
		archiveFileChooserPanel.add(newFolderInpText, BorderLayout.CENTER);
		
		archiveButtonPanel.setLayout(new FlowLayout());
		archiveButtonPanel.add(archiveOkButton, null);
		archiveButtonPanel.add(archiveCancelButton, null);
		
		// create the password tab
		passInputPanel.setBorder(passTitledBorder);
		passInputPanel.setLayout(new VerticalFlowLayout());
		passInputPanel.add(new JLabel("Altes Passwort:"), null);
		passInputPanel.add(oldPasswordField, null);
		passInputPanel.add(new JLabel("Neues Passwort:"), null);
		passInputPanel.add(newPasswordField, null);
		passInputPanel.add(new JLabel("Neues Passwort wiederholen:"), null);
		passInputPanel.add(newPasswordRepeatField, null);
		passInputPanel.add(passPrBarLable, null);
		passInputPanel.add(passPrBar, null);
		
		passButtonPanel.setLayout(new FlowLayout());
		passButtonPanel.add(passOkButton, null);
		passButtonPanel.add(passCancelButton, null);
		
		// define the archive panel
		archivePanel.setBorder(null);
		archivePanel.setInputVerifier(null);
		archivePanel.setLayout(new BorderLayout());
		archivePanel.add(archiveButtonPanel,  BorderLayout.SOUTH);
		archivePanel.add(archiveInputPanel, BorderLayout.CENTER);
		
		
		//create the general settings tab
		archiveIndexOnStartupCheckBox.setSelected(Boolean.parseBoolean(Settings.getInstance().getProperty("startup.indexCheck")));
		archiveIndexOnStartupCheckBox.setText("Suchindex beim Start prüfen");
		archiveIndexOnStartupCheckBox.setToolTipText("Diese Funktion prüft bei jeden Start von Lohnview den Suchindex. Während der Prüfung ist ein Zugriff auf die Dokumente leider nicht möglich.");
		generalSettingsInputPanel.setBorder(generalSettingsTitledBorder);
		generalSettingsInputPanel.setLayout(new VerticalFlowLayout());
		generalSettingsInputPanel.add(archiveIndexOnStartupCheckBox, null);
		generalSettingsInputPanel.add(archiveIndexStartButton, null);
		generalSettingsInputPanel.add(new JLabel("Format der Dateinamen bei PDF-Export:"));
		// A non-editable combo box ignores an item not in its list, so the first convention stays
		// selected then.
		generalSettingsExportNamingConventionComboBox.setSelectedItem(Settings.getInstance().getExportNamingConvention());
		generalSettingsInputPanel.add(generalSettingsExportNamingConventionComboBox, null);
		
		generalSettingsButtonPanel.setLayout(new FlowLayout());
		generalSettingsButtonPanel.add(generalSettingsSaveButton);
		generalSettingsButtonPanel.add(generalSettingsCancelButton);
		
		generalSettingsPanel.setBorder(null);
		generalSettingsPanel.setInputVerifier(null);
		generalSettingsPanel.setLayout(new BorderLayout());
		generalSettingsPanel.add(generalSettingsInputPanel, BorderLayout.NORTH);
		generalSettingsPanel.add(generalSettingsButtonPanel, BorderLayout.SOUTH);
		
		
		
		// create the password panel
		passPanel.setInputVerifier(null);
		passPanel.setLayout(new BorderLayout());
		passPanel.add(passInputPanel, BorderLayout.CENTER);
		passPanel.add(passButtonPanel, BorderLayout.SOUTH);
		//add the tabs to the main-panel
		mainPanel.setPreferredSize(new Dimension(400, 300));
		// Tabs are later disabled by component, through indexOfComponent, so their order can
		// change freely.
		mainPanel.add(archivePanel, "Archiv verschieben");
		mainPanel.add(passPanel, "Passwort ändern");
		mainPanel.add(generalSettingsPanel, "Allgemein");
		//add the main-panel to the global panel.
		getContentPane().add(mainPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Wird ausgefuehrt wenn man auf den Button "Archiv verschieben" klickt.
	 */
	void archiveOkButtonClicked()
	{
		// stringOk also rejects the current archive directory, so choosing the same path does
		// nothing and shows no message.
		if(stringOk(newFolderInpText.getText()))
		{
			File file = new File(newFolderInpText.getText());
			if(file.exists() == false)
			{
				// folder does not exists, ask user to create it
				ConfirmDialog conDialog = new ConfirmDialog("Verzeichnis \r\n" 
					+ file.getAbsolutePath() + "\r\nexistiert nicht.\n\r" +
					"Wollen Sie es erstellen?", "Info", 3);
				// Declining to create the folder aborts the move.
				if(conDialog.getValue() == false)
				{
					return;
				}
				// create the missing folders
				boolean result =  file.mkdirs();
				// mkdirs returns false if any folder could not be made. Nothing is moved then.
				if (result == false)
				{
					ErrorDialog err = new ErrorDialog(file.getAbsolutePath() + " konnte nicht erstellt werden.");
					err.show();
					return;
				}
			}
			// Stored in a field because the worker thread reads it. It is cleared when the thread
			// ends.
			newArchiveDirectory = file;
			removeArchive();
		}
	}
	
	/**
	 * Verschiebt das Archiv. Startet dazu den entsprechenden Thread.
	 */
	private void removeArchive()
	{
		// The password tab is disabled so a password change cannot start during the move. Closing
		// the window is blocked as well.
		mainPanel.setEnabledAt(mainPanel.indexOfComponent(passPanel), false);
		archiveButtonPanel.setVisible(false);
		prBarLable.setVisible(true);
		prBar.setVisible(true);
		// Indeterminate because the move reports no count to show progress against.
		prBar.setIndeterminate(true);
		// Revalidate so the newly visible label and bar get laid out.
		archiveInputPanel.revalidate();
		removeArchiveThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				log.info("RemoveArchive Thread is started.");
				ArchiveRemover archRem = new ArchiveRemover(getMe());
				final boolean removed = archRem.removeTo(newArchiveDirectory);
				// The dialog is updated on the event dispatch thread.
				SwingUtilities.invokeLater(() -> {
					// On failure the dialog stays open so the user can try again. On success it is
					// hidden.
					if(!removed)
					{
						ErrorDialog err = new ErrorDialog("Archiv konnte nicht\r\n" +
								"verschoben werden!");
						err.show();
					}
					else
					{
						InformationDialog dialog = new InformationDialog("Archiv wurde verschoben.");
						dialog.show();
						getMe().setVisible(false);
					}
					// The controls are restored after both success and failure.
					prBarLable.setVisible(false);
					prBar.setVisible(false);
					archiveButtonPanel.setVisible(true);
					mainPanel.setEnabledAt(mainPanel.indexOfComponent(passPanel), true);
					// Shows whatever dir.archive holds once the move has finished.
					oldFolderInputText.setText(Settings.getInstance().getProperty("dir.archive"));
					log.info("RemoveArchive Thread is stopped.");
					newArchiveDirectory = null;
				});
			}
		});
		removeArchiveThread.setName("RemoveArchive");
		removeArchiveThread.setPriority(Thread.MIN_PRIORITY);
		removeArchiveThread.start();
	}
	
	/**
	 * Diese Methode wird aufgerufen wenn man im Archiv-Tab auf
	 * den Verzeichnis-Explorer-Button klickt.
	 * Sie wird benoetigt, damit aus dem File-Chooser z.B. das Desktop ausgewaehlt
	 * und dieses Desktop-Verzeichnis im Eingabe-Feld angezeigt werden kann.
	 */
	void fileChooserButtonClicked()
	{
		FileChooser fchooser = new FileChooser();
		File file = fchooser.getTargetDirectory();
		if(file != null)
		{
			newFolderInpText.setText(file.getAbsolutePath());
		}
	}
	
	/**
	 * Wird aufgerufen, wenn der Ok-Button im Passwort-Tab geklickt wird.
	 * prueft, ob die PW's naemlich stimmen.
	 * Wenn diese stimmen, wird ein confirmdialog angezeigt, auf dem man bestaetigen muss.
	 */
	void passOkButtonClicked()
	{
		// Both passwords must pass stringOk. Otherwise the click is ignored without a message.
		if(stringOk(String.valueOf(newPasswordField.getPassword())) &&
				stringOk(String.valueOf(oldPasswordField.getPassword())))
		{
			// Only the new password and its repetition are compared. The old one is checked by the
			// password changer.
			if(String.valueOf(newPasswordField.getPassword()).equals(String.valueOf(newPasswordRepeatField.getPassword())))
			{
				ConfirmDialog dialog = new ConfirmDialog("ACHTUNG: Wenn Sie JETZT Ihr Passwort ändern, gilt dieses\n\r"
						+ "(a) für den Programmzugriff als auch\n\r(b) für alle bereits importierten Archiv-Daten.\n\r"
						+ "Ein NEUER Datenimport (aktuelles CD-Archiv) ist nur mit Ihrem ALTEN Passwort möglich.\n\r"
						+ " \n\rWollen Sie dass vorhandene Passwort ändern?", "Info", 1);
				// The change starts only after the user confirms.
				if(dialog.getValue())
				{
					changePassword();
				}
			}
			else
			{
				ErrorDialog err = new ErrorDialog("Die neuen Passwörter sind nicht identisch.");
				err.show();
			}
		}
	}
	
	/**
	 * Aendert das Passwort des Archives. Startet dazu den entsprechenden Thread.
	 */
	private void changePassword()
	{
		// A change that is still running is not started a second time.
		if(changePassThread != null && changePassThread.isAlive())
		{
			return;
		}
		changePassThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				log.info("PasswordChanger Thread is started.");
				// The archive tab is disabled so an archive move cannot start while passwords
				// change.
				mainPanel.setEnabledAt(mainPanel.indexOfComponent(archivePanel), false);
				passOkButton.setVisible(false);
				passCancelButton.setVisible(false);
				passPrBarLable.setVisible(true);
				passPrBar.setVisible(true);
				archivePanel.revalidate();
				new PasswordChanger(oldPasswordField.getPassword(), newPasswordField.getPassword(), getMe());
				// The controls come back once the PasswordChanger constructor returns.
				passPrBarLable.setVisible(false);
				passPrBar.setVisible(false);
				passOkButton.setVisible(true);
				passCancelButton.setVisible(true);
				mainPanel.setEnabledAt(mainPanel.indexOfComponent(archivePanel), true);
				// The fields are cleared and the dialog hidden after every attempt.
				oldPasswordField.setText("");
				newPasswordField.setText("");
				newPasswordRepeatField.setText("");
				getMe().setVisible(false);
				log.info("PasswordChanger Thread is stopped.");
			}
		});
		changePassThread.setName("PasswordChanger");
		changePassThread.setPriority(Thread.MAX_PRIORITY);
		changePassThread.start();
	}
	
	/**
	 * Gibt den aktuellen Dialog (this) zurueck.
	 * @return this
	 */
	private SettingsDialog getMe() { return this; }
	
	/**
	 * Gibt true zurueck, wenn der uebergebene String nicht null, nicht " ", und laenger als 0 ist.
	 * Dabei wird auch geprueft, ob string evtl. der Wert von konfig.get("dir.archive") hat.
	 * @param s der zu pruefende String s
	 * @return true, wenn String s einen ok-Wert hat
	 */
	private boolean stringOk(String s)
	{
		// Accepts a string only if it is non-null, non-empty, not exactly one space and not equal
		// to dir.archive. For example "  " (two spaces) passes, while " " fails.
		if(s != null && s.length() > 0 && s.equals(" ") == false
				&& s.equals(Settings.getInstance().getProperty("dir.archive")) == false)
		{
			return true;
		}
		return false;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// One listener serves several components and tells them apart by event source.
		if(e.getSource().equals(passCancelButton) || e.getSource().equals(archiveCancelButton)
			|| e.getSource().equals(generalSettingsCancelButton))
		{
			// cancel button of the pass, archive or general settings panel has been clicked
			setVisible(false);
		}
		else if(e.getSource().equals(newPasswordRepeatField))
		{
			// new password field has been confirmed by pressing enter
			passOkButtonClicked();
		}
		else if(e.getSource().equals(generalSettingsSaveButton))
		{
			// OK button of the settings panel has been clicked
			saveGeneralSettings();
		}
		else if(e.getSource().equals(archiveIndexStartButton))
		{
			// archive index check is called manually
			startArchiveIndexCheck();
		}
	}

	/**
	 * Starts the Archive-Index check manually.
	 */
	private void startArchiveIndexCheck()
	{
		ImportController.getInstance().importFiles(null, true, true, false, true);
		// The user is told the check runs in the background and that some menu items are
		// unavailable meanwhile.
		InformationDialog dialog = new InformationDialog("Die Suchindexüberprüfung wird nun im Hintergrund ausgeführt. In der Zeit sind einige Menüpunkte nicht verfügbar.");
		dialog.show();
	}
	
	/**
	 * Saves the settings
	 */
	private void saveGeneralSettings()
	{
		// Stored as "true" or "false", which Boolean.parseBoolean reads back in init.
		Settings.getInstance().setProperty("startup.indexCheck", Boolean.valueOf(archiveIndexOnStartupCheckBox.isSelected()).toString());
		// The convention's config name is stored, not the entry shown in the combo box.
		Settings.getInstance().setProperty("export.namingConventionName", ((ExportNamingConvention)generalSettingsExportNamingConventionComboBox.getSelectedItem()).getConfigValueName());
		setVisible(false);
	}

	/**
	 * @return the passPrBar
	 */
	public JProgressBar getPassPrBar()
	{
		return passPrBar;
	}

	/**
	 * @return the pasPrBarLable
	 */
	public JLabel getPasPrBarLable()
	{
		return passPrBarLable;
	}

	/**
	 * Wird ausgefuehrt wenn man auf das X dieses Dialogs klickt.
	 * @see java.awt.Window#processWindowEvent(java.awt.event.WindowEvent)
	 */
	@Override
	protected void processWindowEvent(WindowEvent e)
	{
		// Only closing is handled. The window ignores it while either worker thread is still
		// alive.
		if((e.getID() == WindowEvent.WINDOW_CLOSING)
				&& (changePassThread == null  || !changePassThread.isAlive())
				&& (removeArchiveThread == null  || !removeArchiveThread.isAlive()))
		{
			this.setVisible(false);
		}
	}

	/**
	 * @return the prBarLable
	 */
	public JLabel getPrBarLable()
	{
		return prBarLable;
	}
}
