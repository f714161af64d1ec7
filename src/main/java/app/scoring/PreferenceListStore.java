/*
 * Stores lists as JSON strings in a private SharedPreferences file through Gson; one editor is
 * created at construction and reused for every save.
 */
package app.scoring;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tormeza.model.OrganizeStundentListModle;

import java.util.ArrayList;
import java.util.List;

public class PreferenceListStore {
    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;

    public PreferenceListStore(Context context, String filename) {
        preferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * 保存列表信息
     *
     * @param key  列表关键字
     * @param list 列表
     * @param <T>  泛型
     */
    public <T> void saveList(String key, List<T> list) {
        String json = new Gson().toJson(list);
        editor.putString(key, json);
        // commit writes synchronously, and its boolean result is not checked.
        editor.commit();
    }

    /**
     * 加载List
     *
     * @param key 列表关键字
     * @return 列表
     */
    public List<OrganizeStundentListModle.recordList> loadList(String key) {
        String json = preferences.getString(key, null);
        List<OrganizeStundentListModle.recordList> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        // Whatever type was saved, the JSON is read back as a list of recordList; a key that was
        // never saved yields an empty list.
        list = new Gson().fromJson(json, new TypeToken<List<OrganizeStundentListModle.recordList>>() {
        }.getType());
        return list;
    }
}
