package kd.bos.lang;

import kd.bos.context.RequestContext;

/**
 * Stand-in of the platform's languages.
 */
public enum Lang {
    zh_CN,
    en_US;

    /**
     * The language of the current thread's request context.
     */
    public static Lang get() {
        return RequestContext.get().getLang();
    }
}
