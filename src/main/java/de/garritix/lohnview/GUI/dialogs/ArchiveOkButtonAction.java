package de.garritix.lohnview.GUI.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ArchiveOkButtonAction
 *         <br>
 *         <br>Listener für OK Button im Tab Archive des Einstellungsdialogs
 */
class ArchiveOkButtonAction
implements ActionListener
{
    SettingsDialog adaptee;

    ArchiveOkButtonAction(final SettingsDialog adaptee)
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
        adaptee.archiveOkButtonClicked();
    }
}
