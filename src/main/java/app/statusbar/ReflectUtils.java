/*
 * Reflection helpers that look up a field declared directly on a class and read its value,
 * returning null on any failure instead of throwing.
 */
package app.statusbar;

import java.lang.reflect.Field;

public class ReflectUtils {

    public static Field getDeclaredFieldOrNull(Class<?> cl, String name) {
        if ( cl == null ) return null;
        try {
            return cl.getDeclaredField(name);
        } catch ( Throwable ex ) {
            return null;
        }
    }

    public static Object getFieldValue(Object target,
                                       String fieldName) {
        // target must be non-null; inherited fields are not found, because getDeclaredField
        // searches only the given class.
        Field field = getDeclaredFieldOrNull(target.getClass(), fieldName);
        if ( field == null ) return null;
        field.setAccessible(true);
        try {
            return field.get(target);
        } catch ( Throwable ex ) {
            return null;
        }
    }
}
