package app.invalidation;

/**
 * Adds nothing and only passes the database on to ResourceGetter.
 */
public abstract class BinderStubBase extends ResourceGetter {
    public BinderStubBase(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
