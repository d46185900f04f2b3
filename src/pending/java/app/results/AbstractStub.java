/*
 * Base for binder stubs; passes null and DefaultValues.defaultCode to BinderStub.
 */
package app.results;

import binder.BinderStub;

public abstract class AbstractStub extends BinderStub implements ServiceInterface {

    public static final int code = 0;

    protected AbstractStub() {
        super(null, DefaultValues.defaultCode);
    }
}
