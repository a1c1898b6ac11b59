package kd.bos.context;

import java.util.UUID;

import kd.bos.lang.Lang;

/**
 * Stand-in of the platform's request context: one per thread, with a trace id and a language.
 */
public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    private String traceId = UUID.randomUUID().toString().replace("-", "");

    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return CURRENT.get();
    }

    /**
     * Makes a copy of the given context the current thread's.
     */
    public static RequestContext copyAndSet(RequestContext context) {
        RequestContext copy = new RequestContext();
        copy.traceId = context.traceId;
        copy.lang = context.lang;
        CURRENT.set(copy);
        return copy;
    }

    public String getTraceId() {
        return traceId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
