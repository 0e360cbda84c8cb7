/*
 * Boots the app in Robolectric the way a device would, then waits for push registration to report
 * before capturing the screen. It starts AwsStandIn, builds the activity named by the package's
 * launch intent, and drains the services the app asked to start, creating each and delivering one
 * start command. A local broadcast receiver sets a shared flag when a registration or
 * registration-error broadcast arrives. The main looper is idled in 50 ms steps until that flag is
 * set or 200 steps pass. The visible text is then printed by walking the view tree, and the decor
 * view is drawn into a PNG.
 */
import android.app.Activity;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.Service;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;

import standin.AwsStandIn;

/**
 * Starts the app under Robolectric as the host would: the Application, then the launcher
 * activity, then the services the app starts (push registration against the stand-in SNS and
 * Cognito server). Prints what the screen shows and saves it as target/start.png. Not a test:
 * run it with `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Start {

    @Test
    public void start() throws Exception {
        // Runs before the activity is built, since the services started during launch are the ones
        // that register.
        AwsStandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver set a flag the wait loop reads; either
        // action, success or error, ends the wait.
        final boolean[] registered = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("Push: " + intent.getAction() + " " + intent.getExtras());
                registered[0] = true;
            }
        }, new IntentFilter("push.action.registration") {{ addAction("push.action.registrationError"); }});
        // The manifest's launcher entry decides which activity starts, so no activity class is
        // named here.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // the host runs the services the app started
        ShadowApplication shadowApp = org.robolectric.Shadows.shadowOf((android.app.Application) app);
        // getNextStartedService removes each start it returns, and starts made while a service
        // runs are queued too, so the loop ends only when the queue is empty.
        for (Intent service; (service = shadowApp.getNextStartedService()) != null; ) {
            System.out.println("Starting service " + service.getComponent().getClassName());
            // Each service gets flags 0 and start id 1 in its single start command.
            Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                    .asSubclass(Service.class), service).create().startCommand(0, 1);
        }
        // Waits at most about 10 seconds (200 × 50 ms); idle runs posted callbacks, and the sleep
        // gives background threads time to finish registration.
        for (int i = 0; i < 200 && !registered[0]; i++) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = main.getWindow().getDecorView();
        System.out.println("Screen of " + main.getClass().getName() + ":");
        print(root);
        // The class's NATIVE graphics mode is what makes draw produce real pixels in this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /**
     * Skips a view that is not VISIBLE together with its whole subtree, and prints non-empty
     * TextView texts depth-first in child order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
