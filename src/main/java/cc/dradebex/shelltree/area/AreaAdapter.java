/*
 * Binds a list of AreaBean into rows that each show a name. Above the first row of each run of
 * equal index values it also shows a group title. onCreateViewHolder and onBindViewHolder delegate
 * to createItemView and bindItem. Taps on the name go to the single OnItemClickListener with the
 * bean and position. setAreas must be called before the adapter is attached, because getItemCount
 * reads the list directly.
 */
package cc.dradebex.shelltree.area;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dradebex.shelltree.R;

import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<AreaBean> areas;
    private OnItemClickListener listener;

    public AreaAdapter(Context context) {
        this.context = context;
    }
    public void setAreas(List<AreaBean> areas) {
        this.areas = areas;
    }

    @NonNull
    public AreaViewHolder createItemView(@NonNull ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_area, parent, false);
        return new AreaViewHolder(view);
    }

    public void bindItem(@NonNull AreaViewHolder holder, int position) {
        final AreaBean bean = areas.get(position);
        // Each row is compared with the previous one. For indexes "A","A","B" the title shows at
        // rows 0 and 2 and is hidden at row 1, so the list must be sorted by index to get one
        // title per group.
        int lastIndex = position - 1;
        // the index title is only shown for the first entry of each group
        if (lastIndex >= 0 && bean.index.equals(areas.get(lastIndex).index)) {
            holder.indexView.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because a recycled holder keeps the state left by
            // its last row.
            holder.indexView.setVisibility(View.VISIBLE);
        }

        holder.indexView.setText(areas.get(position).index);
        holder.nameView.setText(areas.get(position).name);
        holder.nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls the listener given to setOnItemClickListener with the bean and position
                // captured when this row was bound.
                listener.onItemClick(v, bean, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((AreaViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }


    public interface OnItemClickListener {

        void onItemClick(View view, AreaBean bean, int position);
    }

    static class AreaViewHolder extends RecyclerView.ViewHolder {

        TextView indexView;
        TextView nameView;

        View rootView;

        public AreaViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            indexView = itemView.findViewById(R.id.item_area_txv_title);
            nameView = itemView.findViewById(R.id.item_area_txv_name);
        }
    }
}
