/*
 * Shows the "Lohnpaket" folder under a given base path as a tree, trying the lower-case folder
 * name if the capitalized one is missing or unreadable; startRefreshing rebuilds it synchronously
 * from the remembered path.
 */
package de.garritix.lohnview.GUI.trees;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

public class CDTree extends Tree implements TreeIF {

    private String path = "";

    public CDTree(final String path) {
        final DocNode top = setPath(path);
        createTree(top);
    }

    @Override
    public void createTree(final DefaultMutableTreeNode top) {
        super.createTree(top);
    }

    @Override
    public DocNode setPath(final String path) {
        this.path = path;
        // The base path is joined without a separator, so it has to end with one: "/media/cd/"
        // becomes "/media/cd/Lohnpaket".
        File f = new File(path + "Lohnpaket");

        if (!f.canRead() || !f.exists()) {
            f = new File(path + "Lohnpaket".toLowerCase());
            if (!f.canRead() || !f.exists()) {
                return new LazyDocNode("... keine Dokumente vorhanden");
            }
        }
        final DocNode top = new DocNode(null, f.getName(), f);
        generateTree(f, top);
        return top;
    }

    private void refreshTree() {
        final DocNode node = setPath(path);
        createTree(node);
    }

    public void startRefreshing() {
        refreshTree();
        revalidate();
    }

    public String getPath() {
        return path;
    }

}
