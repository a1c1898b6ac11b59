package kd.data.idi.engine.attachment;

import java.util.List;

/**
 * 附件服务：查询模板字段、识别附件
 *
 * @param <T> 识别结果类型
 */
public interface IAttachmentService<T> {

    /**
     * 查询模板字段
     * @param fieldQueryParam 查询参数
     * @return 模板字段
     */
    List<AttachmentField> queryTemplateField(AIParam fieldQueryParam);

    /**
     * 识别附件
     * @param param 识别参数
     * @return 识别结果
     */
    T recognizer(AIRecognizerParam param);
}
