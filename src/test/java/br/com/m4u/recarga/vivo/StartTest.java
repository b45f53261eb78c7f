package br.com.m4u.recarga.vivo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.m4u.recarga.vivo.activity.HomeActivity;
import br.com.m4u.recarga.vivo.activity.MyNumberActivity;
import br.com.m4u.recarga.vivo.util.AccountUtil;
import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutAccountTheLauncherLeadsToMyNumber() {
        AppDriver app = new AppDriver();
        assertEquals(MyNumberActivity.class, app.launch().getClass());
    }

    @Test
    public void withStoredAccountTheLauncherLeadsToHome() throws Exception {
        BackendServer server = BackendServer.start(18080);
        try {
            AppDriver app = new AppDriver();
            AccountUtil.createAccount(app.app, server.issueUserToken("5511987654321"), "5511987654321");
            assertEquals(HomeActivity.class, app.launch().getClass());
        } finally {
            server.stop();
        }
    }
}
