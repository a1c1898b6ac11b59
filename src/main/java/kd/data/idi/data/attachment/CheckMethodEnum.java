/*
 * Three template choices for checks: preset, custom, recognizer.
 */
package kd.data.idi.data.attachment;

/**
 * 附件校验方式：预置模板、自定义模板、识别器
 */
public enum CheckMethodEnum {
    PRESET, CUSTOM, RECOGNIZER
}
