/*
 * Unit tests that run PutaoSdkManager under Robolectric against a plug-in package installed with
 * the host's signature. setUp installs that package and initialises the singleton before each
 * test. Each test then calls one SDK service and checks one of three things: its return value, the
 * lines logged under the tag YellowPagePlug, or the Intent it started, read back from the shadow
 * Application's queue of started activities. installPlug and PLUG_PACKAGE are package-visible so
 * HostExample can prepare the same environment.
 */
package so.putao.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import so.contacts.hub.ui.yellowpage.YellowPagePlug;
import so.contacts.hub.yellow.data.PTNumber;
import so.contacts.hub.yellow.data.ParseResult;
import so.contacts.hub.yellow.data.RemindBean;
import so.contacts.hub.yellow.data.SearchTelResult;

/**
 * Robolectric supplies the Application, a fake PackageManager and a record of started activities
 * that these tests read.
 */
@RunWith(RobolectricTestRunner.class)
public class PutaoSdkManagerTest {

    /**
     * The package name initPlug(context, name) is expected to accept once installPlug has run.
     */
    static final String PLUG_PACKAGE = "com.yulong.android.contacts.discover";

    private Application context;
    private PutaoSdkManager sdk;

    /** What a phone that has the plug-in app, signed as the host, holds. */
    static void installPlug(Application context) {
        Signature[] hostKey = { new Signature("0a0b") };
        // Robolectric's stored PackageInfo for the app's own package is changed in place, so the
        // host now reports the same signature array that the plug-in package gets below.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures = hostKey;
        install(context, PLUG_PACKAGE, hostKey);
    }

    /**
     * Registers a minimal package with the shadow PackageManager, giving it an ApplicationInfo
     * under the same package name, so lookups by that name find it with the given signatures.
     */
    private static void install(Application context, String packageName, Signature[] signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        installPlug(context);
        sdk = PutaoSdkManager.getInstance();
        // Asserting here makes every test stop at setup if the plug-in cannot be loaded, instead
        // of failing later at an unrelated call.
        assertTrue(sdk.initPlug(context));
    }

    /**
     * Takes the oldest started Intent off the queue and checks its action, so successive calls
     * check successive page starts in order.
     */
    private Intent nextPage(String action) {
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(action, intent.getAction());
        return intent;
    }

    @Test
    public void initPlugLoadsNamedPackageAndRefusesOneNotInstalledOrSignedOtherwise() {
        assertTrue(sdk.initPlug(context, PLUG_PACKAGE));
        assertFalse(sdk.initPlug(context, "com.example.absent"));
        // Installed but signed with a key other than the host's, so initPlug is expected to refuse
        // it just like the absent package.
        install(context, "com.example.other", new Signature[] { new Signature("0c0d") });
        assertFalse(sdk.initPlug(context, "com.example.other"));
    }

    @Test
    public void unInitPlugDropsPlugState() {
        sdk.uploadMark("10086", "客服");
        // Expects uninit to drop the stored marks: the mark uploaded above must be gone
        // afterwards.
        assertTrue(sdk.unInitPlug(context));
        assertTrue(sdk.getAllUserMark().isEmpty());
    }

    @Test
    public void getViewComesFromPlug() {
        View view = sdk.getView(context);
        assertNotNull(view);
        // The view must be built on the context the SDK was given.
        assertEquals(context, view.getContext());
    }

