/*
 * Carries the reminder state for the yellow-page entry: a code, a display type, a count, a clicked
 * flag, an image URL, a style, text and an expiry time. PutaoSdkManager deserializes it from the
 * plugin's Base64 string. It then uses remindType, isClicked and remindCount to decide whether the
 * dot or the number is shown. The class is Serializable with a fixed serialVersionUID, so it must
 * stay compatible with the class that wrote the data.
 */
package so.contacts.hub.yellow.data;

import java.io.Serializable;

public class RemindBean implements Serializable {

    private static final long serialVersionUID = -8001192713131345243L;

    private int remindCode = -1;// 提醒代码
    /**
     * 0.view，清除提醒 1.view，数字 2.click，清除提醒 3.click，数字
     */
    private int remindType = -1;// view，清除提醒， view，数值 ，click，清除提醒 click，数值
    private int remindCount = 0;// 提醒数
    private boolean isClicked = false;// 是否已经被点击了
    private String imgUrl = null;// 图片url
    private int style = 0;// 风格，文字，图片，混合，暂时都是0
    private String text = "";// 文本
    private long endTime = 0;// 失效时间，暂时都是0

    public RemindBean() {
    }

    public int getRemindCode() {

        return remindCode;
    }

    public void setRemindCode(int remindCode) {

        this.remindCode = remindCode;
    }

    public int getRemindType() {

        return remindType;
    }

    public void setRemindType(int remindType) {

        this.remindType = remindType;
    }

    public int getRemindCount() {

        return remindCount;
    }

    public void setRemindCount(int remindCount) {

        this.remindCount = remindCount;
    }

    public boolean isClicked() {

        return isClicked;
    }

    public void setClicked(boolean isClicked) {

        this.isClicked = isClicked;
    }

    public String getImgUrl() {

        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {

        this.imgUrl = imgUrl;
    }

    public String getText() {

        return text;
    }

    public void setText(String text) {

        this.text = text;
    }

    public long getEndTime() {

        return endTime;
    }

    public void setEndTime(long endTime) {

        this.endTime = endTime;
    }

    public int getStyle() {

        return style;
    }

    public void setStyle(int style) {

        this.style = style;
    }

    /**
     * Compares the current time with endTime in milliseconds. With the default endTime of 0 the
     * check is always true, so a bean whose expiry was never set reports itself as expired.
     */
    public boolean isExpired() {

        if (System.currentTimeMillis() >= endTime)
            return true;
        return false;
    }

    @Override
    public String toString() {

        // Builds a one-line debug string of the fields in declaration order; imgUrl is not
        // included.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" remindCode=");
        stringBuilder.append(remindCode);
        stringBuilder.append(" ,remindType=");
        stringBuilder.append(remindType);
        stringBuilder.append(" ,remindCount=");
        stringBuilder.append(remindCount);
        stringBuilder.append(" ,style=");
        stringBuilder.append(style);
        stringBuilder.append(" ,isClicked=");
        stringBuilder.append(isClicked);
        stringBuilder.append(" ,text=");
        stringBuilder.append(text);
        stringBuilder.append(" ,endTime=");
        stringBuilder.append(endTime);

        return stringBuilder.toString();

    }

}
