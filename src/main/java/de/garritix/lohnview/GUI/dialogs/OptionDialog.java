package de.garritix.lohnview.GUI.dialogs;

import de.garritix.lohnview.GUI.MainFrame;

import javax.swing.JOptionPane;

/**
 * Popup Dialog, der die Möglichkeit bietet mehrere Optionen anzubieten.
 * Hier speziell: JA bei Bestätigung nur für das aktuelle Element,
 * Ja, alle beim Bestätigen für alle weitere Elemente
 * <br>
 */
public class OptionDialog
{

    /**
     * Rückgabe "JA"
     */
    public static final int YES = 0;

    /**
     * Rückgabe "Ja, alle"
     */
    public static final int YES_TO_ALL = 1;

    /**
     * Rückgabe "Nein"
     */
    public static final int NO = 2;

    private String text;
    private String title;

    /**
     * Standart Konstruktor
     *
     */
    public OptionDialog(final String text, final String title)
    {
        this.title = title;
        this.text = text;
    }


    public int getValue()
    {
        Object[] options = {"Ja", "Ja, alle", "Nein"};
        // Mit Fenster bessere Ausrichtung
        return JOptionPane.showOptionDialog(MainFrame.getInstance(),
                this.text, this.title,
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options,
                options[1]);
    }
}
