/*
 * H2Exception subtype for missing resources. Its public Integer constructor is the one reflection
 * rebuilding uses.
 */
package de.calrorel.h2.api.exceptions;

public class NotFoundException extends H2Exception {

    private static final long serialVersionUID = 781316494457974221L;

    public NotFoundException(Integer code) {
        super(code);
    }

    public NotFoundException(Integer code, Throwable e) {
        super(code, e);
    }

}
