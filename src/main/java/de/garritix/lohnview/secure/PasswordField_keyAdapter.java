package de.garritix.lohnview.secure;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards key presses in the login field to PasswordDialog, which clicks OK on Enter.
 */
class PasswordField_keyAdapter extends KeyAdapter {
    PasswordDialog adaptee;
    
    public void keyPressed(KeyEvent e) {
            adaptee.passwordField_keyTyped(e);
    }
    
    PasswordField_keyAdapter(PasswordDialog adaptee) {
            this.adaptee=adaptee;
    }
}
