/*
 * Holds one pair of animation resource ids in static fields for the whole process; setLayout
 * stores a pair and clear resets both to zero.
 */
package com.android.applib.utils;

/**
 * 跳转界面动画工具类
 *
 */
public class AnimationUtil {
    public static int ANIM_IN = 0;
    public static int ANIM_OUT = 0;

    /**
     * 对Activity进行过度动画设置
     */
    public static void setLayout(int anim_in, int anim_out) {
        ANIM_IN = anim_in;
        ANIM_OUT = anim_out;
    }

    public static void clear(){
        ANIM_IN = 0;
        ANIM_OUT = 0;
    }


}
