package app.pridevex.vpncore.v2ray.view.swipe;

import android.content.Context;
import android.util.AttributeSet;

/** The drag-list library's list view under the names the list screens use. */
public class DragListView extends com.woxthebox.draglistview.DragListView {

    public DragListView(Context context) {
        super(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDragAdapter(BaseSwipeAdapter adapter, boolean hasFixedItemSize) {
        setAdapter(adapter, hasFixedItemSize);
    }

    /** Told where a dragged row was dropped. */
    public abstract static class DragListener extends DragListListenerAdapter {

        public abstract void onItemMoved(int fromPosition, int toPosition);

        @Override
        public void onItemDragEnded(int fromPosition, int toPosition) {
            onItemMoved(fromPosition, toPosition);
        }
    }
}
