/*
 * Connects the app to the H2 server through Cognito sign-in and API Gateway. Server interfaces
 * come from getProxy, and each call on such a proxy goes to invoke. invoke checks the shared ID
 * token and either starts a Cognito session and throws, or hands the call to invokeSynchronous,
 * which builds a request by reflection, posts it through HAPIClient with the token's JWT and
 * unpacks the JSON answer. Login, sign-up, confirmation and password reset are asynchronous: their
 * handler callbacks open LoginActivity or PlaceOverview on the stored Activity and park
 * continuations in static fields for provideAuthDetails and confirmLostPassword. A successful
 * login also rebuilds the credentials provider and drains the queue filled by scheduleAfterLogin.
 */
package app.h2.calrorel.h2app.cloud.integration;

import android.app.Activity;
import android.content.Intent;

import app.h2.calrorel.h2app.LoginActivity;
import app.h2.calrorel.h2app.PlaceOverview;
import app.h2.calrorel.h2app.R;
import app.h2.calrorel.h2app.cloud.integration.data.DataCache;
import app.h2.calrorel.h2app.cloud.integration.data.OwnerCache;
import app.h2.calrorel.h2app.cloud.integration.data.PermissionsCache;
import app.h2.calrorel.h2app.tasks.LoadHistoricalDataCache;
import app.h2.calrorel.h2app.utility.Preferences;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.model.LimitExceededException;
import com.amazonaws.services.cognitoidentityprovider.model.ChallengeNameType;
import com.amazonaws.services.cognitoidentityprovider.model.InvalidParameterException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.calrorel.h2.android.HAPIClient;
import de.calrorel.h2.android.model.H2Response;
import de.calrorel.h2.api.bos.AppAndroid;
import de.calrorel.h2.api.services.IInfrastructureManagement;
import de.calrorel.h2.api.services.IRuleManagement;
import de.calrorel.h2.api.services.IUserManagement;
import de.calrorel.h2.commons.connect.messages.ExceptionResponse;
import de.calrorel.h2.commons.serialize.AppSerializationHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Backs dynamic proxies for the server interfaces and drives Cognito login, sign-up and password
 * reset. Most state is static, so every instance shares the user pool, client, ID token, credentials
 * provider, pending continuations and proxies.
 */
public class CloudConnection implements InvocationHandler {

	/**
	 * Request code for starting LoginActivity for a result, in requestLogin and
	 * getAuthenticationDetails, so the Activity can recognise that answer in onActivityResult.
	 */
	public static final int CODE_AUTH = 666;
	private static final String STD_PHONE_NUMBER = "+15555550100";
	private static final String POOL = "YOUR_USER_POOL_ID";
	private static final String CLIENT_ID = "YOUR_APP_CLIENT_ID";
	/**
	 * Firebase messaging topic, subscribed in onSuccess only while no Firebase token is stored
	 * yet.
	 */
	private static final String FRIENDLY_ENGAGE_TOPIC = "friendly_engage";
	private static JsonParser PARSER = new JsonParser();
	/**
	 * Gson from the shared serialization helper, used to turn the "o" member of a server answer
	 * into the proxied method's return type.
	 */
	private static Gson GSON = AppSerializationHelper.createGson();
	/**
	 * Null until the first constructor runs and again after reset; the constructor builds it and
	 * schedules MQTTConnection only while it is null, so each pool gets one scheduled task.
	 */
	private static CognitoUserPool userPool = null;
	/**
	 * Every Intent in this class is started from this Activity, including those fired by
	 * asynchronous Cognito callbacks.
	 */
	private final Activity context;
	/**
	 * Replaced by every constructor and shared by all instances; the get...Manager methods return
	 * null while it is still unset.
	 */
	private static HAPIClient client;
	/**
	 * Set by getAuthenticationDetails when Cognito asks for credentials during a session started
	 * elsewhere; provideAuthDetails answers it once and clears it.
	 */
	private static AuthenticationContinuation authenticationContinuation;
	/**
	 * Set by getResetCode once a reset is under way; confirmLostPassword hands it the new password
	 * and code and then clears it.
	 */
	private static ForgotPasswordContinuation forgotPasswordContinuation;
	/**
	 * Null before the first login and after signOut; invoke treats null or an expiration time in
	 * the past as not logged in.
	 */
	private static CognitoIdToken idToken;
	/**
	 * Starts true; getAuthenticationDetails only opens the login screen while this is true and
	 * clears it first, so repeated requests open one screen.
	 */
	private static boolean connected = true;
	private static CognitoCachingCredentialsProvider provider;
	/**
	 * Firebase token; while null, a successful login fetches it and registers the app, and
	 * afterwards those steps are skipped.
	 */
	private static String token = null;
	/**
	 * One proxy per interface, shared by all instances; each proxy keeps the CloudConnection that
	 * created it as its handler, so its calls use that instance's Activity.
	 */
	private static Map<Class<?>, Object> proxies = new HashMap<>();
	// Runs the MQTTConnection task of the current login; reset() ends it.
	private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

