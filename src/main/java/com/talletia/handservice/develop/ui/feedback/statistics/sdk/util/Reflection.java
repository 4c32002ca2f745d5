package com.talletia.handservice.develop.ui.feedback.statistics.sdk.util;

import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Reflection {
	
    public static String getRadioVersion() {
        String radio = null;
        try {
            // 获取 Build 类中无参的 getRadioVersion 方法对象
            Method method = Build.class.getMethod("getRadioVersion");

            // 调用静态方法, 所以传递 null 即可.
            Object value = method.invoke(null);

            // 返回字符串类型的 radio version.
            radio = value.toString();
        } catch (final Exception e) {
            // 方法不可用时改读 RADIO 字段
            try {
                // 获取 Build 类中名字为 "RADIO" 的字段对象
                Field field = Build.class.getField("RADIO");

                // 获取字段的值, 因为它是一个静态字段, 所以传递 null 即可.
                Object value = field.get(null);

                // 返回字符串类型的 radio version.
                radio = (String) value;
            } catch (final Exception e1) {
                radio = null;
            }
        }
        
		return radio;
    }
    
    
    
	public static String getBootloaderVersion() {
		String bootloader = null;
		try {
			// 获取 Build 类的 Class 对象
			final Class<?> buildClass = Build.class;

			// 获取 Build 类中名字为 "BOOTLOADER" 的字段对象
			Field field = buildClass.getField("BOOTLOADER");

			// 获取字段的值, 因为它是一个静态字段, 所以传递 null 即可.
			Object value = field.get(null);
			
			// 返回字符串类型的 bootloader 版本号.
			bootloader = (String) value;
		} catch (final Exception e) {
			// ignored.
		}

		return bootloader;
	}
}
