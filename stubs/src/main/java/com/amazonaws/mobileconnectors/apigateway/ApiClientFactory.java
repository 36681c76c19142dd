/*
 * Calls are answered in process: only @Operation.path is passed on, while the verb and the
 * @Service endpoint are ignored and no HTTP request is sent, unlike the AWS client.
 */
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.mobileconnectors.apigateway.annotation.Operation;
import com.amazonaws.mobileconnectors.apigateway.annotation.Parameter;
import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import standin.Accounts;
import standin.H2Cloud;

// Stands in for the AWS API Gateway client factory: the proxy hands each @Operation call, with its
// JSON body and the user named by the Authorization token, to the in-process standin.H2Cloud.
public class ApiClientFactory {

	private static final Gson GSON = new Gson();

	public <T> T build(Class<T> apiClass) {
		return apiClass.cast(Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[] {apiClass},
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						Operation operation = method.getAnnotation(Operation.class);
						String body = null;
						String token = null;
						Annotation[][] annotations = method.getParameterAnnotations();
						for (int i = 0; i < annotations.length; i++) {
							if (annotations[i].length == 0) {
								body = GSON.toJson(args[i]);
							} else if ("Authorization".equals(((Parameter) annotations[i][0]).name())) {
								token = (String) args[i];
							}
						}
						String userId = token == null ? null : Accounts.get().userForToken(token);
						if (userId == null) {
							throw new ApiClientException("The incoming token has expired or is missing");
						}
						String answer = H2Cloud.get().handle(operation.path(), body, userId);
						return GSON.fromJson(answer, method.getGenericReturnType());
					}
				}));
	}
}
