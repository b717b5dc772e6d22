/*
 * Builds a two-entry popup menu, print and export, for a single document and relays a click on
 * either entry to a list of registered listeners. The popup listens to its own items and passes
 * each event on unchanged. Listeners therefore tell the entries apart by the event's source or
 * action command.
 */
package de.garritix.lohnview.GUI.popups;

import de.garritix.lohnview.Definitions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class RightClickLeafPopup extends JPopupMenu implements ActionListener {
	JMenuItem print = new JMenuItem("Drucken...", Definitions.PRINT_ICON);
	JMenuItem export;
	Vector<ActionListener> popupActionListeners;
	
	public RightClickLeafPopup() {
		print.addActionListener(this);
		export = new JMenuItem("Dokument als PDF exportieren...", Definitions.EXPORT_ICON);
		export.addActionListener(this);
		add(print);
		add(export);
	}

	/**
	 * Copy-on-write: the list is cloned, changed and swapped in under the lock, so a Vector is
	 * never modified after it is published. Adding a listener that is already present changes
	 * nothing.
	 */
	public synchronized void addPopupActionListener(ActionListener l) {
        Vector<ActionListener> v = popupActionListeners == null
                                   ? new Vector<ActionListener>(2)
                                   : (Vector)popupActionListeners.clone();
        if (!v.contains(l)) {
            v.addElement(l);
            popupActionListeners = v;
        }
    }

    public synchronized void removePopupActionListener(ActionListener l) {
        if (popupActionListeners != null && popupActionListeners.contains(l)) {
            Vector<ActionListener> v = (Vector)popupActionListeners.clone();
            v.remove(l);
            popupActionListeners = v;
        }
    }

    /**
     * Reads the field once and loops over that snapshot without locking; a listener added or
     * removed in the meantime takes effect only from the next event.
     */
    protected void fireSelected(ActionEvent e) {
        if (popupActionListeners != null) {
        	Vector listeners = popupActionListeners;
            int count = listeners.size();
            for (int i = 0; i < count; i++) 
                ((ActionListener) listeners.elementAt(i)).actionPerformed(e);
        }
    }

	public void actionPerformed(ActionEvent e) {
		fireSelected(e);
	}
}
