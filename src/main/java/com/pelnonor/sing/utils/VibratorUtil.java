/*
 * Turns a numeric haptic feedback type into a vibration of fixed length. performFeedback compares
 * the int against each XYZDeviceFeedbackType value and calls vibrate with that type's duration.
 * vibrate gets the system Vibrator through the app context from AppCfg. Ints that match no listed
 * type, including UNKNOWN's -1, cause no vibration.
 */
package com.pelnonor.sing.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import org.cocos2dx.javascript.AppCfg;

public class VibratorUtil {

    /**
     * Does nothing when the service is missing or the device has no vibrator. API 26 and up use a
     * one-shot effect at default amplitude, and older releases use the plain millisecond overload.
     */
    private static void vibrate(int milliseconds) {
        Vibrator vibrator = (Vibrator) AppCfg.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (null != vibrator && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(milliseconds);
            }
        }
    }

    /**
     * Takes a raw int and compares it against the enum's values, so callers pass ids rather than
     * enum constants. For example, 4 matches WARNING and vibrates for 250 ms.
     */
    public static void performFeedback(int feedbackType) {
        if (feedbackType == XYZDeviceFeedbackType.LIGHT.getValue()) {
            vibrate(10);
        } else if (feedbackType == XYZDeviceFeedbackType.MEDIUM.getValue()) {
            vibrate(40);
        } else if (feedbackType == XYZDeviceFeedbackType.HEAVY.getValue()) {
            vibrate(100);
        } else if (feedbackType == XYZDeviceFeedbackType.SUCCESS.getValue()) {
            vibrate(50);
        } else if (feedbackType == XYZDeviceFeedbackType.WARNING.getValue()) {
            vibrate(250);
        } else if (feedbackType == XYZDeviceFeedbackType.ERROR.getValue()) {
            vibrate(500);
        } else if (feedbackType == XYZDeviceFeedbackType.SELECTION.getValue()) {
            vibrate(30);
        }
    }

    public enum XYZDeviceFeedbackType {
        /**
         * 未知类型
         */
        UNKNOWN(-1),
        /**
         * 轻微震动提示
         */
        LIGHT(0),
        /**
         * 中等强度提示
         */
        MEDIUM(1),
        /**
         * 较大强度提示
         */
        HEAVY(2),
        /**
         * 成功提示
         */
        SUCCESS(3),
        /**
         * 警告提示
         */
        WARNING(4),
        /**
         * 错误提示
         */
        ERROR(5),
        /**
         * 选择提示
         */
        SELECTION(6);

        private int value;

        XYZDeviceFeedbackType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Looks up a type by id by scanning values(). An id with no match, such as 7, yields
         * UNKNOWN rather than null.
         */
        public static XYZDeviceFeedbackType valueOf(int id) {
            for (XYZDeviceFeedbackType value : XYZDeviceFeedbackType.values()) {
                if (value.getValue() == id) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }
}
