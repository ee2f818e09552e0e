/*
 * Backs an Android adapter view with the grid page's cells, one row per cell. Each row is inflated
 * from item_grid_page and reused through a ViewHolder kept in the view's tag. On every bind, the
 * row's title and icon are filled in, and a URL built from the cell's "targetUrl" is stored under
 * TARGET_URL_ID. A click reads that URL back and routes to "/external/web".
 */
package cc.dradebex.shelltree.template.gridpager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dradebex.network.NetworkConfig;
import cc.dradebex.shelltree.R;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.util.ImageUtils;

import java.util.List;

public class GridPageAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Same list instance the caller passed in, not a copy.
     */
    private List<BaseCell> items;

    public GridPageAdapter(List<BaseCell> items, int start, int end) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are stable only while the list order stays fixed.
        return i;
    }


    public BaseCell getItemAt(int index) {
        return items.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseCell cell = items.get(position);
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.item_grid_page, null);
            holder.titleView = convertView.findViewById(R.id.title);
            holder.iconView = convertView.findViewById(R.id.icon);
            // The listener is attached once, when the row is inflated. It still opens the right
            // page after reuse, because the URL tag is rewritten on every bind.
            convertView.setOnClickListener(this);

            // The holder lives in the untagged slot and the URL in the keyed slot, so neither
            // overwrites the other.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This sits outside the inflate branch so a recycled row drops the previous cell's URL.
        convertView.setTag(R.id.TARGET_URL_ID, NetworkConfig.buildUrl(cell.optStringParam("targetUrl")));
        holder.titleView.setText(cell.optStringParam("title"));
        ImageUtils.doLoadImageUrl(holder.iconView, cell.optStringParam("imageUrl"));


        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Opens the item's target URL in the external web page route
        String url = view.getTag(R.id.TARGET_URL_ID).toString();
        ARouter.getInstance()
                .build("/external/web")
                .withBoolean("close", true)
                .withString("url", url)
                .navigation();
    }

    private static class ViewHolder {
        private TextView titleView;
        private ImageView iconView;
    }
}
