/*
 * Subclasses react through onTablesInvalidated to a set of tables reported invalidated.
 */
package app.invalidation;

import java.util.Set;

public abstract class TableObserver {
    public abstract void onTablesInvalidated(Set tables);
}
