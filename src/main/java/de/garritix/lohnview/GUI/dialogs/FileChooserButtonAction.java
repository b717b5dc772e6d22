package de.garritix.lohnview.GUI.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * FileChooserButtonAction
 *         <br>
 *         <br>Listener for the file chooser button in the settings dialog.
 */
class FileChooserButtonAction
implements ActionListener
{
    SettingsDialog adaptee;

    FileChooserButtonAction(final SettingsDialog adaptee)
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
        adaptee.fileChooserButtonClicked();
    }
}
