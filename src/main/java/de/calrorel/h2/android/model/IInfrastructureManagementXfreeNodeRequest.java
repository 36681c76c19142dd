/*
 * Wraps one string value for Gson under the JSON name "arg0"; without a call to setArg0 the field
 * remains null.
 */
package de.calrorel.h2.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * IInfrastructureManagementXfreeNodeRequest
 */

public class IInfrastructureManagementXfreeNodeRequest {

        @SerializedName("arg0")
        private String arg0 = null;

        public String getArg0() {
            return this.arg0;
        }

        public void setArg0(String arg0) {
            this.arg0 = arg0;
        }


}
