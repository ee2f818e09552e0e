/*
 * Drives UpdateManager against a local ApiServer and checks the update dialog, the download and
 * what happens to the downloaded APK. Each test starts a server, through TestSupport or serve,
 * whose update.json sets the offered version, the force level and the file. check runs one update
 * check and waits for OkGo's dispatcher to go idle. download taps the button and waits for the
 * progress dialog to close. signers makes the package manager report one signature for the
 * installed app and another for the archive at the apk path, and only matching signatures lead to
 * the installer.
 */
package cc.dradebex.shelltree.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cc.dradebex.TestSupport;
import cc.dradebex.network.NetworkConfig;
import cc.dradebex.shelltree.R;
import cc.dradebex.shelltree.main.MainActivity;
import cc.dradebex.stubserver.ApiServer;

import com.lzy.okgo.OkGo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.Dispatcher;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * Gives each test its own data folder, so an update.json written by one test never reaches
     * another.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /** In the app's own cache, where no other app can swap it after the signature check. */
    private final File apk = new File(app.getCacheDir(), "shelltree/shelltree.apk");
    private ApiServer server;

    /**
     * Each test sets server, through TestSupport.startServer or its first serve call, before this
     * runs.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void mainActivityOffersUpdateAndRefusesApkOfOtherSigner() throws Exception {
        server = TestSupport.startServer();
        // The two signatures differ, so the downloaded file must be refused.
        signers(new Signature("0a0a"), new Signature("0b0b"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent().setClassName(app, MainActivity.class.getName());
        // Confirms the manifest declares MainActivity, so the activity built next is the one the
        // app itself would start.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Robolectric.buildActivity(MainActivity.class, intent).setup();

        // MainActivity starts the check on its own; the dialog appears once the server's reply has
        // been handled.
        TestSupport.until(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        // The served version, 2.0.0, is appended to the dialog text.
        assertEquals(app.getString(R.string.dialog_update_content) + "2.0.0",
                ((TextView) dialog.findViewById(R.id.dialog_update_content)).getText().toString());
        // A non-forced update shows the not-now option, and the dialog can be cancelled.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_update_tv_undownload).getVisibility());
        assertTrue(shadowOf(dialog).isCancelable());

        final ProgressDialog progress = download(dialog);
        // The progress maximum equals the size of the served file and the bar ends full, so the
        // whole file arrived. It is then gone and an error toast is shown, because the signers
        // differ.
        assertEquals(new File("stubs/server-data/download/shelltree-2.0.0.apk").length(), progress.getMax());
        assertEquals(progress.getMax(), progress.getProgress());
        assertFalse(apk.exists());
        assertEquals(app.getString(R.string.error_download), ShadowToast.getTextOfLatestToast());
        Intent started;
        // No started activity may carry a MIME type, so nothing was handed to the installer.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            assertNull(started.getType());
        }
    }

    @Test
    public void apkSignedLikeTheAppGoesToTheInstaller() throws Exception {
        server = TestSupport.startServer();
        // The signatures are equal, so the APK is kept and handed to the installer.
        signers(new Signature("0a0a"), new Signature("0a0a"));
        // A plain Activity is enough here; the check alone shows the dialog.
        check(Robolectric.buildActivity(Activity.class).setup().get());
        download(updateDialog());
        assertTrue(apk.exists());
        Intent install = shadowOf(app).getNextStartedActivity();
        // The file is shared through the app's FileProvider with read permission rather than as a
        // file path.
        assertEquals(Uri.parse("content://cc.dradebex.shelltree.fileprovider/shelltree/shelltree.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void onlyNewerVersionsPromptAndForcedOnesCannotBeDismissed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // force 1 gives a dialog without the not-now option that also ignores Back.
        serve("{\"version\": \"2.0.0\", \"force\": 1, \"file\": \"shelltree-2.0.0.apk\"}");
        Dialog forced = check(activity);
        assertEquals(View.GONE, forced.findViewById(R.id.dialog_update_tv_undownload).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        forced.dismiss();

        // force 2 yields no dialog even for 2.0.0, and version 1.0.0 yields none either.
        serve("{\"version\": \"2.0.0\", \"force\": 2, \"file\": \"shelltree-2.0.0.apk\"}");
        assertNull(check(activity));
        serve("{\"version\": \"1.0.0\", \"force\": 0, \"file\": \"shelltree-2.0.0.apk\"}");
        assertNull(check(activity));
        // With the server down, the check fails quietly: no dialog and no toast.
        server.stop();
        ShadowToast.reset();
        assertNull(check(activity));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void noUrlOpensStoreSearchOrSaysThereIsNoStore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty file name leaves nothing to download, so the button turns to the store instead.
        serve("{\"version\": \"2.0.0\", \"force\": 0, \"file\": \"\"}");
        // With checkActivities on, startActivity fails for intents that nothing resolves. With no
        // store present, the app must show its toast and start nothing.
        shadowOf(app).checkActivities(true);
        Dialog dialog = check(activity);
        dialog.findViewById(R.id.dialog_update_btn_download).performClick();
        assertEquals("您的手机没有安装Android应用市场", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registers a store activity for the market search on the app's package; the second tap
        // must start exactly that URI.
        Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=cc.dradebex.shelltree"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.SearchActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(search, store);
        dialog.findViewById(R.id.dialog_update_btn_download).performClick();
        assertEquals(search.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    /** The installed app's signer and the one the phone reads from the downloaded file. */
    private void signers(Signature installed, Signature downloaded) {
        // Sets the signature the package manager reports for the installed app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{installed};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{downloaded};
        // Ties the other signature to the apk path, so only a file read from that path reports it.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
    }

    /** The stand-in on a data folder of its own, with this update.json. */
    private void serve(String update) throws Exception {
        // users.json also serves as a marker. The server starts only on the first call in a test,
        // and later calls just rewrite update.json in the folder it serves from.
        File users = new File(data.getRoot(), "users.json");
        if (!users.exists()) {
            Files.copy(new File("stubs/server-data/users.json").toPath(), users.toPath());
            // Port 0 takes a free port, and NetworkConfig.baseUrl points the app at it.
            server = ApiServer.start(0, data.getRoot());
            NetworkConfig.baseUrl = server.baseUrl();
        }
        Files.write(new File(data.getRoot(), "update.json").toPath(), update.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the check until its reply is handled; returns the update dialog shown, or null. */
    private Dialog check(Activity activity) throws Exception {
        new UpdateManager(activity).checkUpdate();
        final Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        // Waits until every HTTP call has ended, so the reply has been handled before the dialog
        // is looked up.
        TestSupport.until(() -> calls.runningCallsCount() == 0);
        return updateDialog();
    }

    private Dialog updateDialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Returns null for any other dialog or a dismissed one, so a dialog left from an earlier
        // check does not count.
        return latest instanceof UpdateDialog && latest.isShowing() ? latest : null;
    }

    /** Taps download: the progress dialog replaces the prompt and closes once the file is judged. */
    private ProgressDialog download(Dialog dialog) throws Exception {
        dialog.findViewById(R.id.dialog_update_btn_download).performClick();
        // The tap dismisses the prompt and shows a ProgressDialog, which becomes the newest
        // dialog.
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        assertTrue(progress.isShowing());
        TestSupport.until(() -> !progress.isShowing());
        return progress;
    }
}
