/*
 * Gson body of the string arguments arg0 and arg1, filled through setters only; an argument left
 * unset stays null and is omitted under Gson's default settings.
 */
package de.calrorel.h2.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * IInfrastructureManagementXsendActionRequest
 */

public class IInfrastructureManagementXsendActionRequest {

        @SerializedName("arg0")
        private String arg0 = null;

        public void setArg0(String arg0) {
            this.arg0 = arg0;
        }

        @SerializedName("arg1")
        private String arg1 = null;

        public void setArg1(String arg1) {
            this.arg1 = arg1;
        }

}
