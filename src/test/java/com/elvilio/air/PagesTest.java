/*
 * Checks the web-page screens built on BaseActivity: which links stay in the web view and which
 * open a screen, the page each screen loads, the info screen's language switch, the update flow
 * with its signature check, and a page's file input. The tests drive the real WebViewClient and
 * WebChromeClient through Robolectric shadows and call the page bridge through AppTestBase. The
 * local backend answers the version and download requests.
 */
package com.elvilio.air;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends AppTestBase {
    /**
     * Host the screens' pages come from; some screens are checked only by page name, so their host
     * is not asserted.
     */
    private static final String PAGES = "https://h5.example/mobile/e-license/uavpassporth5/test/";

    /** Follows a link of a page on screen as the web view would; returns the screen's intent, or null when it stays. */
    private static Intent follow(BaseActivity screen, String link) {
        // false from shouldOverrideUrlLoading means the web view loads the link itself, so no
        // intent is expected.
        WebViewClient client = shadowOf(screen.mWebView).getWebViewClient();
        if (!client.shouldOverrideUrlLoading(screen.mWebView, link)) {
            return null;
        }
        Intent intent = next();
        // Every started intent carries the link itself as its data.
        assertEquals(link, intent.getDataString());
        return intent;
    }

    private static String screenOf(Intent intent) {
        // Resolves the intent through the manifest, so the test checks the intent filters rather
        // than a class named in the intent.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void linksStayInTheWebViewOrOpenTheScreenTheyNameWithTheirValues() {
        AboutUsActivity about = open(AboutUsActivity.class, new Intent());
        // Both http and https links stay in the web view.
        assertNull(follow(about, "https://portal.example/news.html"));
        assertNull(follow(about, "http://portal.example/news.html"));

        Intent infor = follow(about, "elicense://infor?id=42&x=1");
        assertEquals(InforActivity.class.getName(), screenOf(infor));
        // Only id is read from the query; a key with no value gives a null extra, not an empty
        // one.
        assertEquals("42", infor.getStringExtra("id"));
        assertNull(follow(about, "elicense://infor?id").getStringExtra("id"));

        Intent history = follow(about, "elicense://flyHistory?date=2026-05-01");
        assertEquals(DateRecoredActivity.class.getName(), screenOf(history));
        // The history screen passes the link's query on to its page, and loads the bare page when
        // there is none.
        assertEquals(PAGES + "flyHistory.html?date=2026-05-01", lastUrl(open(DateRecoredActivity.class, history).mWebView));
        Intent plain = follow(about, "elicense://flyHistory");
        assertEquals(PAGES + "flyHistory.html", lastUrl(open(DateRecoredActivity.class, plain).mWebView));

        // hosts and screens are paired by index, so both arrays must change together.
        String[] hosts = {"about", "complain", "contact", "certificate-record", "reissue", "renewal-license", "update"};
        Class<?>[] screens = {AboutUsActivity.class, ComplainActivity.class, ContactActivity.class,
                RecordCertActivity.class, ReissueCertActivity.class, RenewalActivity.class, UpdateActivity.class};
        for (int i = 0; i < hosts.length; i++) {
            assertEquals(screens[i].getName(), screenOf(follow(about, "elicense://" + hosts[i])));
        }

        // The page title replaces the screen's title text.
        shadowOf(about.mWebView).getWebChromeClient().onReceivedTitle(about.mWebView, "关于我们");
        assertEquals("关于我们", about.mTvTitle.getText());
    }

    @Test
    public void plainScreensLoadTheirPageAndBackClosesThem() {
        Class<?>[] screens = {AboutUsActivity.class, ComplainActivity.class, ContactActivity.class,
                DateRecoredActivity.class, PermiListActivity.class, RecordCertActivity.class,
                ReissueCertActivity.class, RenewalActivity.class, StatisticActivity.class};
        // The last three entries have no PAGES prefix, so for those screens only the page name at
        // the end is checked.
        String[] pages = {PAGES + "about.html", PAGES + "complain.html", PAGES + "contact.html",
                PAGES + "flyHistory.html", PAGES + "permitList.html", PAGES + "certificate-record.html",
                "reissue.html", "renewal-license.html", "statistical.html"};
        for (int i = 0; i < screens.length; i++) {
            BaseActivity screen = open(screens[i].asSubclass(BaseActivity.class), new Intent());
            assertTrue(lastUrl(screen.mWebView).endsWith(pages[i]));
            // The web view has no history here, so the back image finishes the screen.
            screen.findViewById(R.id.iv_back).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void inforShowsThePageOfItsIdAndSwitchesLanguageBothWays() {
        InforActivity infor = open(InforActivity.class, new Intent().putExtra("id", "42"));
        // The id is not part of the URL; it reaches the page after loading as the first of six
        // user info fields.
        assertEquals(PAGES + "infor.html?language=0", lastUrl(infor.mWebView));
        shadowOf(infor.mWebView).getWebChromeClient().onProgressChanged(infor.mWebView, 100);
        assertEquals("javascript:n_sendUserInfo('42,,,,,')", lastUrl(infor.mWebView));

        TextView language = (TextView) infor.findViewById(R.id.tv_language);
        // Each click toggles language between 0 and 1 and reloads. The label names the language
        // the next click switches to, so 1 shows 中文 and 0 shows English.
        infor.findViewById(R.id.rl_language).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PAGES + "infor.html?language=1", lastUrl(infor.mWebView));
        assertEquals("中文", language.getText());
        infor.findViewById(R.id.rl_language).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PAGES + "infor.html?language=0", lastUrl(infor.mWebView));
        assertEquals("English", language.getText());
    }

    /**
     * Set by updateTo and read by the update tests after it returns.
     */
    private UpdateActivity update;
    private File apk;

    /** The update page asks for the version, then for the update; the downloaded package has the given signature. */
    private void updateTo(String signature) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The installed app gets signature 0a0b and the archive gets the caller's signature, so
        // 0a0b matches and 0c0d does not.
        shadowOf(pm).getInternalMutablePackageInfo("com.elvilio.air").signatures = new Signature[]{new Signature("0a0b")};
        // The update is saved to this fixed path on external storage, and the archive info is
        // registered under the same path.
        apk = new File(Environment.getExternalStorageDirectory(), "MyDownLoadText/e-license.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.elvilio.air";
        archive.signatures = new Signature[]{new Signature(signature)};
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        update = open(UpdateActivity.class, new Intent().setData(Uri.parse("elicense://update")));
        assertEquals("https://portal.example/mobile/e-license/uavpassporth5/test/update.html", lastUrl(update.mWebView));
        String link = backendUrl + "files/e-license.apk";
        // The version request runs in the background, so getVersion is called again on each try
        // until the page has received its answer.
        waitFor(() -> {
            callPage(update.mWebView, "getVersion");
            return lastUrl(update.mWebView).startsWith("javascript:GetVersion");
        });
        // The page gets 1.0, an &, then the version answer's six fields as name=value pairs in the
        // bean's field order.
        assertEquals("javascript:GetVersion('1.0&breaking_change=false,changes=修复已知问题,download_link=" + link
                + ",name=无人机云执照,revision=2,version=1.1')", lastUrl(update.mWebView));
        callPage(update.mWebView, "updateApk", link);
        // The screen finishes once the download is done, and its progress dialog must be dismissed
        // by then.
        waitFor(update::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void updateDownloadsTheVersionAndOpensTheInstallerForThisAppSignedAsInstalled() throws Exception {
        updateTo("0a0b");
        // A matching signature leads to an installer intent for the saved file, and the file is
        // kept.
        Intent installer = next();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertTrue(apk.exists());
    }

    @Test
    public void updateDeletesAPackageSignedOtherwise() throws Exception {
        updateTo("0c0d");
        // A mismatch starts nothing and removes the downloaded file.
        assertNull(next());
        assertFalse(apk.exists());
    }

    @Test
    public void updateClosesItsProgressWhenTheDownloadFails() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdateActivity screen = open(UpdateActivity.class, new Intent());
        // A file missing on the backend must still close the progress dialog; the wait ends once a
        // dialog exists and is no longer showing.
        callPage(screen.mWebView, "updateApk", backendUrl + "files/missing.apk");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPagesFileInputGetsThePictureChosenOrNothingWhenCancelled() {
        ReissueCertActivity form = open(ReissueCertActivity.class, new Intent());
        final List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> input = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received.add(value);
            }
        };
        // The chrome client's file chooser shows the two-option dialog; item 1 is the album.
        shadowOf(form.mWebView).getWebChromeClient().onShowFileChooser(form.mWebView, input, null);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, shadowOf(options).getItems().length);
        shadowOf(options).clickOnItem(1);
        Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The album's result goes back through the activity and reaches the page's callback as a
        // one-element array.
        shadowOf(form).receiveResult(album, android.app.Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[]{picture}, received.get(0));

        shadowOf(form.mWebView).getWebChromeClient().onShowFileChooser(form.mWebView, input, null);
        // Cancelling the second dialog answers the same callback with null, which makes two
        // answers in all.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }
}
