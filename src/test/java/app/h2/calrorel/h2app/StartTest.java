/*
 * Opens the login screen on its own and checks its first state: the login form with its mail and
 * password fields is shown, the button carries the log-in text and the register form is gone.
 */
package app.h2.calrorel.h2app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theLoginScreenOpensWithItsLoginForm() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		assertTrue(login.findViewById(R.id.login_login_form).isShown());
		assertTrue(login.findViewById(R.id.login_mail_txt).isShown());
		assertTrue(login.findViewById(R.id.login_password_txt).isShown());
		// Compared with the string resource rather than a literal, so the check holds in whatever
		// language is active.
		assertEquals(login.getString(R.string.log_in), ((TextView) login.findViewById(R.id.login_login_btn)).getText().toString());
		// GONE, not just invisible: the register form takes no space in the first state.
		assertEquals(View.GONE, login.findViewById(R.id.login_register_form).getVisibility());
	}
}