	// Filled by tasks on their worker threads and drained by the login's thread.
	private static Queue<Runnable> afterLogin = new ConcurrentLinkedQueue<>();

	/**
	 * Builds the user pool only on the first construction after class load or reset, but rebuilds
	 * the API client every time.
	 */
	public CloudConnection(Activity ctx) {
		this.context = ctx;
		if (userPool == null) {
			ClientConfiguration clientConfiguration = new ClientConfiguration();
			userPool = new CognitoUserPool(context, POOL, CLIENT_ID, null,
					clientConfiguration, Regions.EU_CENTRAL_1);

			// MQTTConnection first runs two seconds after this, then every two seconds on the
			// single scheduler thread.
			scheduler.scheduleAtFixedRate
					(new MQTTConnection(this), 2, 2, TimeUnit.SECONDS);
		}

		client = new ApiClientFactory().build(HAPIClient.class);

	}

	/**
	 * When true, invoke returns null for every call without checking the token or contacting the
	 * server.
	 */
	private static boolean local = false;

	public void setLocal(boolean l) {
		local = l;
	}

	public static boolean isConnected() {
		return connected;
	}

	/**
	 * Null until the first successful login, and each later login replaces it with a new provider.
	 */
	public CognitoCachingCredentialsProvider getProvider() {
		return provider;
	}

