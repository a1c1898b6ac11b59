/*
 * Only the three "ai/cvp" recognition methods are routed; any other service throws, unlike the
 * platform, which dispatches to whichever micro-service is named.
 */
package kd.bos.servicehelper;

import kd.ai.cvp.CvpServices;
import kd.bos.exception.KDException;

/**
 * Stand-in of the platform's micro-service dispatcher: routes the "ai"/"cvp" services to the AI
 * platform's stand-in.
 */
public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        switch (cloudId + "/" + appId + "/" + serviceName + "." + methodName) {
            case "ai/cvp/OcrTemplateFiledsService.getFiledInfoByNumber":
                return CvpServices.getFiledInfoByNumber((String) params[0], (String) params[1]);
            case "ai/cvp/OcrService.distinguishOcrImage":
                return CvpServices.distinguishOcrImage((String) params[0], (String) params[1], (String) params[2]);
            case "ai/cvp/OcrClassifierService.singleClassify":
                return CvpServices.singleClassify((String) params[0], (Long) params[1], (String) params[2], (String) params[3],
                        (Long) params[4], (String) params[5], (String) params[6]);
            default:
                throw new KDException("no such service: " + serviceName + "." + methodName);
        }
    }
}
