/*
 * Runs the in-app update flow: it asks the server whether a newer version exists, shows an
 * UpdateDialog, downloads the APK with a progress dialog, checks the file against the installed
 * app and hands it to the system installer. checkUpdate leads to showUpdateDialog, whose download
 * tap either opens a market search or calls downloadApk. The download callbacks then call
 * isSignedLikeInstalledApp and installApk. showUpdateDialog sets forceUpdate and updateDialog and
 * the download callbacks read them, so downloadApk needs showUpdateDialog to have run first.
 */
package cc.dradebex.shelltree.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import cc.dradebex.common.AppContext;
import cc.dradebex.common.CharSequenceUtils;
import cc.dradebex.network.AbstractResultCallback;
import cc.dradebex.network.BeanCallback;
import cc.dradebex.network.BeanWrapper;
import cc.dradebex.network.NetworkConfig;
import cc.dradebex.network.RequestParams;
import cc.dradebex.shelltree.R;
import cc.dradebex.user.ApiEndpoints;

import com.google.gson.Gson;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateManager {
  /**
   * Used for dialogs, toasts, package lookups and starting activities. It has to be an Activity,
   * because UpdateDialog casts it to one.
   */
  private Context context;

  private UpdateDialog updateDialog;

  private int forceUpdate;

  public UpdateManager(Context context) {
    this.context = context;
  }

  /**
   * 检查更新
   */
  public void checkUpdate() {
    RequestParams params = new RequestParams();
    // The installed version name is sent. It is an empty string if the version lookup fails.
    params.params.put("version",getVersionName() + "");
    params.params.put("platform","Android");

    PostRequest<BeanWrapper<UpdateBean>> request = com.lzy.okgo.OkGo.<BeanWrapper<UpdateBean>>post(NetworkConfig.buildUrl(ApiEndpoints.updatePath))
        .upJson(new Gson().toJson(params));

    request.execute(new BeanCallback<UpdateBean>(new AbstractResultCallback<UpdateBean>() {
      @Override public void onSuccess(UpdateBean data) {
        // Only isUpdate 1 together with IsForceUpgrade 0 or 1 opens the prompt. Any other
        // combination does nothing, as does the error callback. The version code string is what
        // the dialog shows as its text.
        if (data.isUpdate == 1 && data.IsForceUpgrade == 1) {//强制更新
          showUpdateDialog(1, data.url , data.AppVersionCode); //更新消息
        } else if (data.isUpdate == 1 && data.IsForceUpgrade == 0) {//普通更新
          showUpdateDialog(0, data.url, data.AppVersionCode); //提示更新消息
        }
      }

      @Override public void onError(int errorCode, String errorMessage) {
      }
    }, UpdateBean.class));
  }

  /**
   * 用于更新弹窗
   *
   * @param forceUpdate 0:不强制更新; 1:强制更新
   *                    url 更新链接
   *                    updateContent 更新内容
   */
  public void showUpdateDialog(int forceUpdate, final String url, String updateContent) {
    this.forceUpdate = forceUpdate;
    // Each call builds a new dialog and replaces this field, which the download callbacks later
    // dismiss or show again.
    updateDialog = new UpdateDialog(context, forceUpdate , updateContent);
    updateDialog.setDownloadListener(new UpdateDialog.DownloadListener() {
      @Override
      public void onDownloadClick(View v) {
        // Without a download link, the user is sent to a market search for this package name. If
        // no app handles market: URIs, startActivity throws and a toast is shown instead.
        if (CharSequenceUtils.isEmpty(url)) {
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=" + context.getPackageName()));
            context.startActivity(intent);
          } catch (Exception e) {
            Toast.makeText(context, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
          }
        } else {
          downloadApk(url);
        }
      }
    });
    updateDialog.show();
  }

  /**
   * 下载APK
   *
   * @param url 下载链接
   */
  public void downloadApk(String url) {
    final ProgressDialog progressDialog = new ProgressDialog(context);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setMessage("正在下载新版本");
    progressDialog.setCancelable(false);

    // Fixed path, so every download overwrites the same shelltree.apk: from API 24 in the app's own
    // cache, where no other app can replace it between the signature check and the installer.
    // Before API 24 the installer takes only a file: URI and can't read that cache, so the file
    // stays on external storage there.
    final String downloadDir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getCacheDir() : Environment.getExternalStorageDirectory())
        + File.separator + "shelltree" + File.separator;
    File file = new File(downloadDir);
    if (!file.exists()) {
      file.mkdirs();
    }

    File apkFile = new File(downloadDir, "shelltree.apk"); //下载目录中的APK文件
    try {
      if (!apkFile.exists()) {
        apkFile.createNewFile();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    GetRequest<File> request = com.lzy.okgo.OkGo.<File>get(url).tag(1000);
    request.execute(new com.lzy.okgo.callback.FileCallback(downloadDir, "shelltree.apk") {
      @Override
      public void onSuccess(com.lzy.okgo.model.Response<File> response) { //下载成功回调
        progressDialog.dismiss();
        // This is the same path FileCallback wrote to, since downloadDir already ends with a
        // separator.
        File downloadFile = new File(downloadDir + "shelltree.apk");
        // A file whose package name or signer set differs from the installed app is deleted and
        // never handed to the installer; a forced update shows its prompt again.
        if (!isSignedLikeInstalledApp(downloadFile)) {
          downloadFile.delete();
          Toast.makeText(context, AppContext.getString(R.string.error_download), Toast.LENGTH_SHORT).show();
          if (forceUpdate == 1) {
            updateDialog.show();
          }
          return;
        }
        installApk(downloadFile);
      }

      @Override
      public void downloadProgress(Progress progress) { //下载进度
        super.downloadProgress(progress);
        // Byte counts are cast to int for the progress dialog.
        progressDialog.setMax((int) progress.totalSize);
        progressDialog.setProgress((int) progress.currentSize);
      }

      @Override
      public void onStart(Request<File, ? extends Request> request) { //请求开始前回调
        super.onStart(request);
        progressDialog.show();
        // The prompt closes once the download starts; a forced one comes back if the download
        // fails. The progress dialog is not cancelable, so the user waits for the end.
        updateDialog.dismiss();
      }

      @Override
      public void onFinish() { //请求结束后回调
        super.onFinish();
        // On the error path this is where the progress dialog closes, since only onSuccess
        // dismisses it otherwise.
        progressDialog.dismiss();
      }

      @Override
      public void onError(com.lzy.okgo.model.Response<File> response) { //下载失败回调
        super.onError(response);
        Toast.makeText(context, AppContext.getString(R.string.error_download), Toast.LENGTH_SHORT).show();
        if (forceUpdate == 1) {
          updateDialog.show();
        }
      }
    });

  }

  /**
   * 安装APK文件
   */
  public void installApk(File file) {

    Intent intent = new Intent();
    Uri uri;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // NEW_TASK is set only on this branch. The content URI carries a read grant so the installer
      // can open a file in this app's cache.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // The authority must match the FileProvider declared in the manifest, or getUriForFile
      // throws.
      uri = FileProvider.getUriForFile(context, "cc.dradebex.shelltree.fileprovider", file);//清单文件中的authorities
    } else {
      // Older installers read the file on external storage directly through a file: URI.
      uri = Uri.fromFile(file);
    }

    intent.setDataAndType(uri, "application/vnd.android.package-archive");
    context.startActivity(intent);

  }

  private boolean isSignedLikeInstalledApp(File apk) {
    PackageManager packageManager = context.getPackageManager();
    // getPackageArchiveInfo returns null when the file can't be parsed as an APK. That case counts
    // as a mismatch, as does an unsigned archive or a different package name.
    PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
    if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
        || !context.getPackageName().equals(archiveInfo.packageName)) {
      return false;
    }
    try {
      PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      if (installedInfo.signatures == null) {
        return false;
      }
      // Signers are compared as sets, so order doesn't matter: installed {A} against downloaded
      // {A, B} fails, while {B, A} against {A, B} passes.
      return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
          .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * 获取版本号
   */
  public String getVersionName() {
    PackageManager packageManager = context.getPackageManager();
    PackageInfo packageInfo;
    String versionName = "";
    try {
      packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      // The concatenation turns a null versionName into the string "null". A failed lookup leaves
      // the empty string.
      versionName = packageInfo.versionName + "";
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return versionName;
  }
}
