/*
 * Holds the outcome of extracting key information from an SMS body: a type code and the extracted
 * string. Type starts as PARSE_TYPE_FAIL, so a result whose type is never set reads as a failure.
 * PutaoSdkManager decodes it from a Base64 serialized string and sends the express and recharge
 * types on to plugin pages.
 */
package so.contacts.hub.yellow.data;

import java.io.Serializable;

/**
 * 扫描短信后获取到的信息抽取结果Bean
 *
 */
public class ParseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 抽取失败类型
     */
    public static final int PARSE_TYPE_FAIL = -1;
    /**
     * 旅行信息类型
     */
    public static final int PARSE_TYPE_TRA = 1;
    /**
     * 快递信息类型
     */
    public static final int PARSE_TYPE_EXP = 2;
    /**
     * 充值信息类型
     */
    public static final int PARSE_TYPE_CHR = 3;

    /**
     * 消息信息类型 "-1,1,2,3  -1:失败，1：旅行信息 2：快递信息 3：充值信息"
     */
    private int type = PARSE_TYPE_FAIL;
    /**
     * 抽取出来的关键信息
     */
    private String parsed_str;

    public int getType() {

        return type;
    }

    public void setType(int type) {

        this.type = type;
    }

    public String getParsed_str() {

        return parsed_str;
    }

    public void setParsed_str(String parsed_str) {

        this.parsed_str = parsed_str;
    }

}
