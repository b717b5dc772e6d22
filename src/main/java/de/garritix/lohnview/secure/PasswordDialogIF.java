/*
 * Common view of both password dialogs; show and hide are satisfied by the inherited JDialog
 * methods.
 */
package de.garritix.lohnview.secure;

/**
 *
 * Passworteingabedialoggrundinterface
 */
public interface PasswordDialogIF {
        public char[] getPassword() throws PasswordsNotEqualException;
        
        public void show();
        
        public void hide();
        
        public void clearPassword();
        
}
