/*
 * A header view that shows a title and an optional link. It inflates its layout, adds a small top
 * padding and keeps both text views. cellInited shows and wires the link from the cell's targetUrl
 * param, and postBindView fills the title on each bind.
 */
package cc.dradebex.shelltree.template.header;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.dradebex.shelltree.R;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;

public class MoreHeaderView extends RelativeLayout implements ITangramViewLifeCycle {
    private TextView titleView;
    private TextView goView;

    public MoreHeaderView(Context context) {
        this(context, null);
    }

    public MoreHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_more_header, this);
        setPadding(0, getResources().getDimensionPixelSize(R.dimen.spacing_small), 0, 0);
        titleView = findViewById(R.id.more_header_txv_title);
        goView = findViewById(R.id.more_header_txv_go);
    }

    @Override
    public void cellInited(BaseCell cell) {
        String targetUrl = cell.optStringParam("targetUrl");
        // A missing or empty targetUrl hides the link and clears its listener, so no listener from
        // an earlier cell stays attached.
        if (TextUtils.isEmpty(targetUrl)) {
            goView.setVisibility(View.GONE);
            goView.setOnClickListener(null);
        } else {
            goView.setVisibility(View.VISIBLE);
            goView.setOnClickListener(cell);
        }
        // The tag is written in both branches, so it always holds this cell's value, which may be
        // empty.
        goView.setTag(R.id.TARGET_URL_ID, targetUrl);
    }

    @Override
    public void postBindView(BaseCell cell) {
        titleView.setText(cell.optStringParam("title"));
    }

    @Override
    public void postUnBindView(BaseCell cell) {

    }

}
