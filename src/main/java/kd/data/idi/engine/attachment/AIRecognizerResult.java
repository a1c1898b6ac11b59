/*
 * Collects outcomes per attachment in two lists, successes and errors, created with the object;
 * the getters return those same lists, so callers can add to them.
 */
package kd.data.idi.engine.attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件识别结果：成功信息与失败信息
 */
public class AIRecognizerResult {

    private final List<AIRecognizerSuccessInfo> detailDatas = new ArrayList<>(10);

    private final List<AIRecognizerErrorInfo> errorInfos = new ArrayList<>(10);

    public List<AIRecognizerSuccessInfo> getDetailDatas() {
        return detailDatas;
    }

    public List<AIRecognizerErrorInfo> getErrorInfos() {
        return errorInfos;
    }

    /**
     * 按结果类型放入成功或失败列表
     * @param info 单个附件的识别结果
     */
    public void addInfo(AIRecognizerResultBase info) {
        // Sorted by runtime type: anything that is not a success info is cast to an error info. A
        // null info goes to the error list, because instanceof is false for null and the cast lets
        // it through.
        if (info instanceof AIRecognizerSuccessInfo) {
            detailDatas.add((AIRecognizerSuccessInfo) info);
        } else {
            errorInfos.add((AIRecognizerErrorInfo) info);
        }
    }

    /**
     * 添加失败信息
     * @param errorInfo 失败信息
     */
    public void addErrorInfo(AIRecognizerErrorInfo errorInfo) {
        errorInfos.add(errorInfo);
    }
}
