/*
 * Subclasses DatabaseHelper, passing the given SQLiteOpenHelper straight to its constructor.
 */
package app.storage3;

import android.database.sqlite.SQLiteOpenHelper;

public final class AppDatabase extends DatabaseHelper {
  public AppDatabase(SQLiteOpenHelper helper) {
    super(helper);
  }
}
