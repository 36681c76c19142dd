/*
 * Keeps accounts, their confirmation and reset codes and one-hour id tokens in memory for the
 * process, in one shared instance whose public methods other than get lock it.
 */
package standin;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.cognitoidentityprovider.model.InvalidParameterException;
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

// Stands in for the AWS Cognito user pool service: the in-process sign-in service shared by every CognitoUserPool.
public final class Accounts {

	private static final Accounts INSTANCE = new Accounts();
	private static final long HOUR = 3600 * 1000L;

	private static final class User {
		String password, email, code, token;
		boolean confirmed;
	}

	private final Map<String, User> users = new HashMap<>();
	private final Map<String, String> owners = new HashMap<>(); // id token -> user id
	private final Map<String, Date> expirations = new HashMap<>(); // id token -> expiry
	private final Random random = new Random();
	private String current;

	public static Accounts get() {
		return INSTANCE;
	}

	public synchronized String userForToken(String jwt) {
		Date exp = expirations.get(jwt);
		return exp != null && exp.after(new Date()) ? owners.get(jwt) : null;
	}

	public synchronized boolean exists(String userId) {
		return users.containsKey(userId);
	}

	public synchronized String lastCode(String userId) {
		User u = users.get(userId);
		return u == null ? null : u.code;
	}

	public synchronized Date expiration(String jwt) {
		return expirations.get(jwt);
	}

	public synchronized String current() {
		return current;
	}

	public synchronized void signUp(String userId, String password, String email) {
		if (users.containsKey(userId)) {
			throw new AmazonServiceException("User already exists: " + userId);
		}
		checkPassword(password);
		User u = new User();
		u.password = password;
		u.email = email;
		users.put(userId, u);
		mail(userId, "confirmation");
	}

	public synchronized void confirm(String userId, String code) {
		User u = user(userId);
		if (!code.equals(u.code)) {
			throw new AmazonServiceException("Invalid confirmation code");
		}
		u.confirmed = true;
		u.code = null;
	}

	/** The user's cached, still valid id token, or null. */
	public synchronized String session(String userId) {
		User u = users.get(userId);
		if (u == null || userForToken(u.token) == null) {
			return null;
		}
		current = userId;
		return u.token;
	}

	/** Checks the password and issues an id token valid for an hour. */
	public synchronized String signIn(String userId, String password) {
		User u = user(userId);
		if (!u.confirmed) {
			throw new UserNotConfirmedException("User is not confirmed: " + userId);
		}
		if (!u.password.equals(password)) {
			throw new NotAuthorizedException("Incorrect username or password");
		}
		// The id token is a random UUID joined to the user id, not a signed JWT as Cognito issues,
		// so it carries no claims and is known only to this process.
		u.token = UUID.randomUUID() + "." + userId;
		owners.put(u.token, userId);
		expirations.put(u.token, new Date(System.currentTimeMillis() + HOUR));
		current = userId;
		return u.token;
	}

	public synchronized void signOut(String userId) {
		User u = users.get(userId);
		if (u != null) {
			u.token = null;
		}
	}

	public synchronized void mailReset(String userId) {
		user(userId);
		mail(userId, "password reset");
	}

	public synchronized void reset(String userId, String code, String password) {
		User u = user(userId);
		if (code == null || !code.equals(u.code)) {
			throw new AmazonServiceException("Invalid verification code");
		}
		checkPassword(password);
		u.password = password;
		u.code = null;
	}

	private User user(String userId) {
		User u = users.get(userId);
		if (u == null) {
			throw new UserNotFoundException("User does not exist: " + userId);
		}
		return u;
	}

	private static void checkPassword(String password) {
		if (password == null || password.length() < 8) {
			throw new InvalidParameterException("Password must have at least 8 characters");
		}
	}

	// "Mails" a fresh six-digit code: prints it and keeps it for lastCode.
	private void mail(String userId, String kind) {
		User u = users.get(userId);
		u.code = String.format("%06d", random.nextInt(1000000));
		// The code goes to standard output instead of an email as Cognito sends; lastCode reads it
		// back.
		System.out.println("Mail to " + u.email + ": " + kind + " code for " + userId + " is " + u.code);
	}
}
