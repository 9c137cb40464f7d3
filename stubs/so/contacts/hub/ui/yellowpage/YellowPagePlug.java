/*
 * Stand-in for the yellow-page plug-in app (package com.yulong.android.contacts.discover),
 * which can't be had here. It has only the members that PutaoSdkManager calls by reflection,
 * keeps its state in memory and computes each answer from what it is given. Test class path only.
 */
package so.contacts.hub.ui.yellowpage;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import so.contacts.hub.yellow.data.PTNumber;
import so.contacts.hub.yellow.data.ParseResult;
import so.contacts.hub.yellow.data.RemindBean;
import so.contacts.hub.yellow.data.SearchTelResult;
import so.putao.sdk.PutaoSdkManager;

public class YellowPagePlug {

    private static final String TAG = "YellowPagePlug";

    public static final String ACTION_SEARCH_NUMBER = "so.contacts.hub.action.SEARCH_NUMBER";
    public static final String ACTION_QUERY_EXPRESS = "so.contacts.hub.action.QUERY_EXPRESS";
    public static final String ACTION_QUERY_RECHARGE = "so.contacts.hub.action.QUERY_RECHARGE";
    public static final String ACTION_SEARCH_TEL = "so.contacts.hub.action.SEARCH_TEL";
    public static final String ACTION_SHOP_DETAIL = "so.contacts.hub.action.SHOP_DETAIL";
    public static final String EXTRA_NUMBER = "number";
    public static final String EXTRA_NAME = "name";

    private static final Pattern EXPRESS_NUMBER = Pattern.compile("[A-Za-z]{0,4}\\d{8,20}");
    private static final Pattern MOBILE_NUMBER = Pattern.compile("(?<!\\d)1\\d{10}(?!\\d)");

    private Context hostContext;
    private final Map<String, String> marks = new HashMap<String, String>();
    private RemindBean remind;

    public YellowPagePlug() {
    }

    public boolean initPlug(Context host, Context plug) {
        hostContext = host;
        return true;
    }

    public boolean unitPlug(Context context) {
        hostContext = null;
        marks.clear();
        remind = null;
        return true;
    }

    public View getPlugView(Context context) {
        return new View(context);
    }

    public void onPlugIn() {
        Log.i(TAG, "onPlugIn");
    }

    public void onPlugOut() {
        Log.i(TAG, "onPlugOut");
    }

    public void onPlugStart() {
        Log.i(TAG, "onPlugStart");
    }

    public void onPlugResume() {
        Log.i(TAG, "onPlugResume");
    }

    public void onPlugPause() {
        Log.i(TAG, "onPlugPause");
    }

    public void onPlugStop() {
        Log.i(TAG, "onPlugStop");
    }

    public void onPlugDestory() {
        Log.i(TAG, "onPlugDestory");
    }

    public void refreshData() {
        Log.i(TAG, "refreshData");
    }

    public boolean uploadMark(String number, String mark) {
        return !mark.equals(marks.put(number, mark));
    }

    public boolean cancelMark(String number, String mark) {
        return marks.remove(number, mark);
    }

    public Map<String, String> getAllUserMark() {
        return new HashMap<String, String>(marks);
    }

    public String getUserMark(String number) {
        return marks.get(number);
    }

    public String checkNumberFromLocal(String number) {
        String mark = marks.get(number);
        if (mark == null) {
            return null;
        }
        PTNumber result = new PTNumber();
        result.setNumber(number);
        result.setMark(mark);
        return toBase64(result);
    }

    // no server here: the net look-up reads the same marks
    public String checkNumberFromNet(String number) {
        return checkNumberFromLocal(number);
    }

    public void refreshTips(boolean isLog, boolean isBind, int atNumber) {
        remind = new RemindBean();
        if (atNumber > 0) {
            remind.setRemindType(PutaoSdkManager.REMIND_TYPE_VIEW_NUMBER);
            remind.setRemindCount(atNumber);
        } else {
            remind.setRemindType(PutaoSdkManager.REMIND_TYPE_NONE);
        }
    }

    public String getDiscoverRemind() {
        return remind == null ? null : toBase64(remind);
    }

    public void onRemindClick() {
        if (remind != null) {
            remind.setClicked(true);
        }
    }

    public String parseMMS(String body) {
        ParseResult result = new ParseResult();
        Matcher matcher;
        if ((body.contains("快递") || body.contains("运单")) && (matcher = EXPRESS_NUMBER.matcher(body)).find()) {
            result.setType(ParseResult.PARSE_TYPE_EXP);
            result.setParsed_str(matcher.group());
        } else if ((body.contains("充值") || body.contains("话费")) && (matcher = MOBILE_NUMBER.matcher(body)).find()) {
            result.setType(ParseResult.PARSE_TYPE_CHR);
            result.setParsed_str(matcher.group());
        }
        return toBase64(result);
    }

    public void startSearchNumber(Context context) {
        context.startActivity(page(ACTION_SEARCH_NUMBER));
    }

    public void startQueryExp(Context context, String number) {
        context.startActivity(page(ACTION_QUERY_EXPRESS).putExtra(EXTRA_NUMBER, number));
    }

    public void startQueryRecharge(Context context, String number) {
        context.startActivity(page(ACTION_QUERY_RECHARGE).putExtra(EXTRA_NUMBER, number));
    }

    public void startSearchTel(String number) {
        hostContext.startActivity(page(ACTION_SEARCH_TEL).putExtra(EXTRA_NUMBER, number));
    }

    public void startShopDetailActivity(Context context, String base64) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
        SearchTelResult shop = (SearchTelResult) in.readObject();
        context.startActivity(page(ACTION_SHOP_DETAIL).putExtra(EXTRA_NAME, shop.getName())
                .putExtra(EXTRA_NUMBER, shop.getNumber()));
    }

    private static Intent page(String action) {
        return new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static String toBase64(Serializable bean) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(bean);
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
