package app.pridevex.vpncore.v2ray.view.swipe;

import android.content.Context;
import android.util.AttributeSet;

/** The drag-list library's list view under the name the picker layout gives it. */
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
}
