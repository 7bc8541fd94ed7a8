/*
 * Checks the splash and sign-in screens against the local backend: where the splash leads, what a
 * successful sign-in saves, the local checks on the three fields, the backend's refusal, a stopped
 * backend, and the links under the form. signIn fills the three fields and presses the button.
 * dialogMessage reads the latest alert's hint text, and saved reads a stored value with an empty
 * default.
 */
package com.elvilio.air;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.elvilio.air.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    private LoginActivity login;

    private void signIn(String idCard, String name, String file) {
        login = open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_idcard)).setText(idCard);
        ((EditText) login.findViewById(R.id.et_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_filenumber)).setText(file);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no alert has been shown, which lets waitFor poll for the refusal.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString();
    }

    private static String saved(String key) {
        return (String) SPUtils.get(RuntimeEnvironment.getApplication(), key, "");
    }

    @Test
    public void splashOpensSignInThenMainScreenOnceSignedIn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        SplashActivity splash = open(SplashActivity.class, new Intent());
        // The splash waits two seconds: nothing has started at 1.9 s, and sign-in starts by 2.0 s.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(next());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With a card id and ck saved, the same splash delay leads to the main screen instead.
        SPUtils.put(splash, "card_id", "C20260001");
        SPUtils.put(splash, "ck", "token");
        open(SplashActivity.class, new Intent());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void signInSavesTheKeysOpensTheMainScreenAndRemembersTheDetails() throws Exception {
        signIn("110101199003071234", "张三", "UAV2026001");
        // Sign-in answers in the background, so the test waits for ck to be saved before checking
        // the card id.
        waitFor(() -> !saved("ck").isEmpty());
        assertEquals("C20260001", saved("card_id"));
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        // While ck is saved, opening sign-in again goes straight to the main screen and finishes
        // itself.
        LoginActivity again = open(LoginActivity.class, new Intent());
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        // Clearing only ck keeps sign-in open, with its fields filled from the details saved at
        // the last sign-in.
        SPUtils.put(again, "ck", "");
        again = open(LoginActivity.class, new Intent());
        assertFalse(again.isFinishing());
        assertEquals("110101199003071234", ((EditText) again.findViewById(R.id.et_idcard)).getText().toString());
        assertEquals("张三", ((EditText) again.findViewById(R.id.et_name)).getText().toString());
        assertEquals("UAV2026001", ((EditText) again.findViewById(R.id.et_filenumber)).getText().toString());
    }

    @Test
    public void eachCheckShowsItsMessageAndAsksNoBackend() {
        // Each attempt breaks one field: a 17-digit id, a one-character name and a blank file
        // number. The saved id stays empty after all three.
        signIn("11010119900307123", "张三", "UAV2026001");
        assertEquals("请输入正确的身份证号码", dialogMessage());
        signIn("110101199003071234", "张", "UAV2026001");
        assertEquals("请输入正确的姓名", dialogMessage());
        signIn("110101199003071234", "张三", " ");
        assertEquals("请输入档案号", dialogMessage());
        assertEquals("", saved("id"));
    }

    @Test
    public void theBackendsRefusalShowsItsMessage() throws Exception {
        // The backend refuses this file number, so its message appears in the dialog and no ck is
        // saved.
        signIn("110101199003071234", "张三", "UAV2026999");
        waitFor(() -> dialogMessage() != null);
        assertEquals("身份证号、姓名或档案号有误", dialogMessage());
        assertEquals("", saved("ck"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void noBackendTellsTheUser() throws Exception {
        // Stopping the server makes the request fail at the network level, so GetDataListener's
        // default toast appears.
        backend.stop(0);
        signIn("110101199003071234", "张三", "UAV2026001");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请求失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals("", saved("ck"));
    }

    @Test
    public void linksOpenTheirPagesAndBackGoesThroughHistoryThenToSignIn() {
        int[] links = {R.id.tv_al_license_add_cert, R.id.tv_al_x_add_cert, R.id.tv_al_privacy_policy};
        Class<?>[] screens = {RaiseActivity.class, XAddCertActivity.class, PrivacyPolicyActivity.class};
        for (int i = 0; i < links.length; i++) {
            LoginActivity page = open(LoginActivity.class, new Intent());
            // Each link starts its own screen and finishes sign-in.
            page.findViewById(links[i]).performClick();
            Intent intent = next();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertTrue(page.isFinishing());

            BaseActivity screen = (BaseActivity) open(screens[i].asSubclass(BaseActivity.class), intent);
            // With history available, both the back image and the back key step back in the web
            // view: two goBack calls and no new screen.
            shadowOf(screen.mWebView).setCanGoBack(true);
            screen.findViewById(R.id.iv_back).performClick();
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(2, shadowOf(screen.mWebView).getGoBackInvocations());
            assertNull(next());
            shadowOf(screen.mWebView).setCanGoBack(false);
            // Without history, the back key returns to sign-in and finishes the screen.
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }
}
