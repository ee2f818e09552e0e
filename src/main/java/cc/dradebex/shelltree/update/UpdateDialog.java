/*
 * Modal prompt for an app update that shows the given text, a download button and, unless the
 * update is forced, a cancel link. onCreate sizes and configures the window and then calls
 * bindViews. A download tap goes to the DownloadListener, which setDownloadListener must supply
 * before the user can tap. A forceUpdate of 1 hides cancel and blocks closing by the back key or
 * an outside touch, so the user can't close the prompt.
 */
package cc.dradebex.shelltree.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cc.dradebex.shelltree.R;

public class UpdateDialog extends Dialog {
  private Context context;
  private Button downloadButton;
  private TextView cancelButton;
  private TextView contentView;
  private int forceUpdate; //0:不强制更新,1:强制更新
  private String updateContent; //更新内容
  public DownloadListener listener;

  public UpdateDialog(@NonNull Context context, int forceUpdate, String updateContent) {
    super(context, R.style.dialog_image);
    this.context = context;
    this.forceUpdate = forceUpdate;
    this.updateContent = updateContent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
    setContentView(view);
    getWindow().setGravity(Gravity.CENTER);
    // The context must be an Activity, since its window manager supplies the display size.
    Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); //获取屏幕宽度用
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    // Width and height are both four fifths of the display width, so the dialog is square: a 1080
    // px wide display gives 864 by 864.
    lp.width = d.getWidth() * 4 / 5; //设置dialog宽度
    lp.height = d.getWidth() * 4 / 5;
    getWindow().setAttributes(lp);
    setCanceledOnTouchOutside(false);
    if (forceUpdate == 1) {
      setCancelable(false);
    } else {
      setCancelable(true);
    }
    bindViews(view);
  }

  private void bindViews(View view) {
    downloadButton = view.findViewById(R.id.dialog_update_btn_download);
    cancelButton = view.findViewById(R.id.dialog_update_tv_undownload);
    contentView = view.findViewById(R.id.dialog_update_content);
    // append adds to any text the layout already gives this view instead of replacing it.
    contentView.append(updateContent);
    downloadButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onDownloadClick(v);
      }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    if (forceUpdate == 1) { //强制更新, 不显示取消按钮
      cancelButton.setVisibility(View.GONE);
    }
  }

  public void setDownloadListener(DownloadListener listener) {
    this.listener = listener;
  }

  public interface DownloadListener {
    void onDownloadClick(View v);
  }
}
