package de.calrorel.h2.android.model;

import com.google.gson.annotations.SerializedName;

import de.calrorel.h2.api.bos.AppAndroid;

/**
 * IUserManagementXregisterUserAppRequest
 */

public class IUserManagementXregisterUserAppRequest {

        /**
         * The app is looked up by its runtime class, so the setter takes AppAndroid.
         */
        @SerializedName("arg0")
        private AppAndroid arg0 = null;

        public void setArg0(AppAndroid arg0) {
            this.arg0 = arg0;
        }

}
