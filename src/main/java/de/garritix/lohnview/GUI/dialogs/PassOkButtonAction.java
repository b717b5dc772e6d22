package de.garritix.lohnview.GUI.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * PassOkButtonAction
 *         <br>
 *         <br>Listener for OK Button in Tab Password of the settings dialog.
 */
class PassOkButtonAction
implements ActionListener
{
    SettingsDialog adaptee;

    PassOkButtonAction(final SettingsDialog adaptee)
    {
        this.adaptee = adaptee;
    }

    /**
     * actionPerformed.
     *
     * @param e
     *          ActionEvent
     */
    @Override
    public void actionPerformed(final ActionEvent e)
    {
        adaptee.passOkButtonClicked();
    }
}
