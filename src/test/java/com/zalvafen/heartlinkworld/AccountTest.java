/*
 * Robolectric tests of the account screens, run against the test server that AppTestBase starts.
 * Each test builds an activity, types into its fields and clicks. It then polls the main looper
 * for the toast, field error, finish or started activity that the app shows. Users are created
 * directly on the server with registerUser or loggedInUser. Outcomes are checked in the profile
 * cached by Utils.getProfile and by logging in through post. Each test takes fresh numbers from
 * newMobile, so accounts made by other tests never clash.
 */
package com.zalvafen.heartlinkworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.zalvafen.heartlinkworld.bean.PersonInfoBean;
import com.zalvafen.heartlinkworld.ui.Activity4AboutWe;
import com.zalvafen.heartlinkworld.ui.Activity4ForgetPassword;
import com.zalvafen.heartlinkworld.ui.Activity4Login;
import com.zalvafen.heartlinkworld.ui.Activity4ModifyPassword;
import com.zalvafen.heartlinkworld.ui.Activity4ModifyPersonInfo;
import com.zalvafen.heartlinkworld.ui.Activity4MyDonation;
import com.zalvafen.heartlinkworld.ui.Activity4MyNotice;
import com.zalvafen.heartlinkworld.ui.Activity4Protocol;
import com.zalvafen.heartlinkworld.ui.Activity4RegisterUser;
import com.zalvafen.heartlinkworld.ui.Activity4SSO;
import com.zalvafen.heartlinkworld.ui.Activity4Setting;
import com.zalvafen.heartlinkworld.ui.MainActivity;
import com.zalvafen.heartlinkworld.ui.SelectPhotoActivity;
import com.zalvafen.heartlinkworld.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 6 to 13 and 21: the me tab, login, register, passwords, profile, settings, about us, SSO. */
public class AccountTest extends AppTestBase {

    /**
     * Robolectric's setup runs create, start and resume, so the returned activity has its views
     * inflated and its listeners wired.
     */
    private static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Returns the error text on an EditText, or null when none is shown, so asserts can compare it
     * directly with a string.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Polls until the activity has started another one and returns the target class name. It
     * consumes that intent, so the next call sees only a later start.
     */
    private static String nextStarted(Activity activity) {
        return waitForStarted(activity).getComponent().getClassName();
    }

    /**
     * Logs in on the server without the app and returns its numeric result field. The tests treat
     * 0 as a successful login.
     */
    private static int logon(String mobile, String password) throws Exception {
        return post("user/logon.do", "mobile", mobile, "password", password).get("result").getAsInt();
    }

    @Test
    public void loginCachesTheProfileAndCloses() throws Exception {
        String mobile = newMobile();
        registerUser(mobile, "secret1", "Login user");
        // The user exists only on the server at this point, so the screen has to fetch and cache
        // the profile itself.
        Activity4Login login = start(Activity4Login.class);
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, "secret1");
        click(login.getWindow().getDecorView(), R.id.tv_login_btn);
        // The login answer arrives through Volley on other threads, so the test waits for the
        // screen to finish before reading the toast and the cache.
        waitFor(login::isFinishing);
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Login user", Utils.getProfile(login).nickName);

