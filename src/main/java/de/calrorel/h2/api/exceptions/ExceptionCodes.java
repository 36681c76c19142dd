package de.calrorel.h2.api.exceptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This class includes all detailed exception information. They are identified with a
 * three-digit code, in which the leading number indicates the kind of exception.
 * 
 * <li> 2XX Authentication exceptions
 * <li> 3XX Authorization exceptions
 * <li> 4XX Wrong argument exceptions
 * <li> 5XX Connection exceptions
 * <li> 6XX Exception limit exceptions
 * <li> 7XX Timeout exceptions
 * <li> 8XX Pending action or message exceptions
 * <li> 9XX Node id exceptions
 * 
 */
public abstract class ExceptionCodes {

    // 2XX Authentication exceptions
    
    /**
     * The user is unknown. 
     */
    public static final int UNKNOWN_USER = 210;

    /**
     * An invalid password combination is used in a request.
     */
    public static final int WRONG_PASSWORD = 220;

    /**
     * The token is unknown to the server.
     */
    public static final int UNVERIFIED_TOKEN = 230;
    
    /**
     * The JWT token is invalid
     */
    public static final int JWT_TOKEN_INVALID = 240;

    /**
     * The app service is invalid and maybe not existing
     */
    public static final int APP_SERVICE_INVALID = 250;
    
    // 3XX Authorization exceptions

    /**
     * The user has not the necessary permissions for accessing the requested resource.
     */
    public static final int RESOURCE_ACCCESS_DENIED = 310;

    /**
     * The user has not the necessary permissions for writing the requested resource.
     */
    public static final int RESOURCE_WRITE_ACCCESS_DENIED = 311;

    /**
     * The resource is not present. Maybe the id is wrong.
     */
    public static final int RESOURCE_NOT_FOUND = 320;

    /**
     * The resource is not new. Maybe the id for a new value is already in use.
     */
    public static final int RESOURCE_ALREADY_EXISTS = 330;

    // 4XX

    /**
     * The requested action needs an argument, which is wrong.
     */
    public static final int WRONG_ARGUMENT = 410;

    // 5XX

    /**
     * Allowed number of connections exceeded.
     */
    public static final int TOO_MANY_CONNECTIONS = 510;

    // 6XX

    /**
     * Number of allowed exceptions exceeded.
     */
    public static final int TOO_MANY_EXCEPTIONS = 610;

    // 7XX

    /**
     * A timeout occurred.
     */
    public static final int TIME_OUT = 710;

    // 8XX

    /**
     * Number of pending actions exceeded.
     */
    public static final int TOO_MANY_PENDING_ACTIONS = 810;

    /**
     * Number of pending messages exceeded.
     */
    public static final int TOO_MANY_PENDING_MESSAGES = 820;

    // 9XX

    /**
     * The value of a node Id is invalid or maybe the node id is not known to the server.
     */
    public static final int NODE_ID_INVALID = 910;

    // UNSPECIFIED EXCEPTION

    /**
     * Unspecified exception.
     */
    public static final int UNSPECIFIED = 0;

    /**
     * Stays null until the first getMessage call loads it.
     */
    private static Properties properties;

    /** Returns the message for the given code from exceptions.properties, loaded on first use. */
    public static String getMessage(int code) {
        if (properties == null) {
            // Assigned before loading, so a missing or unreadable file is never retried. Later
            // calls use the empty or partly filled set.
            properties = new Properties();
            try (InputStream in =
                        ExceptionCodes.class.getClassLoader()
                                .getResourceAsStream("exceptions.properties")) {
                // A missing resource is tolerated. The set stays empty and every lookup returns
                // null.
                if (in != null) properties.load(in);
            } catch (IOException e) {
                // Printed and not rethrown, so getMessage never fails because of the file.
                e.printStackTrace();
            }
        }
        // Keys are the decimal codes as strings, e.g. code 410 looks up key "410". Unknown codes
        // give null.
        return properties.getProperty(code + "");
    }

}
