/*
 * Shows the files of a chosen CD-ROM drive or folder in a tree and imports them into the archive
 * on request. initComboBox fills the drive list on a background thread from detected drives plus
 * the folder stored under the "dir.cdrom" setting, then calls refreshTree, which points the tree
 * at the selected entry and reloads it on a second background thread. Selection changes, the
 * refresh button and the folder chooser each end in one of these two methods, while tree
 * selections go straight to the listener given to the constructor.
 */
package de.garritix.lohnview.GUI.tabs;

import com.borland.jbcl.layout.VerticalFlowLayout;

import de.garritix.lohnview.Definitions;
import de.garritix.lohnview.GUI.dialogs.ConfirmDialog;
import de.garritix.lohnview.GUI.dialogs.InformationDialog;
import de.garritix.lohnview.GUI.trees.CDTree;
import de.garritix.lohnview.ImportController;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.events.TreeSelectionListenerIF;
import de.garritix.lohnview.io.CDRom;
import de.garritix.lohnview.io.FileChooser;
import de.garritix.lohnview.tools.IoUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

public class CDTab extends JPanel implements ActionListener
{
	private JButton addToArchive;
	private JButton refresh;
	private JComboBox comboBox = null;
	private JButton chooseCdPath;
	
	private JPanel controlPanel, drivePanel, buttonPanel, iconPanel;
	private JLabel cdIcon = null;
	
	private final TreeSelectionListenerIF tsl;
	private CDTree tree = null;

	private final Logger log = Logger.getLogger(getClass());
	
	/**
	 * Cleared as soon as the worker thread of initComboBox runs; isFirstShow reports it.
	 */
	private boolean firstShow = true;
	
	public CDTab( TreeSelectionListenerIF tsl )
	{	
		this.tsl = tsl;
		init();
	}
	
	
	private void init()
	{		
		controlPanel = new JPanel(new VerticalFlowLayout());
		drivePanel = new JPanel(new BorderLayout(2, 0));
		buttonPanel = new JPanel(new FlowLayout());
		iconPanel = new JPanel(new BorderLayout());

		cdIcon = new JLabel("");
		cdIcon.setIcon(Definitions.CDTAB_ICON);

		comboBox = new JComboBox();
		comboBox.addActionListener(this);

		addToArchive = new JButton("Zum Archiv hinzufügen");
		addToArchive.addActionListener(this);
		// Enabled only after initComboBox has filled the drive list and started a tree refresh.
		addToArchive.setEnabled(false);
		
		refresh = new JButton("Aktualisieren");
		refresh.addActionListener(this);

		buttonPanel.add(addToArchive);
		buttonPanel.add(refresh);
		
		iconPanel.add(cdIcon,BorderLayout.WEST);
		iconPanel.add(buttonPanel,BorderLayout.CENTER);
		
		
		chooseCdPath = new JButton("wählen...");
		chooseCdPath.addActionListener(this);
		
		drivePanel.add(comboBox,BorderLayout.CENTER);
		drivePanel.add((chooseCdPath),BorderLayout.EAST);
		
		controlPanel.add(new JLabel("Laufwerke:"));
		controlPanel.add(drivePanel);
		controlPanel.add(iconPanel);
		controlPanel.setBorder(new EtchedBorder());
		
		// Tree
		tree = new CDTree(null);
		tree.addTreeSelectionListener(tsl);

		this.setLayout(new BorderLayout());
		this.add(controlPanel, BorderLayout.NORTH);
		this.add(tree,BorderLayout.CENTER);
	}

	
	
	
	
	/**
	 * Adds the folder stored under "dir.cdrom" to the detected drives, but only if the setting is
	 * not empty and no detected drive has exactly the same path string. When the combined list is
	 * empty, the user is asked to define a drive. A chosen folder that is not a file-system root
	 * is saved with a trailing separator and becomes the only entry. Declining yields a single
	 * null entry, which refreshTree skips.
	 */
	private Vector<CDRom> getCDRoms()
	{
		List<CDRom> cdRoms = IoUtils.getCDROMs();
		String cdDir = Settings.getInstance().getProperty("dir.cdrom");
		if ( ! cdDir.equals("") )
		{
			boolean allreadyExist = false;
			Iterator<CDRom> iter = cdRoms.iterator();
			while ( iter.hasNext() )
			{
				CDRom rom = iter.next();
				if ( rom.getPath().equals(cdDir) )
				{
					allreadyExist = true;
					break;
				}
			}
			
			if ( ! allreadyExist )
			{
				cdRoms.add(new CDRom(cdDir));
			}
		}
		
		Vector<CDRom> vec = new Vector<CDRom>();
		if ( cdRoms != null && cdRoms.size() > 0 )
		{
			vec.addAll(cdRoms);
		} 
		else
		{
			ConfirmDialog dialog = new ConfirmDialog("Kein CD-Rom Laufwerk gefunden.\r\nWollen Sie ein Laufwerk definieren?","CD-Rom setup",2);
			if ( dialog.getValue()  )
			{
				FileChooser f = new FileChooser(false);
				File file = f.getFile();
				if ( file != null && !FileSystemView.getFileSystemView().isRoot(file) )
				{
					Settings.getInstance().setProperty("dir.cdrom",file.getAbsolutePath()+File.separator);
					vec.add(new CDRom(file.getAbsolutePath()+File.separator));
				}
			} else vec.add(null);
		}
		
		
		
		return vec;
	}
	
	
	
	
	
