/*
 * Holds four positional string arguments, arg0 to arg3, which Gson writes under the same keys.
 * Each starts null, and with Gson's default settings a null field is left out of the JSON, so an
 * argument never set is absent rather than null.
 */
package de.calrorel.h2.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * IInfrastructureManagementXaddPlaceRequest
 */

public class IInfrastructureManagementXaddPlaceRequest {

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

        @SerializedName("arg2")
        private String arg2 = null;

        public void setArg2(String arg2) {
            this.arg2 = arg2;
        }

        @SerializedName("arg3")
        private String arg3 = null;

        public void setArg3(String arg3) {
            this.arg3 = arg3;
        }

}
