/*
 * Serializable pair of phone number and shop name, which the host fills in by hand and passes to
 * startShopDetailActivity to open that shop's detail page.
 */
package so.contacts.hub.yellow.data;

import java.io.Serializable;

/**
 * 陌电查询结果Bean，用于启动商户详情
 *
 */
public class SearchTelResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;// 电话号码
    private String name;// 商户名称

    public String getNumber() {

        return number;
    }

    public void setNumber(String number) {

        this.number = number;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

}
