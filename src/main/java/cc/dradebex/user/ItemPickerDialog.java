/*
 * Shows a centered dialog from a given layout and forwards clicks on the listed child views, with
 * the dialog itself, to one listener. The constructor only stores the layout and ids. onCreate
 * inflates the layout and attaches the click handler, so every id must exist in that layout. Any
 * listener has to be set before the first click.
 */
package cc.dradebex.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cc.dradebex.passport.R;

public class ItemPickerDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private int layoutRes;
    private int[] itemIds;
    private OnItemClickListener listener;

    public ItemPickerDialog(@NonNull Context context, int resLayout, int[] itemIds) {
        super(context, R.style.dialog_image);
        this.context = context;
        this.layoutRes = resLayout;
        this.itemIds = itemIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setContentView(layoutRes);

        // The context is cast to Activity to reach its display, so the dialog has to be built with
        // an Activity.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = display.getWidth() * 4 / 5;
        // Both sides are taken from the display width, so the window is square: a 1080-pixel-wide
        // display gives 864 by 864.
        params.height = display.getWidth() * 4 / 5;
        getWindow().setAttributes(params);

        setCanceledOnTouchOutside(false);

        for (int res : itemIds) {
            findViewById(res).setOnClickListener(this);
        }

    }

    public void setOnDialogItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Passes the dialog along, so the listener can dismiss it and tell the items apart by the
        // view's id.
        listener.onItemClick(this, v);
    }

    public interface OnItemClickListener {
        void onItemClick(ItemPickerDialog dialog, View v);
    }
}
