// Stand-in for starting the app on a device: starts the billing stand-in, opens the manifest's
// launcher activity under Robolectric, follows the screen it opens, and prints the texts shown.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public final class AppStart {

    private AppStart() {
    }

    public static void main(String[] args) throws Exception {
        URL url = new URL(System.getProperty("billing.url", "http://localhost:8080/"));
        int port = url.getPort() < 0 ? 80 : url.getPort();
        boolean started = false;
        if (answers(port)) {
            System.out.println("AppStart: using the billing server already at " + url);
        } else {
            BillingStandIn.start();
            started = true;
        }
        Result result = new JUnitCore().run(LauncherScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("AppStart: failed: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        System.out.println("AppStart: " + (result.wasSuccessful() ? "OK" : "FAILED") + " ("
                + result.getRunCount() + " run, " + result.getFailureCount() + " failed)");
        if (started) {
            BillingStandIn.stop();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the launcher activity and prints its class name, then that of the screen it opens, if
     * any, and each text that screen shows.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class LauncherScreen {

        @Test
        public void show() throws ClassNotFoundException {
            Context app = RuntimeEnvironment.getApplication();
            RegistrationStandIn.register(app);
            Activity activity = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            StringBuilder screen = new StringBuilder(activity.getClass().getName()).append('\n');
            Intent opened = shadowOf(activity).getNextStartedActivity();
            if (opened != null) {
                activity = open(opened);
                screen.append("opened ").append(activity.getClass().getName()).append('\n');
            }
            texts(activity.getWindow().getDecorView(), screen);
            System.out.print(screen);
        }

        private static Activity open(Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        }

        private static void texts(View view, StringBuilder out) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
                if (shown != null && shown.length() > 0) {
                    out.append(shown).append('\n');
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    texts(group.getChildAt(i), out);
                }
            }
        }
    }
}
