/*
 * Loads a yellow-page plugin from another installed package and forwards host calls to it by
 * reflection. loadClass checks that the plugin package is signed like the host and builds a
 * package context that includes its code. It then creates one YellowPagePlug instance, which every
 * later call reuses through the shared cls and instance fields. The host should call initPlug
 * first: lifecycle and view methods load the class lazily without running the plugin's own
 * initPlug, and the mark, number, remind and navigation methods do nothing and return a default
 * until a class is loaded. Objects cross the boundary as Base64 strings of Java-serialized beans,
 * and failures are printed and swallowed.
 */
package so.putao.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import so.contacts.hub.yellow.data.PTNumber;
import so.contacts.hub.yellow.data.ParseResult;
import so.contacts.hub.yellow.data.RemindBean;
import so.contacts.hub.yellow.data.SearchTelResult;
import so.contacts.hub.yellow.data.SnsInfo;

/**
 * 葡萄SDK管理类：通过反射加载黄页插件，并调用插件提供的各个接口
 */
public class PutaoSdkManager {

    private static final String TAG = "PutaoSdkManager";

    // 插件包名，在initPlug时设置
    private static String PlugPkgName = null;

    private static final String DefPlugPkgName = "com.yulong.android.contacts.discover";
    // 插件的类名
    private static final String PlugYellowPageClassName = "so.contacts.hub.ui.yellowpage.YellowPagePlug";

    /**
     * The single manager; getInstance creates it on the first call and returns the same object
     * afterwards.
     */
    private static PutaoSdkManager mInstance = null;

    public static PutaoSdkManager getInstance() {

        if (mInstance == null) {
            mInstance = new PutaoSdkManager();
        }

        return mInstance;
    }

    private PutaoSdkManager() {
    }

