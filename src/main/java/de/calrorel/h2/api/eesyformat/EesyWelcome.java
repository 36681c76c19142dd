package de.calrorel.h2.api.eesyformat;

/**
 * Welcome message as it is used in EESySTACK.
 */
public class EesyWelcome {

    private String message;
    private String apiVersion;
    private String serverVersion;

    /**
     * All three values are stored as given. Nothing is checked or defaulted, so null stays null.
     */
    public EesyWelcome(String message, String apiVersion, String serverVersion) {
        this.message = message;
        this.apiVersion = apiVersion;
        this.serverVersion = serverVersion;
    }

    /**
     * Returns the eesy stack api version, which is supported
     * 
     * @return the apiVersion
     */
    public String getApiVersion() {
        return this.apiVersion;
    }

    /**
     * Returns the eesystack server version
     * 
     * @return the serverVersion
     */
    public String getServerVersion() {
        return this.serverVersion;
    }

    public String getMessage() {
        return this.message;
    }
}
