/*
 * Panel that places a filter combo box above an archive tree. The constructor reads the combo's
 * current selection as the tree's initial filter and attaches the given selection listener to the
 * tree. Choosing another filter later passes it to the tree and restarts the tree's refresh. The
 * remaining public methods delegate to the tree.
 */
package de.garritix.lohnview.GUI.tabs;

import de.garritix.lohnview.Definitions;
import de.garritix.lohnview.GUI.components.StatusBar;
import de.garritix.lohnview.GUI.trees.ArchiveTree;
import de.garritix.lohnview.events.TreeSelectionListenerIF;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;

import org.apache.log4j.Logger;

/**
 * Tab mit einer Baumansicht der Archivelemente und einem Filter
 */
public class ArchiveTab extends JPanel implements ActionListener {

    private final ArchiveTree tree;
    private static Logger log = Logger.getLogger(ArchiveTab.class);

    /**
     * The combo holds display strings, not FilterOption values; getSelectedFilter and
     * actionPerformed map the selected string back through fromBezeichnung.
     */
    private final JComboBox<String> filterComboBox = new JComboBox<>(FilterOption.getValuesAsStringList());
    private JPanel filterPanel = null;
    private JLabel filterIcon = null;

    private final TreeSelectionListenerIF tsl;
    private final StatusBar statusBar;

    public ArchiveTab(TreeSelectionListenerIF tsl, StatusBar statusBar) {
        this.tsl = tsl;

        filterComboBox.addActionListener(this);
        // Read before the tree is built, so the tree starts with the filter the combo shows.
        FilterOption currentFilter = getSelectedFilter();

        tree = new ArchiveTree(currentFilter, statusBar);
        tree.addTreeSelectionListener(tsl);

        this.setLayout(new BorderLayout());

        filterPanel = new JPanel(new BorderLayout());

        filterIcon = new JLabel("");
        filterIcon.setIcon(Definitions.FILTER_ICON);
        filterPanel.add(filterIcon, BorderLayout.WEST);
        filterPanel.add(filterComboBox, BorderLayout.CENTER);

        add(filterPanel, BorderLayout.PAGE_START);
        add(tree, BorderLayout.CENTER);

        this.statusBar = statusBar;
    }

    public void refreshTree() {
        tree.startRefreshing();
    }

    public Object getSelectedComponent() {
        return tree.getSelectedTreeNode();
    }

    public FilterOption getSelectedFilter() {
        return FilterOption.fromBezeichnung((String) filterComboBox.getSelectedItem());
    }

    public JTree getTree() {
        return tree.getTree();
    }

    /**
     * Reloads the tree with the newly selected filter.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The tree is cleared, then given the new filter, and only then refreshed, so the refresh
        // runs with the new filter.
        tree.removeAll();
        FilterOption currentFilter = FilterOption.fromBezeichnung((String) filterComboBox.getSelectedItem());
        tree.filterChanged(currentFilter);
        refreshTree();
    }
}