    /**
     * 初始化插件，默认插件名字
     * 
     * @param context
     * @return
     */
    public boolean initPlug(Context context) {

        boolean result = false;
        // The package name is static and loadClass reads it, so this overload also switches any
        // later lazy load back to the default package.
        PlugPkgName = DefPlugPkgName;
        try {

            // Any failure here, including a signature mismatch or a package that is not installed,
            // jumps to the catch and leaves result false.
            Context plugContext = loadClass(context);

            Method method = cls.getMethod("initPlug", Context.class, Context.class);

            // Passes both the host context and the plugin's own package context. A null return
            // would fail unboxing and also end up as false.
            result = (Boolean) method.invoke(instance, context, plugContext);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;
    }

    /**
     * 带参数的插件初始化函数
     * 
     * @param context
     * @param packageName 插件包名
     * @return
     */
    public boolean initPlug(Context context, String packageName) {

        boolean result = false;

        // Stored before loading, so that loadClass and every later lazy load use this package.
        PlugPkgName = packageName;

        try {

            Context plugContext = loadClass(context);

            Method method = cls.getMethod("initPlug", Context.class, Context.class);

            result = (Boolean) method.invoke(instance, context, plugContext);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;
    }

    /**
     * 插件反初始化
     * 
     * @param context
     * @return
     */
    public boolean unInitPlug(Context context) {

        boolean result = false;

        try {

            if (cls == null) {

                // Falls back to the default-package initPlug, which also resets the package name,
                // before the plugin is told to tear down.
                initPlug(context);
            }

            // The plugin method is looked up by the name unitPlug, with a single Context
            // parameter.
            Method method = cls.getMethod("unitPlug", Context.class);

            result = (Boolean) method.invoke(instance, context);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取插件的主界面
     * 
     * @param context
     * @return
     */
    public View getView(Context context) {

        View view = null;

        try {

            // Loads the class only; the plugin's initPlug is not invoked on this path.
            if (cls == null) {
                loadClass(context);
            }

            // The result of getPlugView is cast to View; a null return or a failed call gives back
            // null.
            Method method = cls.getMethod("getPlugView", Context.class);

            view = (View) method.invoke(instance, context);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return view;

    }

    /**
     * Plugin class, constructor and instance, shared by all methods. Only loadClass writes them,
     * and every reflective call reads them.
     */
    private Class cls = null;

    private Constructor constructor = null;

    private Object instance = null;

    /**
     * 根据插件包名加载插件类文件
     * 
     * @param context
     * @return
     * @throws Exception
     */
    private Context loadClass(Context context) throws Exception {

        // 只加载与宿主签名相同的插件
        if (context.getPackageManager().checkSignatures(context.getPackageName(), PlugPkgName)
                != PackageManager.SIGNATURE_MATCH) {
            // Throwing here stops the load before any field is changed, so code from a package
            // with a different signature is never loaded.
            throw new SecurityException("plug not signed as host: " + PlugPkgName);
        }

        // CONTEXT_INCLUDE_CODE gives the returned context a class loader over the plugin's code,
        // which the loadClass call below needs.
        Context plugContext = context.createPackageContext(PlugPkgName,
                Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);

        // The fields are cleared only once the package context exists, so a rejected package
        // leaves an earlier plugin in place. From this point on, a failure leaves cls or instance
        // null, and reflective calls then fall into their catch blocks.
        cls = null;
        constructor = null;
        instance = null;

        cls = plugContext.getClassLoader().loadClass(PlugYellowPageClassName);

        Log.i(TAG, "loadClass:" + cls);

        // Requires a public no-argument constructor on the plugin class.
        constructor = cls.getConstructor();

        instance = constructor.newInstance();

        // Returned so that initPlug can hand the plugin its own context.
        return plugContext;

    }

    /**
     * 插件被插入时调用
     * 
     * @param context
     */

    public void onPlugIn(Context context) {

        try {

            // Same lazy-load pattern as the other lifecycle callbacks: each one looks up a
            // no-argument method by name and invokes it on the shared instance.
            if (cls == null) {

                loadClass(context);
            }

            Method method = cls.getMethod("onPlugIn");

            method.invoke(instance);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插件被移除时调用
     * 
     * @param context
     */
    public void onPlugOut(Context context) {

        try {

            if (cls == null) {
                loadClass(context);
            }

            Method method = cls.getMethod("onPlugOut");

            method.invoke(instance);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插件被启动时调用
     * 
     * @param context
     */
    public void onPlugStart(Context context) {

        try {

            if (cls == null) {
                loadClass(context);
            }

            Method method = cls.getMethod("onPlugStart");

            method.invoke(instance);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity生命周期
     * 
     * @param context
     */
    public void onPlugResume(Context context) {

        try {

            if (cls == null) {
                loadClass(context);
            }

            Method method = cls.getMethod("onPlugResume");

            method.invoke(instance);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPlugPause(Context context) {

        try {

            if (cls == null) {
                loadClass(context);
            }

            Method method = cls.getMethod("onPlugPause");

            method.invoke(instance);

        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text null before logging.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    public void onPlugStop(Context context) {

        try {

            if (cls == null) {
                loadClass(context);
            }

            Method method = cls.getMethod("onPlugStop");

            method.invoke(instance);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    public void onPlugDestory(Context context) {

        try {

            if (cls == null) {
                loadClass(context);
            }

            Method method = cls.getMethod("onPlugDestory");

            method.invoke(instance);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * 刷新tips的状态
     * 
     * @param context
     * @param isLog : 是否已经登录
     * @param isBind ：是否已绑定
     * @param atNumber at消息的数量
     */
    public void refreshTips(Context context, boolean isLog, boolean isBind, int atNumber) {

        try {

            if (cls == null) {
                loadClass(context);
            }

            // Parameter types are the primitive classes, so the plugin method must declare
            // boolean, boolean, int. invoke boxes the arguments and unboxes them for the plugin.
            Method method = cls.getMethod("refreshTips", boolean.class, boolean.class, int.class);

            method.invoke(instance, isLog, isBind, atNumber);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新SDK数据接口，已被废弃
     * 
     * @param context
     */
    @Deprecated
    public void updateData(Context context) {

        try {

            if (cls == null) {

                loadClass(context);
            }

            // Forwards to the plugin's refreshData method.
            Method method = cls.getMethod("refreshData");

            method.invoke(instance);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * 通过电话号码列表，获取@联系人的sns相关信息（当前始终返回null）
     * 
     * @param context
     * @return
     */
    public List<SnsInfo> getSnsInfoByPhoneList(Context context, List<String> listNumber) {

        return null;
    }

    /**
     * 跳转到@联系人界面（空实现）
     * 
     * @param context
     * @param info
     */

    public void gotoAtSnsContact(Context context, SnsInfo info) {
    }

    /***
     * 跳转到添加联系人界面（空实现）
     * 
     * @param context
     * @param listNumber
     * @param atNumber
     */
    public void addSnsConnection(Context context, List<String> listNumber, int atNumber) {

    }

    /***
     * 标记号码
     * 
     * @param number
     * @param mark
     * @return
     */

    public boolean uploadMark(String number, String mark) {

        // Shares markOption with cancelMark; only the plugin method name differs.
        return markOption(number, mark, "uploadMark");

    }

    /**
     * 取消标记号码
     * 
     * @param number
     * @param mark
     * @return
     */
    public boolean cancelMark(String number, String mark) {

        return markOption(number, mark, "cancelMark");
    }

    /**
     * 标记操作的接口
     * 
     * @param number
     * @param mark
     * @param methodName
     * @return
     */
    private boolean markOption(String number, String mark, String methodName) {

        boolean markResult = false;

        try {

            // There is no lazy load here: before a class is loaded, the method returns false
            // without calling the plugin.
            if (cls != null) {
                Method method = cls.getMethod(methodName, String.class, String.class);

                markResult = (Boolean) method.invoke(instance, number, mark);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return markResult;

    }

    /**
     * 获取用户标记数据
     * 
     * @return
     */
    public Map<String, String> getAllUserMark() {

        Map<String, String> map = null;

        try {

            if (cls != null) {

                Method method = cls.getMethod("getAllUserMark");

                // The cast checks only that the result is a Map, not its key and value types. The
                // method returns null when no class is loaded or the call fails.
                map = (Map<String, String>) method.invoke(instance);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * 获取用户标记数据
     * 
     * @param number
     * @return
     */
    public String getUserMark(String number) {

        // Stays an empty string when no class is loaded or the call throws. A null from the plugin
        // is passed through as null.
        String result = "";

        try {

            if (cls != null) {

                Method method = cls.getMethod("getUserMark", String.class);

                result = (String) method.invoke(instance, number);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 通过电话号码，查询本地数据库是否存在该记录,推荐使用至于本地查询
     * 
     * @param phoneNumber
     * @return
     */
    public PTNumber checkNumberFromLocal(String phoneNumber) {

        return checkNumber(phoneNumber, "checkNumberFromLocal");
    }

    /**
     * 向网络端发起查询，不推荐这样使用
     * 
     * @param phoneNumber
     * @return
     */
    public PTNumber checkNumberFromNet(String phoneNumber) {

        return checkNumber(phoneNumber, "checkNumberFromNet");
    }

    /**
     * Both number lookups go through here: the plugin returns a Base64 string of a serialized
     * PTNumber, which is decoded back into an object.
     */
    private PTNumber checkNumber(String phoneNumber, String methodName) {

        PTNumber number = null;

        try {

            if (cls != null) {

                Method method = cls.getMethod(methodName, String.class);

                String result = (String) method.invoke(instance, phoneNumber);

                // A decoded object of another type throws ClassCastException, which the catch
                // below handles, so the result is null. PTNumber must be serialization-compatible
                // with the class that wrote the string.
                number = (PTNumber) convertStringToObj(result);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return number;

    }

    /**
     * These values match RemindBean's remindType codes and select the branch in showRemindPoint.
     */
    public static final int REMIND_TYPE_NONE = -1;

    /**
     * 0.view，清除提醒 1.view，数字 2.click，清除提醒 3.click，数字
     */
    public static final int REMIND_TYPE_VIEW_CLEAN = 0;
    public static final int REMIND_TYPE_VIEW_NUMBER = 1;
    public static final int REMIND_TYPE_CLICK_CLEAN = 2;
    public static final int REMIND_TYPE_CLICK_NUMBER = 3;

    /**
     * 获取Remind对象，查看Remind样式
     * 
     * @return
     */
    public RemindBean getDiscoverRemind() {

        RemindBean result = null;

        try {

            if (cls != null) {
                Method method = cls.getMethod("getDiscoverRemind");
                String retString = (String) method.invoke(instance);
                // The plugin hands back a serialized RemindBean as Base64; any decode or cast
                // failure yields null.
                result = (RemindBean) convertStringToObj(retString);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;

    }

    /**
     * 提醒显示
     * 
     * @param txt
     * @param remind
     */
    public void showRemind(TextView txt, ImageView remind) {

        // Fetches the reminder from the plugin on every call rather than caching it.
        RemindBean bean = getDiscoverRemind();
        if (bean != null) {

            showRemindPoint(bean, txt, remind);

        } else {
            // No reminder, which includes having no plugin class loaded, hides both views.
            txt.setVisibility(View.GONE);
            remind.setVisibility(View.GONE);

        }
    }

    /**
     * 显示提醒点
     * 
     * @param remindBean 提醒bean
     * @param count TextView：提醒数量
     * @param prompt ImageView：提示
     */
    private void showRemindPoint(RemindBean remindBean, TextView count, ImageView prompt) {
        int type = remindBean.getRemindType();
        boolean isClicked = remindBean.isClicked();
        // The view types show their indicator only until isClicked becomes true, while the click
        // types show it regardless of the flag. REMIND_TYPE_NONE and unknown codes hide both
        // views. Example: type 1 with isClicked false and remindCount 5 shows the count view with
        // text 5 and hides the prompt.
        switch (type) {
        case REMIND_TYPE_NONE:
        default:
            count.setVisibility(View.GONE);
            prompt.setVisibility(View.GONE);
            break;
        case REMIND_TYPE_VIEW_CLEAN:
            if (!isClicked) {
                prompt.setVisibility(View.VISIBLE);
                count.setVisibility(View.GONE);
            } else {
                prompt.setVisibility(View.GONE);
                count.setVisibility(View.GONE);
            }
            break;
        case REMIND_TYPE_VIEW_NUMBER:
            if (!isClicked) {
                prompt.setVisibility(View.GONE);
                count.setVisibility(View.VISIBLE);
                // The count goes through String.valueOf because TextView.setText with an int would
                // treat it as a string resource id.
                count.setText(String.valueOf(remindBean.getRemindCount()));
            } else {
                prompt.setVisibility(View.GONE);
                count.setVisibility(View.GONE);
            }
            break;
        case REMIND_TYPE_CLICK_CLEAN:
            prompt.setVisibility(View.VISIBLE);
            count.setVisibility(View.GONE);
            break;
        case REMIND_TYPE_CLICK_NUMBER:
            prompt.setVisibility(View.GONE);
            count.setVisibility(View.VISIBLE);
            count.setText(String.valueOf(remindBean.getRemindCount()));
            break;
        }
    }

    /**
     * 黄页搜索入口页面被点击，宿主注意调用该接口的时机
     */
    public void onRemindClick() {
        try {

            // Does nothing until a class is loaded.
            if (cls != null) {
                Method method = cls.getMethod("onRemindClick");

                method.invoke(instance);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Reverse of convertObjToBase64String. Null or empty input returns null; otherwise the string
     * is decoded with Base64 DEFAULT flags, fed to an ObjectInputStream, and the first object read
     * is returned.
     */
    private Object convertStringToObj(String data) {

        if (TextUtils.isEmpty(data)) {
            return null;
        }

        ObjectInputStream ois = null;
        ByteArrayInputStream bais = null;
        Object result = null;

        try {
            byte[] buffer = Base64.decode(data, Base64.DEFAULT);

            bais = new ByteArrayInputStream(buffer);

            ois = new ObjectInputStream(bais);

            result = ois.readObject();

        } catch (Exception e) {
            // Invalid Base64, a corrupt stream or an unknown class all end here and leave result
            // null.
            e.printStackTrace();
        } finally {

            // Errors while closing are only printed and do not change the result.
            try {
                if (bais != null) {
                    bais.close();
                }

                if (ois != null) {
                    ois.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return result;
    }

    /**
     * 搜索电话号码
     * 
     * @param context 宿主的refer
     */
    public void startSearchNumber(Context context) {
        try {

            if (cls != null) {

                // Forwarded with the host context; nothing happens before a class is loaded.
                Method method = cls.getMethod("startSearchNumber", Context.class);

                method.invoke(instance, context);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * 跳转至快递查询页面
     * 
     * @param context 宿主的refer
     * @param exp_number 快递号码
     */
    public void startQueryExpress(Context context, String exp_number) {
        // Logged before the reflective call, so the attempt shows in the log even when no class is
        // loaded.
        Log.i(TAG, "startQueryExpress: " + exp_number);
        try {

            if (cls != null) {

                // The plugin method is named startQueryExp, not startQueryExpress.
                Method method = cls.getMethod("startQueryExp", Context.class, String.class);

                method.invoke(instance, context, exp_number);
            }
        } catch (Exception e) {
            Log.i(TAG, "startQueryExpress Exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * 跳转至话费查询页面
     * 
     * @param context 宿主的refer
     * @param phoneNumber 话费充值电话号码
     */

    public void startQueryRecharge(Context context, String phoneNumber) {
        Log.i(TAG, "startQueryRecharge: " + phoneNumber);
        try {

            if (cls != null) {

                // Passes the phone number as given; the plugin is called only after a class is
                // loaded.
                Method method = cls.getMethod("startQueryRecharge", Context.class, String.class);

                method.invoke(instance, context, phoneNumber);
            }
        } catch (Exception e) {
            Log.i(TAG, "startQueryRecharge Exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * 场景化-短信：解析短信内容，返回抽取结果
     * 
     * @param mms_body
     * @return
     */
    public ParseResult parseMms(String mms_body) {

        ParseResult result = null;

        try {

            if (cls != null) {
                // The plugin method is spelled parseMMS. Its Base64 result is decoded into a
                // ParseResult, and null comes back when no class is loaded, the string is empty or
                // decoding fails.
                Method method = cls.getMethod("parseMMS", String.class);

                String retString = (String) method.invoke(instance, mms_body);
                result = (ParseResult) convertStringToObj(retString);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return result;

    }

    /**
     * 陌电查询
     * 
     * @param phone_num 电话号码，不能为空且必须为合法号码
     */
    public void startSearchTel(final String phone_num) throws Exception {

        // Argument checks run before the try, so these exceptions reach the caller, while
        // reflective failures below are only logged. An empty string also gets a
        // NullPointerException.
        if (phone_num == null || phone_num.equals("")) {
            throw new NullPointerException();
        }
        // isGlobalPhoneNumber checks only the form of the string, not whether the number exists.
        if (!PhoneNumberUtils.isGlobalPhoneNumber(phone_num)) {
            throw new IllegalArgumentException("the phone_num must be global phone number.");
        }

        try {

            if (cls != null) {
                Method method = cls.getMethod("startSearchTel", String.class);
                method.invoke(instance, phone_num);
            }
        } catch (Exception e) {
            Log.d(TAG, " startSearchTel-exception: " + e);
            e.printStackTrace();
        }

    }

    /**
     * 启动商户详情 Activity，将 参数 searchTelResult 传递给 SDK 进行处理。
     * 
     * @param context 宿主的refer
     * @param searchTelResult
     */
    public void startShopDetailActivity(Context context, SearchTelResult searchTelResult) {
        try {

            if (cls != null) {
                // The bean is sent as a Base64 string of its serialized form; a null
                // searchTelResult is forwarded as a null string.
                Method method = cls.getMethod("startShopDetailActivity", Context.class, String.class);
                String base64 = convertObjToBase64String(searchTelResult);
                method.invoke(instance, context, base64);
            }
        } catch (Exception e) {
            Log.d(TAG, " startShopDetailActivity-exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Serializes obj with ObjectOutputStream and encodes the bytes as Base64 with DEFAULT flags,
     * the format convertStringToObj reads. Null input or a serialization failure, such as an
     * object that is not Serializable, returns null.
     */
    private static String convertObjToBase64String(Object obj) {
        if (obj == null) {
            return null;
        }
        String productBase64 = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(obj);
            productBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return productBase64;
    }

    /**
     * Routes an SMS parse result: express results open the express page and recharge results open
     * the recharge page, each with parsed_str. Failed, travel and unknown types are ignored, as is
     * a null result.
     */
    public void startSceneMms(Context context, ParseResult pResult) {
        Log.i(TAG, "startSceneMms: " + pResult);
        if (pResult == null) {
            return;
        }
        switch (pResult.getType()) {
        case ParseResult.PARSE_TYPE_EXP: {
            startQueryExpress(context, pResult.getParsed_str());
            break;
        }
        case ParseResult.PARSE_TYPE_CHR: {
            startQueryRecharge(context, pResult.getParsed_str());
            break;
        }
        default:
            break;
        }
    }

}
