/*
 * Shows a modal first-start dialog that collects a password twice, with a checkbox that switches
 * both fields between masked and plain text. The OK button, and Enter pressed in either field,
 * fire the ActionListener passed to the constructor. getPassword returns the entry only when it is
 * non-empty and both fields match, and otherwise throws PasswordsNotEqualException. Closing the
 * window ends the whole program, and clearPassword empties both fields.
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
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class FirstStartPasswordDialog extends JDialog implements PasswordDialogIF, KeyListener{
    private final JPanel mainPanel = new JPanel(new BorderLayout());
    private final JPanel buttonPanel = new JPanel(new FlowLayout());
    private final JButton okButton = new JButton();
    private final JPanel inputPanel = new JPanel();
    private final JPasswordField pass = new JPasswordField();
    private final JPasswordField passRepeat = new JPasswordField();
    private final JCheckBox showPasswordCB = new JCheckBox("Passwort anzeigen", false);
    
    /**
     * Panels are wired before init fills the input panel so that pack can size the dialog from the
     * finished layout; the centering below then reads that packed size.
     */
    public FirstStartPasswordDialog (Frame owner, ActionListener listener) {
        
        super(owner, "Programm Erststart", true);
        this.getContentPane().add(mainPanel);

        okButton.setText("OK");
        okButton.addActionListener(listener);

        buttonPanel.add(okButton);
        mainPanel.add(inputPanel, BorderLayout.NORTH);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        
        try {
            init();
            this.pack();
        }

        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Centers the dialog on the screen from its packed size: a 1920x1080 screen and a 400x200
        // dialog put the top-left corner at 760,440. If init threw, pack was skipped and the
        // position uses whatever size the dialog has at that point.
        this.setLocation(((int)Toolkit.getDefaultToolkit().getScreenSize().getWidth()/2)-this.getWidth()/2,((int)Toolkit.getDefaultToolkit().getScreenSize().getHeight()/2)- this.getHeight()/2);
        
    }
    
    protected void init(){
        inputPanel.setLayout(new VerticalFlowLayout());
        
        pass.setText("");
        pass.setPreferredSize(new Dimension(205,25));
        pass.addKeyListener(this);
        passRepeat.setText("");
        passRepeat.setPreferredSize(new Dimension(205,25));
        passRepeat.addKeyListener(this);
        
        inputPanel.add(new JLabel("Bitte geben Sie hier Ihr generelles Passwort ein, dass Sie uns mit der Information zum Datenschutz mitgeteilt haben:"), null);
        inputPanel.add(pass, null);
        inputPanel.add(new JLabel("Wiederholen Sie das Passwort:"), null);
        inputPanel.add(passRepeat,null);
        
        inputPanel.add(showPasswordCB);
        
        // Captured before any toggle, so unchecking restores the field's original mask character
        // rather than a hard-coded one.
        final char defaultEchoChar = pass.getEchoChar();
        showPasswordCB.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e) {
                
                if (e.getStateChange() != ItemEvent.SELECTED){
                    pass.setEchoChar(defaultEchoChar);
                    passRepeat.setEchoChar(defaultEchoChar);
                }
                else
                {
                // An echo char of 0 makes JPasswordField show the typed characters.
                pass.setEchoChar((char)0);
                passRepeat.setEchoChar((char)0);
                }
           }
        });

    }
    
    public char[] getPassword() throws PasswordsNotEqualException{
       // Compares String copies of both fields. An empty first field is rejected even when the
       // repeat is also empty, and any difference between the two fields also throws.
       if (String.valueOf(pass.getPassword()).equals("") || !String.valueOf(pass.getPassword()).equals(String.valueOf(passRepeat.getPassword()))){ 
          throw new PasswordsNotEqualException();
       }
       else
       {
           // JPasswordField returns a fresh array, so a caller can wipe it without touching the
           // field's content.
           return pass.getPassword();
       }
    }

    protected void processWindowEvent(WindowEvent e) {
        // Closing the window terminates the JVM instead of only hiding the dialog, so the program
        // cannot go on without a password.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            System.exit(0);
            }
            super.processWindowEvent(e);
        }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        // Enter in either field acts like pressing OK, which fires the listener given to the
        // constructor.
        if(e.getKeyCode() == KeyEvent.VK_ENTER){
            okButton.doClick();
        }
    }

    public void keyReleased(KeyEvent e) {
    }
    
    @Override
    public void clearPassword() {
        // Empties both fields; the checkbox and the echo setting it chose stay as they are.
        pass.setText("");
        passRepeat.setText("");
    }
}
