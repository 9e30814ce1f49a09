// Start harness (test side; its name doesn't end in Test, so `mvn test` leaves it out): does the host's
// part only. It starts the stand-in server in-process, points the app at it, and runs the app in
// Robolectric as a phone would: the Application, then the launcher, then each activity and service the
// app starts, the user allowing the permissions asked for, paging the guide and tapping the four tabs.
// Each screen is drawn into target/screens/NN-name.png. It starts the app twice: the second start shows
// the start picture stored by the first and offers the update it downloaded.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dalvizo.copd.R;
import com.dalvizo.copd.ui.MainActivity;
import com.dalvizo.copd.ui.WelcomeActivity;
import com.dalvizo.copd.ui.WelcomeGuideActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final File dir = new File("target/screens");
    private int shots;
    private Application app;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private Dialog shotDialog;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("copd.api.baseUrl", server.baseUrl());
        System.setProperty("copd.files.baseUrl", server.baseUrl() + "/files/");
        System.setProperty("copd.web.baseUrl", server.baseUrl());
        dir.mkdirs();
        app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName() + ", server " + server.baseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        for (int run = 1; run <= 2; run++) {
            Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(app, WelcomeActivity.class));
            while (next != null) {
                next = show(next);
            }
            for (ActivityController<? extends Activity> controller : started) {
                controller.pause().stop().destroy();
            }
            started.clear();
        }
        server.stop();
    }

    /** Starts the activity, works it as a user would, and returns the next activity it leads to, if any. */
    private Intent show(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        Activity activity = controller.get();
        run(Duration.ofMillis(1000));
        shoot(activity, cls.getSimpleName());
        if (activity instanceof WelcomeGuideActivity) {
            ViewPager pager = activity.findViewById(R.id.vp_guide);
            for (int page = 1; page < 3; page++) {
                pager.setCurrentItem(page);
                run(Duration.ofMillis(300));
                shoot(activity, "WelcomeGuideActivity-page" + (page + 1));
            }
            pager.findViewById(R.id.btn_login).performClick();
        } else if (activity instanceof MainActivity) {
            ViewGroup tabs = activity.findViewById(R.id.main_tab);
            String[] names = {"home", "consult", "record", "self"};
            for (int tab = 0; tab < tabs.getChildCount(); tab++) {
                tabs.getChildAt(tab).performClick();
                run(Duration.ofMillis(1000));
                shoot(activity, "MainActivity-" + names[tab]);
            }
        }
        return awaitNext(activity.isFinishing() ? 5000 : 1500);
    }

    /** Runs the app (its clock and the answers arriving) until it starts an activity, or gives up. */
    private Intent awaitNext(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            run(Duration.ofMillis(50));
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Class<?> cls = Class.forName(service.getComponent().getClassName());
                System.out.println("service: " + cls.getSimpleName());
                Robolectric.buildService(cls.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    private void run(Duration time) throws InterruptedException {
        for (long t = 0; t < time.toMillis(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    /** Draws the screen, and once more with a dialog on top if one has opened over it. */
    private void shoot(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        save(bitmap, name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != shotDialog) {
            shotDialog = dialog;
            dialog.getWindow().getDecorView().draw(canvas);
            save(bitmap, name + "-dialog");
        }
    }

    private void save(Bitmap bitmap, String name) throws Exception {
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
