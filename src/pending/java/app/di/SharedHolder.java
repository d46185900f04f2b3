/*
 * Holds one FactoryRegistry, created during class initialization from a FutureEntry built with 0.
 */
package app.di;

import app.registry.FactoryRegistry;

public abstract class SharedHolder {
    public static final FactoryRegistry instance = app.resolver.ContextResolver.create(
            new FutureEntry(0));
}
