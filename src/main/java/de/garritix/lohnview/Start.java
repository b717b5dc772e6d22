/*
 * Starts the program. main applies the look and feel, reads the -configPath and -userPath options
 * into Definitions and the settings, and then constructs Start. The constructor shows a splash
 * screen, the main frame and a password dialog, then positions and shows the frame and checks for
 * updates. Start is also the dialog's ActionListener: actionPerformed derives a key from the
 * entered password, then either decrypts the existing validate file to test that password or, on
 * first start, writes a new encrypted one. Only on success does it hide the dialog and start the
 * USB listener, and the validate file from Settings decides which dialog appears.
 */
package de.garritix.lohnview;

import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.GUI.SplashScreen;
import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.secure.FirstStartPasswordDialog;
import de.garritix.lohnview.secure.PasswordDialog;
import de.garritix.lohnview.secure.PasswordDialogIF;
import de.garritix.lohnview.secure.PasswordsNotEqualException;
import de.garritix.lohnview.secure.SecureManager;
import de.garritix.lohnview.tools.UpdateController;
import de.garritix.util.FileHelper;
import de.garritix.util.secure.KeyException;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

public class Start implements ActionListener { 

	/**
	 * Selects pack over validate for the frame; with false, the frame keeps the size it already
	 * has.
	 */
	boolean packFrame = false;
	/**
	 * Kept so that actionPerformed can read the password from, clear or hide the dialog the
	 * constructor opened.
	 */
	private PasswordDialogIF pwDialog = null;
	private static final Logger log = Logger.getLogger ( Start.class );
	
