/*
 * Checks the signed-in main screen: its four tabs, what each tab's page receives, and what the
 * page bridge can ask of the app. Before each test a card id and ck are saved, storage permission
 * is granted and MainActivity is opened while AppTestBase's local backend runs. tab switches the
 * tab host, idles the main looper and returns the fragment shown, and webView finds that
 * fragment's page.
 */
package com.elvilio.air;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvilio.air.fragment.QualifiedFragment;
import com.elvilio.air.fragment.RecordFragment;
import com.elvilio.air.fragment.SettingFragment;
import com.elvilio.air.fragment.TrendFragment;
import com.elvilio.air.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {
    /**
     * Base address every tab page is expected to load from; each test appends a page name.
     */
    private static final String PAGES = "https://portal.example/mobile/e-license/uavpassporth5/test/";

    private MainActivity main;
    private FragmentTabHost tabs;

    @Before
    public void signedIn() {
        // With both values saved the app counts as signed in, and the certificate page receives
        // them as the first two fields of its user info.
        SPUtils.put(RuntimeEnvironment.getApplication(), "card_id", "C20260001");
        SPUtils.put(RuntimeEnvironment.getApplication(), "ck", "token");
        // Granted here for every test; the download test denies it again to see the permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMain(new Intent());
    }

    private void openMain(Intent intent) {
        main = open(MainActivity.class, intent);
        tabs = (FragmentTabHost) main.findViewById(R.id.tab_host);
    }

    private Fragment tab(int index) {
        // The tab switch adds its fragment through a transaction, so the looper is idled before
        // the fragment is looked up by the tab's tag.
        tabs.setCurrentTab(index);
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
    }

    private static WebView webView(Fragment fragment) {
        return (WebView) fragment.getView().findViewById(R.id.wv_fragment);
    }

    private int titleColor(int index) {
        // Each tab indicator holds a TextView with id text; under Robolectric those views exist
        // only because RealTabHost lets the real TabHost run.
        return ((TextView) tabs.getTabWidget().getChildAt(index).findViewById(R.id.text)).getCurrentTextColor();
    }

    @Test
    public void fourTabsEachAPageWithTheSelectedTitleHighlighted() {
        String[] titles = {"合格证", "记录", "动态", "我的"};
        Class<?>[] fragments = {QualifiedFragment.class, RecordFragment.class, TrendFragment.class, SettingFragment.class};
        String[] pages = {"details.html", "flyHistory.html", "dynamic.html", "set.html"};
        assertEquals(4, tabs.getTabWidget().getTabCount());
        // Going from last to first means each tab is selected after another one, so the highlight
        // has to move every time.
        for (int i = 3; i >= 0; i--) {
            Fragment fragment = tab(i);
            assertTrue(fragments[i].isInstance(fragment));
            assertEquals(PAGES + pages[i], lastUrl(webView(fragment)));
            for (int t = 0; t < 4; t++) {
                assertEquals(titles[t], ((TextView) tabs.getTabWidget().getChildAt(t).findViewById(R.id.text)).getText());
                // Only the selected title is #1E82D2 and the rest are #AAAAAA; with tab 2
                // selected, titles 0, 1 and 3 are grey.
                assertEquals(Color.parseColor(t == i ? "#1E82D2" : "#AAAAAA"), titleColor(t));
            }
        }
    }

    @Test
    public void aLinkToTheMainScreenHandsItsAddressToTheCertificatePage() {
        // The manifest must route a link with data to MainActivity, and the certificate page must
        // get the whole data string, unencoded, as its id parameter.
        Intent link = new Intent().setData(Uri.parse("elicense://details?cert=42"));
        assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        openMain(link);
        assertEquals(PAGES + "details.html?id=elicense://details?cert=42", lastUrl(webView(tab(0))));
    }

    @Test
    public void certificateTabPassesThePilotToThePageTakesItsTitleAndOpensThePermits() {
        Fragment certificate = tab(0);
        WebView page = webView(certificate);
        // Progress 100 triggers sending the user info: the card id and ck, then four empty fields,
        // all joined by commas.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals("javascript:n_sendUserInfo('C20260001,token,,,,')", lastUrl(page));
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "我的合格证");
        assertEquals("我的合格证", ((TextView) certificate.getView().findViewById(R.id.tv_title)).getText());
        // The more link opens the permit list screen.
        certificate.getView().findViewById(R.id.tv_more).performClick();
        assertEquals(PermiListActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void recordsTabCalendarAsksThePageAndStatisticsOpensItsScreen() {
        View records = tab(1).getView();
        // The calendar button only calls a page function, while the statistics button opens a
        // separate screen.
        records.findViewById(R.id.btn_calander).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:Selectdate()", lastUrl((WebView) records.findViewById(R.id.wv_fragment)));
        records.findViewById(R.id.btn_statistics).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(StatisticActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void newsTabShowsHtmlInPlaceAndOtherDocumentsInAViewer() throws Exception {
        WebView page = webView(tab(2));
        // An html address loads in the same page, while the pdf goes to an ACTION_VIEW intent for
        // another app.
        callPage(page, "showDocFile", "http://portal.example/news/1.html");
        assertEquals("http://portal.example/news/1.html", lastUrl(page));
        callPage(page, "showDocFile", "http://portal.example/news/1.pdf");
        Intent viewer = next();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://portal.example/news/1.pdf", viewer.getDataString());
    }

    @Test
    public void newsTabDownloadsAWordFileOnceStorageIsGrantedAndOpensIt() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "DownLoadWordDir/files/notice.doc");
        // With storage denied, downLoadWord first asks for the permission, and nothing is saved
        // before the grant.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        callPage(webView(tab(2)), "downLoadWord", backendUrl + "files/notice.doc");
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        assertFalse(saved.exists());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by hand with the request's own code, as the system does once the
        // user accepts.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The download runs in the background against the local backend, so the test waits until a
        // viewer is started.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent viewer = next();
        assertEquals("application/msword", viewer.getType());
        assertEquals(saved.getPath(), viewer.getData().getPath());
        // The saved file must have the same content as the one the backend serves from
        // stubs/backend/data.
        assertEquals(Files.readString(Paths.get("stubs/backend/data/files/notice.doc")), Files.readString(saved.toPath()));
    }

    @Test
    public void newsTabRefusesAnAddressThatLeavesTheDownloadFolder() throws Exception {
        // The .. segments would climb out of the download folder; the test checks that no file
        // appears in the folder above external storage.
        File outside = new File(Environment.getExternalStorageDirectory().getParentFile(), "notice.doc");
        callPage(webView(tab(2)), "downLoadWord", "/../../notice.doc");
        // There is no completion to wait for when nothing should happen, so the test sleeps
        // briefly for background work, then idles the looper so any toast or started screen would
        // show.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertFalse(outside.exists());
        // The refusal is silent: no toast and no screen started.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void meTabSignsOut() throws Exception {
        // Signing out empties both saved values, opens sign-in and finishes the main screen.
        callPage(webView(tab(3)), "exitLogin");
        assertEquals("", SPUtils.get(main, "card_id", ""));
        assertEquals("", SPUtils.get(main, "ck", ""));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void meTabCallsOnceThePhonePermissionIsGranted() throws Exception {
        // CALL_PHONE is never granted in setup, so the first call only starts the permission
        // request; the dial intent comes after the grant.
        callPage(webView(tab(3)), "callPhone", "4008001234");
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().getAction());
        assertNull(next());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = next();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The number goes into a tel: URI for ACTION_DIAL, so the user still confirms the call.
        assertEquals("tel:4008001234", call.getDataString());
    }

    @Test
    public void meTabSharesTheApp() throws Exception {
        callPage(webView(tab(3)), "startShare");
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent as EXTRA_INTENT, and its text must
        // contain the app's package name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("pkgname=com.elvilio.air"));
    }
}
