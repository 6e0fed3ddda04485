/*
 * Runs the register, login, Me tab and logout flows through the app's real screens against the
 * server started in AppTestBase. It checks the text on screen, what is stored in default shared
 * preferences, and the schemes the requests used. Each test builds its address from
 * System.nanoTime, so accounts do not clash on the shared server. The helpers reach the register
 * and login screens as a user does: Me tab, then button, then TransAvtivity, then the target
 * screen. submit clicks and waits until the expected reply text is visible.
 */
package com.fennelio.zhuanke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fennelio.server.StandInServer;
import com.fennelio.utils.MsHttp;
import com.fennelio.zhuanke.activity.LoginActivity;
import com.fennelio.zhuanke.activity.RegisterActivity;
import com.fennelio.zhuanke.activity.TransAvtivity;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.Set;

public class AccountTest extends AppTestBase {

    /**
     * The same password is used for every account; tests that need a wrong one append x.
     */
    private static final String PASS = "seal123";

    @Test
    public void registerWithTheMailedCodeStoresTheLoginAndCloses() {
        String email = "reg" + System.nanoTime() + "@seal.example";
        MainActivity main = launch();
        RegisterActivity reg = register(main, email);
        // register already waited for the success text and the close delay, so the screen must be
        // finishing by now.
        assertTrue(reg.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertTrue(prefs.getBoolean("zk_is_login", false));
        assertEquals(email, prefs.getString("zk_email", ""));
        // Any non-empty token passes, since its value comes from the server.
        assertTrue(prefs.getString("zk_token", "").length() > 0);
        // The address, password, code and token go over https only.
        for (String route : List.of("getcode", "register", "ginfo")) {
            // schemes collects every request made since the proxy selector was installed, so one
            // http request to any of these routes, in any earlier test, also fails this check.
            assertEquals(route, Set.of("https"), schemes(route));
        }
    }

    @Test
    public void registerShowsTheServersRefusalsAndSendsExistingAccountsToLogin() {
        String email = "refused" + System.nanoTime() + "@seal.example";
        MainActivity main = launch();
        RegisterActivity reg = openRegister(main);
        fill(reg, R.id.usernameInput, email);
        // The code is requested first so that StandInServer.lastCode has a code for this address;
        // appending 0 below makes a code that differs from it.
        submit(reg, R.id.getCodeBtn, reg.getString(R.string.l_get_succ));
        fill(reg, R.id.passwordInput, PASS);
        fill(reg, R.id.passwordReInput, PASS + "x");
        fill(reg, R.id.captchaInput, StandInServer.lastCode(email) + "0");
        // The mismatch is reported while the code is also wrong, so this check is expected to come
        // first.
        submit(reg, R.id.goReg, "两次密码不一致");
        fill(reg, R.id.passwordReInput, PASS);
        // With the passwords now matching, the wrong code is what gets refused.
        submit(reg, R.id.goReg, "验证码错误");

        // Registering this address successfully and then logging out sets up the case of an
        // existing account.
        register(main, email);
        main.findViewById(R.id.logoutBtn).performClick();
        RegisterActivity again = openRegister(main);
        fill(again, R.id.usernameInput, email);
        fill(again, R.id.passwordInput, PASS);
        fill(again, R.id.passwordReInput, PASS);
        // Any code works here, because the test expects the already-registered reply whatever code
        // is sent.
        fill(again, R.id.captchaInput, "000000");
        submit(again, R.id.goReg, "该邮箱已注册，请登录");
        // idleFor moves the main looper clock ahead 1100 ms, so the screen's delayed close has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(again.isFinishing());
        // Closing goes through TransAvtivity to the login screen, and open asserts each step.
        open(open(again, TransAvtivity.class), LoginActivity.class);
    }

    @Test
    public void registerAsksForEachEmptyField() {
        RegisterActivity reg = openRegister(launch());
        reg.findViewById(R.id.goReg).performClick();
        // Each click with the next field still empty shows that field's prompt, in order:
        // username, password, repeated password, code.
        assertTrue(shows(reg, reg.getString(R.string.l_username)));
        fill(reg, R.id.usernameInput, "empty@seal.example");
        reg.findViewById(R.id.goReg).performClick();
        assertTrue(shows(reg, reg.getString(R.string.l_password)));
        fill(reg, R.id.passwordInput, PASS);
        reg.findViewById(R.id.goReg).performClick();
        assertTrue(shows(reg, reg.getString(R.string.l_passwordre)));
        fill(reg, R.id.passwordReInput, PASS);
        reg.findViewById(R.id.goReg).performClick();
        assertTrue(shows(reg, reg.getString(R.string.l_catcha)));
    }

    @Test
    public void loginWithTheRightPasswordOnlyStoresIt() {
        String email = "login" + System.nanoTime() + "@seal.example";
        MainActivity main = launch();
        register(main, email);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        String registered = prefs.getString("zk_token", "");
        main.findViewById(R.id.logoutBtn).performClick();
        LoginActivity login = openLogin(main);
        fill(login, R.id.usernameInput, email);
        fill(login, R.id.passwordInput, PASS + "x");
        submit(login, R.id.goLogin, "邮箱或密码错误");
        // The default true makes the check fail if the key is missing, so logout must have stored
        // false and the refused login must not change it.
        assertFalse(prefs.getBoolean("zk_is_login", true));
        fill(login, R.id.passwordInput, PASS);
        submit(login, R.id.goLogin, login.getString(R.string.l_login_succ));
        assertTrue(prefs.getBoolean("zk_is_login", false));
        // The login must store a new token; the default of registered makes a missing token fail
        // as well.
        assertNotEquals(registered, prefs.getString("zk_token", registered));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginAsksForAnEmptyUsernameOrPassword() {
        LoginActivity login = openLogin(launch());
        login.findViewById(R.id.goLogin).performClick();
        // The username is checked before the password, so a click with both fields empty shows
        // only the username prompt.
        assertTrue(shows(login, login.getString(R.string.please_in_username)));
        fill(login, R.id.usernameInput, "empty@seal.example");
        login.findViewById(R.id.goLogin).performClick();
        assertTrue(shows(login, login.getString(R.string.please_in_password)));
    }

    @Test
    public void meTabShowsScoreAndNameUntilLogout() {
        String name = "me" + System.nanoTime();
        MainActivity main = launch();
        register(main, name + "@seal.example");
        Button sign = main.findViewById(R.id.signBtn);
        // A new account is expected to show a score of 0 on the sign button once the user info
        // arrives.
        idleUntil("the user info", () -> sign.getText().toString().equals("0"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.hasLogin).getVisibility());
        // The test expects the nickname to be the part of the address before @.
        assertEquals(name, ((TextView) main.findViewById(R.id.nicknameView)).getText().toString());
        main.findViewById(R.id.logoutBtn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.notLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.hasLogin).getVisibility());
    }

    @Test
    public void meTabDropsALoginWhoseTokenExpired() {
        String email = "expired" + System.nanoTime() + "@seal.example";
        MainActivity main = launch();
        register(main, email);
        assertEquals(View.VISIBLE, main.findViewById(R.id.hasLogin).getVisibility());
        // Another device logs in to the account: the server gives it a new token.
        MsHttp.HttpArgs elsewhere = new MsHttp.HttpArgs();
        elsewhere.put("username", email);
        elsewhere.put("pass", PASS);
        // Any non-null body counts; null would mean the request itself failed.
        assertTrue(MsHttp.postDataGetBytes(elsewhere, "https://api.server.example/index.php?s=/Api/Index/login") != null);
        // After the restart, the test waits for the Me tab to fall back to the logged-out view,
        // since the stored token is no longer the current one.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        idleUntil("the expired login", () -> main.findViewById(R.id.notLogin).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.hasLogin).getVisibility());
    }

    /** Registers with the mailed code through the Me tab's regBtn and returns to the main screen as the screen closes. */
    static RegisterActivity register(MainActivity main, String email) {
        RegisterActivity reg = openRegister(main);
        fill(reg, R.id.usernameInput, email);
        // The code must be requested successfully before StandInServer.lastCode can return one for
        // this address.
        submit(reg, R.id.getCodeBtn, reg.getString(R.string.l_get_succ));
        fill(reg, R.id.passwordInput, PASS);
        fill(reg, R.id.passwordReInput, PASS);
        fill(reg, R.id.captchaInput, StandInServer.lastCode(email));
        submit(reg, R.id.goReg, reg.getString(R.string.l_reg_succ));
        // Moves the looper clock 1100 ms ahead so the screen's delayed close runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main); // back on the main screen
        TextView sign = main.findViewById(R.id.signBtn);
        // Finished once the sign button no longer shows the plain sign label, meaning the user
        // info has replaced it.
        idleUntil("the user info", () -> !sign.getText().toString().equals(main.getString(R.string.sign)));
        return reg;
    }

    private static RegisterActivity openRegister(MainActivity main) {
        meTab(main);
        main.findViewById(R.id.regBtn).performClick();
        return open(open(main, TransAvtivity.class), RegisterActivity.class);
    }

    private static LoginActivity openLogin(MainActivity main) {
        meTab(main);
        main.findViewById(R.id.loginBtn).performClick();
        return open(open(main, TransAvtivity.class), LoginActivity.class);
    }

    /**
     * Page 2 of the ViewPager is the Me tab; idling lets the page switch settle before buttons are
     * clicked.
     */
    private static void meTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.vp_horizontal_ntb)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails through idleUntil if reply is not visible anywhere in the screen within its limit.
     */
    private static void submit(Activity screen, int button, String reply) {
        screen.findViewById(button).performClick();
        idleUntil(reply, () -> shows(screen, reply));
    }

    /**
     * Sets the text directly without sending key events.
     */
    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
