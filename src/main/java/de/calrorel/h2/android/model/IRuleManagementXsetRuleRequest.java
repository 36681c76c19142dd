/*
 * Five positional arguments for Gson, each written under its own key: the strings arg0 and arg1,
 * the numbers arg2 and arg3, and the flag arg4.
 */
package de.calrorel.h2.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * IRuleManagementXsetRuleRequest
 */

public class IRuleManagementXsetRuleRequest {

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

        /**
         * This field is a boxed Double, and arg4 below is a boxed Boolean, so each stays null when
         * unset instead of becoming 0.0 or false in the JSON.
         */
        @SerializedName("arg2")
        private Double arg2 = null;

        public void setArg2(Double arg2) {
            this.arg2 = arg2;
        }

        @SerializedName("arg3")
        private Double arg3 = null;

        public void setArg3(Double arg3) {
            this.arg3 = arg3;
        }

        @SerializedName("arg4")
        private Boolean arg4 = null;

        public void setArg4(Boolean arg4) {
            this.arg4 = arg4;
        }

}
