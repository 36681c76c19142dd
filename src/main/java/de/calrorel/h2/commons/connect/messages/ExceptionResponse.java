/*
 * Flattens an H2Exception into a message tagged with type "exception" and the call number of the
 * request it answers, then rebuilds it on the receiving side. The constructor copies the class
 * name, message, code, additional information and critical flag. checkException reads the same
 * field names from a JSON object and instantiates the named class. It then reapplies the optional
 * fields and throws the result.
 */
package de.calrorel.h2.commons.connect.messages;

import com.google.gson.JsonObject;

import de.calrorel.h2.api.exceptions.H2Exception;

/**
 * Builds an exception object, which is transferred to the client. All information of the
 * H2Exception is transferred.
 * 
 */

public class ExceptionResponse {

	private String type = "exception";
	private Integer call;
	private String exceptionType;
	private String message;
	private Integer code;
	private String additionalInformation;
	private boolean critical;

	public ExceptionResponse(Integer call, H2Exception exception) {
		this.call = call;
		this.exceptionType = exception.getClass().getName();
		this.message = exception.getMessage();
		this.code = exception.getCode();
		this.additionalInformation = exception.getAdditionalInformation();
		this.critical = exception.isCritical();
	}

	public Integer getCall() {
		return call;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExceptionType() {
		return exceptionType;
	}

	public String getMessage() {
		return message;
	}

	public String getAdditionalInformation() {
		return additionalInformation;
	}

	public Integer getCode() {
		return this.code;
	}

	public boolean isCritical() {
		return critical;
	}

	/** Rebuilds and throws the transferred exception if the message is of type exception. */
	public static void checkException(JsonObject out) {
		// Any other type value returns without effect, so the caller goes on to treat the object
		// as a normal response.
		if (out.get("type").getAsString().equals("exception")) {
            H2Exception ex = null;
			try {
				// The named class must be an H2Exception subclass with a public Integer
				// constructor, or a RuntimeException is thrown instead. The message is looked up
				// again from the code rather than taken from the transferred text.
				ex = Class.forName(out.get("exceptionType").getAsString()).asSubclass(H2Exception.class).getConstructor(Integer.class).newInstance(out.get("code").getAsInt());
			}
            catch (Exception e) {
                throw new RuntimeException("Cannot decode exception", e);
            }
			if (ex != null) {
				if (out.has("additionalInformation"))
					ex.withAdditionalInformation(out.get(
							"additionalInformation").getAsString());
				if (out.has("critical") && out.get("critical").getAsBoolean())
					ex.withCritical();
				throw ex;
			}
		}
	}

}
