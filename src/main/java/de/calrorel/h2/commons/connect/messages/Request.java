package de.calrorel.h2.commons.connect.messages;

import java.lang.reflect.Method;

/**
 * Combines all requests parameter in a request. The subject, which comes in the
 * request is composed of the call of the interface with its method. The
 * scope points to the interface, which needs to be satisfied for
 * using this parameters.
 */
public class Request {

	private String scope;
	private String subject;
	/**
	 * Numbers the request so the matching Response or ExceptionResponse can be found by it.
	 */
	private int call;
	private Object[] args;

	public Request(String scope, String subject, int call,
			Object... objects) {
		this.scope = scope;
		this.subject = subject;
		this.call = call;
		this.args = objects;
	}
	
	public Request(Method subject, int call, Object... args) {
		// Scope is the declaring class's fully qualified name and subject is the bare method name,
		// so overloads share one subject.
		this.scope = subject.getDeclaringClass().getName();
		this.subject = subject.getName();
		this.call = call;
		this.args = args;
	}

	public String getSubject() {
		return subject;
	}
	
	public String getScope() {
		return scope;
	}

	public int getCall() {
		return call;
	}

	public Object[] getArgs() {
		return args;
	}

	@Override
	public String toString() {
		return scope+"#"+subject+"("+args+")";
	}
}
