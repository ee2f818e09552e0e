/*
 * Renders one recommendation card inside a Tangram layout. The constructor inflates the card
 * layout and caches its child views. Tangram then calls cellInited to wire click handling and
 * postBindView to fill the image and texts from the cell's string params. The whole card and the
 * inner recommend label each get the cell as click listener, and each carries its own target URL
 * as a view tag.
 */
package cc.dradebex.shelltree.home.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.dradebex.shelltree.R;

import com.tmall.wireless.tangram.structure.BaseCell;

public class RecommendCellView extends RelativeLayout implements com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle {
    private ImageView coverView;
    private TextView tagView;
    private TextView priceView;
    private TextView titleView;
    private TextView rewardView;
    private TextView recommendView;

    public RecommendCellView(Context context) {
        this(context, null);
    }

    public RecommendCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's children become direct children of this view and
        // the findViewById calls below can reach them.
        inflater.inflate(R.layout.layout_cell_recommend, this, true);

        coverView = findViewById(R.id.recommend_imv);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        tagView = findViewById(R.id.recommend_txv_tag);
        priceView = findViewById(R.id.recommend_txv_price);
        titleView = findViewById(R.id.recommend_txv_title);
        rewardView = findViewById(R.id.recommend_txv_reward);
        recommendView = findViewById(R.id.recommend_txv_recommend);


        int padding = getResources().getDimensionPixelSize(R.dimen.spacing_small);
        setPadding(padding, padding, padding, 0);
    }

    @Override
    public void cellInited(BaseCell cell) {
        String imgTargetUrl = cell.optStringParam("imgTargetUrl");
        // The card keeps imgTargetUrl under TARGET_URL_ID, while the recommend label keeps
        // targetUrl under the same key. The two clickable areas can therefore lead to different
        // targets.
        setTag(R.id.TARGET_URL_ID, imgTargetUrl);
        setOnClickListener(cell);

        String targetUrl = cell.optStringParam("targetUrl");
        recommendView.setTag(R.id.TARGET_URL_ID, targetUrl);
        recommendView.setOnClickListener(cell);
    }

    @Override
    public void postBindView(BaseCell cell) {
        String imageUrl = cell.optStringParam("imageUrl");
        com.tmall.wireless.tangram.util.ImageUtils.doLoadImageUrl(coverView, imageUrl);


        String tag = cell.optStringParam("tag");
        tagView.setText(tag);

        String price = cell.optStringParam("price");
        priceView.setText(price);

        String title = cell.optStringParam("title");
        titleView.setText(title);

        String reward = cell.optStringParam("reward");
        rewardView.setText(reward);

        // The card's click listener is set again on each bind, repeating the one from cellInited.
        setOnClickListener(cell);
    }

    /**
     * Nothing is released on unbind; the next postBindView overwrites the image and all four
     * texts.
     */
    @Override
    public void postUnBindView(BaseCell cell) {

    }
}
