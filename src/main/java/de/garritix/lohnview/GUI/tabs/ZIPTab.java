/*
 * Tab with a button that lets the user pick a zip file, unpacks it into a fixed lohnview/zip
 * folder under java.io.tmpdir and shows the result in a CDTree. Tree selection events go to the
 * listener given to the constructor. Each extraction first deletes that folder, checks every
 * entry's target path, then extracts and rebuilds the tree, so only the latest archive is shown.
 */
package de.garritix.lohnview.GUI.tabs;

import com.borland.jbcl.layout.VerticalFlowLayout;

import de.garritix.lohnview.GUI.dialogs.ErrorDialog;
import de.garritix.lohnview.GUI.trees.CDTree;
import de.garritix.lohnview.events.TreeSelectionListenerIF;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Ein Tab in der GUI, der ZIP-Archive entpackt und deren Inhalt anzeigt.
 */
public class ZIPTab extends JPanel implements ActionListener 
{
	private JButton chooseZipFile;
	private JPanel controlPanel;
	
	private final TreeSelectionListenerIF tsl;	
	private CDTree tree = null;
	private final Logger log = Logger.getLogger(getClass());
	private final boolean firstShow = true;
	
	/**
	 * Initialisiert den Reiter.
	 * @param tls EventListener
	 */
	public ZIPTab(TreeSelectionListenerIF tls)
	{		
		this.tsl = tls;
		init();
	}

	
	private void init()
	{
		this.controlPanel = new JPanel(new VerticalFlowLayout());
		this.chooseZipFile = new JButton("Zip-Datei auswählen...");
		
		this.chooseZipFile.addActionListener(this);
		
		this.controlPanel.add(this.chooseZipFile,BorderLayout.EAST);		
		this.controlPanel.setBorder(new EtchedBorder());
		
		// Built before any archive is chosen; its path is replaced on each extraction.
		tree = new CDTree(null);		
		tree.addTreeSelectionListener(tsl);
		
		this.setLayout(new BorderLayout());
		this.add(controlPanel, BorderLayout.NORTH);
		this.add(tree, BorderLayout.CENTER);
	}
	
	
	public ZIPTab getMe()
	{
		return this;
	}
	
	public boolean isFirstShow()
	{
		return firstShow;
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		//schau, woher der Event kam
		if (e.getSource().equals(this.chooseZipFile))
		{
			//Datei auswählen
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new ZipFileFilter());
			int retVal = chooser.showOpenDialog(null);
			if (retVal != JFileChooser.APPROVE_OPTION)
			{
				return;
			}
			
			//Tatsächliche Aktion durchführen 
			try
			{
				ZipFile zipFile = new ZipFile(chooser.getSelectedFile());
				if (zipFile == null)
				{
					return;
				}
				
				// A pick that is a file-system root is ignored.
				if (FileSystemView.getFileSystemView().isRoot(zipFile.getFile()))
				{
					return;
				}
				
				
				File tmpDir = new File(System.getProperty("java.io.tmpdir") + "/lohnview/zip/");
				// Clears the previous extraction; with mkdirs after it the folder exists and is
				// empty before extracting.
				FileUtils.deleteDirectory(tmpDir);
				tmpDir.mkdirs();
				// Runs before extractAll, so a rejected entry stops the whole extraction before
				// anything is written.
				checkEntries(zipFile, tmpDir);
				zipFile.extractAll(tmpDir.getAbsolutePath());
				// The trailing slash is needed because CDTree.setPath appends Lohnpaket or
				// lohnpaket directly, so the archive must hold such a folder at its top level;
				// startRefreshing then rebuilds the JTree from the stored path.
				tree.setPath(tmpDir.getAbsolutePath() + "/");
				
				tree.startRefreshing();
				
			} catch (IOException ioEx)
			{
				ErrorDialog ed = new ErrorDialog("Beim entpacken des ZIP-Archivs ist leider ein Fehler aufgetreten: " + ioEx.getMessage());
				ed.show();
				this.log.error("Beim Entpacken des ZIP-Archivs ist leider ein Fehler aufgetreten.", ioEx);
			} catch (ZipException zEx)
			{
				ErrorDialog ed = new ErrorDialog("Beim entpacken des ZIP-Archivs ist leider ein Fehler aufgetreten: " + zEx.getMessage());
				ed.show();
				this.log.error("Beim Entpacken des ZIP-Archivs ist leider ein Fehler aufgetreten.", zEx);
			}
		}//if
	}
	
	
	private void checkEntries(ZipFile zipFile, File targetDir) throws ZipException, IOException
	{
		// Entries whose canonical target lies outside targetDir throw: ../x.lde resolves beside
		// the zip folder and fails the prefix test. The separator on base keeps a sibling such as
		// zip2 from passing; the second condition admits an entry resolving to targetDir itself.
		String base = targetDir.getCanonicalPath() + File.separator;
		for (Object o : zipFile.getFileHeaders())
		{
			FileHeader header = (FileHeader) o;
			String target = new File(targetDir, header.getFileName()).getCanonicalPath();
			if (!target.startsWith(base) && !(target + File.separator).equals(base))
			{
				throw new ZipException("Ungültiger Eintrag im ZIP-Archiv: " + header.getFileName());
			}
		}
	}
	
	
private final class ZipFileFilter extends FileFilter
{
	/*
	 * (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	public String getDescription()
	{
		return "Zip-Dateien";
	}
	
	
	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	public boolean accept(File file)
	{
		// Directories must pass so the chooser can navigate; the .zip match is case-sensitive.
		if(file.isDirectory() || file.getName().endsWith(".zip"))
		{
			return true;
		}
		return false;
	}

}//class
} //class
