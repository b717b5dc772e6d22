/*
 * Receives each page index the custom view controller is asked to show.
 */
package de.garritix.lohnview.GUI.plugins.custom_icePdf_viewer;

public interface PageChangeCallback {

    void onPageChange(int pageIndex);

}
