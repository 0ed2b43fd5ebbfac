package app.pridevex.vpncore.v2ray.view.swipe;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

/** The drag-list library's adapter under the names the list screens use. */
public abstract class BaseSwipeAdapter extends DragItemAdapter {

    /** The rows shown: the library's item list. */
    public List rows;

    public void setEntries(List entries) {
        setItemList(entries);
        rows = mItemList;
    }

    public List getEntries() {
        return getItemList();
    }

    /** Tells the list that its rows were cleared. */
    public void reset() {
        notifyDataSetChanged();
    }

    /** The library's binding (row id, drag state) of a row. */
    public void bindBase(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder((DragItemAdapter.ViewHolder) holder, position);
    }

    /** The library's row holder: a grab handle starts a drag, a tap or long press goes to the row. */
    public abstract static class BaseViewHolder extends DragItemAdapter.ViewHolder {

        public BaseViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView, handleResId, dragOnLongPress);
        }

        public void onItemClick(View view) {
        }

        public boolean onItemLongClick(View view) {
            return false;
        }

        @Override
        public void onItemClicked(View view) {
            onItemClick(view);
        }

        @Override
        public boolean onItemLongClicked(View view) {
            return onItemLongClick(view);
        }
    }
}