	/**
	 * Proxy invoke method for dynamically accessing the methods on the
	 * H2-Servers.
	 * <p>
	 * All parameters and a couple of metadata are packed into a request object
	 * and used for the connection to the server. The answer is checked for an
	 * exception response and unboxed into an object of the return type.
	 */
	private synchronized Object invokeSynchronous(final Object proxy, final Method method,
									 final Object[] args) throws Throwable {
		// Names are derived from the interface and method, e.g. IUserManagement.registerUserApp
		// gives the HAPIClient method iUserManagementRegisterUserAppPost and the request class
		// IUserManagementXregisterUserAppRequest; Class.forName and getMethod throw if either is
		// absent.
		String iName = method.getDeclaringClass().getSimpleName();
		String mName = method.getName();
		String postName = Character.toLowerCase(iName.charAt(0)) + iName.substring(1) + Character.toUpperCase(mName.charAt(0)) + mName.substring(1) + "Post";

		String requestName = iName + "X" + mName + "Request";

		Class<?> requestClass = Class.forName("de.calrorel.h2.android.model."
				+ requestName);
		Method postMethod = HAPIClient.class.getMethod(postName, requestClass,
				String.class);

		// The request class needs a public no-argument constructor.
		Object request = requestClass.newInstance();
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				// Argument i goes to the public setter setArg<i>; an argument with no such setter
				// is left out of the request.
				for (Method m : requestClass.getMethods()) {
					if (m.getName().equals("setArg" + i)) {
						// Integer arguments are widened when the setter takes Long, e.g. 5 becomes
						// 5L, because the lookup below searches by the argument's runtime class.
						if (m.getParameterTypes()[0].equals(Long.class)) {
							if (args[i] instanceof Integer) {
								args[i] = ((Integer) args[i]).longValue();
							}
						}

						// Enum constants are sent by name, so the setter is then looked up with a
						// String parameter.
						if (args[i] != null && args[i].getClass().isEnum()) {
							args[i] = ((Enum)args[i]).name();
						}
						// A null argument has no runtime class, so the setter found by name is
						// used; otherwise a setter taking exactly the runtime class must exist or
						// getMethod throws NoSuchMethodException.
						Method setter = args[i] == null ? m
								: request.getClass().getMethod("setArg" + i, args[i].getClass());
						setter.invoke(request, args[i]);
						break;
					}
				}
			}
		}
		// invoke calls this only after checking that idToken is set and unexpired; errors thrown
		// by the post arrive wrapped in InvocationTargetException.
		H2Response h2Result = (H2Response) postMethod.invoke(client, request,
				idToken.getJWTToken());

		JsonElement jsonResult = null;
		// A missing answer or missing out leaves jsonResult null, and the call then returns null
		// whatever its return type.
		if (h2Result != null && h2Result.getOut() != null) {
			jsonResult = PARSER.parse(h2Result.getOut());
			if (jsonResult.isJsonObject()) {
				// Object answers go to ExceptionResponse.checkException before any value is read
				// from them.
				ExceptionResponse.checkException(jsonResult.getAsJsonObject());
			}
		}
		// Non-void methods read the value from the "o" member, e.g. an answer {"o":3} for a method
		// returning Integer yields 3; an answer that is not a JSON object makes getAsJsonObject
		// throw IllegalStateException.
		if (!method.getReturnType().equals(Void.class)
				&& !method.getReturnType().equals(void.class)
				&& jsonResult != null) {

			return GSON.fromJson(
					jsonResult.getAsJsonObject().get("o"),
					method.getReturnType());
		}
		return null;
	}

	public void confirmLostPassword(String newPass, String confirmationCode) {
		// Needs a continuation stored by getResetCode since the last call, otherwise this throws
		// NullPointerException.
		forgotPasswordContinuation.setPassword(newPass);
		forgotPasswordContinuation.setVerificationCode(confirmationCode);
		forgotPasswordContinuation.continueTask();
		forgotPasswordContinuation = null;
	}

	/**
	 * Cognito first calls getResetCode, which opens the Confirm screen; the code and new password
	 * come back through confirmLostPassword, and onSuccess then opens the login screen for the
	 * same user.
	 */
	public void forgotPassword(final String user) {
		try {
			userPool.getUser(user).forgotPassword(new ForgotPasswordHandler() {
				@Override
				public void onSuccess() {
					// Forgotten. Let the user login again.
					requestLogin(user, false);
				}

				@Override
				public void getResetCode(ForgotPasswordContinuation continuation) {
					// Stored so a later confirmLostPassword can finish this reset.
					forgotPasswordContinuation = continuation;
					Intent intent = new Intent(context, LoginActivity.class);
					intent.setAction(LoginActivity.LoginDisplayMode.Confirm.name());
					intent.putExtra("message", context.getString(R.string.enter_registration_code));
					intent.putExtra("userId", user);
					intent.putExtra("confirmationType", "lost");
					context.startActivity(intent);
				}

				@Override
				public void onFailure(Exception exception) {
					exception.printStackTrace();
					String tecmessage = "";
					// An InvalidParameterException appends the minimum password text to the
					// reset-failed message.
					if (exception instanceof InvalidParameterException) {
						tecmessage = context.getResources().getString(R.string.password_min);
					}

					Intent intent = new
							Intent(context, LoginActivity.class);
					intent.setAction(LoginActivity.LoginDisplayMode.LostPassword.name());
					intent.putExtra("message", context.getResources().getString(R.string.reset_failed) + tecmessage);
					intent.putExtra("userId", getUserId());
					context.startActivity(intent);
				}
			});
		} catch (LimitExceededException e1) {
			// Reached only when the forgotPassword call itself throws the LimitExceededException
			// imported here; failures reported later go to onFailure above.
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("message",
					context.getResources().getString(R.string.password_reset_too_often));
			intent.putExtra("userId", getUserId());
			context.startActivity(intent);
		}
	}

	public void forgotPassword() {
		forgotPassword(getUserId());
	}

	public void requestLogin(boolean asRequest) {
		requestLogin(getUserId(), asRequest);
	}

	/**
	 * Marks the connection as lost before showing the login screen. With asRequest the screen is
	 * started for a result with CODE_AUTH and gets the given user; otherwise it is started plainly
	 * and gets getUserId instead.
	 */
	public void requestLogin(String user, boolean asRequest) {
		connected = false;
		if (asRequest) {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("userId", user);
			context.startActivityForResult(intent, CODE_AUTH);
		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("userId", getUserId());
			context.startActivity(intent);
		}
	}

	/**
	 * Queued Runnables run on the thread of the next successful login's onSuccess, in the order
	 * they were added.
	 */
	public static void scheduleAfterLogin(Runnable r) {
		afterLogin.add(r);
	}


	/**
	 * Registers the Firebase token through the user manager proxy. A null manager or an exception
	 * from invoke, such as the one thrown before login, ends in the catch and is only printed.
	 */
	public void setupFirebase() {
		try {
			String firebaseToken = FirebaseInstanceId.getInstance().getToken();

			if (firebaseToken == null || firebaseToken.length() == 0) {
				System.err.print("Firebase authentication failed");
			}

			getUserManager().registerUserApp(new AppAndroid(firebaseToken));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void signOut() {
		// Clearing the token makes the next proxy call start a new login; connected is only
		// cleared when a current user exists.
		idToken = null;
		if (userPool != null && userPool.getCurrentUser() != null) {
			userPool.getCurrentUser().signOut();
			connected = false;
		}
	}

	/**
	 * The static token is kept, so Firebase registration in onSuccess is skipped after a reset.
	 * Proxies also survive. The MQTTConnection task of the earlier login ends, so the next
	 * construction starts the only one.
	 */
	public static void reset() {
		// A shut-down executor rejects new tasks, so a fresh one is created for the next
		// constructor to schedule on.
		scheduler.shutdownNow();
		scheduler = Executors.newScheduledThreadPool(1);
		signOut();
		// The next constructor sees null and builds a new pool against the fresh scheduler.
		userPool = null;
		connected = false;
		// Clears the cached data of the signed-out session.
		LoadHistoricalDataCache.clear();
		PermissionsCache.getInstance().clear();
		DataCache.getInstance().clear();
		OwnerCache.getInstance().clear();
	}

	/**
	 * Inner class so its callbacks open screens from this instance's Activity; invoke uses it to
	 * renew the token and provideAuthDetails to start a login.
	 */
	private class H2AuthHandler implements AuthenticationHandler {

		@Override
		public void onSuccess(final CognitoUserSession userSession,
							  CognitoDevice device) {
			System.out.println("Successfully logged in.");
			// connected and idToken are set first, so calls made by the queued Runnables below
			// pass invoke's token check.
			connected = true;
			idToken = userSession.getIdToken();

			try {
				// Only while no Firebase token is stored: fetch it, subscribe to the topic and
				// register the app; any exception is printed and the login goes on.
				if (token == null) {
					token = FirebaseInstanceId.getInstance().getToken();

					if (token == null || token.length() == 0) {
						System.err.print("Firebase authentication failed");
					}

					FirebaseMessaging.getInstance().subscribeToTopic(FRIENDLY_ENGAGE_TOPIC);

					getUserManager().registerAppService("android", token);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A new provider is built on every login and tied to the user pool by a logins map
			// from the pool's provider name to the ID token's JWT; refresh then fetches
			// credentials for it.
			provider = new CognitoCachingCredentialsProvider(context, "YOUR_IDENTITY_POOL_ID", Regions.EU_CENTRAL_1);
			Map<String, String> logins = new HashMap<String, String>();
			logins.put("cognito-idp.eu-central-1.amazonaws.com/" + POOL, idToken.getJWTToken());
			provider.setLogins(logins);

			provider.refresh();

			// Every successful login opens PlaceOverview before the queued Runnables run.
			final Intent intent = new Intent(context, PlaceOverview.class);
			context.startActivity(intent);

			// Runs what waited for this login, such as the login screen's finish and the calls to
			// retry. A call that fails again waits for the next login.
			for (int i = afterLogin.size(); i > 0; i--) {
				Runnable next = afterLogin.poll();
				// a login on another thread may have run it already
				if (next != null) {
					next.run();
				}
			}
		}

		/**
		 * Sets the shared flag, so it affects every instance's invoke.
		 */
		public void setLocal(boolean isLocal) {
			CloudConnection.local = isLocal;
		}

		@Override
		public void getAuthenticationDetails(
				AuthenticationContinuation authenticationContinuation,
				String userId) {
			// Only the first request while connected opens the login screen; later ones while
			// disconnected are ignored and their continuation is not kept. The stored continuation
			// waits for provideAuthDetails.
			if (connected) {
				connected = false;
				CloudConnection.authenticationContinuation = authenticationContinuation;
				final Intent intent = new Intent(context, LoginActivity.class);
				context.startActivityForResult(intent, CODE_AUTH);
			}
		}

		@Override
		public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
			// Multi-factor login is not handled and throws.
			throw new UnsupportedOperationException();
		}

		@Override
		public void authenticationChallenge(ChallengeContinuation continuation) {
			System.err.println("Auth challenge: " + continuation);
			// NEW_PASSWORD_REQUIRED throws; any other challenge is only logged and never
			// continued.
			if (continuation.getChallengeName() != null && continuation.getChallengeName().equals(ChallengeNameType.NEW_PASSWORD_REQUIRED.name())) {
				throw new UnsupportedOperationException(continuation.getChallengeName());
			}
		}

		@Override
		public void onFailure(final Exception exception) {
			// Any failure marks the connection lost and reopens the login screen; an unknown user
			// adds a hint to the message.
			connected = false;
			exception.printStackTrace();
			String extraMessage = null;
			if (exception instanceof UserNotFoundException) {
				extraMessage = context.getResources().getString(R.string.extra_username_unknwon);
			}

			final Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("message", context.getResources().getString(R.string.login_failed) + (extraMessage == null ? "" : " " + extraMessage));
			intent.putExtra("login_failed", true);
			// An unconfirmed user gets the registration code prompt instead, overwriting the
			// failure message put above.
			if (exception instanceof UserNotConfirmedException) {
				intent.putExtra("not_confirmed", true);
				intent.putExtra("message", context.getString(R.string.enter_registration_code));
			}
			intent.putExtra("userId", getUserId());
			context.startActivity(intent);
		}
	}

	/**
	 * On success the Confirm screen opens for the user's registration code, which confirmSignUp
	 * then submits.
	 */
	public void signUp(final String userId,
					   final String email,
					   final String password) {
		CognitoUserAttributes userAttributes = new CognitoUserAttributes();
		// Every user gets the same fixed phone number.
		userAttributes.addAttribute("phone_number", STD_PHONE_NUMBER);
		userAttributes.addAttribute("email", email);
		// The null argument leaves out validation data.
		userPool.signUp(userId, password, userAttributes, null,
				new SignUpHandler() {

					@Override
					public void onSuccess(CognitoUser user, boolean signUpConfirmationState,
										  CognitoUserCodeDeliveryDetails cognitoUserCodeDeliveryDetails) {
						final Intent intent = new Intent(context, LoginActivity.class);
						intent.setAction(LoginActivity.LoginDisplayMode.Confirm.name());
						intent.putExtra("userId", user.getUserId());
						intent.putExtra("message", context.getString(R.string.enter_registration_code));
						context.startActivity(intent);
					}


					@Override
					public void onFailure(Exception exception) {
						exception.printStackTrace();
						// Back to the register form with the reason, as a failed reset goes back to its form.
						Intent intent = new Intent(context, LoginActivity.class);
						intent.setAction(LoginActivity.LoginDisplayMode.Register.name());
						intent.putExtra("message", exception instanceof InvalidParameterException
								? context.getString(R.string.password_min) : exception.getMessage());
						intent.putExtra("userId", userId);
						context.startActivity(intent);
					}
				});
	}

	/**
	 * Submits the code from the Confirm screen; false keeps Cognito from forcing alias creation.
	 * Success moves to the Login screen, failure reopens Confirm.
	 */
	public void confirmSignUp(final String userId,
							  final String registrationCode) {
		userPool.getUser(userId).confirmSignUp(registrationCode, false,
				new GenericHandler() {

					@Override
					public void onSuccess() {
						Intent intent = new Intent(context, LoginActivity.class);
						intent.setAction(LoginActivity.LoginDisplayMode.Login.name());
						intent.putExtra("userId", userId);
						intent.putExtra("message", context.getString(R.string.registration_successfull));
						context.startActivity(intent);
					}

					@Override
					public void onFailure(Exception exception) {
						Intent intent = new Intent(context, LoginActivity.class);
						intent.setAction(LoginActivity.LoginDisplayMode.Confirm.name());
						intent.putExtra("userId", userId);
						intent.putExtra("message", context.getString(R.string.confirmation_failed));
						context.startActivity(intent);
					}
				});
	}

	/**
	 * Synchronized per instance. If a session started elsewhere is waiting for credentials, they
	 * answer that continuation; otherwise a new session is started for userId.
	 */
	public synchronized void provideAuthDetails(final String userId,
												final String password) {
		if (authenticationContinuation != null) {
			AuthenticationDetails authenticationDetails = new AuthenticationDetails(
					userId, password, null);
			authenticationContinuation
					.setAuthenticationDetails(authenticationDetails);
			authenticationContinuation.continueTask();
			// Cleared so the next call starts its own session instead of reusing a finished
			// continuation.
			authenticationContinuation = null;
		} else {
			CognitoUser user = userPool.getUser(userId);
			// This handler answers Cognito's credential request with the given password at once
			// instead of opening the login screen; its other callbacks are those of H2AuthHandler.
			user.getSession(new H2AuthHandler() {

				@Override
				public void getAuthenticationDetails(
						AuthenticationContinuation authenticationContinuation,
						String user) {
					AuthenticationDetails authenticationDetails = new AuthenticationDetails(
							user, password, null);
					authenticationContinuation
							.setAuthenticationDetails(authenticationDetails);
					authenticationContinuation.continueTask();
				}
			});
		}
	}

	/**
	 * Returns null while no client exists or when proxy creation throws; the exception is only
	 * printed.
	 */
	public IUserManagement getUserManager() {
		IUserManagement manager = null;
		try {
			manager = client == null ? null : getProxy(IUserManagement.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return manager;
	}


	/**
	 * Same null rules as getUserManager.
	 */
	public IInfrastructureManagement getInfrastructureManager() {
		IInfrastructureManagement manager = null;
		try {
			manager = client == null ? null : getProxy(IInfrastructureManagement.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return manager;
	}

	public IRuleManagement getRuleManager() {
		IRuleManagement manager = null;
		try {
			manager = client == null ? null : getProxy(IRuleManagement.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return manager;
	}

	/**
	 * Create the local endpoint for access to the H2 server.
	 *
	 * @param clazz interface of the local endpoint. Specified by the Java
	 *              interface in the H2 common package
	 * @return Proxy that forwards all further calls through an ApiGateway
	 * connector and the HAPIClient
	 */
	public <T> T getProxy(Class<T> clazz) {
		// A cached proxy is reused and the put stores it again unchanged, so each interface keeps
		// one proxy.
		@SuppressWarnings("unchecked")
		final T result = proxies.containsKey(clazz) ? (T) proxies.get(clazz)
				: (T) Proxy.newProxyInstance(this.getClass().getClassLoader(),
				new Class[]{clazz}, this);

		proxies.put(clazz, result);

		return result;
	}

	/**
	 * Entry point for method calls on the HAPI endpoints, as CloudConnection is
	 * a Java-Proxy for accessing these methods.
	 * <p>
	 * It checks whether cached credentials are still valid and forces
	 * re-authentication if necessary.
	 */
	@Override
	public Object invoke(final Object proxy, final Method method,
						 final Object[] args) throws Throwable {
		// Stays null when local is set, so every call, toString included, returns null.
		Object result = null;
		if (!local) {
			// Without a valid token, a session is started for the known user, which may renew the
			// token from Cognito's cache or ask for credentials, or the login screen opens when no
			// user is known. The call itself always fails, so callers retry, for example through
			// scheduleAfterLogin.
			if (idToken == null || idToken.getExpiration().before(new Date())) {
				String user = getUserId();
				if (user != null) {
					CognitoUser cognitoUser = userPool.getUser(user);
					cognitoUser.getSession(new H2AuthHandler());
				} else {
					requestLogin(user, false);

				}
				throw new RuntimeException("Not yet logged in");
			} else if (method.getName().equals("toString")
					&& method.getParameterTypes().length == 0) {
				result = "H2Proxy";
			} else {
				result = invokeSynchronous(proxy, method, args);
			}
		}
		return result;
	}

	/**
	 * Prefers the pool's current user and falls back to the stored LastUsername preference; needs
	 * userPool to be set.
	 */
	private String getUserId() {
		return (userPool.getCurrentUser() == null ? Preferences.getInstance().get("LastUsername", context)
				: userPool.getCurrentUser().getUserId());
	}

}
