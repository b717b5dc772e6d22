/*
 * Shows a modal information message over the main frame with a fixed title.
 */
package de.garritix.lohnview.GUI.dialogs;

import de.garritix.lohnview.GUI.MainFrame;

import javax.swing.JOptionPane;

/**
 * Popup für Informationen
 * <br>
 */
public class InformationDialog
{

    private String string;

    /**
     * Standart Konstruktor
     *
     */
    public InformationDialog(final String string)
    {
        this.string = string;
    }

    public void show()
    {
        // Blocks until the user closes the message.
        JOptionPane.showMessageDialog(MainFrame.getInstance(), string, "Info",
                JOptionPane.INFORMATION_MESSAGE);
    }

}
