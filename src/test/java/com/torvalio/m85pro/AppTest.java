/*
 * Robolectric tests that drive the app's screens, preferences, login, push registration and
 * utility calls end to end, with login and registration requests going to ApiServer on loopback
 * port 80. setUp starts that server, empties its device list and gives the shadowed
 * TelephonyManager a fixed device id and phone number. Login tests go through the two login
 * helpers, which fill the form, click the button, wait for the background thread and then run the
 * main looper. Registrations and pushes are finished by runService, which drains an
 * IntentService's own looper.
 */
package com.torvalio.m85pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;
import com.torvalio.m85pro.activity.*;
import com.torvalio.m85pro.application.M85ProApplication;
import com.torvalio.m85pro.utility.Preference;
import com.torvalio.m85pro.utility.Utility;

import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ApiServer;

// One test a job of ../shared/JOBS.md, against the API stand-in; the test plays only the host's part.
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static final String ID = "member01", PW = "secret85";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // start() returns at once while a server is already up, so one server serves all tests;
        // job5 depends on this to bring it back after stopping it.
        ApiServer.start();
        // devices is static, so without clearing it a registration from an earlier test would sit
        // at index 0 and break job9's indexing.
        ApiServer.devices.clear();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // job9 expects these two values to reach the server unchanged in the registration query.
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setLine1Number("01012345678");
    }

    @Test
    public void job1LauncherOpensLoginScreen() throws Exception {
        assertTrue(app instanceof M85ProApplication);
        // Resolves the activity that the manifest declares as the launch entry rather than naming
        // one, so the test follows the manifest.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity intro = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The first started intent must be MainActivity and the first screen must be finishing, so
        // it leaves nothing to return to.
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // Building MainActivity from that same intent checks that the login screen comes up
        // without throwing.
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void job2SavedValuesAreRestored() {
        Preference.savePreferences(app, "saveId", ID);
        Preference.savePreferences(app, "savePw", "********");
        // The values are saved before the activity exists because the test expects them to be
        // restored during setup, with both boxes coming up checked.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(ID, text(main, R.id.txtId));
        assertEquals("********", text(main, R.id.txtPw));
        assertTrue(box(main, R.id.chkSaveId).isChecked() && box(main, R.id.chkSavePw).isChecked());
    }

    @Test
    public void job3SaveBoxesFollowEachOther() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Ticking save-password must also tick save-id, and unticking save-id must untick
        // save-password, so the password is never remembered without the id.
        box(main, R.id.chkSavePw).performClick();
        assertTrue(box(main, R.id.chkSaveId).isChecked());
        box(main, R.id.chkSaveId).performClick();
        assertFalse(box(main, R.id.chkSavePw).isChecked());
    }

    @Test
    public void job4EmptyFieldsAlertWithoutLogin() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The id is checked before the password: with both fields empty only the id alert appears,
        // and the password alert appears once an id is filled in.
        main.findViewById(R.id.btnLogin).performClick();
        assertAlert(R.string.login_checkid_title, R.string.login_checkid_message);
        ((EditText) main.findViewById(R.id.txtId)).setText(ID);
        main.findViewById(R.id.btnLogin).performClick();
        assertAlert(R.string.login_checkpw_title, R.string.login_checkpw_message);
        // assertAlert closed both dialogs, and neither failed attempt may have started another
        // screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void job5LoginOpensMobileWebOrAlerts() throws Exception {
        // With the server down the alert shows too.
        ReflectionHelpers.<HttpServer>getStaticField(ApiServer.class, "server").stop(0);
        // Clearing the static field lets start() build a fresh server afterwards, since it returns
        // early only while the field is non-null.
        ReflectionHelpers.setStaticField(ApiServer.class, "server", null);
        login(ID, PW, true, false);
        assertAlert(R.string.login_fail_title, R.string.login_fail_message);
        ApiServer.start();

        // Two logins at once share the application's client.
        HttpClient client = ((M85ProApplication) app).getHttpclient();
        // Utility.getUrl builds the procLogin address from resources; the query parameter is
        // appended by hand.
        String url = Utility.getUrl(app.getResources(), R.string.urlProcLogin) + "?userId=" + ID;
        // The first response is left unread while a second request runs on the same client. The
        // second must still complete, answering "false" because no password was sent, and consume
        // then releases the first.
        HttpEntity first = client.execute(new HttpGet(url)).getEntity();
        assertEquals("false", EntityUtils.toString(client.execute(new HttpGet(url)).getEntity()));
        EntityUtils.consume(first);

        MainActivity main = login(ID, "wrong", true, false);
        assertEquals(app.getString(R.string.login_fail_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // A wrong password shows the failure alert and leaves the login screen open.
        assertFalse(main.isFinishing());

        main = login(ID, PW, true, false);
        // A good login with only save-id ticked opens the mobile web and finishes the login
        // screen.
        assertEquals(MobileWebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(ID, Preference.getPreferences(app, "saveId"));
        // "" is also what Preference returns for a missing key, so this holds whether savePw was
        // cleared or never written.
        assertEquals("", Preference.getPreferences(app, "savePw"));
    }

    @Test
    public void job6RememberedPasswordLogsInAgain() throws Exception {
        login(ID, PW, true, true);
        MainActivity next = Robolectric.setupActivity(MainActivity.class);
        // The remembered password comes back as the "********" mask, and logging in with that
        // untouched mask must still succeed.
        assertEquals("********", text(next, R.id.txtPw));
        assertTrue(login(next).isFinishing());

        next = Robolectric.setupActivity(MainActivity.class);
        // Focusing the password field must clear the mask so that a new password can be typed.
        next.findViewById(R.id.txtPw).requestFocus();
        assertEquals("", text(next, R.id.txtPw));
    }

    @Test
    public void job7SessionCookieReachesWebView() throws Exception {
        login(ID, PW, false, false);
        // The JSESSIONID cookie set by procLogin must reach the WebView's CookieManager for the
        // mobile web host even with both save boxes off.
        assertTrue(CookieManager.getInstance().getCookie("http://m.app-service.example/").contains("JSESSIONID="));
    }

    @Test
    public void job8MobileWebLoadsSiteAndBackAsksToQuit() {
        MobileWebActivity web = Robolectric.setupActivity(MobileWebActivity.class);
        WebView view = web.findViewById(R.id.webView);
        assertEquals("http://m.app-service.example/", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // The shadow fakes the back history: with history, Back must call goBack exactly once.
        shadowOf(view).setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());

        shadowOf(view).setCanGoBack(false);
        web.onBackPressed();
        // Without history Back opens the exit dialog; the negative button keeps the activity
        // running and the positive button finishes it.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(web.isFinishing());
        web.onBackPressed();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(web.isFinishing());
    }

    @Test
    public void job9LoginRegistersDevice() throws Exception {
        login(ID, PW, false, false);
        // The first login must start the registration service, and running it stores a new
        // registration id through GCMRegistrar.
        runService(shadowOf(app).getNextStartedService());
        String regId = GCMRegistrar.getRegistrationId(app);
        assertNotEquals("", regId);
        // The first regiMobile entry must carry that id along with the phone number and device id
        // set in setUp.
        assertEquals(regId, ApiServer.devices.get(0).get("token"));
        assertEquals("01012345678", ApiServer.devices.get(0).get("mobileNo"));
        assertEquals("356938035643809", ApiServer.devices.get(0).get("deviceId"));

        login(ID, PW, false, false);
        // A second login, with an id already stored, sends the same token again without starting
        // any service.
        assertEquals(regId, ApiServer.devices.get(1).get("token"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void job10PushMessageRaisesNotification() throws Exception {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName()).addCategory(app.getPackageName()).putExtra("msg", "hi"));
        shadowOf(Looper.getMainLooper()).idle();
        runService(shadowOf(app).getNextStartedService());
        // The push must post notification 0, whose content intent opens IntroActivity.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("85pro쇼핑 Message", shadowOf(n).getContentTitle());
        assertTrue(shadowOf(n).getContentText().toString().startsWith("축하!!"));
        assertEquals(IntroActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void job11UtilityCalls() {
        assertEquals("1.0", Utility.getAppVersion(app));
        Utility.showToast(app, R.string.login_fail_title);
        assertEquals(app.getString(R.string.login_fail_title), ShadowToast.getTextOfLatestToast());
        Utility.showToast(app, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // MySQL's pre-4.1 PASSWORD() of "password"; spaces and tabs are skipped.
        assertEquals("5da89583249aee74", Utility.oldPassword("pass word\t".getBytes()));
        // An empty array gives null rather than a hash.
        assertNull(Utility.oldPassword(new byte[0]));
    }

    private MainActivity login(String id, String pw, boolean saveId, boolean savePw) throws InterruptedException {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.txtId)).setText(id);
        ((EditText) main.findViewById(R.id.txtPw)).setText(pw);
        // setChecked overrides whatever MainActivity restored from earlier saves in the same test.
        box(main, R.id.chkSaveId).setChecked(saveId);
        box(main, R.id.chkSavePw).setChecked(savePw);
        return login(main);
    }

    // Clicks login, waits for the login thread to end, then runs what it posted to the main looper.
    private static MainActivity login(MainActivity main) throws InterruptedException {
        // Only threads that did not exist before the click are joined, each for up to 10 seconds;
        // a thread still running after that is left without failing the test.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        main.findViewById(R.id.btnLogin).performClick();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(10000);
            }
        }
        // Without the join, idling could run before the HTTP answer arrived, and no alert or next
        // activity would be posted yet.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void runService(Intent intent) throws Exception {
        IntentService service = Robolectric.buildService(
                Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class), intent)
                .create().startCommand(0, 1).get();
        // startCommand only queues the intent on the service's own looper; idling that looper,
        // read from the private mServiceLooper field, runs onHandleIntent before this method
        // returns.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    private void assertAlert(int title, int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(title), shadowOf(dialog).getTitle());
        assertEquals(app.getString(message), shadowOf(dialog).getMessage());
        // Pressing the positive button and requiring the dialog to close keeps it from staying
        // open into the next step.
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs whatever the button handler posted, such as finishing the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static CheckBox box(Activity activity, int id) {
        return (CheckBox) activity.findViewById(id);
    }
}
