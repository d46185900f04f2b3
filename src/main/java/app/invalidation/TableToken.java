/*
 * Immutable name, flag and kind value with two constructors that differ only in argument order.
 */
package app.invalidation;

public final class TableToken {
    public final String name;
    public final int kind;
    public final boolean flag;

    public TableToken(String str, boolean z, int i) {
        this.kind = i;
        this.name = str;
        this.flag = z;
    }

    public TableToken(boolean z, String str, int i) {
        this.kind = i;
        this.flag = z;
        this.name = str;
    }

    @Override
    public String toString() {
        // Kind 1 prints the name in braces followed by the flag, so name "users" with flag true
        // gives "{users}true". Any other kind falls back to Object's default text.
        switch (this.kind) {
            case 1:
                return "{" + this.name + "}" + this.flag;
            default:
                return super.toString();
        }
    }
}
