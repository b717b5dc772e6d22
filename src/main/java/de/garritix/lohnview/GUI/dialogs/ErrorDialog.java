/*
 * Shows a modal error message whose owner is the main frame or a frame given by the caller.
 */
package de.garritix.lohnview.GUI.dialogs;

import de.garritix.lohnview.GUI.MainFrame;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Popup für Fehler
 * <br>
 */
public class ErrorDialog
{

    private String  errorString;
    private JFrame father = null;

    /**
     * Standart Konstruktor
     *
     */
    public ErrorDialog(final String errorString)
    {
        this.errorString = errorString;
        // The owner is taken from MainFrame.getInstance() when the dialog is created, not when it
        // is shown.
        this.father = MainFrame.getInstance();
    }

    /**
     * A null father makes JOptionPane fall back to its default frame.
     */
    public ErrorDialog(final JFrame father, final String string)
    {
        this.errorString = string;
        this.father = father;
    }

    public void show()
    {
        JOptionPane.showMessageDialog(father, errorString, "Fehler",
                JOptionPane.ERROR_MESSAGE);
    }

}