	public Start () {
		try {
			
			// utf-8
			System.setProperty("file.encoding","utf-8");
			
			log.info(System.getProperty("file.encoding"));
			log.info("Java Version: " + System.getProperty("java.vendor")+" - "+System.getProperty("java.version"));
			log.info("OS Version: " + System.getProperty("os.name")+" - "+System.getProperty("os.version")+" ("+System.getProperty("os.arch")+")");
			log.info("User: " + SystemUtils.USER_NAME);
			log.info("User home: " + SystemUtils.USER_HOME);
			log.info("LohnView Version: " + Definitions.VERSION.toString());
							
			//Start SplashScreen
			JWindow splash = new SplashScreen();
			splash.setVisible(true);

			// main frame
			MainFrame frame = MainFrame.getInstance();
			
			// wait to show the splash screen
			try {
				// The splash stays visible for at least two seconds after the main frame has been
				// built.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			
			splash.setVisible(false);
			splash.dispose();
			splash = null;
			
			// show dialg to enter password
			File f = Settings.getInstance().getValidateFile();

			// An absent or empty validate file counts as a first start, so an empty leftover file
			// is handled as if there were none.
			if (f.exists() && (f.length() != 0)) {
				this.pwDialog = new PasswordDialog (frame, this, false);
			} else {
				log.info ( "first start" );
				this.pwDialog = new FirstStartPasswordDialog (frame, this);
			}
			// Once this call returns, the frame is positioned and shown; the password itself is
			// handled later in actionPerformed.
			this.pwDialog.show();
			
			/** Frame anzeigen */
			if (packFrame) {
				frame.pack();
			} else {
				frame.validate();
			}

			// Auf dem Bildschirm zentrieren
			float x = 0, y = 0;
			// Settings validation has already ensured these keys hold integers, so parseFloat gets
			// a number.
			x = Float.parseFloat(Settings.getInstance().getProperty(Settings.FRAME_X));
			y = Float.parseFloat(Settings.getInstance().getProperty(Settings.FRAME_Y));
				
			// Both coordinates negative, such as the default -5,-5, mean centre the window; this
			// tests the frame's current extended state, before the stored one is applied below.
			if ((x < 0) && (y < 0)
								&& (frame.getExtendedState() != JFrame.MAXIMIZED_BOTH)) {
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				Dimension frameSize = frame.getSize();

				// The frame size is clamped to the screen so the centred position is never
				// negative.
				if (frameSize.height > screenSize.height) {
					frameSize.height = screenSize.height;
				}
				if (frameSize.width > screenSize.width) {
					frameSize.width = screenSize.width;
				}

				// Integer division happens before the float assignment; for example, a 1920x1080
				// screen and an 800x600 frame give x=560 and y=240.
				x = (screenSize.width - frameSize.width) / 2;
				y = (screenSize.height - frameSize.height) / 2;
			}

			frame.setLocation((int)x,(int)y);

			// Applied after setLocation; the stored value was only checked for being an integer
			// during settings validation.
			frame.setExtendedState(Integer.parseInt(Settings.getInstance().getProperty(Settings.FRAME_MAX)));
				
			/** anzeigen */
			frame.setVisible(true);

			// Check for updates
			UpdateController.getInstance().check4Update();
		} catch (Throwable e) {
			// Any failure, including Errors, is only logged; the constructor returns normally and
			// the frame may stay hidden.
			log.error (e);
		}
	}
	
	public static void main ( String[] args ) {
		
		// Runs on the event thread; main waits for it, so every window gets the look and feel.
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					setLookAndFeel();
				}
			});
		} catch (InterruptedException | InvocationTargetException e) {
			log.error(e);
		}
		
		boolean useAlternativeConfigPath = false;
		boolean useAlternativeUserPath = false;
		File configPath = null;
		File userPath = null;

		log.info ( "Startparams: " + args.length );
		
		// check for program parameters
		if ( args.length > 0 ) {

			boolean configPathArg = false;
			boolean userPathArg = false;

			for ( String arg : args ) {
				
				log.debug ( "processing arg: " + arg );
				
				// check if the next argument should be interpreted as a config path
				if(configPathArg) {
					configPath = new File(arg);

					// throw exceptions
					if(!configPath.exists()) {
						// Each failed check returns from main before any settings are loaded or
						// any window is created.
						log.error("configPath does not exist: "+configPath);
						System.out.println("Please create it first!");
						return;
					}
					if(!configPath.isDirectory()) {
						log.error("configPath is not a directory: "+configPath);
						return;
					}
					if(!configPath.canRead()) {
						log.error("Cannot read from configPath: "+configPath);
						return;
					}
					if(!configPath.canWrite()) {
						log.error("Cannot write to configPath: "+configPath);
						return;
					}

					// set configPathArg to false again and notify
					configPathArg = false;
					useAlternativeConfigPath = true;

				} else if(arg.equalsIgnoreCase("-configPath")) {
					// trigger to interpret the next argument as a config path
					configPathArg = true;
				
				// check if the next argument should be interpreted as a user path
				} else if(userPathArg) {
					userPath = new File(arg);
					
					// throw exceptions
					if(!userPath.exists()) {
						log.error("userPath does not exist: "+userPath);
						log.error("Please create it first!");
						return;
					}
					if(!userPath.isDirectory()) {
						log.error("userPath is not a directory: "+userPath);
						return;
					}
					if(!userPath.canRead()) {
						log.error("Cannot read from userPath: "+userPath);
						return;
					}
					if(!userPath.canWrite()) {
						log.error("Cannot write to userPath: "+userPath);
						return;
					}
					
					// set userPathArg to false again, notify
					userPathArg = false;
					useAlternativeUserPath = true;
					
				} else if(arg.equalsIgnoreCase("-userPath")) {
					// trigger to interpret the next argument as a user path
					userPathArg = true;
				}
			}
		}


		// if both (-configPath and -userPath) are not set, the default Definitions should be used
		// if -configPath is set, configPath should be used as the LOHNVIEW_DATA
		if(useAlternativeConfigPath) {
			log.info("using alternative configPath "+configPath);
			// For example, -configPath /srv/lv gives /srv/lv/LohnviewData. This must happen before
			// the first Settings.getInstance call so that the defaults are built from it.
			Definitions.LOHNVIEW_DATA = configPath + File.separator +"LohnviewData";
		}
		// if -userPath is set, userPath should be used for the user dependent specifications (i.e. password, settings)
		if(useAlternativeUserPath) {
			log.info("using alternative userPath "+userPath);
			// The config file is set before the getInstance call on the next line, which is the
			// first one and therefore loads the settings from this file.
			Definitions.CONFIG_FILE = new File(userPath+File.separator+"config");
			// Overrides the archive-based validate file that construction just set, keeping the
			// password check in the user path.
			Settings.getInstance().setValidateFile(new File(userPath + File.separator + "validate.ld"));
		}
		
		new Start();
		
	}
	
	/**
	 * On systems other than macOS, Nimbus is chosen if it is installed, and otherwise the current
	 * look and feel is kept; on macOS the system look and feel is used. Any exception falls back
	 * to the cross-platform look and feel, and if that also fails the current one stays.
	 */
	protected static void setLookAndFeel() {
		try {
			try {
				if (!SystemUtils.IS_OS_MAC_OSX) {
					for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
						if ("Nimbus".equals(info.getName())) { //$NON-NLS-1$
							UIManager.setLookAndFeel(info.getClassName());
							break;
						}
					}
				} else {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}
				
			} catch (Exception e) {
				try {
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				} catch (Exception e2) {
					// don't care - use default
				}
			}
		} catch (Exception e2) {
			log.error(e2);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			// The key is generated first because both branches below use it; exceptions from
			// either step reach the catch blocks below.
			SecureManager.getInstance().generateKey(this.pwDialog.getPassword());
			
			File testFile = Settings.getInstance().getValidateFile();
			// The dialog type chosen in the constructor decides whether the password is checked or
			// a new validate file is created.
			if (this.pwDialog instanceof PasswordDialog) {
				// existing validate file: check the password by decrypting it
				SecureManager.getInstance().decrypt(FileHelper.getBytes(testFile));
			} else {
				log.info("writing file : " + testFile.getAbsolutePath());
				try (FileOutputStream fos = new FileOutputStream(testFile)) {
					String validateStr = "Version: " + Definitions.VERSION;
					// The new file holds the encrypted text "Version: " followed by the version;
					// later starts only need to decrypt it without a padding error.
					fos.write(SecureManager.getInstance().encrypt(validateStr.getBytes()));
				}
			}
			
			// Reached only when nothing above threw, so after any failure the dialog stays open
			// for another try.
			this.pwDialog.hide();
			
			// Drive Listener
			MainFrame.getInstance().getTabbedPane().getCdTab().initUsbStickListener();
		} catch (NoSuchAlgorithmException e1) {
			JOptionPane
					.showMessageDialog(
							null,
							"FATAL: Starten des Programms ist nicht möglich!\r\n"
									+ "Grund: Algorithmus wurde nicht gefunden.\r\n"
									+ "Lösung: Eine Neuinstallation  könnte das Problem beheben.",
							"Fehler", JOptionPane.ERROR_MESSAGE);
		} catch (InvalidKeySpecException e1) {
			
			this.log.error(e1);
			ErrorDialog err = new ErrorDialog(getClass() + "\n\r" + e1);
			err.show();
		} catch (IllegalStateException e1) {
			
			this.log.error(e1);
			ErrorDialog err = new ErrorDialog(getClass() + "\n\r" + e1);
			err.show();
		} catch (IllegalBlockSizeException e1) {
			
			this.log.error(e1);
			ErrorDialog err = new ErrorDialog(getClass() + "\n\r" + e1);
			err.show();
		} catch (BadPaddingException e1) {
			
			// A padding failure on decryption is taken as a wrong password: the field is cleared
			// and the dialog stays open.
			ErrorDialog err = new ErrorDialog("Passwort ist falsch.");
			this.pwDialog.clearPassword();
			err.show();
		} catch (KeyException e1) {
			
			this.log.error(e1);
			ErrorDialog err = new ErrorDialog(getClass() + "\n\r" + e1);
			err.show();
		} catch (IOException e1) {
			
			// Reading or writing the validate file failed.
			JOptionPane
					.showMessageDialog(
							null,
							"FATAL: Starten des Programms nicht möglich!\r\n"
									+ "Grund: Testdatei  ist beschädigt.\r\n"
									+ "Lösung: Reinstallation  könnte das Problem beheben.",
							"Fehler", JOptionPane.ERROR_MESSAGE);
			this.log.error(e1);
			
		} catch (PasswordsNotEqualException e1) {
			
			// The password dialog remains open, so the user can enter both passwords again.
			ErrorDialog err = new ErrorDialog(
					"Die Passwörter sind nicht identisch oder leer.");
			err.show();
		}
	}
	
	
}
