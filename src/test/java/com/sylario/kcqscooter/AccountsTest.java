/*
 * Drives the app's account screens in Robolectric against an AccountServer on a local port, and
 * judges each step by the toast the app shows, the screen it starts next, the user JSON stored
 * under "SP_USER", and direct HTTP calls to the same server. startServer brings the server up once
 * for the whole class, and every test makes fresh accounts from one growing serial, so tests never
 * share a user. start() walks from GuideActivity to the login screen. send() taps a button and
 * polls for the expected toast. checkCode() reads the code the server recorded for an account, and
 * createUser, serverLogin and post reach the /CAR/login/ pages without the app.
 */
package com.sylario.kcqscooter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sahooz.library.Country;
import com.sylario.kcqscooter.activity.ForgetPwdActivity;
import com.sylario.kcqscooter.activity.GuideActivity;
import com.sylario.kcqscooter.activity.LoginActivity;
import com.sylario.kcqscooter.activity.MyPickActivity;
import com.sylario.kcqscooter.activity.PersonalActivity;
import com.sylario.kcqscooter.activity.RegisterActivity;
import com.sylario.kcqscooter.activity.SearchActivity;
import com.sylario.kcqscooter.activity.SettingActivity;
import com.sylario.kcqscooter.entry.UserInfo;
import com.sylario.kcqscooter.standin.AccountServer;
import com.sylario.kcqscooter.standin.ScooterStandIn;
import com.sylario.kcqscooter.utils.SPUtils;
import com.sylario.kcqscooter.view.EditView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs from the app's start (agreement accepted, nobody logged in) through the login
 * screen, against the account server stand-in on port 18089 (surefire's kcq.server).
 */
public class AccountsTest extends AppTestBase {

    /**
     * post builds every direct request's URL with this port, so the test's own calls and
     * AccountServer.start use the same one.
     */
    private static final int PORT = 18089;
    private static final AtomicLong sSerial = new AtomicLong(System.nanoTime() % 1000000);
    /**
     * Static, and read and written only under the AccountsTest.class lock in startServer.
     */
    private static boolean sStarted;

    /**
     * Runs before every test, but the flag lets only the first call start the server. Later tests
     * reuse it along with every account made so far.
     */
    @Before
    public void startServer() throws Exception {
        // The class lock makes the check and the start one step, so two threads cannot both see
        // false and start a second server on the same port.
        synchronized (AccountsTest.class) {
            if (!sStarted) {
                AccountServer.start(PORT);
                sStarted = true;
            }
        }
    }

    @Test
    public void logInWithRightAndWrongPassword() throws Exception {
        String email = email();
        createUser(null, email, "secret1");
        LoginActivity login = start();

        // A wrong password leaves the login screen open, starts no screen, and keeps SP_USER at
        // its empty default.
        logIn(login, email, "wrong12", R.string.erro_login_acc_pwd_fail);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("", SPUtils.get(app(), "SP_USER", ""));

        // Skip: the search screen with nobody logged in, where the personal entry warns
        tap(login.findViewById(R.id.tv_skip));
        // Skip closes the login screen and queues the search screen, and next() must consume that
        // intent before the settings check below.
        assertTrue(login.isFinishing());
        next(SearchActivity.class);
        // SettingActivity is launched directly. Tapping the personal entry with nobody logged in
        // only warns: peekNextStartedActivity shows nothing queued, and it does not consume what
        // it sees.
        tap(launch(SettingActivity.class, new Intent(app(), SettingActivity.class)).findViewById(R.id.setting_personal));
        assertEquals(str(R.string.not_login_text), toast());
        assertNull(shadowOf(app()).peekNextStartedActivity());

        // A fresh start() is needed because the first login screen has finished.
        login = start();
        logIn(login, email, "secret1", R.string.login_success);
        // The stored JSON and the in-memory app().userInfo must both carry the logged-in user.
        UserInfo user = storedUser();
        assertEquals(email, user.getUserName());
        assertTrue(user.isLogin());
        assertEquals(email, app().userInfo.getUserName());
        assertTrue(login.isFinishing());
        next(SearchActivity.class);
    }

    @Test
    public void registerByEmailAndByPhone() throws Exception {
        LoginActivity login = start();
        String email = email();
        RegisterActivity byEmail = openRegister(login);
        type(byEmail, R.id.edit_email, email);
        // checkCode blocks until the server has answered, so the code passed on is the one the
        // server will accept.
        fillCodeAndPassword(byEmail, checkCode(byEmail, email), "secret1");
        send(byEmail.findViewById(R.id.btn_register), R.string.register_success);
        assertTrue(byEmail.isFinishing());

        // Gives an 11-digit number: serial 421340 makes digits(8) "00421340", so the phone is
        // "13800421340".
        String phone = "138" + digits(8);
        RegisterActivity byPhone = openRegister(login);
        // Switches the form to the phone field, and the code is then requested for the phone
        // number.
        tap(byPhone.findViewById(R.id.radio_phone));
        type(byPhone, R.id.edit_phone, phone);
        fillCodeAndPassword(byPhone, checkCode(byPhone, phone), "secret2");
        send(byPhone.findViewById(R.id.btn_register), R.string.register_success);
        assertTrue(byPhone.isFinishing());

        // both are users now: the server lets them log in (a phone under the default +86)
        assertEquals(0, serverLogin("email=" + enc(email), "secret1"));
        // No nationCode was picked on the register screen, so the phone account is looked up under
        // 86.
        assertEquals(0, serverLogin("nationCode=86&mobilephone=" + phone, "secret2"));
    }

    @Test
    public void registerRefusesWrongCodeAndExistingUser() throws Exception {
        String email = email();
        createUser(null, email, "secret1");
        RegisterActivity register = openRegister(start());
        type(register, R.id.edit_email, email);
        String code = checkCode(register, email);

        // Picks a code that cannot be the real one: "111111" when the server happened to send
        // "000000", otherwise "000000".
        fillCodeAndPassword(register, code.equals("000000") ? "111111" : "000000", "secret2");
        send(register.findViewById(R.id.btn_register), R.string.erro_register_check_code_fail);
        // Same screen, now with the right code. The account made by createUser is refused as
        // existing, and its first password still logs in.
        fillCodeAndPassword(register, code, "secret2");
        send(register.findViewById(R.id.btn_register), R.string.erro_register_user_already_exists);
        assertFalse(register.isFinishing());
        assertEquals(0, serverLogin("email=" + enc(email), "secret1"));
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        String email = email();
        createUser(null, email, "secret1");
        LoginActivity login = start();
        tap(login.findViewById(R.id.tv_forget_password));
        ForgetPwdActivity forget = next(ForgetPwdActivity.class);
        // The login screen passes 2 to ForgetPwdActivity, while the personal page passes 1 to the
        // same screen.
        assertEquals(2, forget.getIntent().getIntExtra("BUNDLE_PWD", 0));

        type(forget, R.id.edit_email, email);
        fillCodeAndPassword(forget, checkCode(forget, email), "newpwd1");
        send(forget.findViewById(R.id.btn_modify), R.string.modify_pwd_sucess);
        assertTrue(forget.isFinishing());

        // The login screen is still open under the finished password screen, so the new password
        // is typed into it directly.
        logIn(login, email, "newpwd1", R.string.login_success);
    }

    /**
     * Logged in, the personal page is reached from the settings page. The settings page is opened
     * directly: the app reaches it from the scooter's home page (HomeActivity iv_setting), which
     * needs a connected scooter and is the scooter tests' path.
     */
    @Test
    public void personalPageModifiesPasswordAndLogsOut() throws Exception {
        String email = email();
        createUser(null, email, "secret1");
        logIn(start(), email, "secret1", R.string.login_success);
        next(SearchActivity.class);
        // Launched directly, for the reason the method's doc gives.
        SettingActivity setting = launch(SettingActivity.class, new Intent(app(), SettingActivity.class));
        tap(setting.findViewById(R.id.setting_personal));
        PersonalActivity personal = next(PersonalActivity.class);
        View accountView = personal.findViewById(R.id.personal_account_view);
        // The account row of the personal page shows the logged-in email.
        assertEquals(email, ((TextView) accountView.findViewById(R.id.item_setting_msg)).getText().toString());

        tap(personal.findViewById(R.id.personal_modify_pwd_view));
        ForgetPwdActivity modify = next(ForgetPwdActivity.class);
        assertEquals(1, modify.getIntent().getIntExtra("BUNDLE_PWD", 0));
        EditView account = modify.findViewById(R.id.edit_email);
        assertEquals(email, account.getText());
        // In modify mode the account is prefilled and locked, and the switch to phone is disabled,
        // so only the code and the new password can change.
        assertFalse(account.findViewById(R.id.et_input).isEnabled());
        assertFalse(modify.findViewById(R.id.radio_phone).isEnabled());
        fillCodeAndPassword(modify, checkCode(modify, email), "newpwd2");
        send(modify.findViewById(R.id.btn_modify), R.string.modify_pwd_sucess);
        assertTrue(modify.isFinishing());
        // The server itself now accepts the new password.
        assertEquals(0, serverLogin("email=" + enc(email), "newpwd2"));

        // Logout returns to the login screen and closes the personal page. The stored user stays
        // but is marked logged out, and app().userInfo is cleared.
        tap(personal.findViewById(R.id.personal_logout_btn));
        next(LoginActivity.class);
        assertTrue(personal.isFinishing());
        assertFalse(storedUser().isLogin());
        assertNull(app().userInfo);
    }

    @Test
    public void countryCodePickedForPhoneLogin() throws Exception {
        // A 9-digit number, registered under country code 33 instead of the default 86.
        String phone = "61" + digits(7);
        createUser("33", phone, "secret1");
        LoginActivity login = start();
        // The code button asks for a result with request code 111, and the picker is opened from
        // that same intent.
        tap(login.findViewById(R.id.btn_code));
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(111, asked.requestCode);
        MyPickActivity pick = launch(MyPickActivity.class, asked.intent);
        ((EditText) pick.findViewById(R.id.et_search)).setText("France");
        ListView list = pick.findViewById(R.id.rv_pick);
        ListAdapter countries = list.getAdapter();
        int at = 0;
        while (((Country) countries.getItem(at)).code != 33) {
            at++;
        }
        // A click on that row closes the picker with its result.
        list.performItemClick(null, at, at);
        assertTrue(pick.isFinishing());
        // Robolectric does not route the result itself, so the picker's result code and intent are
        // handed to the login screen here.
        shadowOf(login).receiveResult(asked.intent, shadowOf(pick).getResultCode(),
                shadowOf(pick).getResultIntent());
        // The button now shows the picked code with a plus sign.
        assertEquals("+33", ((Button) login.findViewById(R.id.btn_code)).getText().toString());

        tap(login.findViewById(R.id.radio_phone));
        type(login, R.id.edit_phone, phone);
        // A null email keeps the phone typed above, and the login is sent under nation code 33,
        // which is stored with the user.
        logIn(login, null, "secret1", R.string.login_success);
        assertEquals("33", storedUser().getNationCode());
        assertEquals(phone, storedUser().getUserName());
    }

    /** Each form's checks warn and send nothing (every request shows the wait dialog first). */
    @Test
    public void formMistakesAreWarnedAndNotSent() throws Exception {
        LoginActivity login = start();
        // An empty form is refused before any request.
        send(login.findViewById(R.id.btn_login), R.string.check_account_empty);

        RegisterActivity register = openRegister(login);
        type(register, R.id.edit_email, "not-an-email");
        // A malformed email is refused before a code is asked for, so the server records no code
        // for it (checked below).
        send(register.findViewById(R.id.btn_get_checkcode), R.string.check_account_correct);
        String email = email();
        type(register, R.id.edit_email, email);
        // The five-character password is refused with pwd_erro, while "secret1" (seven) passes
        // that check.
        fillCodeAndPassword(register, "123456", "12345");
        send(register.findViewById(R.id.btn_register), R.string.pwd_erro);
        fillCodeAndPassword(register, "123456", "secret1");
        // Only the confirmation differs here, which gives check_different_pwd.
        type(register, R.id.lin_confirm_pwd, "secret2");
        send(register.findViewById(R.id.btn_register), R.string.check_different_pwd);

        // No wait dialog was ever shown, so no form reached the network.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(AccountServer.lastCode("not-an-email"));
        // The account was never registered, so the server answers 2.
        assertEquals(2, serverLogin("email=" + enc(email), "secret1"));
    }

    // ------------------------------------------------------------------ the app's screens

    /** The app from its start up to the login screen. */
    private LoginActivity start() {
        // Sets the flag GuideActivity reads, so the start goes to the login screen.
        SPUtils.put(app(), "SP_IS_ARGEEMENT", true);
        launch(GuideActivity.class, new Intent(app(), GuideActivity.class));
        // Advances the main looper's clock by one second so the guide's delayed work starts the
        // next screen.
        pass(1000);
        return next(LoginActivity.class);
    }

    private RegisterActivity openRegister(LoginActivity login) {
        tap(login.findViewById(R.id.btn_register));
        return next(RegisterActivity.class);
    }

    /** Logs in by email (or, with a null email, by the phone already typed) and awaits the toast. */
    private void logIn(LoginActivity login, String email, String pwd, int toast) {
        if (email != null) {
            type(login, R.id.edit_email, email);
        }
        type(login, R.id.lin_password, pwd);
        send(login.findViewById(R.id.btn_login), toast);
    }

    /** Taps the screen's get-code button and returns the code the server "sent" to account. */
    private static String checkCode(Activity screen, String account) {
        Button get = screen.findViewById(R.id.btn_get_checkcode);
        tap(get);
        // the button counts down once the server has answered with a code
        assertTrue("no check code", ScooterStandIn.await(() -> !get.isEnabled(), 5000));
        // Can be null if the server recorded no code for this account.
        return AccountServer.lastCode(account);
    }

    /** Check code, password and its confirmation on the register and password screens. */
    private static void fillCodeAndPassword(Activity screen, String code, String pwd) {
        type(screen, R.id.lin_checkcode1, code);
        type(screen, R.id.lin_new_pwd, pwd);
        type(screen, R.id.lin_confirm_pwd, pwd);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditView) screen.findViewById(id)).setText(text);
    }

    /** Taps button and waits for the toast the app answers with. */
    private void send(View button, int toast) {
        // Clears earlier toasts, so a leftover toast with the same text cannot satisfy the wait.
        ShadowToast.reset();
        tap(button);
        String want = str(toast);
        // Polls up to 5000 ms. On timeout, the message shows the last toast seen.
        assertTrue("toast " + want + ", got " + toast(), ScooterStandIn.await(() -> want.equals(toast()), 5000));
    }

    private UserInfo storedUser() {
        return JSON.parseObject((String) SPUtils.get(app(), "SP_USER", ""), UserInfo.class);
    }

    // ------------------------------------------------------------------ the server, directly

    private static String email() {
        return "rider" + sSerial.incrementAndGet() + "@example.com";
    }

    private static String digits(int n) {
        String s = String.valueOf(sSerial.incrementAndGet());
        // Pads with leading zeros to n digits, or keeps only the last n. With n = 7, serial 421340
        // gives "0421340" and serial 123456789 gives "3456789".
        return "0".repeat(Math.max(0, n - s.length())) + s.substring(Math.max(0, s.length() - n));
    }

    /** A user made on the server as the app's register screen makes one. */
    private static void createUser(String nation, String account, String pwd) throws Exception {
        // A null nation means an email account. Otherwise the account is a mobile number under
        // that nation code, and the same string is used in both requests.
        String who = nation == null ? "email=" + enc(account) : "nationCode=" + nation + "&mobilephone=" + account;
        // getCode answers with a token, which the register request must echo with the code the
        // server recorded.
        String token = new JSONObject(post("getCode.html?" + who)).getString("token");
        String answer = post("userRegister2.html?" + who + "&password=" + pwd + "&token=" + token
                + "&code=" + AccountServer.lastCode(account));
        // The raw answer is the failure message, so a refusal shows the server's reply.
        assertEquals(answer, 0, new JSONObject(answer).getInt("code"));
    }

    /** The code the server answers a login with (0 ok, 2 wrong account or password). */
    private static int serverLogin(String who, String pwd) throws Exception {
        return new JSONObject(post("userLogin.html?" + who + "&password=" + pwd)).getInt("code");
    }

    /** Posts page's parameters ("page?a=1&b=2") as a form body, as the app sends them. */
    private static String post(String page) throws Exception {
        // Splits at the first "?" only, so page must contain one, or parts[1] does not exist. The
        // part after it is sent as the body, not the query.
        String[] parts = page.split("\\?", 2);
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/CAR/login/" + parts[0])
                .openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing the body before getInputStream lets the request go out with it. On an error
        // status, getInputStream throws and the test fails.
        http.getOutputStream().write(parts[1].getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } finally {
            // Runs even when reading fails, releasing the connection.
            http.disconnect();
        }
    }

    private static String enc(String s) {
        // Needed for emails because "@" must be percent-encoded ("%40") in a form body.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
