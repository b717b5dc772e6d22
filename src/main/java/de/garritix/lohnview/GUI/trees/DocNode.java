/*
 * Tree node whose label is the given name, composed by ICU's Normalizer in compatibility mode
 * (NFKC). It carries two file references: the document file, which LazyTree treats as the sign
 * that a node is a selectable document, and the file or directory the node stands for.
 */
package de.garritix.lohnview.GUI.trees;

import com.ibm.icu.text.Normalizer;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;

public class DocNode extends DefaultMutableTreeNode {

    File documentFile = null;
    File documentOrDirectoryFile;

    public DocNode() {
        this(null, "unbekannt", null);
    }

    public DocNode(final String name) {
        this(null, Normalizer.compose(name, true), null);
    }

    /**
     * Here both references point to the same file.
     */
    public DocNode(final File file, final String name) {
        this(file, name, file);
    }

    public DocNode(final File file, final String name, final File docOrDirFile) {
        super(Normalizer.compose(name, true));
        this.documentFile = file;
        this.documentOrDirectoryFile = docOrDirFile;
    }

    public File getFile() {
        return documentFile;
    }

    public File getDocOrDirFile() {
        return documentOrDirectoryFile;
    }
}