	/**
	 * Runs on a minimum-priority thread and shows the animated icon meanwhile. The tree's path is
	 * replaced only when the selected path differs, so a repeated refresh reloads the same
	 * location. With no selection or a null entry, the old path is kept.
	 */
	public void refreshTree()
	{
		Thread t = new Thread(new Runnable(){
			public void run()
			{
				cdIcon.setIcon(Definitions.CDTAB_ANIM);
				
				
				log.info("RefreshTree thread is started");
				CDRom f = (CDRom)comboBox.getSelectedItem();
				if ( f != null )
				{
					String str = f.getPath();
					
					if ( !str.equals(tree.getPath()) )
					{
						tree.setPath(str);
					}
				}
				
				tree.startRefreshing();
				
				log.info("RefreshTree thread is stopped");
				
				cdIcon.setIcon(Definitions.CDTAB_ICON);
			}
		});	
		t.setName("Refresh CD-Tree");
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		
	}
	
	
	
	/**
	 * The listener is removed first because removing and adding items would otherwise fire
	 * actionPerformed and start a tree refresh for each change. It is re-attached through getMe,
	 * since inside the Runnable "this" names the Runnable and not the tab. Both buttons stay
	 * disabled until refreshTree has started its own thread.
	 */
	public void initComboBox()
	{
		comboBox.removeActionListener(this);
		comboBox.removeAllItems();
		
		Thread t = new Thread(new Runnable(){
			public void run()
			{
				addToArchive.setEnabled(false);
				refresh.setEnabled(false);
				firstShow = false;
				
				cdIcon.setIcon(Definitions.CDTAB_ANIM);
				
				
				log.info("InitComboBox thread is started");
				Iterator<CDRom> iter = getCDRoms().iterator();
				while ( iter.hasNext() )
				{
					CDRom element = iter.next();
					comboBox.addItem(element);
				}
				
				
				comboBox.revalidate();
				comboBox.addActionListener(getMe());
				
				log.info("InitComboBox thread is stopped");
				
				cdIcon.setIcon(Definitions.CDTAB_ICON);
				
				refreshTree();
				
				addToArchive.setEnabled(true);
				refresh.setEnabled(true);
				
			}
		});
		
		t.setName("Init ComboBox");
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		
	}
	
	
	/**
	 * Gives anonymous inner classes access to the tab, where "this" would name the inner object.
	 */
	public CDTab getMe()
	{
		return this;
	}

	
	public boolean isFirstShow()
	{
		return firstShow;
	}
	
	
	
	/**
	 * A new drive selection refreshes the tree, the refresh button rebuilds the drive list, and
	 * the add button imports the folder the tree currently shows.
	 */
	public void actionPerformed(ActionEvent e	)
	{
		if ( e.getSource().equals(comboBox) )
		{
			refreshTree();
		} else
		if ( e.getSource().equals(addToArchive) )
		{
			File f = tree.getPath() == null ? null : new File(tree.getPath());
			// Without a path, or when list() returns null because the path is not a readable
			// directory, a hint is shown instead of importing.
			if ( f!=null && f.list()!=null )
			{
				ImportController.getInstance().importFiles(f,false,true,true,false);
			} else
			{
				InformationDialog info = new InformationDialog("Es befinden sich keine Daten auf der CD.\n\rUm Dokumente von einem anderen Laufwerk zu\n\rimportieren (z.B. aus dem Netzwerk, von \n\rDiskette oder aus Ihrem Backup-Archiv),\n\rwählen Sie im Menü \"Datei\" den Menüpunkt\n\r\"Dateien importieren...\" aus.");
				info.show();
			}
		} else
		if ( e.getSource().equals(refresh) )
		{
			initComboBox();
		} else
		if ( e.getSource().equals(chooseCdPath) )
		{
			FileChooser f = new FileChooser(false);
			File file = f.getFile();
			// Roots are rejected. The folder is saved with a trailing separator, and selecting the
			// new entry fires an action event on the combo box, which refreshes the tree through
			// the first branch above.
			if ( file != null && !FileSystemView.getFileSystemView().isRoot(file) )
			{
				Settings.getInstance().setProperty("dir.cdrom",file.getAbsolutePath()+File.separator);
				CDRom newCD = new CDRom(file.getAbsolutePath()+File.separator);
				
				comboBox.addItem(newCD);
				comboBox.setSelectedItem(newCD);
				
			}
			
		}
		
	}
	
}
