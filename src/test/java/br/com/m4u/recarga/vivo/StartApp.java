package br.com.m4u.recarga.vivo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendServer;

/**
 * The README's start command: starts the backend replacement on loopback, launches the
 * manifest's launcher activity, works the steps given in -Dsteps and prints each screen reached.
 * Steps, separated by ';': click:&lt;id&gt;, type:&lt;id&gt;=&lt;text&gt;, text:&lt;shown text&gt;,
 * sms:&lt;id&gt; (types the code the replacement sent by SMS), back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(18080);
        try {
            AppDriver app = new AppDriver();
            app.launch();
            System.out.println(app.screen());
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
                if (step.startsWith("click:")) {
                    app.click(arg);
                } else if (step.startsWith("type:")) {
                    app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                } else if (step.startsWith("text:")) {
                    app.clickText(arg);
                } else if (step.startsWith("sms:")) {
                    app.type(arg, server.lastSmsCode(br.com.m4u.recarga.vivo.util.AccountUtil.getMsisdn(app.app)));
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
