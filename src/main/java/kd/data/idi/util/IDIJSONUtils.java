package kd.data.idi.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON工具
 */
public class IDIJSONUtils {

    private IDIJSONUtils() {
    }

    /**
     * JSON数组转为对象列表
     * @param json  JSON数组
     * @param clazz 对象类型
     * @return 对象列表
     */
    public static <T> List<T> jsonCastToList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
