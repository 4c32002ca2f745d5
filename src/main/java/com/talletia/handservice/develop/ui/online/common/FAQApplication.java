/*
 * Sets up the process at application start: configures logging, applies the stored or system
 * language, and installs ExceptionHandler as the default uncaught-exception handler.
 */
package com.talletia.handservice.develop.ui.online.common;

import android.app.Application;
import android.util.Log;

import com.talletia.handservice.develop.ui.online.handler.ExceptionHandler;

public class FAQApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Logging and language share one try, so a failure in configure skips initLanguage; either
        // failure is only logged.
        try {
            LogUtils.getInstance(1, 1).configure();

            initLanguage();                    //设置语言
        } catch (Exception e) {
            Log.e("", e.getMessage() + "\n" + e);
        }

        // Registered outside the try, so it is installed even when the setup above failed.
        ExceptionHandler exception = ExceptionHandler.getInstance();
        exception.init(this);
        Thread.setDefaultUncaughtExceptionHandler(exception);
    }

    /**
     * initialization locate
     */
    private void initLanguage() throws Exception{
        // A stored locale is used as is; only the system locale is checked, falling back to en-us
        // when its resource lookup returns -1.
        String locale = StringUtils.getLocale(this);
        if(locale == null ) {
            locale = StringUtils.getSystemLocale(this); // get system locale
            if (StringUtils.getLanguageResourceID(locale) == -1) { // for safe
                locale = "en-us";
            }
        }
        StringUtils.setLanguage(this, locale);
    }
}
