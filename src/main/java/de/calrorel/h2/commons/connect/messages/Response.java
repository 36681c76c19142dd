package de.calrorel.h2.commons.connect.messages;

/**
 * The response is the general response of a connected call from the remote
 * process. The {@link #call} corresponds to the given number of a
 * {@link Request}. The type of a {@link Response} is "response".
 * 
 */
public class Response {

	/**
	 * Always "response", which ExceptionResponse.checkException lets pass without throwing.
	 */
	private String type = "response";
	private int call;
	private Object o;

	public Response(int call, Object o) {
		this.call = call;
		this.o = o;
	}

	public int getCall() {
		return call;
	}

	public Object getO() {
		return o;
	}

	public String getType() {
		return type;
	}
}
