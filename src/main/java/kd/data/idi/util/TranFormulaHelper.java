package kd.data.idi.util;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;

/**
 * 多语言字段名称
 */
public class TranFormulaHelper {

    private TranFormulaHelper() {
    }

    /**
     * 获取单头字段在当前语言下的名称，实体不存在时抛出异常
     * @param entityNumber 实体
     * @param field        字段
     * @param params       参数
     * @return 字段名称，字段没有名称时为null
     */
    public static String getLocalFieldCaption(String entityNumber, String field, Map<String, Object> params) {
        LocaleString caption = EntityMetadataCache.getDataEntityType(entityNumber).getFieldCaption(field);
        return caption == null ? null : caption.getLocaleValue();
    }
}
