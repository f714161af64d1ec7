/*
 * Checks that a version-1 ScoreDbHelper database, once upgraded to version 8, has the same
 * studentinfo and marksheet columns as a database created fresh at version 8. The version-1 file
 * comes from an anonymous subclass whose onCreate writes only the old studentinfo table. That file
 * is closed and reopened at version 8, so the helper's upgrade path runs on it, and columns()
 * reads both schemas for comparison.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScoreDbHelperTest {

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        // Column 1 of each table_info row is the column name. Rows come in declared order, so the
        // comparison checks column order too, and a table that does not exist gives an empty list.
        try (Cursor c = db.rawQuery("pragma table_info(" + table + ")", null)) {
            while (c.moveToNext()) names.add(c.getString(1));
        }
        return names;
    }

    /** A version-1 install upgraded to 8 must hold the same tables and columns as a fresh one. */
    @Test
    public void upgradeFromVersionOneMatchesFreshSchema() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase fresh = new ScoreDbHelper(context, "fresh.db", null, 8).getWritableDatabase();

        SQLiteDatabase v1 = new ScoreDbHelper(context, "old.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table studentinfo(_id integer primary key autoincrement,e_id text ,es_id text ,"
                        + "room_id text ,student_id text ,rater_id text ,si_score text ,si_item text ,ms_id text ,"
                        + "eu_id text ,si_items text ,image text )");
            }
        }.getWritableDatabase();
        // Closing first lets the version-8 helper open the same file afresh and find version 1
        // stored in it.
        v1.close();
        SQLiteDatabase upgraded = new ScoreDbHelper(context, "old.db", null, 8).getWritableDatabase();

        assertEquals(columns(fresh, "studentinfo"), columns(upgraded, "studentinfo"));
        assertEquals(columns(fresh, "marksheet"), columns(upgraded, "marksheet"));
    }
}
