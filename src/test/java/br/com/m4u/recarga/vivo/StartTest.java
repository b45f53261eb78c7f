/*
 * Checks where the launcher leads: to the number form without a stored account, and to home once
 * signIn() has stored one.
 */
package br.com.m4u.recarga.vivo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import br.com.m4u.recarga.vivo.activity.HomeActivity;
import br.com.m4u.recarga.vivo.activity.MyNumberActivity;

public class StartTest extends AppTest {

    @Override
    boolean signedIn() {
        return false;
    }

    @Test
    public void withoutAccountTheLauncherLeadsToMyNumber() {
        assertEquals(MyNumberActivity.class, app.launch().getClass());
    }

    @Test
    public void withStoredAccountTheLauncherLeadsToHome() {
        signIn();
        assertEquals(HomeActivity.class, app.launch().getClass());
    }
}
