/*
 * Reads and writes single values in the private "share_data" preferences file, picking the typed
 * getter or setter from the runtime type of the value passed in. Writes go through EditorCompat,
 * which looks up Editor.apply by reflection once and falls back to commit.
 */
package app.scoring;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtil {

    /**
     * Get value of sharedPreference
     */
    public static Object getPref(Context context, String key, Object defValue) {
        SharedPreferences prefs = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        // The default's type selects the getter, so getPref(ctx, "k", 0) reads an int and returns
        // an Integer. A null default or an unlisted type returns null without reading anything,
        // and a stored value of a different type makes the getter throw ClassCastException.
        if (defValue instanceof String) {
            return prefs.getString(key, (String) defValue);
        }
        else if (defValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defValue);
        }
        else if (defValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defValue);
        }
        else if (defValue instanceof Float) {
            return prefs.getFloat(key, (Float) defValue);
        }
        else if (defValue instanceof Long) {
            return prefs.getLong(key, (Long) defValue);
        }
        return null;
    }

    /**
     * Save value into sharedPreference
     */
    public static void putPref(Context context, String key, Object value) {
        SharedPreferences prefs = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        }
        else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        else if (value != null) {
            editor.putString(key, value.toString());
        }
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * Handle compatible sharedPreference editor: use apply when available,
     * commit otherwise
     */
    public static class EditorCompat {

        /**
         * Resolved once, when the class is initialised; null means apply was not found.
         */
        public static final Method applyMethod = findApplyMethod();

        public static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            }
            catch (NoSuchMethodException unused) {
            }
            return null;
        }

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            // Any reflection failure falls through to commit, which writes synchronously, so the
            // write is still attempted.
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            }
            catch (IllegalArgumentException ex) {
            }
            catch (IllegalAccessException ex) {
            }
            catch (InvocationTargetException ex) {
            }
            editor.commit();
        }

    }

}
