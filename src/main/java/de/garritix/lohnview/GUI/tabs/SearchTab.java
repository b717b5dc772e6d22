/*
 * Searches the archive and lists the matching documents in a table sorted by hit count.
 * startSearching passes the query, a file-name-only flag and an optional list of folder names to
 * SearchStrategy, which reports back through addResult, revalidateComponents and
 * searchingComplete. Results live in ergebnisVector, the row data the table was built on. For the
 * extended search, folder names under the archive's "Index" folder are grouped by depth into one
 * combo box per level, built once on a background thread while a modal wait dialog is shown.
 * Releasing the left mouse button on a row opens that document in the viewer.
 */
package de.garritix.lohnview.GUI.tabs;

import com.borland.jbcl.layout.VerticalFlowLayout;

import de.garritix.lohnview.Definitions;
import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.GUI.dialogs.WarningDialog;
import de.garritix.lohnview.GUI.plugins.DocumentViewer;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.search.SearchResult;
import de.garritix.lohnview.search.SearchResultListControllerIF;
import de.garritix.lohnview.search.SearchStrategy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class SearchTab extends JPanel implements MouseListener, ActionListener, SearchResultListControllerIF
{
	public String name = "Archiv durchsuchen";
	private JLabel text = null;
	private JLabel searchIcon = null;
	private JLabel sucheIn = null;
	private JTextField inpText = null;
	private JCheckBox caseCheck = null;
	private JCheckBox expertSettingsCheck = null;
	private JCheckBox fileCheck = null;
	private JButton searchButton = null;
	private JButton cancelButton = null;
	private JPanel inputPanel = null;
	private JPanel expertSettingsPanel = null;
	private JPanel outputPanel = null;
	private JPanel iconPanel = null;
	private JPanel buttonPanel = null;
	private JTable table = null;
	private JLabel notFoundLable = null;
	private JScrollPane scroll = null;
	private SearchStrategy searchStrategy = null;
	private DocumentViewer docViewer = null;
	/**
	 * Each row holds the hit count as a String, the SearchResult and its shortened path, in that
	 * order; sorting, summing and opening documents rely on these positions.
	 */
	private Vector<Vector<Object>> ergebnisVector = null;
	private List<JComboBox> comboBoxes = null;
	/**
	 * Maps each folder depth below "Index", starting at 1, to the distinct folder names found at
	 * that depth.
	 */
	private Map<Integer,List<String>> combos = null;
	/**
	 * Current recursion depth of createComboBoxes; it is back to 0 once the walk ends.
	 */
	private int ebene = 0;
	/**
	 * Once set, the checkbox only shows or hides the panel instead of building it.
	 */
	private boolean expertSettingsInitialized = false;



	
	public SearchTab( DocumentViewer viewer )
	{
		searchStrategy = new SearchStrategy(this);
		
		inputPanel = new JPanel(new VerticalFlowLayout());
		
		iconPanel = new JPanel(new BorderLayout());
		buttonPanel = new JPanel(new FlowLayout());
		outputPanel = new JPanel(new BorderLayout());
		
		expertSettingsPanel = new JPanel(new VerticalFlowLayout());
		expertSettingsPanel.setVisible(false);
		
		notFoundLable = new JLabel(" ");
		notFoundLable.setBorder(new EmptyBorder(5,5,5,5));
		notFoundLable.setVerticalAlignment(SwingConstants.CENTER);
	    // Table
	    setDefaultVector();
	    Vector<String> vecy = new Vector<String>();
	    vecy.add("Treffer");
	    vecy.add("Dokument");
	    vecy.add("Pfad");
	    table = new JTable(ergebnisVector,vecy);
	    table.setCellSelectionEnabled(false);
	    table.setDefaultEditor(table.getModel().getColumnClass(0), null);
	    
	    table.addMouseListener(this);

	    scroll = new JScrollPane(table);
	    table.setPreferredScrollableViewportSize(new Dimension(200, 70));
	    
	    // Only the first column, the hit count, is capped at 40 pixels.
	    for ( int i = 0; i < table.getColumnModel().getColumnCount(); i++ )
		{
			if ( i==0 )
			{
				table.getColumnModel().getColumn(i).setMaxWidth(40);
			}
		}
	    
	    outputPanel.setBorder(new EtchedBorder());
	    outputPanel.add(notFoundLable,BorderLayout.NORTH);
	    outputPanel.add(scroll,BorderLayout.CENTER);
	    
	    
	    // Icons
		searchIcon = new JLabel("");
		searchIcon.setIcon(Definitions.LUPE_ICON);
	    
	    // Buttons
	    searchButton = new JButton();
	    searchButton.setText("Archiv durchsuchen");
	    searchButton.addActionListener(this);
	    
	    cancelButton = new JButton("Abbrechen");
	    cancelButton.setEnabled(false);
	    cancelButton.addActionListener(this);

	    buttonPanel.add(searchButton);
		buttonPanel.add(cancelButton);
		
		iconPanel.add(searchIcon,BorderLayout.WEST);
		iconPanel.add(buttonPanel,BorderLayout.CENTER);
	    
	    
	    caseCheck = new JCheckBox(" Groß-/Kleinschreibung beachten");
	    // Boolean.valueOf yields false for a missing or unrecognised setting.
	    caseCheck.setSelected(Boolean.valueOf(Settings.getInstance().getProperty("search.case")).booleanValue());
	    caseCheck.addActionListener(this);
	    	    
	    inpText = new JTextField();
	    inpText.addActionListener(this);
	    
	    text = new JLabel();
	    text.setText("Nach folgenden Wörtern suchen:");
	    
	    fileCheck = new JCheckBox(" Nur die Dateinamen durchsuchen");
	    
	    expertSettingsCheck = new JCheckBox(" Erweiterte Suche verwenden");
	    expertSettingsCheck.addActionListener(this);
	    
	    sucheIn = new JLabel("Suchen in:");
	    
	    inputPanel.add(text);
	    inputPanel.add(inpText);
	    inputPanel.add(caseCheck);
	    inputPanel.add(fileCheck);
	    inputPanel.add(expertSettingsCheck);
	    inputPanel.add(expertSettingsPanel);
	    inputPanel.add(iconPanel);
	    
	    inputPanel.setBorder(new EtchedBorder());

	    this.setLayout(new BorderLayout());
	    this.add(inputPanel,BorderLayout.NORTH);
	    this.add(outputPanel,BorderLayout.CENTER);
	    
	    docViewer = viewer;
	    
	    this.revalidate();
	}
	
	
	
	
	/**
	 * Rebuilds the panel from scratch by resetting the depth map, walking the "Index" folder and
	 * creating one combo box per depth, with "Bitte wählen" as the first entry to mean all names
	 * of that level. Counting up to combos.size() works because a depth gets an entry only when
	 * the level above had subfolders, so the keys run from 1 without gaps.
	 */
	public void initExpertSettingsPanel()
	{
		expertSettingsPanel.removeAll();
		
		expertSettingsPanel.add(sucheIn);
		expertSettingsPanel.setBorder(new EtchedBorder());
		
		comboBoxes = new ArrayList<JComboBox>();
		combos = new HashMap<Integer,List<String>>();
		
		ebene = 0;
	    createComboBoxes(new File(Settings.getInstance().getProperty("dir.archive")+File.separator+"Index"));
	    
	    
	    // Comboboxes mit Inhalten füllen...
	    for ( int i = 1; i <= combos.size(); i++ )
	    {
	    	JComboBox combo = new JComboBox();
		    combo.addItem("Bitte wählen");

	    	List<String> element = combos.get(new Integer(i));
			Iterator<String> iterator = element.iterator();
			while ( iterator.hasNext() )
			{
				String item = iterator.next();
				combo.addItem(item);
			}
			
			if ( combo.getItemCount() > 0 )
			{
				comboBoxes.add(combo);
			}
			
	    }
	    
	    Iterator<JComboBox> iter = comboBoxes.iterator();
	    while ( iter.hasNext() )
		{
			JComboBox element = iter.next();
			expertSettingsPanel.add(element);
		}
	}
	
	
	/**
	 * A depth-first walk that records each folder's subfolder names under their depth. The counter
	 * rises before the children are visited and falls afterwards, so the direct subfolders of
	 * "Index" land at depth 1. A null listing, which occurs when the path is not a readable
	 * directory, is ignored. For example, Index/A/X and Index/B/X give depth 1 = [A, B] and depth
	 * 2 = [X].
	 */
	private void createComboBoxes(File root_directory)
	{
		File[] files = root_directory.listFiles(new FileFilter(){
			public boolean accept(File pathname)
			{
				return pathname.isDirectory();
			}
		});
		
		if ( files != null )
		{
			ebene++;
			List<String> comboItems = new ArrayList<String>();
			for ( int i=0; i<files.length; i++ )
			{
				File file = files[i];
				comboItems.add(file.getName());
				createComboBoxes(file);
			}
			
			if ( !comboItems.isEmpty() )
			{
				if ( !combos.containsKey(new Integer(ebene)) )
				{
					combos.put(new Integer(ebene),comboItems);
				} else
				{
					List<String> alreadyExistingItems = combos.get(new Integer(ebene));
					// Duplicates are dropped before merging, so each name appears once per level,
					// in order of first discovery.
					comboItems.removeAll(alreadyExistingItems);
					alreadyExistingItems.addAll(comboItems);
				}
			}
			ebene--;
		}
	}

	
	
	
	private void setDefaultVector()
	{
		Vector<Vector<Object>> ergebnisse = new Vector<Vector<Object>>();
		ergebnisVector = ergebnisse;
	}
	
	
	
	
	
	
/* ******** SEARCH ************************************************************ */

	private void startSearching()
	{
		// An empty query only shows a warning and starts nothing.
		if ( inpText.getText().equals("") )
		{
			WarningDialog dialog = new WarningDialog(
				"Bitte geben Sie einen Suchbegriff ein.");
			dialog.show();
		}
		else
		{
			searchButton.setEnabled(false);
			cancelButton.setEnabled(true);
			searchIcon.setIcon(Definitions.LUPE_ANIM);
			// Earlier results are removed from the table's own row data.
			ergebnisVector.removeAllElements();
			searchStrategy.setJustFileNameSearch(fileCheck.isSelected());
			List<String> searchInPath = new ArrayList<String>();
			// A combo box left on "Bitte wählen" contributes all of its names, and any other
			// selection contributes only that name. With boxes [A, B] and [X, Y], leaving the
			// first unset and picking Y gives [A, B, Y]. Outside extended mode the list stays
			// empty.
			if ( expertSettingsCheck.isSelected() )
			{
				
				Iterator<JComboBox> iter = comboBoxes.iterator();
				while ( iter.hasNext() )
				{
					JComboBox element = iter.next();
					if ( element.getSelectedIndex() == 0 )
					{
						for ( int i = 1; i < element.getItemCount(); i++ )
						{
							String array_element = (String) element.getItemAt(i);
							searchInPath.add(array_element);
						}
					} else
					{
					 searchInPath.add(element.getSelectedItem().toString());
					}
				} 
				
			}
			searchStrategy.setSearchPath(searchInPath);
			searchStrategy.findDocuments(inpText.getText());
			cancelButton.grabFocus();
			table.revalidate();
		}
	}




	public void mouseClicked(MouseEvent e)
	{
	}
	
	public void mouseEntered(MouseEvent e)
	{
	}
	
	public void mouseExited(MouseEvent e)
	{
	}
	
	public void mousePressed(MouseEvent e)
	{
	}
	
	/**
	 * The row index is checked against the result vector because no row may be selected or the
	 * results may have been cleared. Column 1 of the row holds the SearchResult whose file goes to
	 * the viewer.
	 */
	public void mouseReleased(MouseEvent e)
	{
		if ( e.getButton() == MouseEvent.BUTTON1 && e.getSource().equals(table) )
		{
			int itemIndex = table.getSelectedRow();
			if ( itemIndex < 0 || itemIndex >= ergebnisVector.size() )
			{
				return;
			}
			Object obj = ergebnisVector.get(itemIndex).get(1);
			if ( docViewer != null && obj instanceof SearchResult )
			{
				docViewer.showFile(((SearchResult)obj).getFile());
			}
		}
	}




	/**
	 * Enter in the text field and the search button both start a search. The case checkbox is
	 * saved at once. Cancel asks the strategy to stop and then resets the controls itself through
	 * searchingComplete.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		
		if ( source.equals(inpText) )
		{
			startSearching();
		} else
		if ( source.equals(caseCheck) )
		{
			Settings.getInstance().setProperty("search.case",String.valueOf(caseCheck.isSelected()));
		} else
		if ( source.equals(expertSettingsCheck) )
		{
			// On first use the panel is built only if the archive's "Lohnpaket" folder can be
			// listed; otherwise the box is unchecked again. Building runs on its own thread so
			// this handler returns while the wait dialog is shown.
			if ( !expertSettingsInitialized )
			{
				String documentPath = Settings.getInstance().getProperty("dir.archive")+File.separator+"Lohnpaket";
				File docPath = new File(documentPath);
				if ( docPath.listFiles(new FileFilter(){
					public boolean accept(File pathname)
					{
						return pathname.isDirectory();
					}
				}) == null ) {
					WarningDialog wd = new WarningDialog("Es befinden sich keine Dokumente im Archiv!");
					wd.show();
					expertSettingsCheck.setSelected(false);
					return;
				}
				ExpertSettingsInfoDialogTask dialogTask = new ExpertSettingsInfoDialogTask();
				ExpertSettingsInitPanerTask expertSettingsInitPanelTask = new ExpertSettingsInitPanerTask(this,dialogTask);
				Thread expertSettingsInitPanelThread = new Thread(expertSettingsInitPanelTask);
				expertSettingsInitPanelThread.start();		
			} else
			{
				expertSettingsPanel.setVisible(expertSettingsCheck.isSelected());
			}
		} else
		if ( e.getSource().equals(searchButton) )
		{
			startSearching();
		} else
		if ( e.getSource().equals(cancelButton) )
		{
			searchStrategy.setStopThread(true);
			searchingComplete();
		}
	}
	

	
/**
 * The dialog runs on its own thread because its modal setVisible call blocks until stop hides it.
 * Afterwards the panel follows the checkbox as it is at that moment, so a box unchecked during the
 * wait leaves the panel hidden.
 */
public class ExpertSettingsInitPanerTask implements Runnable
{
	private final SearchTab searchTab;
	private final ExpertSettingsInfoDialogTask dialogTask;
	
	public ExpertSettingsInitPanerTask(SearchTab searchTab, ExpertSettingsInfoDialogTask dialogTask)
	{
		this.searchTab = searchTab;
		this.dialogTask = dialogTask;
	}
	
	public void run()
	{
		Thread dialogThread = new Thread(dialogTask);
		dialogThread.start();
		
		searchTab.initExpertSettingsPanel();
		searchTab.expertSettingsInitialized = true;
		
		dialogTask.stop();
		
		searchTab.expertSettingsPanel.setVisible(expertSettingsCheck.isSelected());
	}
}




/**
 * Holds a modal wait dialog owned by the main frame; run blocks its own thread until stop hides
 * the dialog.
 */
public class ExpertSettingsInfoDialogTask implements Runnable
{
	private final JDialog expertSettingsInitInfoDialog = new JDialog(MainFrame.getInstance(),"Die erweiterte Suche wird vorbereitet",true);

	/** Set by stop(), so a dialog that opens only afterwards is hidden at once. */
	private volatile boolean stopped = false;

	public ExpertSettingsInfoDialogTask() 
	{
		super();
	}
	
	public void stop()
	{
		stopped = true;
		expertSettingsInitInfoDialog.setVisible(false);
	}
	
	public void run()
	{
		expertSettingsInitInfoDialog.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowOpened(WindowEvent e)
			{
				if (stopped)
				{
					expertSettingsInitInfoDialog.setVisible(false);
				}
			}
		});
		// The close button does nothing, so the dialog goes away only through stop.
		expertSettingsInitInfoDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		expertSettingsInitInfoDialog.setSize(400, 70);
		expertSettingsInitInfoDialog.setResizable(false);
		expertSettingsInitInfoDialog.setLayout(new BorderLayout());
		
		JPanel panel = new JPanel();
		panel.add(new JLabel(Definitions.LOADING_ICON));
		panel.add(new JLabel("Bitte warten Sie während die erweiterte Suche vorbereitet wird..."));
		expertSettingsInitInfoDialog.add(panel,BorderLayout.CENTER);
		
		// Dialog anzeigen und die weitere Bearbeitung stoppen bis
		// der Dialog wieder geschlossen wird...
		expertSettingsInitInfoDialog.setVisible(true);
	}
}




