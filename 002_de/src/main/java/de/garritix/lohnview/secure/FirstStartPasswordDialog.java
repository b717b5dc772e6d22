/*
 * Builds the modal first-start dialog in which the user enters a password twice, centred on the
 * screen. The constructor assembles the panels, wires the OK button to the caller's
 * ActionListener, then runs init to add the two fields and labels before packing. Enter in either
 * field clicks OK, so the caller's listener runs either way and reads the result through
 * getPassword. getPassword rejects an empty or mismatched entry with PasswordsNotEqualException.
 * Closing the window ends the whole program.
 */
package de.garritix.lohnview.secure;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Passworteingabedialog
 *
 */
public class FirstStartPasswordDialog extends JDialog implements PasswordDialogIF,
                                                            KeyListener {
        private JPasswordField pass;
        private JPasswordField passRepeat;
        private JPanel inputPanel;
        private JButton okButton;
        private JPanel buttonPanel;
        private JPanel mainPanel;
        
        /**
         * The dialog does not act on OK itself; parent receives the button's action events and is
         * expected to call getPassword.
         */
        public FirstStartPasswordDialog(Frame frame, ActionListener parent) {
                super(frame, "Programm Erststart", true);  
                mainPanel=new JPanel(new BorderLayout());
                buttonPanel = new JPanel(new FlowLayout());
                okButton = new JButton();
                inputPanel=new JPanel();
                        pass=new JPasswordField();
       
        passRepeat=new JPasswordField();
                getContentPane().add(mainPanel);
                okButton.setText("OK");
                okButton.addActionListener(parent);
                buttonPanel.add(okButton);
                
                mainPanel.add(inputPanel, BorderLayout.NORTH);
                mainPanel.add(buttonPanel,BorderLayout.SOUTH);
                // If init or pack throws, the trace is printed and the dialog is still positioned
                // and returned, possibly without its fields.
                try  {
                        init();
                        this.pack();
                }  catch(Exception ex)  {
                        ex.printStackTrace();
                }
                
                // Centres the packed dialog, for example a 1280x1024 screen and a 400x150 dialog
                // give x = 640 - 200 = 440 and y = 512 - 75 = 437.
                this.setLocation((int)Toolkit.getDefaultToolkit().getScreenSize().
                        getWidth()/2-this.getWidth()/2,(int)Toolkit.getDefaultToolkit().
                        getScreenSize().getHeight()/2-this.getHeight()/2);
        }
        
        protected void init()  {
                inputPanel.setLayout(new VerticalFlowLayout());
                
                pass.setText("");
                pass.setPreferredSize(new Dimension(205,21));
                // Both fields share this dialog as key listener so Enter in either one submits.
                pass.addKeyListener(this);
                
                passRepeat.setText("");
                passRepeat.setPreferredSize(new Dimension(205,21));
                passRepeat.addKeyListener(this);
               
                inputPanel.add(new JLabel("Bitte geben Sie hier Ihr generelles Passwort ein," +
                              " dass Sie uns mit der Information zum Datenschutz mitgeteilt haben:"), 
                                null);
                inputPanel.add(pass, null);
                inputPanel.add(new JLabel("Wiederholen Sie das Passwort:"), null);
                inputPanel.add(passRepeat, null);
        }
        
        /**
         * @return char[] das Passwort
         * @throws PasswordsNotEqualException wenn das Passwort leer ist oder die Wiederholung abweicht
         */
        public char[] getPassword() throws PasswordsNotEqualException {
            // Compares String copies of the two fields; an empty first field or any difference
            // between the two throws, so a matching non-empty pair is the only way to get a
            // result.
            if (String.valueOf(pass.getPassword()).equals("")
            || !String.valueOf(pass.getPassword()).equals(String.valueOf(passRepeat.getPassword())))
            throw new PasswordsNotEqualException();
 
            // JPasswordField.getPassword returns a new char array each call, so the caller gets
            // its own copy.
            return pass.getPassword();
        }
        
        protected void processWindowEvent(WindowEvent e)  {
                if (e.getID() == WindowEvent.WINDOW_CLOSING)  {
                        // Exits the JVM before the event reaches the superclass, so closing this
                        // dialog cannot be used to skip the first-start password.
                        System.exit(0);
                }
                super.processWindowEvent(e);
        }
        
        public void keyTyped(KeyEvent e) {
            //do nothing
        }
        
        public void keyPressed(KeyEvent e) {
            // doClick fires the OK button's listeners exactly as a mouse click would.
            if(e.getKeyCode()==KeyEvent.VK_ENTER)
                    okButton.doClick();
                    
        }
        
        public void keyReleased(KeyEvent e) {
            //do nothing
        }
        
        public void clearPassword() {
                // Empties the first field only; the repeat field keeps its text.
                pass.setText("");
        }
}
