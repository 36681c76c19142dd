package de.calrorel.h2.api.eesyformat;

/**
 * Simple eesy message to acknowledge a previous action.
 */
public class EesyAcknowledgement {

    public static final String ACK = "acknowledged";

    /**
     * Preset to ACK, so an acknowledgement carries that text unless the field is set otherwise.
     */
    private String message = EesyAcknowledgement.ACK;

    /**
     * Returns the message of the acknowledgement. Normally {@value #ACK}
     * 
     * @return the message
     */
    public String getMessage() {
        return this.message;
    }
}
