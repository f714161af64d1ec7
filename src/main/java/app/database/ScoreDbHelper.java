/*
 * Creates and migrates the on-device SQLite schema for two tables, studentinfo and marksheet. The
 * short constructor fixes the file name and schema version 8. SQLiteOpenHelper then calls onCreate
 * for a new file, which builds both tables with every current column, or onUpgrade for a file
 * stored at a lower version. onUpgrade picks a case by the stored version and then a branch by the
 * target version, and each branch adds in one jump every column introduced between the two. A
 * fresh install and an upgrade from any version 1 through 7 must end with the same columns, so
 * both paths have to change together.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Adds no fields of its own. The schema work runs lazily, the first time getWritableDatabase or
 * getReadableDatabase is called, such as in DatabaseManager.openDatabase, not when the helper is
 * constructed.
 */
public class ScoreDbHelper extends SQLiteOpenHelper {


    /**
     * Passes every argument straight to SQLiteOpenHelper, so a different name or version here
     * opens a different file or selects a different upgrade branch than the short constructor
     * does.
     */
    public ScoreDbHelper(Context context, String name,
                         SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public ScoreDbHelper(Context context) {
        // Version 8 is the highest target every onUpgrade case handles. Raising it needs a new
        // branch in each case plus a case for old version 8. Without them, an existing file is
        // stamped with the new version by SQLiteOpenHelper without any schema change.
        this(context, "score_hand.db",null,8);
    }

    /**
     * Runs when the stored version is 0, such as for a newly created file. It must therefore build
     * the final version-8 layout directly rather than rely on onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // From remark onward, columns appear in the order onUpgrade introduces them: remark at 2,
        // student_name through uu_id at 3, exam_name through judges_name at 4, dots at 5, qu_id
        // and qu_code at 6, url and unit_code at 7, and begin_time at 8. Every column apart from
        // _id is declared text, so numeric values such as a score are stored as text under SQLite
        // type affinity.
        String sql = "create table if not exists studentinfo(_id integer primary key autoincrement," +
                "e_id text ,es_id text ,room_id text ,student_id text ,rater_id text ,si_score text ," +
                "si_item text ,ms_id text ,eu_id text ,si_items text ,image text ,remark text ," +
                "student_name text ,student_num text ,create_time text ,uu_id text ,exam_name text ," +
                "station_name text ,class_name text ,room_names text ,score_status text ," +
                "judges_name text ,dots text ,qu_id text ,qu_code text ,url text ," +
                "unit_code text ,begin_time text )";
        // Identical to the statement every upgrade branch that crosses version 3 runs, so fresh
        // and upgraded files share one marksheet layout. Autoincrement keeps _id values from being
        // reused after rows are deleted.
        String sql1 = "create table if not exists marksheet(_id integer primary key autoincrement," +
                "osce_user_name text ,marksheet text ,msk_kind  text ,marksheet_name  text ," +
                "group_id text ,create_time text )";
        // The two tables have no keys linking them, so the order of these two statements does not
        // matter. Both use if not exists and do nothing for a table that is already present.
        db.execSQL(sql);
        db.execSQL(sql1);
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction when the stored version is below the
     * constructor's version. If any statement throws, the whole upgrade rolls back and the file
     * keeps its old version, so the next open retries the same branch from the start.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs both versions, for example 5------8, so the case and branch that ran can be read
        // from logcat.
        Log.i("db", "" + oldVersion + "------" + newVersion);
        // Cases neither fall through nor chain: each (old, new) pair has its own branch listing
        // every column added after old up to new. For example, old 5 and new 8 runs only the case
        // 5 branch for 8, adding qu_id, qu_code, url, unit_code and begin_time, five columns in
        // one step. An old version of 8 or more, or a pair with no branch, matches nothing and
        // leaves the schema untouched.
        switch (oldVersion) {
            // A version-1 table has none of the later columns, so every branch here starts by
            // adding remark.
            case 1: {
                // Only the version-2 change: the remark column.
                if (newVersion == 2) {
                    db.execSQL("alter table studentinfo add column remark text");
                }
                // Version 3 adds four studentinfo columns and the marksheet table. The remark line
                // comes first because a version-1 table does not have it yet.
                if (newVersion == 3) {
                    db.execSQL("alter table studentinfo add column remark text");
                    db.execSQL("alter table studentinfo add column student_name text");
                    db.execSQL("alter table studentinfo add column student_num text");
                    db.execSQL("alter table studentinfo add column create_time text");
                    db.execSQL("alter table studentinfo add column uu_id text");
                    // Created here because marksheet first exists at version 3. If not exists
                    // makes the statement do nothing when the table is already there.
                    String sql1 = "create table if not exists marksheet(_id integer primary key autoincrement," +
                            "osce_user_name text ,marksheet text ,msk_kind  text ,marksheet_name  text ," +
                            "group_id text ,create_time text )";
                    db.execSQL(sql1);
                }
                // Everything the branch for 3 adds, plus the six columns from exam_name to
                // judges_name.
                if (newVersion == 4) {
                    db.execSQL("alter table studentinfo add column remark text");
                    db.execSQL("alter table studentinfo add column student_name text");
                    db.execSQL("alter table studentinfo add column student_num text");
                    db.execSQL("alter table studentinfo add column create_time text");
                    db.execSQL("alter table studentinfo add column uu_id text");
                    String sql1 = "create table if not exists marksheet(_id integer primary key autoincrement," +
                            "osce_user_name text ,marksheet text ,msk_kind  text ,marksheet_name  text ," +
                            "group_id text ,create_time text )";
                    db.execSQL(sql1);

                    // The version-4 group. It follows marksheet creation in every branch, though
                    // neither depends on the other.
                    db.execSQL("alter table studentinfo add column exam_name text");
                    db.execSQL("alter table studentinfo add column station_name text");
                    db.execSQL("alter table studentinfo add column class_name text");
                    db.execSQL("alter table studentinfo add column room_names text");
                    db.execSQL("alter table studentinfo add column score_status text");
                    db.execSQL("alter table studentinfo add column judges_name text");
                }
                // Adds dots, the single version-5 column, after the version-4 set.
                if (newVersion == 5) {
                    db.execSQL("alter table studentinfo add column remark text");
                    db.execSQL("alter table studentinfo add column student_name text");
                    db.execSQL("alter table studentinfo add column student_num text");
                    db.execSQL("alter table studentinfo add column create_time text");
                    db.execSQL("alter table studentinfo add column uu_id text");
                    String sql1 = "create table if not exists marksheet(_id integer primary key autoincrement," +
                            "osce_user_name text ,marksheet text ,msk_kind  text ,marksheet_name  text ," +
                            "group_id text ,create_time text )";
                    db.execSQL(sql1);

                    db.execSQL("alter table studentinfo add column exam_name text");
                    db.execSQL("alter table studentinfo add column station_name text");
                    db.execSQL("alter table studentinfo add column class_name text");
                    db.execSQL("alter table studentinfo add column room_names text");
                    db.execSQL("alter table studentinfo add column score_status text");
                    db.execSQL("alter table studentinfo add column judges_name text");
                    db.execSQL("alter table studentinfo add column dots text");
                }
                // Same as the branch for 5, followed by qu_id and qu_code, the version-6 columns.
                if (newVersion == 6) {
                    db.execSQL("alter table studentinfo add column remark text");
                    db.execSQL("alter table studentinfo add column student_name text");
                    db.execSQL("alter table studentinfo add column student_num text");
                    db.execSQL("alter table studentinfo add column create_time text");
                    db.execSQL("alter table studentinfo add column uu_id text");
                    String sql1 = "create table if not exists marksheet(_id integer primary key autoincrement," +
                            "osce_user_name text ,marksheet text ,msk_kind  text ,marksheet_name  text ," +
                            "group_id text ,create_time text )";
                    db.execSQL(sql1);

                    db.execSQL("alter table studentinfo add column exam_name text");
                    db.execSQL("alter table studentinfo add column station_name text");
                    db.execSQL("alter table studentinfo add column class_name text");
                    db.execSQL("alter table studentinfo add column room_names text");
                    db.execSQL("alter table studentinfo add column score_status text");
                    db.execSQL("alter table studentinfo add column judges_name text");
                    db.execSQL("alter table studentinfo add column dots text");
                    db.execSQL("alter table studentinfo add column qu_id text");
                    db.execSQL("alter table studentinfo add column qu_code text");
                }
                // Extends the branch for 6 with url and unit_code, the version-7 columns.
                if (newVersion == 7) {
                    db.execSQL("alter table studentinfo add column remark text");
                    db.execSQL("alter table studentinfo add column student_name text");
                    db.execSQL("alter table studentinfo add column student_num text");
                    db.execSQL("alter table studentinfo add column create_time text");
                    db.execSQL("alter table studentinfo add column uu_id text");
                    String sql1 = "create table if not exists marksheet(_id integer primary key autoincrement," +
                            "osce_user_name text ,marksheet text ,msk_kind  text ,marksheet_name  text ," +
                            "group_id text ,create_time text )";
                    db.execSQL(sql1);

                    db.execSQL("alter table studentinfo add column exam_name text");
                    db.execSQL("alter table studentinfo add column station_name text");
                    db.execSQL("alter table studentinfo add column class_name text");
                    db.execSQL("alter table studentinfo add column room_names text");
                    db.execSQL("alter table studentinfo add column score_status text");
                    db.execSQL("alter table studentinfo add column judges_name text");
                    db.execSQL("alter table studentinfo add column dots text");
                    db.execSQL("alter table studentinfo add column qu_id text");
                    db.execSQL("alter table studentinfo add column qu_code text");
                    db.execSQL("alter table studentinfo add column url text");
                    db.execSQL("alter table studentinfo add column unit_code text");
                }
                // The full path from 1 to the current version 8: seventeen studentinfo columns
                // ending with begin_time, plus the marksheet table.
                if (newVersion == 8) {
                    db.execSQL("alter table studentinfo add column remark text");
                    db.execSQL("alter table studentinfo add column student_name text");
                    db.execSQL("alter table studentinfo add column student_num text");
                    db.execSQL("alter table studentinfo add column create_time text");
                    db.execSQL("alter table studentinfo add column uu_id text");
                    String sql1 = "create table if not exists marksheet(_id integer primary key autoincrement," +
                            "osce_user_name text ,marksheet text ,msk_kind  text ,marksheet_name  text ," +
                            "group_id text ,create_time text )";
                    db.execSQL(sql1);

                    db.execSQL("alter table studentinfo add column exam_name text");
                    db.execSQL("alter table studentinfo add column station_name text");
                    db.execSQL("alter table studentinfo add column class_name text");
                    db.execSQL("alter table studentinfo add column room_names text");
                    db.execSQL("alter table studentinfo add column score_status text");
                    db.execSQL("alter table studentinfo add column judges_name text");
                    db.execSQL("alter table studentinfo add column dots text");
                    db.execSQL("alter table studentinfo add column qu_id text");
                    db.execSQL("alter table studentinfo add column qu_code text");
                    db.execSQL("alter table studentinfo add column url text");
                    db.execSQL("alter table studentinfo add column unit_code text");
                    db.execSQL("alter table studentinfo add column begin_time text");
                }
                // Ends case 1. Falling into case 2 would add student_name a second time, and
                // SQLite rejects a duplicate column with an exception that rolls back the whole
                // upgrade.
                break;
            }
            // A version-2 table already has remark, so each branch here is the matching case 1
            // branch without that first statement.
            case 2: {
                if (newVersion == 3) {
                    db.execSQL("alter table studentinfo add column student_name text");
                    db.execSQL("alter table studentinfo add column student_num text");
                    db.execSQL("alter table studentinfo add column create_time text");
                    db.execSQL("alter table studentinfo add column uu_id text");
                    String sql1 = "create table if not exists marksheet(_id integer primary key autoincrement," +
                            "osce_user_name text ,marksheet text ,msk_kind  text ,marksheet_name  text ," +
                            "group_id text ,create_time text )";
                    db.execSQL(sql1);
                }
                // From 2 to 4: ten columns plus marksheet.
                if (newVersion == 4) {
                    db.execSQL("alter table studentinfo add column student_name text");
                    db.execSQL("alter table studentinfo add column student_num text");
                    db.execSQL("alter table studentinfo add column create_time text");
                    db.execSQL("alter table studentinfo add column uu_id text");
                    String sql1 = "create table if not exists marksheet(_id integer primary key autoincrement," +
                            "osce_user_name text ,marksheet text ,msk_kind  text ,marksheet_name  text ," +
                            "group_id text ,create_time text )";
                    db.execSQL(sql1);

                    // These six statements are the version-4 additions, identical in every branch
                    // for targets 4 through 8.
                    db.execSQL("alter table studentinfo add column exam_name text");
                    db.execSQL("alter table studentinfo add column station_name text");
                    db.execSQL("alter table studentinfo add column class_name text");
                    db.execSQL("alter table studentinfo add column room_names text");
                    db.execSQL("alter table studentinfo add column score_status text");
                    db.execSQL("alter table studentinfo add column judges_name text");
                }
                // For example, old 2 and new 5 adds four columns, marksheet, six more columns and
                // dots, which is eleven columns in total.
                if (newVersion == 5) {
                    db.execSQL("alter table studentinfo add column student_name text");
                    db.execSQL("alter table studentinfo add column student_num text");
                    db.execSQL("alter table studentinfo add column create_time text");
                    db.execSQL("alter table studentinfo add column uu_id text");
                    String sql1 = "create table if not exists marksheet(_id integer primary key autoincrement," +
                            "osce_user_name text ,marksheet text ,msk_kind  text ,marksheet_name  text ," +
                            "group_id text ,create_time text )";
                    db.execSQL(sql1);

                    db.execSQL("alter table studentinfo add column exam_name text");
                    db.execSQL("alter table studentinfo add column station_name text");
                    db.execSQL("alter table studentinfo add column class_name text");
                    db.execSQL("alter table studentinfo add column room_names text");
                    db.execSQL("alter table studentinfo add column score_status text");
                    db.execSQL("alter table studentinfo add column judges_name text");
                    db.execSQL("alter table studentinfo add column dots text");
                }
                // From 2 to 6: thirteen columns and marksheet.
                if (newVersion == 6) {
                    db.execSQL("alter table studentinfo add column student_name text");
                    db.execSQL("alter table studentinfo add column student_num text");
                    db.execSQL("alter table studentinfo add column create_time text");
                    db.execSQL("alter table studentinfo add column uu_id text");
                    String sql1 = "create table if not exists marksheet(_id integer primary key autoincrement," +
                            "osce_user_name text ,marksheet text ,msk_kind  text ,marksheet_name  text ," +
                            "group_id text ,create_time text )";
                    db.execSQL(sql1);

                    db.execSQL("alter table studentinfo add column exam_name text");
                    db.execSQL("alter table studentinfo add column station_name text");
                    db.execSQL("alter table studentinfo add column class_name text");
                    db.execSQL("alter table studentinfo add column room_names text");
                    db.execSQL("alter table studentinfo add column score_status text");
                    db.execSQL("alter table studentinfo add column judges_name text");
                    db.execSQL("alter table studentinfo add column dots text");
                    db.execSQL("alter table studentinfo add column qu_id text");
                    db.execSQL("alter table studentinfo add column qu_code text");
                }
                // This branch ends at unit_code; begin_time appears only in the branch for 8.
                if (newVersion == 7) {
                    db.execSQL("alter table studentinfo add column student_name text");
                    db.execSQL("alter table studentinfo add column student_num text");
                    db.execSQL("alter table studentinfo add column create_time text");
                    db.execSQL("alter table studentinfo add column uu_id text");
                    String sql1 = "create table if not exists marksheet(_id integer primary key autoincrement," +
                            "osce_user_name text ,marksheet text ,msk_kind  text ,marksheet_name  text ," +
                            "group_id text ,create_time text )";
                    db.execSQL(sql1);

                    db.execSQL("alter table studentinfo add column exam_name text");
                    db.execSQL("alter table studentinfo add column station_name text");
                    db.execSQL("alter table studentinfo add column class_name text");
                    db.execSQL("alter table studentinfo add column room_names text");
                    db.execSQL("alter table studentinfo add column score_status text");
                    db.execSQL("alter table studentinfo add column judges_name text");
                    db.execSQL("alter table studentinfo add column dots text");
                    db.execSQL("alter table studentinfo add column qu_id text");
                    db.execSQL("alter table studentinfo add column qu_code text");
                    db.execSQL("alter table studentinfo add column url text");
                    db.execSQL("alter table studentinfo add column unit_code text");
                }
                // From 2 to 8: sixteen columns plus marksheet.
                if (newVersion == 8) {
                    db.execSQL("alter table studentinfo add column student_name text");
                    db.execSQL("alter table studentinfo add column student_num text");
                    db.execSQL("alter table studentinfo add column create_time text");
                    db.execSQL("alter table studentinfo add column uu_id text");
                    String sql1 = "create table if not exists marksheet(_id integer primary key autoincrement," +
                            "osce_user_name text ,marksheet text ,msk_kind  text ,marksheet_name  text ," +
                            "group_id text ,create_time text )";
                    db.execSQL(sql1);

                    db.execSQL("alter table studentinfo add column exam_name text");
                    db.execSQL("alter table studentinfo add column station_name text");
                    db.execSQL("alter table studentinfo add column class_name text");
                    db.execSQL("alter table studentinfo add column room_names text");
                    db.execSQL("alter table studentinfo add column score_status text");
                    db.execSQL("alter table studentinfo add column judges_name text");
                    db.execSQL("alter table studentinfo add column dots text");
                    db.execSQL("alter table studentinfo add column qu_id text");
                    db.execSQL("alter table studentinfo add column qu_code text");
                    db.execSQL("alter table studentinfo add column url text");
                    db.execSQL("alter table studentinfo add column unit_code text");
                    db.execSQL("alter table studentinfo add column begin_time text");
                }
                // Stops the fall into case 3, whose branches for targets 4 and up would re-add
                // exam_name, which was just added above.
                break;
            }
            // At version 3, marksheet and the columns through uu_id already exist, so these
            // branches only alter studentinfo and start at exam_name.
            case 3: {
                // From 3 to 4: exactly the six version-4 columns.
                if (newVersion == 4) {
                    db.execSQL("alter table studentinfo add column exam_name text");
                    db.execSQL("alter table studentinfo add column station_name text");
                    db.execSQL("alter table studentinfo add column class_name text");
                    db.execSQL("alter table studentinfo add column room_names text");
                    db.execSQL("alter table studentinfo add column score_status text");
                    db.execSQL("alter table studentinfo add column judges_name text");
                }
                if (newVersion == 5) {
                    db.execSQL("alter table studentinfo add column exam_name text");
                    db.execSQL("alter table studentinfo add column station_name text");
                    db.execSQL("alter table studentinfo add column class_name text");
                    db.execSQL("alter table studentinfo add column room_names text");
                    db.execSQL("alter table studentinfo add column score_status text");
                    db.execSQL("alter table studentinfo add column judges_name text");
                    db.execSQL("alter table studentinfo add column dots text");
                }
                // From 3 to 6: nine columns, the six from version 4 plus dots, qu_id and qu_code.
                if (newVersion == 6) {
                    db.execSQL("alter table studentinfo add column exam_name text");
                    db.execSQL("alter table studentinfo add column station_name text");
                    db.execSQL("alter table studentinfo add column class_name text");
                    db.execSQL("alter table studentinfo add column room_names text");
                    db.execSQL("alter table studentinfo add column score_status text");
                    db.execSQL("alter table studentinfo add column judges_name text");
                    db.execSQL("alter table studentinfo add column dots text");
                    db.execSQL("alter table studentinfo add column qu_id text");
                    db.execSQL("alter table studentinfo add column qu_code text");
                }
                // Adds url and unit_code after the version-6 set, eleven columns in total.
                if (newVersion == 7) {
                    db.execSQL("alter table studentinfo add column exam_name text");
                    db.execSQL("alter table studentinfo add column station_name text");
                    db.execSQL("alter table studentinfo add column class_name text");
                    db.execSQL("alter table studentinfo add column room_names text");
                    db.execSQL("alter table studentinfo add column score_status text");
                    db.execSQL("alter table studentinfo add column judges_name text");
                    db.execSQL("alter table studentinfo add column dots text");
                    db.execSQL("alter table studentinfo add column qu_id text");
                    db.execSQL("alter table studentinfo add column qu_code text");
                    db.execSQL("alter table studentinfo add column url text");
                    db.execSQL("alter table studentinfo add column unit_code text");
                }
                // From 3 to 8: twelve columns, exam_name through begin_time.
                if (newVersion == 8) {
                    db.execSQL("alter table studentinfo add column exam_name text");
                    db.execSQL("alter table studentinfo add column station_name text");
                    db.execSQL("alter table studentinfo add column class_name text");
                    db.execSQL("alter table studentinfo add column room_names text");
                    db.execSQL("alter table studentinfo add column score_status text");
                    db.execSQL("alter table studentinfo add column judges_name text");
                    db.execSQL("alter table studentinfo add column dots text");
                    db.execSQL("alter table studentinfo add column qu_id text");
                    db.execSQL("alter table studentinfo add column qu_code text");
                    db.execSQL("alter table studentinfo add column url text");
                    db.execSQL("alter table studentinfo add column unit_code text");
                    db.execSQL("alter table studentinfo add column begin_time text");
                }
                break;
            }
            // A version-4 file already has judges_name, so every branch begins with dots. The log
            // line only marks the 4-to-5 path.
            case 4: {
                if (newVersion == 5) {
                    Log.i("version","5");
                    db.execSQL("alter table studentinfo add column dots text");
                }
                // From 4 to 6: dots plus the two version-6 columns.
                if (newVersion == 6) {
                    db.execSQL("alter table studentinfo add column dots text");
                    db.execSQL("alter table studentinfo add column qu_id text");
                    db.execSQL("alter table studentinfo add column qu_code text");
                }
                if (newVersion == 7) {
                    db.execSQL("alter table studentinfo add column dots text");
                    db.execSQL("alter table studentinfo add column qu_id text");
                    db.execSQL("alter table studentinfo add column qu_code text");
                    db.execSQL("alter table studentinfo add column url text");
                    db.execSQL("alter table studentinfo add column unit_code text");
                }
                // From 4 to 8: six columns, dots, qu_id, qu_code, url, unit_code and begin_time.
                if (newVersion == 8) {
                    db.execSQL("alter table studentinfo add column dots text");
                    db.execSQL("alter table studentinfo add column qu_id text");
                    db.execSQL("alter table studentinfo add column qu_code text");
                    db.execSQL("alter table studentinfo add column url text");
                    db.execSQL("alter table studentinfo add column unit_code text");
                    db.execSQL("alter table studentinfo add column begin_time text");
                }
                break;
            }
            // Starts at qu_id, the first column a version-5 file lacks. The log calls in these
            // branches write to logcat only and do not change the schema.
            case 5: {
                if (newVersion == 6) {
                    Log.i("version","6");
                    db.execSQL("alter table studentinfo add column qu_id text");
                    db.execSQL("alter table studentinfo add column qu_code text");
                }
                // From 5 to 7: four columns, qu_id through unit_code.
                if (newVersion == 7) {
                    Log.i("version","7");
                    db.execSQL("alter table studentinfo add column qu_id text");
                    db.execSQL("alter table studentinfo add column qu_code text");
                    db.execSQL("alter table studentinfo add column url text");
                    db.execSQL("alter table studentinfo add column unit_code text");
                }
                if (newVersion == 8) {
                    Log.i("version","7");
                    db.execSQL("alter table studentinfo add column qu_id text");
                    db.execSQL("alter table studentinfo add column qu_code text");
                    db.execSQL("alter table studentinfo add column url text");
                    db.execSQL("alter table studentinfo add column unit_code text");
                    db.execSQL("alter table studentinfo add column begin_time text");
                }
                break;
            }
            // A version-6 file lacks only url, unit_code and begin_time, so these branches add two
            // or three columns.
            case 6: {
                if (newVersion == 7) {
                    Log.i("version","7");
                    db.execSQL("alter table studentinfo add column url text");
                    db.execSQL("alter table studentinfo add column unit_code text");
                }
                // From 6 to 8: all three missing columns.
                if (newVersion == 8) {
                    db.execSQL("alter table studentinfo add column url text");
                    db.execSQL("alter table studentinfo add column unit_code text");
                    db.execSQL("alter table studentinfo add column begin_time text");
                }
                break;
            }
            // The single remaining step is begin_time, the version-8 column. A version 9 would
            // need its own case 8 and a new branch in this case and in every case above.
            case 7: {
                if (newVersion == 8) {
                    Log.i("version","8");
                    db.execSQL("alter table studentinfo add column begin_time text");
                }
                break;
            }
        }

    }

}