/* ******************* SearchResultListener Implementation ******************** */

	public void revalidateComponents()
	{
		table.revalidate();
	}
	
	/**
	 * Appends the row, then re-sorts all results while holding the vector's lock.
	 */
	public void addResult(SearchResult result)
	{
		Vector<Object> row = new Vector<Object>();
		
		// Stored as a String, but compared and summed as an integer.
		row.add(String.valueOf(result.getFind()));
		row.add(result);
		row.add(result.getCuttedPath());
		
		ergebnisVector.add(row);
		
		synchronized (ergebnisVector )
		{
			if ( ergebnisVector != null && ergebnisVector.size() > 0 )
			{
				Collections.sort(ergebnisVector, new FirstItemComparator());
			}
		}
		
		table.revalidate();
	}	
	
	/**
	 * Sorts by the integer value of the first column, highest first. For the counts "3" and "10",
	 * numeric order puts 10 first, whereas string order would put "3" first. A non-numeric value
	 * would throw NumberFormatException.
	 */
	private final class FirstItemComparator implements Comparator<Vector<Object>>
	{
		public int compare(Vector<Object> o1, Vector<Object> o2)
		{
				Integer i1 = new Integer(o1.get(0).toString());
				Integer i2 = new Integer(o2.get(0).toString());
				return i2.compareTo(i1);
			
		}
	}	
	
	/**
	 * Called when the strategy finishes and directly by cancel. The total adds column 0 of every
	 * row, so rows with 3 and 10 hits show "Insgesamt 13 Treffer in 2 Dokumenten."
	 */
	public void searchingComplete()
	{
		searchIcon.setIcon(Definitions.LUPE_ICON);
		searchButton.setEnabled(true);
		cancelButton.setEnabled(false);
		
		if ( ergebnisVector == null || ergebnisVector.isEmpty() )
		{
			notFoundLable.setText("Suchbegriff nicht gefunden...");
		} else
		{
			int results = 0;
			Iterator<Vector<Object>> iter = ergebnisVector.iterator();
			while ( iter.hasNext() )
			{
				Vector<Object> res = iter.next();
				results += Integer.parseInt((String) res.get(0));
			}
			
			notFoundLable.setText("Insgesamt "+results+" Treffer in "+ergebnisVector.size()+" Dokumenten.");
		}
	}
}
