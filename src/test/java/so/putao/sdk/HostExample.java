/*
 * A manual run rather than a check: under Robolectric it installs the plug-in package as the unit
 * tests do, then drives PutaoSdkManager the way a host app would and prints every result to
 * standard output. The calls go init, view, lifecycle start, marks, reminders, SMS parsing and
 * page starts, then lifecycle end and uninit, all on the one singleton and Application. The number
 * and sms system properties replace the built-in defaults.
 */
package so.putao.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import so.contacts.hub.yellow.data.PTNumber;
import so.contacts.hub.yellow.data.ParseResult;
import so.contacts.hub.yellow.data.RemindBean;
import so.contacts.hub.yellow.data.SearchTelResult;

/**
 * Plays the host app: calls each service of the SDK once and prints what it gave.
 * mvn -B -q test -Dtest=HostExample -Dnumber=13800138000 -Dsms="..."
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        String number = System.getProperty("number", "13800138000");
        String sms = System.getProperty("sms", "您的快递已到，运单号SF1234567890，请及时领取");
        Application context = RuntimeEnvironment.getApplication();
        // Sends android.util.Log output to stdout, so the plug-in's log lines appear among the
        // printed results.
        ShadowLog.stream = System.out;
        // Reuses the unit test's setup, so initPlug finds a plug-in package signed with the host's
        // key.
        PutaoSdkManagerTest.installPlug(context);
        PutaoSdkManager sdk = PutaoSdkManager.getInstance();

        System.out.println("initPlug: " + sdk.initPlug(context));
        System.out.println("initPlug(named): " + sdk.initPlug(context, PutaoSdkManagerTest.PLUG_PACKAGE));
        System.out.println("getView: " + sdk.getView(context));
        sdk.onPlugIn(context);
        sdk.onPlugStart(context);
        sdk.onPlugResume(context);
        sdk.updateData(context);

        // The mark is uploaded before the lookups so they have something to find; the tests expect
        // checkNumberFromLocal to return null for an unmarked number, and the next line would then
        // throw NullPointerException.
        System.out.println("uploadMark(" + number + "): " + sdk.uploadMark(number, "骚扰"));
        System.out.println("getUserMark: " + sdk.getUserMark(number));
        System.out.println("getAllUserMark: " + sdk.getAllUserMark());
        PTNumber local = sdk.checkNumberFromLocal(number);
        System.out.println("checkNumberFromLocal: " + local.getNumber() + " " + local.getMark());
        PTNumber net = sdk.checkNumberFromNet(number);
        System.out.println("checkNumberFromNet: " + net.getNumber() + " " + net.getMark());
        // Cancels with the same mark that was uploaded, which the tests expect to succeed.
        System.out.println("cancelMark: " + sdk.cancelMark(number, "骚扰"));

        // A count of 2 above zero gives a number reminder, so showRemind has a count to show.
        sdk.refreshTips(context, true, true, 2);
        RemindBean remind = sdk.getDiscoverRemind();
        System.out.println("getDiscoverRemind:" + remind);
        TextView count = new TextView(context);
        ImageView prompt = new ImageView(context);
        sdk.showRemind(count, prompt);
        System.out.println("showRemind: count visibility " + count.getVisibility() + " text " + count.getText()
                + ", prompt visibility " + prompt.getVisibility());
        // Prints the reminder again so the clicked flag set by the click can be seen.
        sdk.onRemindClick();
        System.out.println("after onRemindClick:" + sdk.getDiscoverRemind());

        // The default message holds an express keyword and a waybill number, so it should parse as
        // an express result.
        ParseResult parsed = sdk.parseMms(sms);
        System.out.println("parseMms: type " + parsed.getType() + " " + parsed.getParsed_str());
        sdk.startSceneMms(context, parsed);
        printStarted(context, "startSceneMms");
        sdk.startSearchNumber(context);
        printStarted(context, "startSearchNumber");
        sdk.startQueryExpress(context, "SF1234567890");
        printStarted(context, "startQueryExpress");
        sdk.startQueryRecharge(context, number);
        printStarted(context, "startQueryRecharge");
        sdk.startSearchTel(number);
        printStarted(context, "startSearchTel");
        SearchTelResult shop = new SearchTelResult();
        shop.setNumber(number);
        shop.setName("葡萄餐厅");
        sdk.startShopDetailActivity(context, shop);
        printStarted(context, "startShopDetailActivity");

        sdk.onPlugPause(context);
        sdk.onPlugStop(context);
        sdk.onPlugOut(context);
        sdk.onPlugDestory(context);
        System.out.println("unInitPlug: " + sdk.unInitPlug(context));
    }

    /**
     * getNextStartedActivity removes the oldest started Intent, so calling this after each start
     * shows that call's page only, or nothing if no page was opened.
     */
    private static void printStarted(Application context, String call) {
        Intent intent = shadowOf(context).getNextStartedActivity();
        System.out.println(call + " started: " + (intent == null ? "nothing" : intent.getAction() + " " + intent.getExtras()));
    }
}
