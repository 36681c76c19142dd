/*
 * H2Exception subtype for malformed data. Its message comes from ExceptionCodes, looked up by the
 * given code.
 */
package de.calrorel.h2.api.exceptions;

public class MalformedDataException extends H2Exception {

    private static final long serialVersionUID = -6242261665282354730L;

    public MalformedDataException(Integer code) {
        super(code);
    }

    public MalformedDataException(Integer code, Throwable e) {
        super(code, e);
    }

}
