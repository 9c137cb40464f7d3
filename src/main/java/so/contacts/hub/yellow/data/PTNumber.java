/*
 * Serializable result of a number lookup that pairs a phone number with the mark attached to it;
 * both fields start null and change only through the setters.
 */
package so.contacts.hub.yellow.data;

import java.io.Serializable;

/**
 * 号码查询结果Bean
 *
 */
public class PTNumber implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;// 电话号码
    private String mark;// 号码标记

    public String getNumber() {

        return number;
    }

    public void setNumber(String number) {

        this.number = number;
    }

    public String getMark() {

        return mark;
    }

    public void setMark(String mark) {

        this.mark = mark;
    }

}
