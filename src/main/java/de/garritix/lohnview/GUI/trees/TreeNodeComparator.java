/*
 * Orders tree nodes case-insensitively by their toString text, and reverses that order when the
 * stored direction is DESC.
 */
package de.garritix.lohnview.GUI.trees;

import java.util.Comparator;

import javax.swing.tree.TreeNode;

/**
 * Sortiert Baumknoten nach ihrem angezeigten Text, auf- oder absteigend.
 */
public class TreeNodeComparator implements Comparator<TreeNode> {

    private final SortDirection sortDirection;

    public TreeNodeComparator(final SortDirection sortDirection) {
        this.sortDirection = sortDirection;
    }

    @Override
    public int compare(final TreeNode o1, final TreeNode o2) {
        final int result = o1.toString().compareToIgnoreCase(o2.toString());
        // Any direction other than DESC, null included, keeps ascending order; "apple" against
        // "Banana" is negative, so DESC sorts Banana first.
        return sortDirection == SortDirection.DESC ? -result : result;
    }
}
