/*
 * Tests the traffic views: a progress ring and two line graphs inflated from the client layout, a
 * graph made in code, and the path fitted graphs draw. Each test builds its own views under
 * Robolectric. The last test checks the path from buildPath against the graph's bounds through
 * assertFlatOnTheBottom.
 */
package app.pridevex.vpncore.fvXv2ray.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.pridevex.vpncore.fvXv2ray.R;

@RunWith(RobolectricTestRunner.class)
public class TrafficViewsTest {

    @Test
    public void graphsInflatedFromXmlTakeTheirAttributesAndValues() {
        // The layout is inflated under the light theme so the attributes it takes from the theme
        // resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.lightTheme);
        View root = LayoutInflater.from(context).inflate(R.layout.activity_client, null);

        CircleProgressBar ring = root.findViewById(R.id.progressBarId);
        // The stroke width is read in pixels, so the expected 6 dp is converted with the test
        // display's metrics.
        float sixDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        assertEquals(0xFF1E88E5, ring.getColor());
        assertEquals(100, ring.getMax());
        assertEquals(sixDp, ring.getStrokeWidth(), 0.01f);
        ring.setProgress(40f);
        assertEquals(40f, ring.getProgress(), 0f);
        assertEquals(0xFF1E88E5, ring.progressPaint.getColor());

        LinearInView graph = root.findViewById(R.id.inViewId);
        assertEquals(0xFF4CAF50, graph.lineColor);
        assertEquals(0xFFFB8C00, ((LinearOutView) root.findViewById(R.id.outViewId)).lineColor);
        assertEquals(20, graph.maxValues);
        assertEquals(1, graph.scaleMode);
        // Values 1 to 25 are added to a graph holding 20, so the first five are dropped: 25 - 20 +
        // 1 = 6 is the oldest kept and 25 the newest.
        for (int i = 1; i <= 25; i++) {
            graph.addValue(i);
        }
        // the graph keeps the newest maxValues values and rescales to them
        ArrayList<Float> values = new ArrayList<>(graph.values);
        assertEquals(20, values.size());
        assertEquals(Arrays.asList(6f, 25f), Arrays.asList(values.get(0), values.get(19)));
    }

    @Test
    public void fixedRangeGraphRefusesValuesOutsideItsRange() {
        // Made in code, the graph has no XML attributes: it takes 0.5 but throws on 2.
        LinearInView graph = new LinearInView(RuntimeEnvironment.getApplication());
        graph.addValue(0.5f);
        assertThrows(IllegalArgumentException.class, () -> graph.addValue(2f));
    }

    @Test
    public void fittedGraphsWithAllValuesEqualDrawAFlatLine() {
        // the download graph and its upload twin, fitted to their values, sized while all values are the same
        for (LinearInView graph : Arrays.asList(new LinearInView(RuntimeEnvironment.getApplication()),
                new LinearOutView(RuntimeEnvironment.getApplication()))) {
            graph.scaleMode = 1;
            // Sizing before any value is added fixes the bounds the path is checked against.
            graph.layout(0, 0, 200, 100); // the first values are all the minimum
            assertFlatOnTheBottom(graph);
            // maxValues + 1 additions push every earlier value out, leaving only 5s.
            for (int i = 0; i <= graph.maxValues; i++) {
                graph.addValue(5f); // the old and new values all 5 at the last
            }
            assertFlatOnTheBottom(graph);
        }
    }

    private static void assertFlatOnTheBottom(LinearInView graph) {
        android.graphics.RectF drawn = new android.graphics.RectF();
        graph.buildPath(false).computeBounds(drawn, true);
        // Top and bottom both on the bottom edge means a path of zero height there.
        assertEquals(graph.bounds.bottom, drawn.top, 0.01f);
        assertEquals(graph.bounds.bottom, drawn.bottom, 0.01f);
    }
}
