/*
 * Draws a bulletin row made of an icon, a rolling marquee of text cells and a right arrow, with
 * optional header and footer cell views stacked above and below it. The Tangram lifecycle drives
 * it: cellInited stores the cell and sets up the arrow, and postBindView loads the icon, fills the
 * marquee and swaps in header and footer views. postUnBindView stops the marquee and hands those
 * views back. Header and footer holders are borrowed from the shared RecycledViewPool and tracked
 * in two lists so they can be returned. Touches, visibility changes and temporary detach pause and
 * resume the marquee.
 */
package cc.dradebex.shelltree.template.bulletin;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.dradebex.shelltree.R;

import com.tmall.wireless.tangram.core.adapter.BinderViewHolder;
import com.tmall.wireless.tangram.core.adapter.GroupBasicAdapter;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.structure.view.ITangramViewLifeCycle;
import com.tmall.wireless.tangram.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class BulletinView extends LinearLayout implements ITangramViewLifeCycle {

    private BulletinCell bulletinCell;
    /**
     * Holders borrowed from the pool for the header and footer; recycleHolders unbinds each one,
     * removes its view and returns it to the pool.
     */
    private List<BinderViewHolder> headerHolders = new ArrayList<>();
    private List<BinderViewHolder> moreHolders = new ArrayList<>();
    private ImageView iconView;
    private MarqueeView marqueeView;
    private ImageView moreIcon;

    public BulletinView(Context context) {
        this(context, null);
    }

    public BulletinView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BulletinView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // One spacing value serves as the row's four margins, the marquee's left gap and the
        // arrow's padding.
        int space = getResources().getDimensionPixelSize(R.dimen.spacing_small);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.icon_size_normal);

        LinearLayout bulletinLayout = new LinearLayout(context);
        bulletinLayout.setOrientation(HORIZONTAL);
        // These margins belong to the horizontal row, which is added to this view only after its
        // three children are in place.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = space;
        layoutParams.leftMargin = space;
        layoutParams.bottomMargin = space;
        layoutParams.rightMargin = space;

        iconView = new ImageView(context);
        bulletinLayout.addView(iconView, new LayoutParams(iconSize, iconSize));

        marqueeView = new MarqueeView(context);
        // Zero width with weight 1 lets the marquee take whatever width the icon and arrow leave.
        LayoutParams rollTextLayoutParam = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        rollTextLayoutParam.weight = 1;
        rollTextLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        rollTextLayoutParam.leftMargin = space;
        bulletinLayout.addView(marqueeView, rollTextLayoutParam);

        moreIcon = new ImageView(context);
        moreIcon.setImageResource(R.drawable.ic_arrow_right_gray);
        moreIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams moreIconLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        moreIconLP.gravity = Gravity.CENTER_VERTICAL;
        moreIcon.setPadding(space, space, space, space);
        bulletinLayout.addView(moreIcon, moreIconLP);
        addView(bulletinLayout, layoutParams);
    }

    @Override
    public void cellInited(BaseCell cell) {
        // Must be a BulletinCell. postBindView and recycleHolders read bulletinCell, so this has to
        // run before them.
        bulletinCell = (BulletinCell) cell;
        // Each marquee page shows two text lines.
        marqueeView.setPageSize(2);
        marqueeView.setClickColor(Color.GRAY);
        if (TextUtils.isEmpty(bulletinCell.targetUrl)) {
            moreIcon.setVisibility(View.GONE);
            moreIcon.setOnClickListener(null);
        } else {
            moreIcon.setVisibility(View.VISIBLE);
            // The cell itself handles arrow clicks, and the URL is stored as a tag on the arrow,
            // even when it is empty.
            moreIcon.setOnClickListener(cell);
        }
        moreIcon.setTag(R.id.TARGET_URL_ID, bulletinCell.targetUrl);
    }

    @Override
    public void postBindView(BaseCell cell) {
        // The icon is loaded only when the cell has an icon URL.
        if (bulletinCell.iconUrl != null) {
            ImageUtils.doLoadImageUrl(iconView, bulletinCell.iconUrl);
        }
        marqueeView.setRollingText(bulletinCell.textCells);
        // This must follow setRollingText, because setOnItemClickListener sets listeners only on
        // text views that already exist.
        marqueeView.setOnItemClickListener(cell);
        startMarquee();

        // Old header and footer views are recycled first so a rebind doesn't add a second copy;
        // the header then goes above the row and the footer after it.
        recycleAllHolders();
        addHeaderView(bulletinCell.headerCell);
        addMoreView(bulletinCell.footerCell);
    }

    @Override
    public void postUnBindView(BaseCell cell) {
        stopMarquee();
        recycleAllHolders();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        stopMarquee();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        startMarquee();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // The marquee pauses while a finger is down and resumes on up or cancel; the event is
        // still passed on to the children.
        if (action == MotionEvent.ACTION_DOWN) {
            stopMarquee();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startMarquee();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible restarts the roll delay, while invisible or gone stops it.
        if (visibility == View.VISIBLE) {
            startMarquee();
        } else {
            stopMarquee();
        }
    }

    /**
     * startScroll reposts the roll task with a full delay, so each resume pushes the next page
     * turn back.
     */
    private void startMarquee() {
        if (marqueeView != null) {
            marqueeView.startScroll();
        }
    }

    private void stopMarquee() {
        if (marqueeView != null) {
            marqueeView.stopScroll();
        }
    }

    private void addHeaderView(BaseCell cell) {
        if (cell != null) {
            View headerView = obtainHeaderView(cell);
            if (headerView != null) {
                headerView.setId(R.id.TEMPLATE_HEADER_MORE_ID);
                LayoutParams headerLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // The style margins are read as top, right, bottom, left at indexes 0 to 3.
                headerLP.topMargin = cell.style.margin[0];
                headerLP.leftMargin = cell.style.margin[3];
                headerLP.bottomMargin = cell.style.margin[2];
                headerLP.rightMargin = cell.style.margin[1];
                // Index 0 puts the header above the bulletin row.
                addView(headerView, 0, headerLP);
            }
        }
    }

    private void addMoreView(BaseCell cell) {
        if (cell != null) {
            View moreView = obtainMoreView(cell);
            if (moreView != null) {
                ViewGroup.LayoutParams layoutParams = moreView.getLayoutParams();
                // The holder view's own LinearLayout params are reused when present, otherwise
                // fresh ones are made; either way the margins are overwritten from the cell's
                // style.
                if (layoutParams == null || !(layoutParams instanceof LayoutParams)) {
                    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
                LayoutParams lp = (LayoutParams) layoutParams;
                lp.topMargin = cell.style.margin[0];
                lp.leftMargin = cell.style.margin[3];
                lp.bottomMargin = cell.style.margin[2];
                lp.rightMargin = cell.style.margin[1];
                addView(moreView, layoutParams);
            }
        }
    }

    /**
     * A holder of the cell's view type is taken from the pool, or created with this view as parent
     * if the pool has none. It is then bound and recorded so it can be handed back later.
     */
    private View obtainHeaderView(@NonNull BaseCell cell) {
        GroupBasicAdapter adapter = cell.serviceManager.getService(GroupBasicAdapter.class);
        RecyclerView.RecycledViewPool pool = cell.serviceManager.getService(RecyclerView.RecycledViewPool.class);
        int viewType = adapter.getItemType(cell);
        BinderViewHolder holder = (BinderViewHolder) pool.getRecycledView(viewType);
        if (holder == null) {
            holder = (BinderViewHolder) adapter.createViewHolder(this, viewType);
        }
        holder.bind(cell);
        headerHolders.add(holder);
        return holder.itemView;
    }

    /**
     * Works like obtainHeaderView, but records the holder in moreHolders.
     */
    private View obtainMoreView(@NonNull BaseCell cell) {
        GroupBasicAdapter adapter = cell.serviceManager.getService(GroupBasicAdapter.class);
        RecyclerView.RecycledViewPool pool = cell.serviceManager.getService(RecyclerView.RecycledViewPool.class);
        int viewType = adapter.getItemType(cell);
        BinderViewHolder holder = (BinderViewHolder) pool.getRecycledView(viewType);
        if (holder == null) {
            holder = (BinderViewHolder) adapter.createViewHolder(this, viewType);
        }
        holder.bind(cell);
        moreHolders.add(holder);
        return holder.itemView;
    }

    private void recycleAllHolders() {
        recycleHolders(headerHolders);
        recycleHolders(moreHolders);
    }

    private void recycleHolders(List<BinderViewHolder> holders) {
        if (!holders.isEmpty()) {
            RecyclerView.RecycledViewPool pool = bulletinCell.serviceManager.getService(RecyclerView.RecycledViewPool.class);
            final int size = holders.size();
            for (int i = 0; i < size; i++) {
                BinderViewHolder holder = holders.get(i);
                // Each view is removed from this layout before it goes back to the pool, since
                // Android refuses to add a view that still has a parent.
                holder.unbind();
                removeView(holder.itemView);
                pool.putRecycledView(holder);
            }
            // The list is cleared so a later recycle cannot return the same holders twice.
            holders.clear();
        }
    }
}
