/*
 * Asks a yes/no question in a modal dialog placed over the main frame, with text, title and
 * JOptionPane message type fixed at construction.
 */
package de.garritix.lohnview.GUI.dialogs;

import de.garritix.lohnview.GUI.MainFrame;

import javax.swing.JOptionPane;

/**
 * Ja und Nein Dialog
 * <br>
 */
public class ConfirmDialog
{

    private String text;
    private String title;
    private int    message;

    /**
     * Standart Konstruktor
     *
     */
    public ConfirmDialog(final String text, final String title,
            final int message)
    {
        super();
        this.title = title;
        this.text = text;
        this.message = message;
    }

    public boolean getValue()
    {
        // Mit Fenster bessere Ausrichtung
        int option = JOptionPane.showConfirmDialog(MainFrame.getInstance(),
                this.text, this.title, JOptionPane.YES_NO_OPTION,
                this.message);
        // Only an explicit Yes gives true; No and closing the window (CLOSED_OPTION) both give
        // false.
        if (option == JOptionPane.YES_OPTION)
        {
            return true;
        }
        return false;
    }
}
