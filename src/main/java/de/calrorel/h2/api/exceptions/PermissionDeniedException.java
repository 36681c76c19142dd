/*
 * H2Exception subtype for denied permissions. Both constructors only forward the code, and
 * optionally the cause, to H2Exception.
 */
package de.calrorel.h2.api.exceptions;

public class PermissionDeniedException extends H2Exception {

    private static final long serialVersionUID = -8136059335040225619L;

    public PermissionDeniedException(Integer code) {
        super(code);
    }

    public PermissionDeniedException(Integer code, Throwable e) {
        super(code, e);
    }

}
