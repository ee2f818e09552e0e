/*
 * Helpers for the passport screen tests. ARouter or a tap only records the started intent, so
 * startNext builds the recorded activity. smsCode runs the image-code exchange against ApiServer
 * and reads the SMS the server recorded.
 */
package cc.dradebex.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cc.dradebex.TestSupport;
import cc.dradebex.passport.R;
import cc.dradebex.stubserver.ApiServer;

import com.alibaba.android.arouter.launcher.ARouter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the user does on the passport screens: open a route, type into a row, get an SMS code. */
public final class PassportSteps {

    /**
     * Builds and sets up the activity named by the next started intent, passing that intent so its
     * extras arrive.
     */
    public static Activity startNext() throws Exception {
        Intent intent = TestSupport.nextStarted();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    public static Activity open(String path) throws Exception {
        ARouter.getInstance().build(path).navigation();
        return startNext();
    }

    /**
     * Passport rows wrap an EditText with the id container_edt, so the row's container id picks
     * which field is returned.
     */
    public static EditText row(Activity activity, int container) {
        return (EditText) activity.findViewById(container).findViewById(R.id.container_edt);
    }

    /** Taps get-code, answers the image code and returns the SMS the phone received. */
    public static String smsCode(Activity activity, int getCode, ApiServer server, String mobile) throws Exception {
        activity.findViewById(getCode).performClick();
        // Waits both for the server to issue an image code for this mobile and for the dialog to
        // show, since the two arrive separately.
        TestSupport.until(() -> server.lastImageCode(mobile) != null && ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edt_code)).setText(server.lastImageCode(mobile));
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        // Waits for the dialog to close before reading the SMS the server recorded for the number.
        TestSupport.until(() -> !dialog.isShowing());
        return server.lastSms(mobile);
    }

    private PassportSteps() {
    }
}
