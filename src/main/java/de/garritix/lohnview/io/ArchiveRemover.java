package de.garritix.lohnview.io;

import de.garritix.lohnview.GUI.dialogs.OptionDialog;
import de.garritix.lohnview.GUI.dialogs.SettingsDialog;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.ViewController;
import de.garritix.lohnview.tools.IoUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Moves the Lohnpaket and Index folders out of dir.archive to a new target, then points
 * dir.archive at the target.
 */
public class ArchiveRemover
{

	private final Logger log = Logger.getLogger(getClass());

	private boolean rewriteAll = false;

	/** Set when the user skips an entry that already exists in the target. */
	private boolean skipped = false;

	/** The dialog which shows the process progress. */
	private SettingsDialog stDialog = null;

	public ArchiveRemover(SettingsDialog settingsDialog)
	{
		this.stDialog = settingsDialog;
	}

	/**
	 * Removes the archive to the given target dir
	 * 
	 * @param target
	 *            the targetDir
	 */
	public boolean removeTo(File target)
	{
		// Both folders are created if missing, so the rename or copy below always has a source.
		File docs = new File(Settings.getInstance().getProperty("dir.archive")
				+ File.separator
				+ "Lohnpaket");
		if (!docs.exists())
		{
			docs.mkdir();
		}

		File inds = new File(Settings.getInstance().getProperty("dir.archive")
				+ File.separator
				+ "Index");
		if (!inds.exists())
		{
			inds.mkdir();
		}

		try
		{
			// A rename is tried first. If it fails, for example across drives, a recursive copy is
			// made instead.
			if (!new File(Settings.getInstance().getProperty("dir.archive")
					+ File.separator
					+ "Lohnpaket")
					.renameTo(new File(target, "Lohnpaket")))
			{
				copyDir(
						new File(Settings.getInstance().getProperty(
								"dir.archive")
								+ File.separator
								+ "Lohnpaket"),
						new File(target, "Lohnpaket"));
			}

			if (!new File(Settings.getInstance().getProperty("dir.archive")
					+ File.separator
					+ "Index")
					.renameTo(new File(target, "Index")))
			{
				copyDir(
						new File(Settings.getInstance().getProperty(
								"dir.archive")
								+ File.separator
								+ "Index"),
						new File(target, "Index"));
			}

			// validate.ld lies in the archive folder (unless -userPath moved it) and goes along.
			File validate = Settings.getInstance().getValidateFile();
			if (validate.getParentFile().equals(new File(Settings.getInstance().getProperty("dir.archive"))))
			{
				File movedValidate = new File(target, validate.getName());
				Files.move(validate.toPath(), movedValidate.toPath(), StandardCopyOption.REPLACE_EXISTING);
				Settings.getInstance().setValidateFile(movedValidate);
			}
		}
		catch (IOException e)
		{
			this.log.error("Removing failed" + e);
			return false;
		}

		// Lösche Quellordner
		if (docs.exists() && !this.skipped)
		{
			// The source still exists only after a copy, so deletion is skipped when the rename
			// succeeded. A source with a skipped entry is kept, so that entry is not lost.
			this.stDialog.getPrBarLable().setText(
					"Lösche: " + docs.getAbsolutePath());
			IoUtils.deleteDir(docs);
		}
		if (inds.exists() && !this.skipped)
		{
			this.stDialog.getPrBarLable().setText(
					"Lösche: " + inds.getAbsolutePath());
			IoUtils.deleteDir(inds);
		}

		// Reached only after both folders are moved; on an IOException the method returns false
		// and dir.archive is not changed.
		Settings.getInstance()
				.setProperty("dir.archive", target.getAbsolutePath());
		this.stDialog.getPrBarLable().setText("Aktualisiere...");
		// The tabs are rebuilt on the event dispatch thread.
		SwingUtilities.invokeLater(() -> ViewController.getInstance().setRefreshTabs(true));
		return true;
	}

	/**
	 * Recursive copy. When the target exists, "Ja, alle" sets rewriteAll so later conflicts are not
	 * asked again. "Nein" skips this entry and everything under it. Any other answer overwrites
	 * this entry only.
	 */
	private void copyDir(File source, File target) throws IOException
	{
		if (target.exists() && !this.rewriteAll)
		{
			OptionDialog dialog = new OptionDialog(
					"Der Zielordner enthält folgende Datei \""
							+ target.getName() + "\"\r\nÜberschreiben?",
					"Überschreiben von Dateien bestätigen");
			int answer = dialog.getValue();

			if (answer == OptionDialog.YES_TO_ALL)
			{
				this.rewriteAll = true;
			}
			else if (answer == OptionDialog.NO)
			{
				this.skipped = true;
				return;
			}
		}

		if (source.isDirectory())
		{
			this.stDialog.getPrBarLable().setText(
					"Kopiere: " + source.getAbsolutePath());
			if (!target.exists())
			{
				if (!target.mkdir())
				{
					throw new IOException(target
							+ "- konnte nicht erstellt werden!");
				}
			}
			for (int i = 0; i < source.listFiles().length; i++)
			{
				File array_element = source.listFiles()[i];
				copyDir(array_element, new File(target, array_element.getName()));
			}
		}
		else
		{
			// An existing target file is deleted and recreated before its content is copied.
			target.delete();
			target.createNewFile();
			IoUtils.copyFile(source, target);
		}
	}

}
