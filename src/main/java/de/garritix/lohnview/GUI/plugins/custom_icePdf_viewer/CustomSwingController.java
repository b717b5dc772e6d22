package de.garritix.lohnview.GUI.plugins.custom_icePdf_viewer;

import java.util.ResourceBundle;

import javax.swing.JComponent;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.ViewModel;
import org.icepdf.ri.common.search.DocumentSearchControllerImpl;

/**
 * SwingController that installs CustomDocumentViewControllerImpl so page changes reach the given
 * callback.
 */
public class CustomSwingController extends SwingController {

    public CustomSwingController(ResourceBundle currentMessageBundle, PageChangeCallback pageChangeCallback) {
        // The controller fields are assigned after super() returns, so they replace whatever the
        // superclass constructor set up.
        super();

        // creat our base view model, mainly holds state.
        viewModel = new ViewModel();

        // use a document view controller that reports page changes
        documentViewController = new CustomDocumentViewControllerImpl(this, pageChangeCallback);

        documentSearchController = new DocumentSearchControllerImpl(this);
        // link the document view and document search controller
        documentViewController.addPropertyChangeListener(this);

        // set the resource bundle, falling back to the default ICEpdf bundle
        if (currentMessageBundle != null) {
            messageBundle = currentMessageBundle;
        } else {
            messageBundle = ResourceBundle.getBundle("org.icepdf.ri.resources.MessageBundle");
        }
    }

    /**
     * No ICEpdf key bindings: Ctrl+F, Ctrl+N, Ctrl+P and the others belong to the program's menu.
     */
    @Override
    protected void prepareKeyMap(JComponent component) {
    }
}
