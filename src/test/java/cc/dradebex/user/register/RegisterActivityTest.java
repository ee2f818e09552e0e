/*
 * Checks the registration screen against a fresh ApiServer, with the screen opened through
 * /user/register before every test. The main path gets an SMS code through the image-code dialog,
 * waits out the resend countdown and submits. It finishes only after LocationService, started by
 * the submit, reports a position. Other tests walk the validation messages in order, the
 * image-code dialog, replies that arrive after the screen is destroyed, and the terms page.
 */
package cc.dradebex.user.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import cc.dradebex.TestSupport;
import cc.dradebex.location.LocationService;
import cc.dradebex.passport.R;
import cc.dradebex.stubserver.ApiServer;
import cc.dradebex.user.PassportSteps;
import cc.dradebex.user.login.LoginActivity;

import com.lzy.okgo.OkGo;

import java.time.Duration;

import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Eleven digits, the length the phone check requires.
     */
    private static final String MOBILE = "13900000001";
    private ApiServer server;
    private Activity register;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        register = PassportSteps.open("/user/register");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each input sits in a row container, and the container id picks the row.
     */
    private void fill(int container, String text) {
        PassportSteps.row(register, container).setText(text);
    }

    /**
     * Taps register and expects this toast as the newest one, so each call checks exactly one
     * failed rule.
     */
    private void tapRegister(String toast) {
        register.findViewById(R.id.register_btn).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registersWithSmsCodeAndLocation() throws Exception {
        fill(R.id.register_container_realname, "张三");
        fill(R.id.register_container_phone, MOBILE);
        String sms = PassportSteps.smsCode(register, R.id.register_btn_getcode, server, MOBILE);
        Button getCode = register.findViewById(R.id.register_btn_getcode);
        // During the countdown the button shows the remaining seconds and ignores taps. After 61 s
        // of looper time it shows its original label again.
        assertTrue(getCode.getText().toString().endsWith("秒后重新发送"));
        assertFalse(getCode.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", getCode.getText().toString());

        ((EditText) register.findViewById(R.id.register_edt_getcode)).setText(sms);
        fill(R.id.register_container_password1, "abcdef");
        fill(R.id.register_container_password2, "abcdef");
        ((CheckBox) register.findViewById(R.id.register_chb)).setChecked(true);
        register.findViewById(R.id.register_btn).performClick();

        // the phone's side: LocationService runs with the location granted and gets a GPS fix
        Application app = RuntimeEnvironment.getApplication();
        // Submitting starts LocationService, which the test then runs itself with location
        // granted.
        Intent service = shadowOf(app).getNextStartedService();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        // The screen waits for a location before it finishes.
        assertFalse(register.isFinishing());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // Feeds a GPS position of 31.23, 121.47 to the location manager; only after this does the
        // screen finish.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
        TestSupport.until(register::isFinishing);
        // After a successful registration the server no longer holds an SMS for the number.
        assertEquals(null, server.lastSms(MOBILE));
    }

    @Test
    public void checksInOrderAndImageCodeDialog() throws Exception {
        // Each tap fills one more field and expects the next rule. The order is: name, phone,
        // 11-digit phone, code, password, length 6-20, repeat, match, agreement.
        tapRegister("请输入真实姓名");
        fill(R.id.register_container_realname, "张三");
        tapRegister("请输入手机号");
        // Ten digits is the wrong length, and get-code then opens no image dialog.
        fill(R.id.register_container_phone, "1390000000");
        tapRegister("请输入正确的11位手机号");
        register.findViewById(R.id.register_btn_getcode).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        fill(R.id.register_container_phone, MOBILE);
        tapRegister("请输入验证码");
        ((EditText) register.findViewById(R.id.register_edt_getcode)).setText("123456");
        tapRegister("请输入密码");
        // Five characters falls below the 6-20 range.
        fill(R.id.register_container_password1, "abcde");
        tapRegister("请输入长度6-20的密码");
        fill(R.id.register_container_password1, "abcdef");
        tapRegister("请再次输入密码");
        fill(R.id.register_container_password2, "abcdeg");
        tapRegister("两次输入的密码不一致");
        fill(R.id.register_container_password2, "abcdef");
        tapRegister("请确认并同意");

        register.findViewById(R.id.register_btn_getcode).performClick();
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = dialog.findViewById(R.id.dialog_image);
        Drawable first = image.getDrawable();
        dialog.findViewById(R.id.dialog_btn_refresh).performClick();
        // Refresh loads a new image, so the drawable becomes a different object.
        TestSupport.until(() -> image.getDrawable() != first);
        // Confirm with an empty code is refused with a toast.
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        assertEquals("请输入图中验证码", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.dialog_imv_close).performClick();
        assertFalse(dialog.isShowing());

        // On this screen, the id retrieve_txv_login is the link to login.
        register.findViewById(R.id.retrieve_txv_login).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    /** The user leaves before the image, then before the SMS code's reply: the replies find no screen and are dropped. */
    @Test
    public void repliesAfterLeavingAreDropped() throws Exception {
        // Builds its own screen so the test controls its lifecycle; the one from setUp is left as
        // it is.
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        register = screen.get();
        fill(R.id.register_container_phone, MOBILE);
        register.findViewById(R.id.register_btn_getcode).performClick();
        // Destroyed before the image code's reply arrives.
        screen.pause().stop().destroy();
        repliesArrive();
        // No dialog appears, so the reply was dropped.
        assertEquals(null, ShadowDialog.getLatestDialog());

        screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        register = screen.get();
        fill(R.id.register_container_phone, MOBILE);
        register.findViewById(R.id.register_btn_getcode).performClick();
        TestSupport.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edt_code)).setText(server.lastImageCode(MOBILE));
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        // Destroyed after confirming but before the SMS reply. The server still records the SMS;
        // only the screen's handling is dropped.
        screen.pause().stop().destroy();
        repliesArrive();
        assertTrue(server.lastSms(MOBILE) != null);
    }

    /**
     * Waits for all HTTP calls to end, then runs what they posted to the main looper, so any reply
     * handling has had its chance to run.
     */
    private static void repliesArrive() throws Exception {
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        TestSupport.until(() -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void termsLinkShowsTermsPageAndBackCloses() throws Exception {
        register.findViewById(R.id.register_txv_protocol).performClick();
        Activity terms = PassportSteps.startNext();
        // The terms page loads RegisterRule.html from the same base URL as the API.
        String url = shadowOf((android.webkit.WebView) terms.findViewById(R.id.protocol_web)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/FrameWeb/FrameView/Login/RegisterRule.html", url);
        ((Toolbar) terms.findViewById(R.id.protocol_bar_top)).getChildAt(0).performClick();
        assertTrue(terms.isFinishing());
    }
}
