/*
 * Ascending or descending order for node comparators; toString gives the German caption for
 * display.
 */
package de.garritix.lohnview.GUI.trees;

public enum SortDirection {

    ASC("aufsteigend"), DESC("absteigend");

    private final String caption;

    private SortDirection(final String caption) {
        this.caption = caption;
    }

    @Override
    public String toString() {
        return caption;
    }

}
