/*
 * Robolectric tests of the account screens in LoginActivity, run through AppDriver's static
 * helpers against the Accounts service. A flow across screens is chained by hand: started takes
 * the Intent of the activity an action launched, and open builds that activity from the Intent, so
 * each test alternates typing and tapping with started and open. Expected messages come from the
 * app's string resources through string, so they follow the resources rather than fixed text.
 */
package app.h2.calrorel.h2app;

import static app.h2.calrorel.h2app.AppDriver.PASSWORD;
import static app.h2.calrorel.h2app.AppDriver.account;
import static app.h2.calrorel.h2app.AppDriver.logIn;
import static app.h2.calrorel.h2app.AppDriver.nothingStarted;
import static app.h2.calrorel.h2app.AppDriver.open;
import static app.h2.calrorel.h2app.AppDriver.started;
import static app.h2.calrorel.h2app.AppDriver.submitLogIn;
import static app.h2.calrorel.h2app.AppDriver.tap;
import static app.h2.calrorel.h2app.AppDriver.text;
import static app.h2.calrorel.h2app.AppDriver.type;
import static app.h2.calrorel.h2app.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.h2.calrorel.h2app.utility.Preferences;
import standin.Accounts;

/** Jobs 1 to 6: log in, remember me, register, confirm, lost password and the new password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void logInOpensThePlaceOverviewAndClosesTheLoginScreen() throws Exception {
		account("lina");
		LoginActivity login = logIn("lina");

		// The screen finishes only after the login completes, so the test waits with until before
		// reading the result code 666 that LoginActivity must set.
		until(login::isFinishing);
		assertEquals(666, shadowOf(login).getResultCode());
	}

	@Test
	public void aFailedLogInComesBackWithItsReason() {
		account("olaf");
		Accounts.get().signUp("uwe", PASSWORD, "uwe@example.org");

		// A wrong password yields login_failed on its own, plus the login_failed flag; an unknown
		// user gets extra_username_unknwon appended after one space.
		Intent wrong = tryLogIn("olaf", "password2");
		assertEquals(string(R.string.login_failed), wrong.getStringExtra("message"));
		assertTrue(wrong.getBooleanExtra("login_failed", false));
		assertEquals(string(R.string.login_failed) + " " + string(R.string.extra_username_unknwon), tryLogIn("nobody", PASSWORD).getStringExtra("message"));

		// uwe signed up but was never confirmed, so the screen opened from the failure Intent
		// shows the confirmation form.
		LoginActivity unconfirmed = open(LoginActivity.class, tryLogIn("uwe", PASSWORD));
		assertEquals(string(R.string.enter_registration_code), text(unconfirmed, R.id.login_status));
		assertTrue(unconfirmed.findViewById(R.id.login_confirm_form).isShown());
	}

	@Test
	public void rememberMeLogsInAtTheNextStart() throws Exception {
		account("rita");
		// With remember me on, a later LoginActivity opened with an empty Intent must fill in the
		// stored name, tick the box, start PlaceOverview itself and then finish.
		submitLogIn("rita", PASSWORD, true);
		started(PlaceOverview.class);

		LoginActivity next = open(LoginActivity.class, new Intent());
		assertEquals("rita", text(next, R.id.login_mail_txt));
		assertTrue(((CheckBox) next.findViewById(R.id.remember_chk)).isChecked());
		started(PlaceOverview.class);
		until(next::isFinishing);
	}

	@Test
	public void aRememberedPasswordThatFailsIsNotTriedAgain() {
		account("rolf");
		// The wrong password is stored anyway; the point is that the screen opened from the
		// failure Intent starts nothing, so it does not retry the stored password, and shows the
		// login form instead.
		Intent failed = tryLogIn("rolf", "password2", true);
		assertEquals("password2", Preferences.getInstance().get("Password", RuntimeEnvironment.getApplication()));

		LoginActivity back = open(LoginActivity.class, failed);
		assertTrue(nothingStarted());
		assertTrue(back.findViewById(R.id.login_login_form).isShown());
		assertEquals(string(R.string.login_failed), text(back, R.id.login_status));
	}

	@Test
	public void registeringChecksItsFields() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		tap(login, R.id.login_goto_register_btn);
		// Each round fills one more field and expects the message for the next missing one, in
		// this order: email, password, matching repeat, user name.
		tap(login, R.id.login_register_btn);
		assertEquals(string(R.string.login_email_required), text(login, R.id.login_status));

		type(login, R.id.login_register_email, "x@example.org");
		tap(login, R.id.login_register_btn);
		assertEquals(string(R.string.login_password_required), text(login, R.id.login_status));

		type(login, R.id.login_register_password1, PASSWORD);
		tap(login, R.id.login_register_btn);
		assertEquals(string(R.string.login_passwords_do_not_match), text(login, R.id.login_status));

		type(login, R.id.login_register_password2, PASSWORD);
		tap(login, R.id.login_register_btn);
		assertEquals(string(R.string.login_username_required), text(login, R.id.login_status));
		assertTrue(login.findViewById(R.id.login_register_form).isShown());

		// the sign-in service refuses a password of 7 characters
		type(login, R.id.login_register_user, "rudi");
		// With every local check passed, the refusal comes back as a newly started LoginActivity
		// that is still on the register form.
		type(login, R.id.login_register_password1, "passwd7");
		type(login, R.id.login_register_password2, "passwd7");
		tap(login, R.id.login_register_btn);
		LoginActivity refused = open(LoginActivity.class, started(LoginActivity.class));
		assertEquals(string(R.string.password_min), text(refused, R.id.login_status));
		assertTrue(refused.findViewById(R.id.login_register_form).isShown());
	}

	@Test
	public void aNewAccountIsConfirmedWithTheMailedCodeAndLogsInWithItsPassword() {
		LoginActivity confirm = open(LoginActivity.class, registered("conny", "0815Kranich"));
		assertTrue(confirm.findViewById(R.id.login_confirm_form).isShown());
		// After registration the new-password fields stay INVISIBLE, while the reset flow shows
		// them.
		assertEquals(View.INVISIBLE, confirm.findViewById(R.id.login_confirm_password1_txt).getVisibility());
		assertEquals(string(R.string.enter_registration_code), text(confirm, R.id.login_status));
		// lastCode gives the latest code that Accounts issued for this user.
		type(confirm, R.id.login_confirm_code_txt, Accounts.get().lastCode("conny"));
		tap(confirm, R.id.login_confirm_btn);

		LoginActivity login = open(LoginActivity.class, started(LoginActivity.class));
		// A confirmed account returns to the login screen with the name filled in, and its
		// registration password then works.
		assertEquals(string(R.string.registration_successfull), text(login, R.id.login_status));
		assertEquals("conny", text(login, R.id.login_mail_txt));
		submitLogIn("conny", "0815Kranich", false);
		started(PlaceOverview.class);
	}

	@Test
	public void aMissingOrWrongCodeDoesNotConfirm() {
		LoginActivity confirm = open(LoginActivity.class, registered("carl", PASSWORD));
		// An empty code is rejected without a new screen being started; a wrong code comes back as
		// a new screen with confirmation_failed.
		tap(confirm, R.id.login_confirm_btn);
		assertEquals(string(R.string.login_enter_register_code), text(confirm, R.id.login_status));

		type(confirm, R.id.login_confirm_code_txt, "not the code");
		tap(confirm, R.id.login_confirm_btn);
		LoginActivity again = open(LoginActivity.class, started(LoginActivity.class));
		assertEquals(string(R.string.confirmation_failed), text(again, R.id.login_status));
		assertTrue(again.findViewById(R.id.login_confirm_form).isShown());
		// The account stays unconfirmed, so a login attempt reports not_confirmed.
		assertTrue(tryLogIn("carl", PASSWORD).getBooleanExtra("not_confirmed", false));
	}

	@Test
	public void aLostPasswordIsReplacedWithTheMailedCode() {
		account("paula");
		LoginActivity confirm = open(LoginActivity.class, resetRequested("paula"));
		assertTrue(confirm.findViewById(R.id.login_confirm_password1_txt).isShown());
		type(confirm, R.id.login_confirm_code_txt, Accounts.get().lastCode("paula"));
		type(confirm, R.id.login_confirm_password1_txt, "password9");
		type(confirm, R.id.login_confirm_password2_txt, "password9");
		tap(confirm, R.id.login_confirm_btn);
		started(LoginActivity.class);

		// The new password replaces the old one, so logging in with it must reach PlaceOverview.
		submitLogIn("paula", "password9", false);
		started(PlaceOverview.class);
	}

	@Test
	public void aPasswordResetChecksItsFields() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		tap(login, R.id.login_goto_password_lost_btn);
		assertEquals(string(R.string.login_enter_username), text(login, R.id.login_status));
		tap(login, R.id.login_lpw_btn);
		assertEquals(string(R.string.login_username_required), text(login, R.id.login_status));

		account("pia");
		LoginActivity confirm = open(LoginActivity.class, resetRequested("pia"));
		// The local checks run in the order password, matching repeat, then code; only after all
		// of them pass is "short" refused, on a newly started screen.
		tap(confirm, R.id.login_confirm_btn);
		assertEquals(string(R.string.login_password_required), text(confirm, R.id.login_status));
		type(confirm, R.id.login_confirm_password1_txt, "short");
		tap(confirm, R.id.login_confirm_btn);
		assertEquals(string(R.string.login_passwords_do_not_match), text(confirm, R.id.login_status));
		type(confirm, R.id.login_confirm_password2_txt, "short");
		tap(confirm, R.id.login_confirm_btn);
		assertEquals(string(R.string.login_enter_register_code), text(confirm, R.id.login_status));

		type(confirm, R.id.login_confirm_code_txt, Accounts.get().lastCode("pia"));
		tap(confirm, R.id.login_confirm_btn);
		LoginActivity failed = open(LoginActivity.class, started(LoginActivity.class));
		// Here the two messages are joined with no space, unlike the unknown-user message, and the
		// lost-password form stays shown.
		assertEquals(string(R.string.reset_failed) + string(R.string.password_min), text(failed, R.id.login_status));
		assertTrue(failed.findViewById(R.id.login_lpw_form).isShown());
	}

	private static Intent tryLogIn(String user, String password) {
		return tryLogIn(user, password, false);
	}

	/** Logs in and answers the login screen that the failure opens. */
	private static Intent tryLogIn(String user, String password, boolean remember) {
		// Returns the Intent of the LoginActivity that the failed login started, so callers can
		// read its extras or open it.
		submitLogIn(user, password, remember);
		return started(LoginActivity.class);
	}

	/** Registers on the register form and answers the confirmation screen it opens. */
	private static Intent registered(String user, String password) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		tap(login, R.id.login_goto_register_btn);
		type(login, R.id.login_register_user, user);
		type(login, R.id.login_register_email, user + "@example.org");
		type(login, R.id.login_register_password1, password);
		type(login, R.id.login_register_password2, password);
		tap(login, R.id.login_register_btn);
		Intent confirm = started(LoginActivity.class);
		// Confirms that the account was created before the confirmation screen is used.
		assertTrue(Accounts.get().exists(user));
		return confirm;
	}

	/** Asks for a reset code on the lost-password form and answers the screen it opens. */
	private static Intent resetRequested(String user) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		tap(login, R.id.login_goto_password_lost_btn);
		type(login, R.id.login_lpw_email, user);
		tap(login, R.id.login_lpw_btn);
		Intent confirm = started(LoginActivity.class);
		// The value lost marks the reset flow, whose confirm screen shows the password fields,
		// unlike the one after registration.
		assertEquals("lost", confirm.getStringExtra("confirmationType"));
		return confirm;
	}

	private static String string(int id) {
		// Looks the text up in the running test application, so the expectations match what the
		// activities display.
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
