package app.pridevex.vpncore.fvXv2ray.view;

import android.content.Context;
import android.util.AttributeSet;

/** The upload graph: the twin of LinearInView (the download graph), drawn the same way from the values it is given. */
public class LinearOutView extends LinearInView {

    public LinearOutView(Context context) {
        super(context);
    }

    public LinearOutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
