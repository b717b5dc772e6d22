/*
 * Decrypts a stored PDF and shows it in the inherited viewer, turning each decryption or read
 * failure into a German dialog. showFile drives the flow: decryptFile tries the shared
 * SecureManager first and falls back to a password-derived LDSecureManager held in secure. On a
 * padding failure the user may enter a new password; actionPerformed builds the key from pwDialog,
 * and showFile then calls itself again.
 */
package de.garritix.lohnview.GUI.plugins;

import de.garritix.lohnview.GUI.dialogs.ConfirmDialog;
import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.secure.PasswordDialog;
import de.garritix.lohnview.secure.SecureManager;
import de.garritix.util.FileHelper;
import de.garritix.util.secure.KeyException;
import de.garritix.util.secure.LDSecureManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class DocumentViewer extends LDPDFViewer implements ActionListener {

	private final Logger log = Logger.getLogger(getClass());

	/**
	 * Created only when the user asks to retry a password; actionPerformed reads the password from
	 * it.
	 */
	private PasswordDialog pwDialog = null;

	/**
	 * Password-derived manager used as the fallback in decryptFile; null means no usable password
	 * key is held.
	 */
	private LDSecureManager secure = null;

	/**
	 * Any caught failure leaves decBytes null, so the file reaches the viewer only after a
	 * successful decrypt.
	 */
	public void showFile(File file) {
		byte[] decBytes = null;
		try {
			decBytes = this.decryptFile(file);
		} catch (FileNotFoundException e) {
			log.error(e);
			ErrorDialog errdialog = new ErrorDialog(file.getName()
					+ " konnte nicht gefunden werden.\r\n"
					+ "Grund: Datei wurde wahrscheinlich manuell gelöscht oder\r\n"
					+ "       das Laufwerk ist nicht bereit.\r\n"
					+ "Lösung: Führen Sie die Aktualisierung durch.");
			errdialog.show();
		} catch (IllegalStateException e) {
			ErrorDialog errdialog = new ErrorDialog(file.getName()
					+ " kann nicht angezeigt werden.\n\r" + e);
			errdialog.show();
			log.error(e);
		} catch (IllegalBlockSizeException e) {
			ConfirmDialog conf = new ConfirmDialog("Datei \"" + file
					+ "\" ist beschädigt.\r\n "
					+ "Wollen Sie diese Datei löschen?", "Warnung",
					JOptionPane.WARNING_MESSAGE);
			log.warn(file + " ist beschaedigt.");

			// The file is deleted only when the confirm dialog returns true; a failed delete is
			// not logged.
			if (conf.getValue())
				if (file.delete())
					log.info(file + " gelöscht");
		} catch (BadPaddingException e) {
			// Drops the current password key first, so a wrong key is not reused on the retry.
			secure = null;
			ConfirmDialog err = new ConfirmDialog("Datei \"" + file.getName()
					+ "\" kann nicht entschlüsselt werden.\r\n"
					+ "Grund: Passwort passt nicht.\r\n\r\n"
					+ "Wollen Sie mit einem anderen Passwort versuchen?",
					"Fehler", JOptionPane.ERROR_MESSAGE);
			if (err.getValue()) {
				pwDialog = new PasswordDialog(null, this, true);
				pwDialog.setVisible(true);
				// Retries with whatever key actionPerformed left in secure; another wrong password
				// leads back here and prompts again.
				showFile(file);
			} else
				log.error(e);
		} catch (KeyException e) {
			ErrorDialog errdialog = new ErrorDialog(file.getName()
					+ " kann nicht angezeigt werden.\n\r" + e);
			errdialog.show();
			log.error(e);
		} catch (IOException e) {

			ConfirmDialog conf = new ConfirmDialog("Datei \"" + file
					+ "\" ist beschädigt.\r\n "
					+ "Wollen Sie diese Datei löschen?", "Warnung",
					JOptionPane.WARNING_MESSAGE);
			log.warn(file + " ist beschaedigt.");

			if (conf.getValue())
				if (file.delete())
					log.info(file + " gelöscht");
		}

		if (decBytes != null)
			this.sendToViewer(file, decBytes);
	}

	private byte[] decryptFile(File file) throws IllegalStateException,
			IllegalBlockSizeException, BadPaddingException, KeyException,
			IOException {

		byte[] decBytes = null;
		try {
			// The default manager is tried first; the file is read a second time for the fallback
			// below.
			decBytes = SecureManager.getInstance().decrypt(
					FileHelper.getBytes(file));
		} catch (BadPaddingException e) {
			// With no password key, a fresh BadPaddingException sends showFile into its password
			// prompt; a padding failure from secure.decrypt propagates the same way.
			if (secure == null)
				throw new BadPaddingException();
			decBytes = secure.decrypt(FileHelper.getBytes(file));
		}

		return decBytes;

	}

	private void sendToViewer(File pdfFile, byte[] decBytes) {
		if (decBytes != null)
			try {
				this.showPDF(pdfFile, decBytes);
			} catch (Exception e1) {
				log.error(e1);
				ErrorDialog dialog = new ErrorDialog(e1.toString());
				dialog.show();
			}

	}

	/**
	 * Expects pwDialog to be set, as showFile does before showing it. A failed key generation
	 * leaves secure null and reports a wrong password; the dialog is hidden either way.
	 */
	public void actionPerformed(ActionEvent e) {

		secure = new LDSecureManager();
		try {
			secure.generateKey(pwDialog.getPassword());
		} catch (Exception e1) {
			secure = null;
			ErrorDialog errdialog = new ErrorDialog("Passwort ist falsch...");
			errdialog.show();
		}

		pwDialog.setVisible(false);
	}

}
