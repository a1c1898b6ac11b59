package kd.data.idi.engine.attachment;

/**
 * 附件识别失败信息
 */
public class AIRecognizerErrorInfo extends AIRecognizerResultBase {
}
