/*
 * Drives the retrieve-password screen under Robolectric against a local API server that each test
 * starts and stops. The first test fills the phone, the SMS code taken from the server and two
 * equal passwords. It then waits for the success toast, for the screen to finish and for the code
 * to be used up. The other test taps reset with each field missing or wrong in turn, then submits
 * a wrong SMS code, checks that the screen stays open, and ends by following the login link.
 */
package cc.dradebex.user.retrievepwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import cc.dradebex.TestSupport;
import cc.dradebex.passport.R;
import cc.dradebex.stubserver.ApiServer;
import cc.dradebex.user.PassportSteps;
import cc.dradebex.user.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordActivityTest {

    /**
     * Eleven digits starting with 1, so it passes the phone-format check; the server also refuses
     * a reset for a number it has no user for.
     */
    private static final String MOBILE = "13800138000";
    private ApiServer server;
    private Activity retrieve;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        retrieve = PassportSteps.open("/user/retrieve");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void fill(int container, String text) {
        PassportSteps.row(retrieve, container).setText(text);
    }

    /**
     * Asserts right after the click, so it suits only checks that show their toast without a
     * server round trip.
     */
    private void tapReset(String toast) {
        retrieve.findViewById(R.id.retrieve_btn).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private void fillCode(String code) {
        ((EditText) retrieve.findViewById(R.id.retrieve_edt_code)).setText(code);
    }

    @Test
    public void resetsPasswordWithSmsCode() throws Exception {
        fill(R.id.retrieve_container_phone, MOBILE);
        fillCode(PassportSteps.smsCode(retrieve, R.id.retrieve_btn_getcode, server, MOBILE));
        fill(R.id.retrieve_container_password1, "654321");
        fill(R.id.retrieve_container_password2, "654321");
        retrieve.findViewById(R.id.retrieve_btn).performClick();
        // The reset goes through the server, so its toast is awaited with until instead of
        // asserted at once.
        TestSupport.until(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.until(retrieve::isFinishing);
        // The server drops an SMS code once it accepts it, so null here shows the reset used the
        // code.
        assertEquals(null, server.lastSms(MOBILE));
    }

    @Test
    public void checksInOrderAndWrongSmsCodeRefused() throws Exception {
        // Each tap must show the toast of the first failing check, so the fields are filled in the
        // screen's order: phone, format, code, password, length, repeat, match.
        tapReset("请输入手机号");
        fill(R.id.retrieve_container_phone, "1380013800");
        tapReset("请输入正确的11位手机号");
        retrieve.findViewById(R.id.retrieve_btn_getcode).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        fill(R.id.retrieve_container_phone, MOBILE);
        tapReset("请输入验证码");
        fillCode("123456");
        tapReset("请输入密码");
        fill(R.id.retrieve_container_password1, "12345");
        tapReset("请输入长度6-20的密码");
        fill(R.id.retrieve_container_password1, "654321");
        tapReset("请再次输入密码");
        fill(R.id.retrieve_container_password2, "654322");
        tapReset("两次输入的密码不一致");

        fill(R.id.retrieve_container_password2, "654321");
        String sms = PassportSteps.smsCode(retrieve, R.id.retrieve_btn_getcode, server, MOBILE);
        // Picks a code that cannot match the one sent: 111111 if the server sent 000000, otherwise
        // 000000.
        fillCode(sms.equals("000000") ? "111111" : "000000");
        retrieve.findViewById(R.id.retrieve_btn).performClick();
        TestSupport.until(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(retrieve.isFinishing());
        // A refused code stays stored, since the server removes it only on a match.
        assertEquals(sms, server.lastSms(MOBILE));

        retrieve.findViewById(R.id.retrieve_txv_login).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }
}
