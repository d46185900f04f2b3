package app.invalidation;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Adds nothing and only passes the database on to Room's SharedSQLiteStatement.
 */
public abstract class BinderStubBase extends SharedSQLiteStatement {
    public BinderStubBase(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
