/*
 * Reports exceptions as payloads through PayloadManager. onError queues a caught throwable tagged
 * "0". When enabled, CrashHandler queues an uncaught throwable tagged "1" and then passes it on to
 * the default handler captured when the class loaded, so normal crash handling still happens.
 */
package com.talletia.handservice.develop.ui.feedback.statistics.sdk;

import com.talletia.handservice.develop.ui.feedback.statistics.sdk.offline.ExceptionPayload;
import com.talletia.handservice.develop.ui.feedback.statistics.sdk.offline.PayloadManager;

public class ExceptionModule {

    private static ExceptionModule INSTANCE = new ExceptionModule();
    /**
     * Captured once at class initialisation, so passing false later restores whatever handler was
     * the default at that moment.
     */
    private static final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public static ExceptionModule getInstance() {
        return INSTANCE;
    }

    private ExceptionModule() {

    }

    public void setReportUncaughtExceptions(boolean flag) {
        if (flag) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        } else {
            Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
        }
    }

    public void onError(Throwable t) {

        // Uses only the top stack frame, for example
        // "[java.lang.IllegalStateException]:Foo.java[42](run)". An empty stack trace makes the
        // index throw.
        StackTraceElement ste = t.getStackTrace()[0];
        String stacktrace = String.format("[%s]:%s[%s](%s)", t.toString(), ste.getFileName(),
                ste.getLineNumber(), ste.getMethodName());

        PayloadManager.getInstance().putPayload(new ExceptionPayload("0", stacktrace));
    }

    private class CrashHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable t) {

            StackTraceElement ste = t.getStackTrace()[0];
            String stacktrace = String.format("[%s]:%s[%s](%s)", t.toString(), ste.getFileName(),
                    ste.getLineNumber(), ste.getMethodName());
            PayloadManager.getInstance().putPayload(new ExceptionPayload("1", stacktrace));
            // Called after the payload is queued, so the crash is recorded before the default
            // handler runs.
            mDefaultHandler.uncaughtException(thread, t);
        }
    }
}
