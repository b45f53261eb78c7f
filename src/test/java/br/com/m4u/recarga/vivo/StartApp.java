/*
 * Runs as a JUnit test so that Robolectric supplies the Android runtime, then works as a script.
 * The server and the app driver are created once, and the steps use them in order, so each step
 * starts on the screen the previous one left.
 */
package br.com.m4u.recarga.vivo;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendServer;

/**
 * The README's start command: starts the backend replacement on loopback, launches the
 * manifest's launcher activity, works the steps given in -Dsteps and prints each screen reached.
 * Steps, separated by ';': click:&lt;id&gt;, type:&lt;id&gt;=&lt;text&gt;, text:&lt;shown text&gt;,
 * sms:&lt;id&gt; (types the code the replacement sent by SMS), menu:&lt;entry&gt; (opens the drawer and
 * taps the entry whose text begins so), back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 18080 matches the backend URLs the app and tests use. The finally block stops the
        // server even when a step throws, which frees the port.
        BackendServer server = BackendServer.start(18080);
        try {
            AppDriver app = new AppDriver();
            app.launch();
            System.out.println(app.screen());
            // Without -Dsteps the split gives one empty step, which is skipped, so only the launch
            // screen is printed.
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                // The argument is everything after the first colon, so the text itself may contain
                // colons.
                String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
                if (step.startsWith("click:")) {
                    app.click(arg);
                } else if (step.startsWith("type:")) {
                    // The step splits at the first '=', so the id cannot hold '=' but the text
                    // can, and a type step without '=' throws.
                    app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                } else if (step.startsWith("text:")) {
                    app.clickText(arg);
                } else if (step.startsWith("sms:")) {
                    app.type(arg, server.lastSmsCode(br.com.m4u.recarga.vivo.util.AccountUtil.getMsisdn(app.app)));
                } else if (step.startsWith("menu:")) {
                    ((DrawerLayout) app.view("screenDrawer_layout")).openDrawer(Gravity.START, false);
                    ListView list = (ListView) app.view("screenDrawer_list");
                    for (int i = 0; i < list.getCount(); i++) {
                        // Taps the first entry whose text begins with the argument; if none
                        // matches, nothing is tapped.
                        if (String.valueOf(list.getItemAtPosition(i)).startsWith(arg)) {
                            list.performItemClick(null, i, i);
                            break;
                        }
                    }
                    app.settle();
                } else if (step.equals("back")) {
                    app.back();
                }
                System.out.println("> " + step + "\n" + app.screen());
            }
        } finally {
            server.stop();
        }
    }
}
