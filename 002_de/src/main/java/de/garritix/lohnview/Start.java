/*
 * Boots the application. main reads optional -configPath and -userPath arguments and points the
 * data directory, the validate file and the config file at those directories. It then constructs
 * Start, whose constructor stores the install path and version in user preferences, shows a splash
 * while the main frame is built, and opens a password dialog. That dialog reports its OK action
 * back to actionPerformed, which derives a key from the entered password. With an existing
 * validate file it decrypts the file to check the password; on first start it writes a new
 * encrypted validate file.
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
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.prefs.Preferences;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

public class Start implements ActionListener{

  private static final Logger log = Logger.getLogger(Start.class);

  boolean packFrame = false;
  /**
   * Set in the constructor; actionPerformed reads the password from it and uses its concrete type
   * to choose between checking and creating the validate file.
   */
  private PasswordDialogIF    pwDialog = null;

  public Start(){

    System.setProperty("file.encoding","utf-8");

    log.info(System.getProperty("file.encoding"));
    log.info("Java Version: " + System.getProperty("java.vendor") + " - "
        + System.getProperty("java.version"));
    log.info("OS Version: " + System.getProperty("os.name") + " - " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")");
    log.info("LohnView Version: " + Definitions.VERSION.toString());

    Preferences pr = null;

     //Verzeichnis unter dem wir Nutzerspezifische Einstellungen ablegen
    if(new Boolean(Settings.getInstance().getProperty("trial"))){
      // A true trial setting uses a separate preferences node, so trial and full installs keep
      // their stored path and version apart.
      pr = Preferences.userRoot().node("lohnview trial");
    }else{
      pr = Preferences.userRoot().node("lohnview");
    }

    // Pfad unter dem das Program liegt
   String path =  (new File("")).getAbsolutePath().toLowerCase();

    // Pfad nur speichern, wenn er höchstens 8192 Zeichen lang ist
    if(path.length() <= 8192 ){

      // The working directory, lowercased, is stored only up to 8192 characters, because
      // Preferences.put throws IllegalArgumentException for values longer than
      // Preferences.MAX_VALUE_LENGTH (8192).
      pr.put("path",path );
    }

    pr.put("version", Definitions.VERSION.toString());

    //Splash
    JWindow splash = new SplashScreen();
    splash.setVisible(true);

    // The frame is built while the splash is visible, and the two-second sleep keeps the splash on
    // screen at least that long before it is disposed.
    MainFrame frame = MainFrame.getInstance();

    try {
      Thread.sleep(2000);
    }catch (InterruptedException e){}

    splash.setVisible(false);
    splash.dispose();
    splash = null;

    //direkt password eingabefenster anzeigen
    File f = Settings.VALIDATE_FILE;

    // A missing or zero-length validate file means no password has been stored yet, so the
    // first-start dialog is used; otherwise the existing password is checked against the file.
    if (!f.exists() || !(f.length()!=0)) {
      pwDialog = new FirstStartPasswordDialog(frame,this);
    }else {
      pwDialog = new PasswordDialog(frame,this,false);
    }

    pwDialog.show();

    // packFrame stays false unless changed, so by default the frame keeps its preset size and is
    // only validated, not packed.
    if (packFrame) {
      frame.pack();
    }
    else {
      frame.validate();
    }

    //x,y Werte laden und zum setzen bei setLoacion der Hauptform nutzten

    float x = 0;
    float y = 0;
    // Saved coordinates are parsed as floats; parseFloat throws if a setting holds no number.
    x = Float.parseFloat(Settings.getInstance().getProperty("frame.x"));
    y = Float.parseFloat(Settings.getInstance().getProperty("frame.y"));

    // Negative values for both coordinates mean no saved position. Unless the frame is maximized
    // it is centered, with its size first clipped to the screen so the offsets never go negative;
    // for example, a 1920x1080 screen and a 1000x800 frame give x=460, y=140.
    if (x < 0 && y < 0 && frame.getExtendedState() != Frame.MAXIMIZED_BOTH) {
      //Center the window
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension frameSize = frame.getSize();
      if (frameSize.height > screenSize.height) {
        frameSize.height = screenSize.height;
      }
      if (frameSize.width > screenSize.width) {
        frameSize.width = screenSize.width;
      }
      x = (screenSize.width - frameSize.width) / 2;
      y = (screenSize.height - frameSize.height) / 2;
    }
    //Hauptfenster an die gespeicherte Position bringen oder zentrieren
    frame.setLocation((int)x,(int)y);

    /// Maximieren/Minimieren auch setzen
    frame.setExtendedState(Integer.parseInt(Settings.getInstance().getProperty("frame.max")));

    // The frame is shown only after the password dialog step and positioning, and the update check
    // runs after it is visible.
    frame.setVisible(true);

    //Programmupdate Prüfen
    UpdateController.getInstance().check4Update();

  }

  public static void main(String[] args) {

    // The look and feel is queued for the event dispatch thread; main goes on parsing arguments
    // and building Start on its own thread without waiting.
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {

        setLookAndFeel();

      }
    });

    boolean useAlternativeConfigPath = false;
    boolean useAlternativeUserPath = false;
    File configPath = null;
    File userPath = null;

    log.info("Startparams: "+ args.length);
    if (args.length > 0){
      boolean configPathArg = false;
      boolean userPathArg = false;
      // Arguments are read as flag/value pairs. A -configPath or -userPath flag (any case) sets a
      // pending marker, so the next argument becomes that directory; for example, "-userPath
      // /tmp/u" makes /tmp/u the user path. Other arguments are ignored.
      for (String arg: args) {
        log.debug("processing arg: "+ arg);

        if (configPathArg) {
          configPathArg = false;
          configPath = new File(arg);
          // The directory must already exist and be readable and writable; any failed check logs
          // and returns from main, so the application never starts.
          if  (!configPath.exists()) {
            log.error("configPath does not exist: "+ configPath);
            System.out.println("Please create it first!");
            return;
          }
          if  (!configPath.isDirectory()) {
            log.error("configPath is not a directory: "+ configPath);
            return;
          }
          if (!configPath.canRead()) {
            log.error("Cannot read from configPath: "+ configPath);
            return;
          }
          if (!configPath.canWrite()) {
            log.error("Cannot write to configPath: "+ configPath);
            return;
          }
          useAlternativeConfigPath = true;
        } else if (arg.equalsIgnoreCase("-configPath")) {
          configPathArg = true;
        } else if (userPathArg){
          userPathArg = false;
          userPath = new File(arg);
          if  (!userPath.exists()) {
            log.error("userPath does not exist: "+ userPath);
            log.error("Please create it first!");
            return;
          }
          if  (!userPath.isDirectory()) {
            log.error("userPath is not a directory: "+ userPath);
            return;
          }
          if (!userPath.canRead()) {
            log.error("Cannot read from userPath: "+ userPath);
            return;
          }
          if (!userPath.canWrite()) {
            log.error("Cannot write to userPath: "+ userPath);
            return;
          }
          useAlternativeUserPath = true;
        } else if (arg.equalsIgnoreCase("-userPath")){
          userPathArg = true;
        }
      }
    }

    if (useAlternativeConfigPath) {
      log.info("using alternative configPath "+ configPath);
      // Data then lives in a LohnviewData subdirectory of the given config path.
      Definitions.LOHNVIEW_DATA = configPath.toString() + File.separator + "LohnviewData";
    }

    if (useAlternativeUserPath) {
      log.info("using alternative userPath "+ userPath);
      // The user path redirects both the password validation file and the config file, and this
      // must happen before new Start(), since the constructor and actionPerformed read
      // Settings.VALIDATE_FILE.
      Settings.VALIDATE_FILE = new File(userPath.toString()+ File.separator + "validate.ld");
      Definitions.CONFIG_FILE = new File(userPath.toString() + File.separator + "config");
    }

    new Start();
  }

  protected static void setLookAndFeel() {

    try {
      try {
        // Outside macOS, Nimbus is chosen if it is installed; otherwise the default stays. On
        // macOS the system look and feel is used. If either fails, the cross-platform look and
        // feel is tried and its own failure is ignored.
        if (!SystemUtils.IS_OS_MAC_OSX) {
          UIManager.LookAndFeelInfo[] installedLookAndFeels = UIManager.getInstalledLookAndFeels();
          for (UIManager.LookAndFeelInfo info : installedLookAndFeels) {
              if ("Nimbus".equals(info.getName())) {
                UIManager.setLookAndFeel(info.getClassName());
                break;
              }
          }
        }
        else {
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
      }
      catch (Exception e) {
        try {
          UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        }
        catch (Exception ignore) {}
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Password OK event.
   */
  @Override
  public void actionPerformed(ActionEvent e) {

    try {

      // The key is derived before either branch, so both decryption and encryption use the
      // password just entered.
      SecureManager.getInstance().generateKey(pwDialog.getPassword());

      File testFile = Settings.VALIDATE_FILE;

      // An existing-password dialog is checked by decrypting the stored file. The first-start
      // dialog instead writes the version string encrypted with the new key, which is the file
      // later starts decrypt.
      if(pwDialog instanceof PasswordDialog){

        SecureManager.getInstance().decrypt(FileHelper.getBytes(testFile));

      }else{

        log.info("writing file : " + testFile.getAbsolutePath());

        FileOutputStream fos = new FileOutputStream(testFile);

        String validateStr = "Version: " + Definitions.VERSION;

        fos.write(SecureManager.getInstance().encrypt(validateStr.getBytes()));
        fos.close();
      }

      // Hidden only on success; when any exception is caught the dialog stays open, so the user
      // can try again.
      pwDialog.hide();

    }
    catch (NoSuchAlgorithmException e2) {
      JOptionPane.showMessageDialog(null,"FATAL: Starten des Programms ist nicht möglich!\r\n" +
                                    "Grund: Algorithmus wurde nicht gefunden.\r\n" +
                                    "Lösung: Eine Neuinstallation  könnte das Problem beheben."
                                   ,"Fehler"
                                   ,JOptionPane.ERROR_MESSAGE);

    } catch (InvalidKeySpecException e2) {
      log.error(e2);

      new ErrorDialog(this.getClass() + "\n\r" + e2).show();

    } catch (IllegalStateException e3) {
      log.error(e3);

      new ErrorDialog(this.getClass() + "\n\r" + e3).show();

    } catch (IllegalBlockSizeException e4) {
      log.error(e4);
      new ErrorDialog(this.getClass() + "\n\r" + e4).show();

    } catch (BadPaddingException e5) {
      // A decryption padding failure is reported as a wrong password, and the entered text is
      // cleared before the error is shown.
      ErrorDialog err = new ErrorDialog("Passwort ist falsch.");
      pwDialog.clearPassword();
      err.show();
    } catch (KeyException e6) {
      log.error(e6);
      new ErrorDialog(this.getClass() + "\n\r" + e6).show();

    } catch (IOException e7) {
      JOptionPane.showMessageDialog(null ,"FATAL: Starten des Programms nicht möglich!\r\n" +
                                    "Grund: Testdatei  ist beschädigt.\r\n" +
                                    "Lösung: Reinstallation  könnte das Problem beheben."
                                   ,"Fehler"
                                   ,JOptionPane.ERROR_MESSAGE);
      System.exit(0);
      log.error(e7);

    } catch (PasswordsNotEqualException e8){
      ErrorDialog err = new ErrorDialog("Die Passwörter sind nicht identisch oder leer.");
      err.show();    }
  }
}
