package com.talletia.handservice.develop.ui.feedback.statistics.sdk;

import android.content.Context;

/**
 * The SDK's feedback module; the SDK's init hands it the application context.
 */
public class FeedbackModule {

    private static final FeedbackModule INSTANCE = new FeedbackModule();

    private Context appContext = null;

    public static FeedbackModule getInstance() {
        return INSTANCE;
    }

    private FeedbackModule() {
    }

    public void setContext(Context context) {
        appContext = context;
    }
}
