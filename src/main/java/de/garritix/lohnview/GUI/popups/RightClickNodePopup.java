/*
 * Builds a two-entry popup menu for a folder, with export placed above print, and relays a click
 * on either entry to registered listeners. Each event is passed on unchanged, so listeners tell
 * the entries apart by its source or action command. Registration and firing work as in the leaf
 * popup: listener lists are replaced under a lock and read as an unlocked snapshot.
 */
package de.garritix.lohnview.GUI.popups;

import de.garritix.lohnview.Definitions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class RightClickNodePopup extends JPopupMenu implements ActionListener {
	JMenuItem print = new JMenuItem("Alle Dokumente des Ordners drucken...", Definitions.PRINT_ICON);
	JMenuItem export;
	Vector<ActionListener> popupActionListeners;
	
	public RightClickNodePopup() {
		print.addActionListener(this);
		export = new JMenuItem("Ordner als PDF exportieren...", Definitions.EXPORT_ICON);
		export.addActionListener(this);
		add(export);
		add(print);
	}

	public synchronized void addPopupActionListener(ActionListener l) {
        Vector<ActionListener> v = popupActionListeners == null
                                   ? new Vector<ActionListener>(2)
                                   : (Vector)popupActionListeners.clone();
        if (!v.contains(l)) {
            v.addElement(l);
            popupActionListeners = v;
        }
    }

    /**
     * Removing a listener that is not registered leaves the current list in place without copying
     * it.
     */
    public synchronized void removePopupActionListener(ActionListener l) {
        if (popupActionListeners != null && popupActionListeners.contains(l)) {
            Vector<ActionListener> v = (Vector)popupActionListeners.clone();
            v.remove(l);
            popupActionListeners = v;
        }
    }

    /**
     * count is taken only once. That holds because a published Vector is replaced rather than
     * altered, so the snapshot cannot change while the loop runs.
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
