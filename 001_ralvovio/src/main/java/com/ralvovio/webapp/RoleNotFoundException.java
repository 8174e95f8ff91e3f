/*
 * Unchecked exception carrying only a message, so callers need not declare or catch it.
 */
package com.ralvovio.webapp;

public class RoleNotFoundException extends RuntimeException {
    
    private static final long serialVersionUID = -3218211568170810376L;

    /**<p>Missing role for user</p>
     */
    public RoleNotFoundException (String message) {
        super(message);
    }

}
