package de.calrorel.h2.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * H2Response
 */

public class H2Response {

        /**
         * The JSON text of the service's Response or ExceptionResponse.
         */
        @SerializedName("out")
        private String out = null;

        public String getOut() {
            return this.out;
        }

}