    @Test
    public void lifecycleReachesPlug() {
        // Clears the log lines written during setUp, so only the seven calls below are counted.
        ShadowLog.clear();
        sdk.onPlugIn(context);
        sdk.onPlugOut(context);
        sdk.onPlugStart(context);
        sdk.onPlugResume(context);
        sdk.onPlugPause(context);
        sdk.onPlugStop(context);
        sdk.onPlugDestory(context);
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YellowPagePlug")) {
            calls.add(item.msg);
        }
        // Expects one log line per call, named after the call and in the same order, which shows
        // each SDK method reached its own plug-in method.
        assertEquals("[onPlugIn, onPlugOut, onPlugStart, onPlugResume, onPlugPause, onPlugStop, onPlugDestory]",
                calls.toString());
    }

    @Test
    public void updateDataReachesPlug() {
        ShadowLog.clear();
        sdk.updateData(context);
        // The first line after the clear must be refreshData.
        assertEquals("refreshData", ShadowLog.getLogsForTag("YellowPagePlug").get(0).msg);
    }

    @Test
    public void refreshTipsSetsRemind() {
        // A positive count of 3 is expected to give a number reminder carrying that count; the two
        // flags do not change the expected type.
        sdk.refreshTips(context, true, false, 3);
        RemindBean remind = sdk.getDiscoverRemind();
        assertEquals(PutaoSdkManager.REMIND_TYPE_VIEW_NUMBER, remind.getRemindType());
        assertEquals(3, remind.getRemindCount());
    }

    @Test
    public void marksAreKeptAndCancelledOnlyWithTheirOwnMark() {
        // The first upload for a number is expected to return true.
        assertTrue(sdk.uploadMark("10086", "客服"));
        assertEquals("客服", sdk.getUserMark("10086"));
        assertEquals("客服", sdk.getAllUserMark().get("10086"));
        // Cancelling with a mark other than the stored one must fail and leave the stored mark in
        // place.
        assertFalse(sdk.cancelMark("10086", "骚扰"));
        assertEquals("客服", sdk.getUserMark("10086"));
        assertTrue(sdk.cancelMark("10086", "客服"));
        assertNull(sdk.getUserMark("10086"));
    }

    @Test
    public void checkNumberGivesMarkedNumberOnly() {
        sdk.uploadMark("10086", "客服");
        PTNumber local = sdk.checkNumberFromLocal("10086");
        assertEquals("10086", local.getNumber());
        assertEquals("客服", local.getMark());
        assertEquals("客服", sdk.checkNumberFromNet("10086").getMark());
        // An unmarked number gives null, not an empty PTNumber, so callers must check before
        // reading it.
        assertNull(sdk.checkNumberFromLocal("10010"));
    }

    @Test
    public void showRemindShowsCountUntilClicked() {
        TextView count = new TextView(context);
        ImageView prompt = new ImageView(context);
        // No refreshTips has been called yet, so both views are expected hidden.
        sdk.showRemind(count, prompt);
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(View.GONE, prompt.getVisibility());

        sdk.refreshTips(context, true, true, 5);
        sdk.showRemind(count, prompt);
        assertEquals(View.VISIBLE, count.getVisibility());
        // Once refreshTips has set a count of 5, the count view is expected to show it as text.
        assertEquals("5", count.getText().toString());

        sdk.onRemindClick();
        assertTrue(sdk.getDiscoverRemind().isClicked());
    }

    @Test
    public void eachRemindTypeShowsTheViewItsSwitchSays() throws Exception {
        // Calls the private showRemindPoint directly, so each reminder type and clicked state can
        // be tried without depending on what refreshTips produces.
        Method show = PutaoSdkManager.class.getDeclaredMethod("showRemindPoint", RemindBean.class, TextView.class,
                ImageView.class);
        show.setAccessible(true);
        // type, clicked, expected count visibility, expected prompt visibility
        int[][] cases = {
                { PutaoSdkManager.REMIND_TYPE_NONE, 0, View.GONE, View.GONE },
                { PutaoSdkManager.REMIND_TYPE_VIEW_CLEAN, 0, View.GONE, View.VISIBLE },
                { PutaoSdkManager.REMIND_TYPE_VIEW_CLEAN, 1, View.GONE, View.GONE },
                { PutaoSdkManager.REMIND_TYPE_VIEW_NUMBER, 0, View.VISIBLE, View.GONE },
                { PutaoSdkManager.REMIND_TYPE_CLICK_CLEAN, 1, View.GONE, View.VISIBLE },
                { PutaoSdkManager.REMIND_TYPE_CLICK_NUMBER, 1, View.VISIBLE, View.GONE } };
        // Each row gives type, clicked (0 or 1), and the expected visibility of the count and
        // prompt views; for example VIEW_CLEAN shows the prompt only while unclicked, while
        // CLICK_NUMBER shows the count once clicked.
        for (int[] c : cases) {
            RemindBean bean = new RemindBean();
            bean.setRemindType(c[0]);
            bean.setClicked(c[1] == 1);
            TextView count = new TextView(context);
            ImageView prompt = new ImageView(context);
            // Both views start INVISIBLE, which no row expects, so each assertion proves the
            // method set that view's visibility itself.
            count.setVisibility(View.INVISIBLE);
            prompt.setVisibility(View.INVISIBLE);
            show.invoke(sdk, bean, count, prompt);
            assertEquals("count, type " + c[0], c[2], count.getVisibility());
            assertEquals("prompt, type " + c[0], c[3], prompt.getVisibility());
        }
    }

    @Test
    public void startSearchNumberOpensSearchPage() {
        sdk.startSearchNumber(context);
        nextPage(YellowPagePlug.ACTION_SEARCH_NUMBER);
    }

    @Test
    public void startQueryExpressOpensExpressPage() {
        sdk.startQueryExpress(context, "SF1234567890");
        // The waybill number must arrive as the number extra.
        assertEquals("SF1234567890",
                nextPage(YellowPagePlug.ACTION_QUERY_EXPRESS).getStringExtra(YellowPagePlug.EXTRA_NUMBER));
    }

    @Test
    public void startQueryRechargeOpensRechargePage() {
        sdk.startQueryRecharge(context, "13800138000");
        assertEquals("13800138000",
                nextPage(YellowPagePlug.ACTION_QUERY_RECHARGE).getStringExtra(YellowPagePlug.EXTRA_NUMBER));
    }

    @Test
    public void parseMmsFindsExpressRechargeOrNothing() {
        // The three messages hold, in turn, an express keyword with a waybill number, a recharge
        // keyword with an 11-digit mobile number, and neither, so each result type is covered.
        ParseResult exp = sdk.parseMms("您的快递已到，运单号SF1234567890，请及时领取");
        assertEquals(ParseResult.PARSE_TYPE_EXP, exp.getType());
        assertEquals("SF1234567890", exp.getParsed_str());
        ParseResult chr = sdk.parseMms("您已为13800138000充值50元");
        assertEquals(ParseResult.PARSE_TYPE_CHR, chr.getType());
        assertEquals("13800138000", chr.getParsed_str());
        assertEquals(ParseResult.PARSE_TYPE_FAIL, sdk.parseMms("晚上一起吃饭").getType());
    }

    @Test
    public void startSceneMmsOpensPageOfParsedTypeOnly() {
        sdk.startSceneMms(context, sdk.parseMms("您已为13800138000充值50元"));
        nextPage(YellowPagePlug.ACTION_QUERY_RECHARGE);
        // A message that fails to parse must start no page at all.
        sdk.startSceneMms(context, sdk.parseMms("晚上一起吃饭"));
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void startSearchTelOpensSearchTelPage() throws Exception {
        // The call takes no context, yet the page is expected to appear among the Application's
        // started activities.
        sdk.startSearchTel("13800138000");
        assertEquals("13800138000",
                nextPage(YellowPagePlug.ACTION_SEARCH_TEL).getStringExtra(YellowPagePlug.EXTRA_NUMBER));
    }

    /**
     * An empty number is expected to throw NullPointerException, not to open a page.
     */
    @Test(expected = NullPointerException.class)
    public void startSearchTelRefusesEmptyNumber() throws Exception {
        sdk.startSearchTel("");
    }

    /**
     * Text that is not a phone number is expected to throw IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void startSearchTelRefusesNonPhoneText() throws Exception {
        sdk.startSearchTel("not a number");
    }

    @Test
    public void startShopDetailActivityHandsShopToPlug() {
        SearchTelResult shop = new SearchTelResult();
        shop.setName("葡萄餐厅");
        shop.setNumber("02012345678");
        sdk.startShopDetailActivity(context, shop);
        Intent intent = nextPage(YellowPagePlug.ACTION_SHOP_DETAIL);
        // Both the name and the number of the shop must reach the detail page as extras.
        assertEquals("葡萄餐厅", intent.getStringExtra(YellowPagePlug.EXTRA_NAME));
        assertEquals("02012345678", intent.getStringExtra(YellowPagePlug.EXTRA_NUMBER));
    }
}
