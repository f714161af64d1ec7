/*
 * Shares one SQLiteDatabase across callers through a reference-counted singleton.
 * initializeInstance2 stores the helper once and getInstance returns the singleton. Each
 * openDatabase call must be paired with one release call, so the connection closes only when the
 * count returns to zero.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    /**管理SQLiteDatabase**/
    public static DatabaseManager instance;
    public static SQLiteOpenHelper helper;
    public SQLiteDatabase database;
    public AtomicInteger openCount=new AtomicInteger();

    /**
     * Throws IllegalStateException until initializeInstance2 has run at least once.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw  new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public static synchronized void initializeInstance2(SQLiteOpenHelper helper) {
        if (instance==null){
            instance=new DatabaseManager();
            // Later calls with a different helper are ignored, because this only runs while
            // instance is null.
            DatabaseManager.helper=helper;
        }
    }



    // closes the database once the last user has released it
    public synchronized void release() {
        if (openCount.decrementAndGet()==0){
            database.close();
        }
    }

    // opens the database for the first user only; later users share it
    public synchronized SQLiteDatabase openDatabase(){
        if (openCount.incrementAndGet()==1){
            database=helper.getWritableDatabase();
        }
        return database;
    }
}
