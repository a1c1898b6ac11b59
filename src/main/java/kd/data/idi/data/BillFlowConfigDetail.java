/*
 * Holds one row of bill-flow condition settings: a bill type, a date field with its owning entity
 * name, display fields with their names, and a flag for computing day distance (on by default).
 * The date-field and display-name getters return localized captions where they can get them and
 * fall back to the stored plain values. Exceptions raised while localizing are logged and
 * swallowed, so these getters return the plain values instead of throwing. The localized
 * display-name list is index-aligned with displayFieldNameList and is filled in per language by
 * repeated setter calls.
 */
package kd.data.idi.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;
import kd.bos.util.StringUtils;
import kd.data.idi.engine.SchemaExecutorLogger;
import kd.data.idi.util.TranFormulaHelper;

/**
 * @description: 单据流转条件明细行
 */
public class BillFlowConfigDetail {

    /**
     * 单据类型编码!
     */
    private String billTypeNumber;

    /**
     * 单据类型编码所属实体!
     */
    private String billTypeNumberEntityName;

    /**
     * 日期字段名称!
     */
    private String dateFieldName;

    /**
     * 日期字段名称所属实体!
     */
    private String dateFieldEntityName;

    /**
     * 展示信息字段列表
     */
    private List<String> displayFieldList;

    /**
     * 展示字段名称列表
     */
    private List<String> displayFieldNameList;

    /**
     * Index-aligned with displayFieldNameList; once set, later setter calls merge values into
     * these same objects instead of replacing the list.
     */
    private List<LocaleString> localDisplayFieldNameList;

    /**
     * 是否计算日期差!
     */
    private boolean isCalculateDistanceDays = true;

    public String getBillTypeNumber() {
        return billTypeNumber;
    }

    public void setBillTypeNumber(String billTypeNumber) {
        this.billTypeNumber = billTypeNumber;
    }

    public String getDateFieldName() {
        return dateFieldName;
    }

    public void setDateFieldName(String dateFieldName) {
        this.dateFieldName = dateFieldName;
    }


    public List<String> getDisplayFieldList() {
        return displayFieldList;
    }

    public void setDisplayFieldList(List<String> displayFieldList) {
        this.displayFieldList = displayFieldList;
    }

    public boolean isCalculateDistanceDays() {
        return isCalculateDistanceDays;
    }

    public void setCalculateDistanceDays(boolean calculateDistanceDays) {
        isCalculateDistanceDays = calculateDistanceDays;
    }

    public String getBillTypeNumberEntityName() {
        return billTypeNumberEntityName;
    }

    public void setBillTypeNumberEntityName(String billTypeNumberEntityName) {
        this.billTypeNumberEntityName = billTypeNumberEntityName;
    }


    /**
     * Returns the localized caption of dateFieldName looked up on billTypeNumber, not the stored
     * field; dateFieldEntityName is returned only when the lookup yields an empty caption or
     * throws.
     */
    public String getDateFieldEntityName() {
        String localFieldCaption = null;
        try {
            // Flags the lookup as bill-flow and head-field only; 10 is just the map's initial
            // capacity.
            Map<String, Object> params = new HashMap<>(10);
            params.put("isbillflow", true);
            params.put("onlyheadfield", "true");
            localFieldCaption = TranFormulaHelper.getLocalFieldCaption(billTypeNumber, dateFieldName, params);
        } catch (Exception e) {
            // Logged at info level and not rethrown, so the caller silently gets the stored name.
            SchemaExecutorLogger.info("IDI multi-language exception" + Arrays.toString(e.getStackTrace()));
        }
        return StringUtils.isEmpty(localFieldCaption) ? dateFieldEntityName : localFieldCaption;
    }

    public void setDateFieldEntityName(String dateFieldEntityName) {
        this.dateFieldEntityName = dateFieldEntityName;
    }

    /**
     * With no localized list, returns the raw list, which may be null. Otherwise builds a new list
     * as long as displayFieldNameList, taking the localized text at each index if non-empty, else
     * the raw name; e.g. names [A,B,C] with localized [X,""] give [X,B,C], and localized entries
     * beyond the raw list's size are dropped.
     */
    public List<String> getDisplayFieldNameList() {
        if (localDisplayFieldNameList == null) {
            return displayFieldNameList;
        } else {
            try {
                List<String> resultList = new ArrayList<>(10);
                // Writes the empty list back into the field, so a null raw list stays an immutable
                // empty list after this call.
                displayFieldNameList = displayFieldNameList == null ? Collections.emptyList() : displayFieldNameList;
                for (int i = 0; i < displayFieldNameList.size(); i++) {
                    // The size check covers a localized list shorter than the raw one; a null
                    // element throws at toString and lands in the handler below.
                    if (localDisplayFieldNameList.size() > i && StringUtils.isNotEmpty(localDisplayFieldNameList.get(i).toString())) {
                        resultList.add(localDisplayFieldNameList.get(i).toString());
                    } else {
                        resultList.add(displayFieldNameList.get(i));
                    }
                }
                return resultList;
            } catch (Exception e) {
                SchemaExecutorLogger.info("IDI multi-language exception" + Arrays.toString(e.getStackTrace()));
                // On any failure the raw list is returned.
                return displayFieldNameList;
            }
        }
    }

    public void setDisplayFieldNameList(List<String> displayFieldNameList) {
        this.displayFieldNameList = displayFieldNameList;
    }


    /**
     * Without a localized list, wraps each raw name as a zh_CN LocaleString in a new list that is
     * not stored, so edits to it do not reach this object; a null raw list gives an empty list.
     */
    public List<LocaleString> getLocalDisplayFieldNameList() {
        if (localDisplayFieldNameList == null) {
            return displayFieldNameList == null ? new ArrayList<>(0) : displayFieldNameList.stream().map(x -> new LocaleString(Lang.zh_CN.toString(), x)).collect(Collectors.toList());
        }
        return localDisplayFieldNameList;
    }

    /**
     * The first call stores the argument list by reference. Later calls copy each non-null
     * argument element's getLocaleValue into the existing element at the same index under the
     * current language (Lang.get()). The loop runs over the existing list's size, so the argument
     * must be at least that long.
     */
    public void setLocalDisplayFieldNameList(List<LocaleString> localDisplayFieldNameList) {
        if (this.localDisplayFieldNameList == null) {
            this.localDisplayFieldNameList = localDisplayFieldNameList;
        } else {
            for (int i = 0; i < this.localDisplayFieldNameList.size(); i++) {
                if (localDisplayFieldNameList.get(i) != null) {
                    this.localDisplayFieldNameList.get(i).put(Lang.get().toString(), localDisplayFieldNameList.get(i).getLocaleValue());
                }
            }
        }
    }
}
