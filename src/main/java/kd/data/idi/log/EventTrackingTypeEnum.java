/*
 * Lists how a decision schema was invoked, for usage tracking; each constant carries the lowercase
 * code that IDIEventTrackingLog writes as the mode field.
 */
package kd.data.idi.log;

/**
 * 事件追踪类型枚举类
 */
public enum EventTrackingTypeEnum {

    /**
     * 引入方式：1、共享中心，参数：ssc
     */
    SSC("ssc"),
    /**
     * 引入方式：2、移动端月结，参数：mobile
     */
    MOBILE("mobile"),
    /**
     * 引入方式：3、轻端分录，参数：light
     */
    LIGHT("light"),
    /**
     * 引入方式：4、其他，参数：other
     */
    OTHER("other"),
    ;

    private final String code;

    EventTrackingTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
