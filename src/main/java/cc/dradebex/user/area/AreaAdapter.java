/*
 * Binds area records into RecyclerView rows that show a group title and a name, and reports taps
 * on the name to a listener. setAreas must run before the adapter is attached, because
 * getItemCount reads the list directly. A title appears only on the first row of a run of equal
 * titles, so sections read as grouped only when the items arrive sorted by title.
 */
package cc.dradebex.user.area;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dradebex.passport.R;

import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> {

    private Context context;
    private List<AreaListResponse.Area> areas;

    private OnAreaClickListener clickListener;

    public AreaAdapter(Context context) {
        this.context = context;
    }

    public void setAreas(List<AreaListResponse.Area> areas) {
        this.areas = areas;
    }

    @NonNull
    @Override
    public AreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_area, parent, false);

        AreaViewHolder holder = new AreaViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final AreaViewHolder holder, final int position) {
        // Hide the title when it repeats the previous item's title
        if (position - 1 >= 0 && areas.get(position).getTitle().equals(areas.get(position - 1).getTitle())) {
            // For titles A, A, B, position 1 hides its title and positions 0 and 2 show theirs.
            // VISIBLE is set again in the other branch because recycled holders keep the last
            // state.
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
        }

        holder.titleView.setText(areas.get(position).getTitle());
        holder.nameView.setText(areas.get(position).getName());

        // A new listener is made on every bind and captures this bind's position and holder.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the shown name text and the bound position. A listener must be set
                // before any tap.
                clickListener.onAreaClick(v, holder.nameView.getText().toString(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    public void setOnAreaClickListener(OnAreaClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Keeps the row's views found once, so binding does not search the layout again.
     */
    static class AreaViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView titleView;
        TextView nameView;

        public AreaViewHolder(View v) {
            super(v);
            itemView = v;

            titleView = v.findViewById(R.id.item_area_txv_title);
            nameView = v.findViewById(R.id.item_area_txv_name);
        }
    }

    public interface OnAreaClickListener {
        void onAreaClick(View v, String name, int position);
    }
}
