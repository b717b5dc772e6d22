/*
 * Asks the user, in a modal yes/no dialog, whether to stop the slow search-index check and turn it
 * off at startup. The constructor builds, centres and shows the dialog, and it does not return
 * until a button or the window close has disposed it. The caller then reads getResult(), which
 * combines the button pressed with the "do not show again" checkbox.
 */
package de.garritix.lohnview.GUI.dialogs;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SkipStartupIndexCheckDialog extends JDialog implements ActionListener
{

    /**
     * Each yes/no answer comes in two forms, with or without the checkbox ticked; CANCELED stands
     * for closing the window without answering.
     */
    public enum SkipStartupIndexCheckDialogResult
    {
        SKIP_AND_NEVER_SHOW_AGAIN, SKIP, CONTINUE_AND_NEVER_SHOW_AGAIN, CONTINUE, CANCELED;
    }

    private final JPanel mainPanel = new JPanel();
    private final JPanel buttonPanel = new JPanel();
    private final JPanel labelPanel = new JPanel();
    private final JCheckBox doNotShowAgainCheckBox = new JCheckBox("Diese Nachricht nicht wieder anzeigen");
    private final JButton yesButton = new JButton();
    private final JButton noButton = new JButton();

    /**
     * Stays null until a button is pressed or the window is closed, for example if building the
     * dialog throws before it is shown.
     */
    private SkipStartupIndexCheckDialogResult result;

    /**
     * Because setModal(true) comes before setVisible(true), callers may read getResult() as soon
     * as the constructor returns.
     */
    public SkipStartupIndexCheckDialog()
    {
        setTitle("Langsame Suchindexprüfung");
        setResizable(false);
        setModal(true);

        setSize(400, 250);

        //register the window listener
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        try
        {
            jbInit();
            pack();
            // Centred using the size that pack() gives.
            centerDialog();
            // A modal dialog's setVisible(true) blocks here until cancel() disposes the dialog.
            setVisible(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Places the top-left corner so the dialog sits mid-screen; a 1920x1080 screen with a 400x200
     * dialog gives x = (1920-400)/2 = 760 and y = (1080-200)/2 = 440.
     */
    private void centerDialog()
    {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        int x = (screenSize.width - this.getWidth()) / 2;
        int y = (screenSize.height - this.getHeight()) / 2;
        this.setLocation(x, y);
    }

    private void jbInit() throws Exception
    {
        yesButton.setText("Ja");
        yesButton.addActionListener(this);

        noButton.setText("Nein");
        noButton.addActionListener(this);

        labelPanel.setLayout(new VerticalFlowLayout());
        labelPanel.setOpaque(false);
        // The HTML tags make the JLabel wrap the question and keep the blank line that the br tags
        // produce.
        labelPanel.add(new JLabel("<html>Die Überprüfung des Suchindexes dauert sehr lange. "
                + "<br><br>Möchten Sie diese Prüfung abbrechen und zukünftig beim "
                + "Start von Lohnview deaktivieren?</html>"));

        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(yesButton, null);
        buttonPanel.add(noButton, null);

        mainPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(labelPanel, BorderLayout.NORTH);
        mainPanel.add(doNotShowAgainCheckBox, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        setResizable(false);
    }

    /**
     * This method is invoked when the user tries to close the dialog, 
     * E.g. by pressing the "x" button or by selecting "Close" on the
     * menu bar. Closing counts as cancelling the dialog.
     * @see java.awt.Window#processWindowEvent(java.awt.event.WindowEvent)
     */
    @Override
    protected void processWindowEvent(WindowEvent e)
    {
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            result = SkipStartupIndexCheckDialogResult.CANCELED;
            cancel();
        }
        super.processWindowEvent(e);
    }

    /**
     * Disposing the dialog ends the blocking setVisible(true) call in the constructor.
     */
    void cancel()
    {
        dispose();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // "Ja" means skip the check; the ticked checkbox turns SKIP into
        // SKIP_AND_NEVER_SHOW_AGAIN.
        if (e.getSource() == yesButton)
        {
            if (doNotShowAgainCheckBox.getModel().isSelected())
            {
                setResult(SkipStartupIndexCheckDialogResult.SKIP_AND_NEVER_SHOW_AGAIN);
            }
            else
            {
                setResult(SkipStartupIndexCheckDialogResult.SKIP);
            }
            cancel();
        }
        else if (e.getSource() == noButton)
        {
            // "Nein" means continue the check; the ticked checkbox likewise turns CONTINUE into
            // CONTINUE_AND_NEVER_SHOW_AGAIN.
            if (doNotShowAgainCheckBox.getModel().isSelected())
            {
                setResult(SkipStartupIndexCheckDialogResult.CONTINUE_AND_NEVER_SHOW_AGAIN);
            }
            else
            {
                setResult(SkipStartupIndexCheckDialogResult.CONTINUE);
            }
            cancel();
        }
    }

    /**
     * Returns null if the dialog ended without a button press or a close event.
     */
    public SkipStartupIndexCheckDialogResult getResult()
    {
        return result;
    }

    public void setResult(SkipStartupIndexCheckDialogResult result)
    {
        this.result = result;
    }

}
