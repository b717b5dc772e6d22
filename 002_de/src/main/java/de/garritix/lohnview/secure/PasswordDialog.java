/*
 * Builds the modal login dialog with a single password field, optionally undecorated and centred
 * on the screen. OK is wired to the caller's ActionListener, which then reads the entry with
 * getPassword. Enter in the field is routed through PasswordField_keyAdapter to click OK. Closing
 * the window ends the program.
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
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Passworteingabedialog
 *
 */
public class PasswordDialog extends JDialog implements PasswordDialogIF {
        protected JPanel inputPanel;
        private JPasswordField password = new JPasswordField();
        private JButton okButton;
        private JPanel buttonPanel,mainPanel;
        
        public PasswordDialog(Frame frame, ActionListener parent, boolean undecorated) {
                super(frame, "Anmeldung", true);  
                
                
                mainPanel=new JPanel(new BorderLayout());
                
                this.setUndecorated(undecorated);
                this.setResizable(true);
                // Without window decorations a raised bevel border gives the dialog a visible
                // edge.
                if (undecorated){
                    mainPanel.setBorder(BorderFactory.createRaisedBevelBorder());
                }
                this.getContentPane().add(mainPanel);
                okButton = new JButton();
                okButton.setText("OK");
                okButton.addActionListener(parent);
                buttonPanel = new JPanel(new FlowLayout());
                buttonPanel.add(okButton);
                inputPanel = new JPanel(new VerticalFlowLayout());
                mainPanel.add(inputPanel, BorderLayout.NORTH);
                mainPanel.add(buttonPanel, BorderLayout.SOUTH);
                
                // Exceptions from init or pack are printed and the dialog is still centred.
                try  {
                        init();
                        this.pack();
                }  catch (Exception ex)  {
                        ex.printStackTrace();
                }
                 

                
                
                // Centres the packed dialog: screen half-size minus dialog half-size on each axis.
                this.setLocation((int)Toolkit.getDefaultToolkit().getScreenSize().
                        getWidth()/2-this.getWidth()/2,(int)Toolkit.getDefaultToolkit().
                        getScreenSize().getHeight()/2-this.getHeight()/2);
        }
        
        protected void init() {
                this.password.setText("");
                this.password.setPreferredSize(new Dimension(205,21));
                this.password.addKeyListener(new PasswordField_keyAdapter(this));
                this.inputPanel.add(new JLabel("Bitte geben Sie Ihr Passwort ein:"), null);
                this.inputPanel.add(this.password, null);
        }
        
        /**
         * Called from keyPressed, where key codes such as VK_ENTER are set; in real keyTyped
         * events the key code is undefined.
         */
        void passwordField_keyTyped(KeyEvent e) {
            if(e.getKeyCode()==KeyEvent.VK_ENTER)
                okButton.doClick();
        }
        
        public char[] getPassword()  {
                // Returns the field's content unchecked, so an empty array is possible.
                return password.getPassword();
        }
        
        protected void processWindowEvent(WindowEvent e) {
                if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                        System.exit(0);
                }
                super.processWindowEvent(e);
        }
        
        public void clearPassword() {
                this.password.setText("");
        }
}
