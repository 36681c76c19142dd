/*
 * Wraps a single string for Gson under the JSON name "arg0"; the field is null until setArg0
 * assigns it.
 */
package de.calrorel.h2.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * IUserManagementXaddFriendRequest
 */

public class IUserManagementXaddFriendRequest {

        @SerializedName("arg0")
        private String arg0 = null;

        public String getArg0() {
            return this.arg0;
        }

        public void setArg0(String arg0) {
            this.arg0 = arg0;
        }


}
