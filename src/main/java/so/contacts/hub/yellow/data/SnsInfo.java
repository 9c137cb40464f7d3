/*
 * Serializable class with no fields or methods beyond its serialVersionUID.
 */
package so.contacts.hub.yellow.data;

import java.io.Serializable;

/**
 * 联系人的sns相关信息Bean（当前无内容）
 *
 */
public class SnsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

}
