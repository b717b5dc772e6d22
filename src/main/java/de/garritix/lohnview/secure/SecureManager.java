/*
 * Lazily created single LDSecureManager shared across the package, so a key generated through it
 * is seen by every caller.
 */
package de.garritix.lohnview.secure;

import de.garritix.util.secure.LDSecureManager;

public class SecureManager extends LDSecureManager {
    private static SecureManager instance = null;
    private SecureManager() {
        
    }
    
    /**
     * The first call creates the instance; later calls return that same object.
     */
    public static SecureManager getInstance() {
        if (instance == null)
            instance = new SecureManager();
            
        return instance;
    }

}
