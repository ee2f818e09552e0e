/*
 * Checks the login screen against a fresh ApiServer per test. A good login saves user ID, name and
 * token and returns RESULT_OK. Empty fields and a wrong password are refused with toasts. The
 * links open register and password recovery, close and the toolbar's back button leave, and
 * ticking remember fills both fields next time.
 */
package cc.dradebex.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import cc.dradebex.TestSupport;
import cc.dradebex.passport.R;
import cc.dradebex.prefs.UserPrefs;
import cc.dradebex.stubserver.ApiServer;
import cc.dradebex.user.PassportSteps;
import cc.dradebex.user.register.RegisterActivity;
import cc.dradebex.user.retrievepwd.RetrievePasswordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets both fields on every call, so each attempt starts from known text.
     */
    private static void login(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.login_edt_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_edt_password)).setText(password);
        login.findViewById(R.id.login_btn_login).performClick();
    }

    @Test
    public void goodLoginSavesAccountAndReturnsOk() throws Exception {
        final Activity login = PassportSteps.open("/passport/login");
        // This number and 123456 are accepted by the server; the password 000000 used in the next
        // test is refused.
        login(login, "13800138000", "123456");
        // The request runs off the main thread, so the test polls until the screen finishes.
        TestSupport.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The user ID is stored in the shell_tree preferences. The token comes from the server, so
        // only its length of 32 is checked.
        assertEquals("10001", login.getSharedPreferences("shell_tree", 0).getString("userID", ""));
        assertEquals("13800138000", UserPrefs.getUserName());
        assertEquals(32, UserPrefs.getToken().length());
    }

    @Test
    public void checksRefusalLinksAndLeaving() throws Exception {
        Activity login = PassportSteps.open("/passport/login");
        login(login, "", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A single space counts as no password, so the input is trimmed before the check.
        login(login, "13800138000", " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        login(login, "13800138000", "000000");
        TestSupport.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the token empty.
        assertEquals("", UserPrefs.getToken());

        login.findViewById(R.id.login_txv_register).performClick();
        assertEquals(RegisterActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        login.findViewById(R.id.login_txv_findpwd).performClick();
        assertEquals(RetrievePasswordActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        login.findViewById(R.id.login_imv_close).performClick();
        assertTrue(login.isFinishing());

        Activity again = PassportSteps.open("/passport/login");
        ((Toolbar) again.findViewById(R.id.login_bar_top)).getChildAt(0).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void rememberedPasswordIsFilledInNextTime() throws Exception {
        final Activity login = PassportSteps.open("/passport/login");
        // Remember is ticked before logging in; the next login screen must show the same name and
        // password.
        login.findViewById(R.id.login_container_remember).performClick();
        login(login, "13800138000", "123456");
        TestSupport.until(login::isFinishing);

        Activity next = PassportSteps.open("/passport/login");
        assertEquals("13800138000", ((EditText) next.findViewById(R.id.login_edt_username)).getText().toString());
        assertEquals("123456", ((EditText) next.findViewById(R.id.login_edt_password)).getText().toString());
    }
}
