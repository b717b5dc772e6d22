/*
 * ICEpdf document view controller that reports every request to set the current page to a callback
 * supplied at construction.
 */
package de.garritix.lohnview.GUI.plugins.custom_icePdf_viewer;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;

public class CustomDocumentViewControllerImpl extends DocumentViewControllerImpl {
    private final PageChangeCallback pageChangeCallback;

    public CustomDocumentViewControllerImpl(SwingController viewerController, PageChangeCallback pageChangeCallback) {
        super(viewerController);
        this.pageChangeCallback = pageChangeCallback;
    }

    @Override
    public boolean setCurrentPageIndex(int pageIndex) {
        boolean result = super.setCurrentPageIndex(pageIndex);
        // The callback runs after the superclass call, with the requested index, whatever result
        // the superclass returned.
        pageChangeCallback.onPageChange(pageIndex);
        return result;
    }
}
