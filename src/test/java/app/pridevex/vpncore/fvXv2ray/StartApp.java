/*
 * Runs the app end to end for inspection rather than checking anything. It starts a local HTTP
 * server on a directory under target and writes the app's update and account URLs into the
 * app-wide preferences before any screen exists. It then launches the activity the manifest marks
 * as launcher. Each activity started in turn becomes the current one until none is pending.
 * Finally it advances the main looper, dumps the visible view tree, renders it to a PNG, and
 * prints the requests the server received.
 */
package app.pridevex.vpncore.fvXv2ray;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import standin.ServerMain;
import unnamed.EncodedStrings;

/**
 * Starts the program the way the system does, under Robolectric: resolves the manifest's launcher activity,
 * launches it, follows the activity it starts, runs the main looper for a few seconds, then prints what the screen
 * shows and writes a screenshot (target/screen.png). Not part of the test run; the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // the program's server: the stand-in, on loopback, serving target/standin-www; the app's URLs point at it
        File www = new File("target/standin-www");
        // The directory is created if absent so the server has a root to serve on the first run.
        www.mkdirs();
        // Both preference URLs come from `server.url`, so they follow whatever address the server
        // reports.
        ServerMain server = new ServerMain(0, www);
        System.out.println("server: " + server.url(""));
        // These are written before any activity is built, so the first screen's startup code
        // already reads the local URLs.
        PrideVexApplication.getAppPrefs().edit()
                .putString(EncodedStrings.KEY_UPDATE_URL, server.url("servers"))
                .putString(EncodedStrings.KEY_SERVER_URL, server.url("account")).apply();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Only the first match is used; with no launcher activity in the manifest, `get(0)`
        // throws.
        String launcherClass = found.get(0).activityInfo.name;
        System.out.println("launcher: " + launcherClass);
        Activity activity = Robolectric.buildActivity(Class.forName(launcherClass).asSubclass(Activity.class))
                .setup().get();
        Intent next;
        // Each call consumes one queued intent. The loop follows started activities until the
        // current one has queued nothing more.
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            // An implicit intent names no class to build, so it is only printed, and the loop
            // moves on to the next queued intent of the same activity.
            if (next.getComponent() == null) {
                System.out.println("asks the system for: " + next);
                continue;
            }
            System.out.println("starts: " + next.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            activity = controller.setup().get();
        }
        // the main screen's timed server sync starts after six seconds
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        print(root, "");
        // Measuring with EXACTLY specs and laying out at 1080x1920 makes the view tree match the
        // bitmap's size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        // `waitFor` stops after 200 rounds of 50 ms, about ten seconds, without failing, so the
        // printed list may still be empty.
        TestData.waitFor(() -> !server.requests.isEmpty());
        System.out.println("server was asked: " + server.requests);
        server.stop();
    }

    /**
     * Skips any view that is not VISIBLE, together with its whole subtree. It prints only views
     * that have an id or text, adding two spaces of indent per level.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id are never passed to `getResourceEntryName`, which throws for ids it
        // cannot find.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // Covers `TextView` subclasses such as buttons and edit fields as well.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