        // A second login screen is expected to be prefilled with the mobile and password that the
        // successful login saved.
        Activity4Login again = start(Activity4Login.class);
        assertEquals(mobile, text(again, R.id.et_username));
        assertEquals("secret1", text(again, R.id.et_password));
    }

    @Test
    public void loginRefusesBadFieldsWrongPasswordAndUnknownUser() throws Exception {
        String mobile = newMobile();
        registerUser(mobile, "secret1", "Nick");
        Activity4Login login = start(Activity4Login.class);
        View root = login.getWindow().getDecorView();
        // "12345" fails the local mobile check; newMobile numbers have 11 digits, for example
        // 13901000001.
        type(login, R.id.et_username, "12345");
        click(root, R.id.tv_login_btn);
        assertEquals("请输入合法手机号", error(login, R.id.et_username));

        // With a valid mobile but an empty password, the error lands on the password field without
        // any request being made.
        type(login, R.id.et_username, mobile);
        click(root, R.id.tv_login_btn);
        assertEquals("请输入密码", error(login, R.id.et_password));

        // A wrong password is refused by the server, and the screen must also clear the password
        // field.
        type(login, R.id.et_password, "wrong1");
        click(root, R.id.tv_login_btn);
        waitForToast("用户密码错误");
        assertEquals("", text(login, R.id.et_password));

        // A number that was never registered must leave the screen open with no profile cached.
        type(login, R.id.et_username, newMobile());
        type(login, R.id.et_password, "secret1");
        click(root, R.id.tv_login_btn);
        waitForToast("用户未注册");
        assertFalse(login.isFinishing());
        assertNull(Utils.getProfile(login));

        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, "secret1");
        // Makes the server answer the next logon call with result 1, so the busy-server toast path
        // runs even though the input is valid.
        server.answerNext("user/logon.do", 1);
        click(root, R.id.tv_login_btn);
        waitForToast("服务器繁忙");
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithVerifyCodeCachesProfileAndOpensMain() throws Exception {
        Activity4RegisterUser register = start(Activity4RegisterUser.class);
        View root = register.getWindow().getDecorView();
        // The register button starts disabled, and only the agreement checkbox enables it.
        View button = register.findViewById(R.id.tv_register_button);
        assertFalse(button.isEnabled());
        ((CheckBox) register.findViewById(R.id.id_cb_agree_line)).setChecked(true);
        assertTrue(button.isEnabled());

        String mobile = newMobile();
        type(register, R.id.et_register_phone, mobile);
        click(root, R.id.tv_get_verify_code);
        waitForToast("发送验证码成功，请查收");
        // While the code countdown runs, the get-code button stays disabled.
        assertFalse(register.findViewById(R.id.tv_get_verify_code).isEnabled());
        // Advances the main looper clock by two seconds so the countdown label has been rewritten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(register, R.id.tv_get_verify_code).endsWith("秒后重新获取"));

        // server.codeFor gives the code issued for that number, so the form can be completed
        // without reading any message.
        type(register, R.id.et_register_code, server.codeFor(mobile));
        type(register, R.id.et_register_username, "Newcomer");
        type(register, R.id.et_register_password, "secret1");
        click(root, R.id.tv_register_button);
        // Success opens MainActivity and caches the new number's profile. The logon check proves
        // the account was really created on the server.
        assertEquals(MainActivity.class.getName(), nextStarted(register));
        assertEquals(mobile, Utils.getProfile(register).mobile);
        assertEquals(0, logon(mobile, "secret1"));
    }

    @Test
    public void registerRefusesShortPasswordWrongCodeAndTakenMobile() throws Exception {
        String taken = newMobile();
        registerUser(taken, "secret1", "First");
        Activity4RegisterUser register = start(Activity4RegisterUser.class);
        View root = register.getWindow().getDecorView();
        ((CheckBox) register.findViewById(R.id.id_cb_agree_line)).setChecked(true);
        String mobile = newMobile();
        // A code is sent directly so that one exists for this number; the form then types one that
        // differs from it.
        post("user/sendCode.do", "mobile", mobile);
        type(register, R.id.et_register_phone, mobile);
        // Picks a code that is sure to be wrong: if the issued code is 000000 it types 111111,
        // otherwise it types 000000.
        type(register, R.id.et_register_code, "000000".equals(server.codeFor(mobile)) ? "111111" : "000000");
        type(register, R.id.et_register_username, "Nick");
        type(register, R.id.et_register_password, "12345");
        click(root, R.id.tv_register_button);
        // Five characters fail the local length rule before any request is made; with six, the
        // wrong code fails on the server instead.
        assertEquals("请输入至少6位数字或字母", error(register, R.id.et_register_password));

        type(register, R.id.et_register_password, "123456");
        click(root, R.id.tv_register_button);
        // The code error only appears after a server round trip, so it is polled rather than read
        // at once.
        waitFor(() -> "输入的验证码错误".equals(error(register, R.id.et_register_code)));

        // The taken number gets a real code, so the existing account is the only reason left for
        // the refusal.
        post("user/sendCode.do", "mobile", taken);
        type(register, R.id.et_register_phone, taken);
        type(register, R.id.et_register_code, server.codeFor(taken));
        click(root, R.id.tv_register_button);
        waitForToast("注册用户已存在");
        // A refused registration caches nothing. The first account keeps its own password, so
        // logging in with 123456 gives 5 rather than 0.
        assertNull(Utils.getProfile(register));
        assertEquals(5, logon(taken, "123456"));
    }

    @Test
    public void agreementOpensFromRegisterAndShowsIndentedText() {
        Activity4RegisterUser register = start(Activity4RegisterUser.class);
        click(register.getWindow().getDecorView(), R.id.tv_register_protocol);
        // The protocol screen is built from the intent that register started, so any extras it
        // carries reach it.
        Intent next = waitForStarted(register);
        assertEquals(Activity4Protocol.class.getName(), next.getComponent().getClassName());
        Activity4Protocol protocol = Robolectric.buildActivity(Activity4Protocol.class, next).setup().get();
        // The content loads asynchronously, so the test waits for more text than the two-character
        // indent.
        waitFor(() -> text(protocol, R.id.tv_protocal_content).length() > 2);
        // The agreement text must open with two ideographic spaces (U+3000).
        assertTrue(text(protocol, R.id.tv_protocal_content).startsWith("\u3000\u3000"));
    }

    @Test
    public void forgottenPasswordIsResetInTwoSteps() throws Exception {
        String mobile = newMobile();
        registerUser(mobile, "secret1", "Forgetful");
        Activity4ForgetPassword forget = start(Activity4ForgetPassword.class);
        View root = forget.getWindow().getDecorView();
        type(forget, R.id.et_forget_phone_num, mobile);
        click(root, R.id.tv_get_verify_code);
        waitForToast("获取验证码 成功");
        // Moving on with the code field still empty is refused locally, with an error on that
        // field.
        click(root, R.id.tv_step_one_button);
        assertEquals("请输入有效验证码", error(forget, R.id.et_forget_verify_code));
        type(forget, R.id.et_forget_verify_code, server.codeFor(mobile));
        click(root, R.id.tv_step_one_button);
        // A correct code reveals the second step, where the new password is set.
        assertEquals(View.VISIBLE, forget.findViewById(R.id.second_step).getVisibility());

        type(forget, R.id.et_forget_set_new_password, "newpass");
        type(forget, R.id.et_forget_set_new_password_again, "newpaxx");
        click(root, R.id.tv_forget_step_second);
        // The mismatched repeat is caught first. Next, "short" has five characters and fails a
        // rule that needs more than five.
        assertEquals("两次密码输入不一致", error(forget, R.id.et_forget_set_new_password_again));
        type(forget, R.id.et_forget_set_new_password, "short");
        type(forget, R.id.et_forget_set_new_password_again, "short");
        click(root, R.id.tv_forget_step_second);
        assertEquals("新的密码长度大于5位", error(forget, R.id.et_forget_set_new_password));

        type(forget, R.id.et_forget_set_new_password, "newpass");
        type(forget, R.id.et_forget_set_new_password_again, "newpass");
        click(root, R.id.tv_forget_step_second);
        // A successful reset opens MainActivity. The server accepts the new password, and the
        // cached profile holds it.
        assertEquals(MainActivity.class.getName(), nextStarted(forget));
        assertEquals(0, logon(mobile, "newpass"));
        assertEquals("newpass", Utils.getProfile(forget).password);
    }

    @Test
    public void forgottenPasswordGoesBackToStepOneForUnknownUserOrWrongCode() throws Exception {
        Activity4ForgetPassword forget = start(Activity4ForgetPassword.class);
        View root = forget.getWindow().getDecorView();
        type(forget, R.id.et_forget_phone_num, newMobile());
        // Makes the server fail the next code request; the get-code button must then stay enabled
        // rather than counting down.
        server.answerNext("user/sendCode.do", 1);
        click(root, R.id.tv_get_verify_code);
        waitForToast("获取验证码失败");
        assertTrue(forget.findViewById(R.id.tv_get_verify_code).isEnabled());
        type(forget, R.id.et_forget_verify_code, "1234");
        // For an unknown number, step one moves on without checking the code, and the failure only
        // shows after step two's request.
        click(root, R.id.tv_step_one_button);
        type(forget, R.id.et_forget_set_new_password, "newpass");
        type(forget, R.id.et_forget_set_new_password_again, "newpass");
        click(root, R.id.tv_forget_step_second);
        waitForToast("用户未注册");
        // After that failure the screen goes back to step one and hides step two.
        assertEquals(View.VISIBLE, forget.findViewById(R.id.first_step).getVisibility());
        assertEquals(View.GONE, forget.findViewById(R.id.second_step).getVisibility());

        String mobile = newMobile();
        registerUser(mobile, "secret1", "Nick");
        type(forget, R.id.et_forget_phone_num, mobile);
        // A wrong code "1" for a registered user fails at step two with a generic toast, even with
        // the new password fields left as they were. The old password must still work.
        type(forget, R.id.et_forget_verify_code, "1");
        click(root, R.id.tv_step_one_button);
        click(root, R.id.tv_forget_step_second);
        waitForToast("操作失败");
        assertEquals(View.VISIBLE, forget.findViewById(R.id.first_step).getVisibility());
        assertEquals(0, logon(mobile, "secret1"));
    }

    @Test
    public void changedPasswordReachesServerAndCache() throws Exception {
        JsonObject user = loggedInUser();
        Activity4ModifyPassword modify = start(Activity4ModifyPassword.class);
        View root = modify.getWindow().getDecorView();
        type(modify, R.id.et_original_psd, "nope");
        // The error is read right after the click, so the original password is checked against the
        // cached profile (secret1) without a request.
        click(root, R.id.tv_modify_psd_button);
        assertEquals("原密码输入错误", error(modify, R.id.et_original_psd));

        type(modify, R.id.et_original_psd, "secret1");
        type(modify, R.id.et_new_psd, "changed1");
        type(modify, R.id.et_new_psd_again, "changed2");
        click(root, R.id.tv_modify_psd_button);
        // Mismatched new passwords are refused locally as well.
        assertEquals("两次密码输入不一致", error(modify, R.id.et_new_psd_again));

        type(modify, R.id.et_new_psd_again, "changed1");
        click(root, R.id.tv_modify_psd_button);
        waitFor(modify::isFinishing);
        // The change must reach both the cached profile and the server account.
        assertEquals("changed1", Utils.getProfile(modify).password);
        assertEquals(0, logon(user.get("mobile").getAsString(), "changed1"));
    }

    @Test
    public void profileShowsAndSavesTheNickname() throws Exception {
        // Before this test caches a profile, toggling the nickname editor on and off only reports
        // that nothing changed.
        CheckBox noProfile = (CheckBox) start(Activity4ModifyPersonInfo.class).findViewById(R.id.iv_me_trigger_nickname);
        noProfile.setChecked(true);
        noProfile.setChecked(false);
        waitForToast("未修改");

        JsonObject user = loggedInUser();
        Activity4ModifyPersonInfo profile = start(Activity4ModifyPersonInfo.class);
        assertEquals(user.get("nickName").getAsString(), text(profile, R.id.et_me_username));
        assertEquals(user.get("mobile").getAsString(), text(profile, R.id.et_me_mobile));
        // The rating bar shows progress 1 for this freshly registered user.
        assertEquals(1, ((RatingBar) profile.findViewById(R.id.id_rating_star)).getProgress());
        // The avatar opens SelectPhotoActivity, which in turn asks for a picker of any image type.
        click(profile.getWindow().getDecorView(), R.id.iv_center_avatar);
        Intent select = shadowOf(profile).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), select.getComponent().getClassName());
        SelectPhotoActivity photo = Robolectric.buildActivity(SelectPhotoActivity.class, select).setup().get();
        assertEquals("image/*", shadowOf(photo).getNextStartedActivity().getType());

        // The checkbox is an edit toggle: checking it enables the name field, and unchecking it
        // saves. An unchanged name only gets the nothing-changed toast.
        CheckBox edit = (CheckBox) profile.findViewById(R.id.iv_me_trigger_nickname);
        edit.setChecked(true);
        edit.setChecked(false);
        waitForToast("未修改");

        edit.setChecked(true);
        assertTrue(profile.findViewById(R.id.et_me_username).isEnabled());
        type(profile, R.id.et_me_username, "Renamed");
        edit.setChecked(false);
        waitForToast("修改昵称成功");
        assertEquals("Renamed", Utils.getProfile(profile).nickName);
        // The new nickname must also reach the server, as shown by the data in a fresh logon
        // answer.
        assertEquals("Renamed", post("user/logon.do", "mobile", user.get("mobile").getAsString(),
                "password", "secret1").getAsJsonObject("data").get("nickName").getAsString());
    }

    @Test
    public void settingsLogOutAndOpenPasswordAndAboutUs() throws Exception {
        loggedInUser();
        // meTab builds MainActivity and switches it to the me tab before returning.
        MainActivity main = meTab();
        click(main.getWindow().getDecorView(), R.id.ll_me_setting);
        Intent intent = waitForStarted(main);
        assertEquals(Activity4Setting.class.getName(), intent.getComponent().getClassName());

        Activity4Setting settings = Robolectric.buildActivity(Activity4Setting.class, intent).setup().get();
        View root = settings.getWindow().getDecorView();
        // Each settings row starts its own screen. nextStarted consumes each intent, so every
        // assertion sees the newest one.
        click(root, R.id.ll_change_password);
        assertEquals(Activity4ModifyPassword.class.getName(), nextStarted(settings));
        click(root, R.id.ll_about_we);
        assertEquals(Activity4AboutWe.class.getName(), nextStarted(settings));
        // Logging out finishes settings with RESULT_OK and clears the cached profile, so a new me
        // tab shows the visitor name again.
        click(root, R.id.tv_log_out);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertNull(Utils.getProfile(settings));

        MainActivity after = meTab();
        assertEquals("游客", text(after, R.id.iv_profile_username));
    }

    @Test
    public void aboutUsShowsTitleAndIndentedContent() {
        Activity4AboutWe about = start(Activity4AboutWe.class);
        // The title and content arrive asynchronously. The content indents every paragraph with
        // two ideographic spaces, including those after a CRLF break.
        waitFor(() -> text(about, R.id.tv_aboutwe_title).length() > 0);
        String content = text(about, R.id.tv_aboutwe_content);
        assertTrue(content.startsWith("\u3000\u3000"));
        assertTrue(content.contains("\r\n\u3000\u3000"));
    }

    @Test
    public void singleSignOnLogsInRegisteredMobileAndOpensMain() throws Exception {
        String mobile = newMobile();
        registerUser(mobile, "secret1", "Sso user");
        // For a registered number, sign-on caches that user's profile, opens MainActivity and
        // finishes.
        Activity4SSO sso = Robolectric.buildActivity(Activity4SSO.class, ssoIntent(mobile)).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(sso));
        assertTrue(sso.isFinishing());
        PersonInfoBean cached = Utils.getProfile(sso);
        assertEquals("Sso user", cached.nickName);

        // A second sign-on, with the profile already cached, also ends in MainActivity and
        // finishes.
        Activity4SSO again = Robolectric.buildActivity(Activity4SSO.class, ssoIntent(mobile)).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void singleSignOnOpensMainForUnknownMobileAndMissingFields() {
        // Every sign-on outcome opens MainActivity; an unknown number differs only in its toast.
        Activity4SSO sso = Robolectric.buildActivity(Activity4SSO.class, ssoIntent(newMobile())).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(sso));
        assertEquals("用户未注册", ShadowToast.getTextOfLatestToast());

        // An empty signature gives a service-error toast and caches nothing.
        Intent missing = ssoIntent(newMobile()).putExtra("signature", "");
        Activity4SSO other = Robolectric.buildActivity(Activity4SSO.class, missing).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(other));
        assertEquals("服务异常", ShadowToast.getTextOfLatestToast());
        assertNull(Utils.getProfile(other));
    }

    private static Intent ssoIntent(String mobile) {
        // Every field except the mobile has a fixed value, so tests vary only the number or
        // override one extra afterwards.
        return new Intent(RuntimeEnvironment.getApplication(), Activity4SSO.class)
                .putExtra("mobileNumber", mobile).putExtra("timestamp", "1700000000")
                .putExtra("nonce", "n1").putExtra("tiket", "t1").putExtra("signature", "s1");
    }

    @Test
    public void meTabSendsVisitorsToLoginAndShowsLoggedInUser() throws Exception {
        // With no cached profile, every one of the five me-tab entries leads to the login screen.
        MainActivity visitor = meTab();
        assertEquals("游客", text(visitor, R.id.iv_profile_username));
        for (int id : new int[]{R.id.item_personal_info_layout, R.id.ll_me_notice, R.id.ll_me_donation, R.id.ll_me_setting, R.id.fl_avatar}) {
            click(visitor.getWindow().getDecorView(), id);
            assertEquals(Activity4Login.class.getName(), nextStarted(visitor));
        }

        JsonObject user = loggedInUser();
        // Once a profile is cached, the tab shows its nickname and the entries open their own
        // screens.
        MainActivity main = meTab();
        assertEquals(user.get("nickName").getAsString(), text(main, R.id.iv_profile_username));
        View root = main.getWindow().getDecorView();
        click(root, R.id.item_personal_info_layout);
        assertEquals(Activity4ModifyPersonInfo.class.getName(), nextStarted(main));
        click(root, R.id.ll_me_notice);
        assertEquals(Activity4MyNotice.class.getName(), nextStarted(main));
        click(root, R.id.ll_me_donation);
        assertEquals(Activity4MyDonation.class.getName(), nextStarted(main));
    }
}
