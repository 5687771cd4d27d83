/*
 * Switches a window's status bar between translucent and opaque, and tries to set dark status-bar
 * icons through vendor-specific hidden fields and methods reached by reflection.
 * setWindowStatusBarDark does the work. The two vendor helpers report success with a boolean and
 * swallow every exception, so a device without those members just gets false.
 */
package app.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * 设置魅族状态栏字体为深色
     */
    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean darkIcon) {
        boolean result = false;
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Both fields are looked up on the platform LayoutParams; if either is absent,
            // getDeclaredField throws and the method returns false. The flag constant is static,
            // hence getInt(null).
            Field field = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field flags= WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            field.setAccessible(true);
            flags.setAccessible(true);
            int darkFlag = field.getInt(null);
            int value=flags.getInt(lp);
            if (darkIcon){
                value|=darkFlag;
            }else {
                value&=(~darkFlag);
            }
            flags.setInt(lp,value);
            window.setAttributes(lp);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }



    /**
     * 设置MIUI状态栏字体和图标颜色
     */
    public static boolean setMiuiStatusBarDarkMode(Window window, boolean darkMode) {
        boolean result = false;
        Class<? extends Window> clazz = window.getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The second argument is always the flag; the first is the flag or 0, depending on
            // darkMode.
            extraFlagMethod.invoke(window, darkMode ? darkModeFlag : 0, darkModeFlag);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }
    public static void setActivityStatusBarDark(Activity act,boolean dark,boolean darkIcon){
        setWindowStatusBarDark(act.getWindow(),dark,darkIcon);
    }
    public static void setWindowStatusBarDark(Window window,boolean dark,boolean darkIcon){
        // Below KITKAT nothing changes.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            WindowManager.LayoutParams winParams = window.getAttributes();
            if(dark){
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }else {
                winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            window.setAttributes(winParams);
            // The second helper runs only when the first fails; dark controls translucency only,
            // while darkIcon drives both helpers.
            if (!setMeizuStatusBarDarkIcon(window,darkIcon)){
                setMiuiStatusBarDarkMode(window,darkIcon);
            }
        }
    }
}
