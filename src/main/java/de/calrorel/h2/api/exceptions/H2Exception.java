/*
 * Base runtime exception carrying a numeric code, a critical flag and optional extra text. The
 * code-based constructors take their message from ExceptionCodes.getMessage. The message-based
 * constructors leave the code at UNSPECIFIED. The with-methods return this, so they can be chained
 * after construction.
 */
package de.calrorel.h2.api.exceptions;

public class H2Exception extends RuntimeException {

    private static final long serialVersionUID = 1107848035506062201L;

    private boolean critical = false;
    private String additionalInformation;
    private int code = ExceptionCodes.UNSPECIFIED;

    public H2Exception(Integer code) {
        super(ExceptionCodes.getMessage(code));
        this.code = code;
    }

    public H2Exception(Integer code, Throwable e) {
        super(ExceptionCodes.getMessage(code), e);
        this.code = code;
    }

    public H2Exception(String msg) {
        super(msg);
    }

    public H2Exception(String msg, Throwable e) {
        super(msg, e);
    }

    public H2Exception withCritical() {
        critical = true;
        return this;
    }

    public H2Exception withAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
        return this;
    }

    public boolean isCritical() {
        return critical;
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    /**
     * Internal code of the exception (see {@link ExceptionCodes}). If no code was given, 0 is
     * returned.
     * 
     * @return internal code or 0 on unspecified exceptions.
     */
    public int getCode() {
        return this.code;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // super.getClass() still yields the runtime class, e.g. the NotFoundException subclass,
        // not H2Exception.
        sb.append(super.getClass()).append(" ");
        sb.append(critical ? "[critical] " : "");
        // If exceptions.properties has no entry for the code, the message is null and the text
        // reads like "(320) null".
        sb.append("(").append(code).append(") ").append(getMessage());
        sb.append(additionalInformation == null ? "" : ": " + additionalInformation);
        return sb.toString();
    }
}
