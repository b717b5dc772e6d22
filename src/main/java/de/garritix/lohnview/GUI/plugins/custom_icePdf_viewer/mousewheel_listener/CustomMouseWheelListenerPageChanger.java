package de.garritix.lohnview.GUI.plugins.custom_icePdf_viewer.mousewheel_listener;

import javax.swing.JScrollPane;

import org.icepdf.ri.common.MouseWheelListenerPageChanger;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.views.AbstractDocumentView;

/**
 * Blättert beim Scrollen mit dem Mausrad am oberen oder unteren Rand auf die vorige oder nächste
 * Seite; das Scrollen selbst übernimmt die Scrollleiste.
 */
public class CustomMouseWheelListenerPageChanger extends MouseWheelListenerPageChanger {

    public CustomMouseWheelListenerPageChanger(final SwingController controller, final JScrollPane scrollpane,
            final AbstractDocumentView documentView) {
        super(controller, scrollpane, documentView);
    }
}
