/*
 * Shows a modal login dialog with a single password field and a show-password checkbox, optionally
 * without window decorations. The OK button fires the ActionListener supplied by the caller, which
 * can then read getPassword. Unlike the first-start dialog, no emptiness or repeat check is made
 * here. Closing the window exits the program, and clearPassword empties the field.
 */
package de.garritix.lohnview.secure;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordDialog extends JDialog implements PasswordDialogIF {
    private final JPanel mainPanel = new JPanel(new BorderLayout());
    private final JPanel buttonPanel = new JPanel(new FlowLayout());
    private final JButton okButton = new JButton();
    private final JPasswordField passwordField = new JPasswordField();
    private final JCheckBox showPasswordCB = new JCheckBox("Passwort anzeigen", false);
    /**
     * Protected, so subclasses can reach it; init fills it top to bottom with the label, the field
     * and the checkbox.
     */
    protected JPanel inputPanel = new JPanel(new VerticalFlowLayout());

    public PasswordDialog(Frame frame, ActionListener listener, boolean undecorated) {
        super(frame, "Anmeldung", true);
        this.setUndecorated(undecorated);
        this.setResizable(true);
        // Without a title bar the dialog has no visible frame, so a raised bevel border marks its
        // edge.
        if (undecorated) {
            mainPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        }
        getContentPane().add(mainPanel);

        okButton.setText("OK");
        okButton.addActionListener(listener);

        buttonPanel.add(okButton);
        mainPanel.add(inputPanel, BorderLayout.NORTH);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        try {
            init();
            this.pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Centered from the packed size, as in the first-start dialog: half the screen minus half
        // the dialog on each axis.
        this.setLocation(((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 2) - this.getWidth() / 2,
                ((int) Toolkit.getDefaultToolkit().getScreenSize().getHeight() / 2) - this.getHeight() / 2);

    }

    protected void init() {
        passwordField.setText("");
        passwordField.setPreferredSize(new Dimension(205, 25));
        passwordField.addKeyListener(new PasswordField_keyAdapter(this));
        // Read before any toggle, so unchecking restores the original mask character.
        final char defaultEchoChar = passwordField.getEchoChar();
        showPasswordCB.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {

                if (e.getStateChange() != ItemEvent.SELECTED) {
                    passwordField.setEchoChar(defaultEchoChar);
                } else {
                    // Echo char 0 shows the password as typed.
                    passwordField.setEchoChar((char) 0);
                }
            }
        });

        inputPanel.add(new JLabel("Bitte geben Sie Ihr Passwort ein:"), null);
        inputPanel.add(passwordField, null);
        inputPanel.add(showPasswordCB, null);

    }

    /**
     * When the event's key code is Enter, clicks OK so that the caller's listener runs as if the
     * button had been pressed.
     */
    void passwordField_keyTyped(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            okButton.doClick();
        }
    }

    /**
     * Returns whatever was typed, possibly an empty array; no check is made here.
     */
    public char[] getPassword() {
        return passwordField.getPassword();
    }

    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // Closing the window ends the program, so the login cannot be skipped by dismissing
            // the dialog.
            System.exit(0);
        }
        super.processWindowEvent(e);
    }

    public void clearPassword() {
        passwordField.setText("");
    }

}
