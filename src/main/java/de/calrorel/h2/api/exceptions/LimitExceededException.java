/*
 * H2Exception subtype for exceeded limits. The Integer-only constructor lets
 * ExceptionResponse.checkException rebuild it by reflection.
 */
package de.calrorel.h2.api.exceptions;

public class LimitExceededException extends H2Exception {

    private static final long serialVersionUID = 2602671487602927180L;

    public LimitExceededException(Integer exceptionCode) {
        super(exceptionCode);
    }

    public LimitExceededException(Integer exceptionCode, Throwable e) {
        super(exceptionCode, e);
    }

}
