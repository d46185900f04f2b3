/*
 * Resolves a resource name to its id, using the lower-case simple name of the given class as the
 * resource type. It caches every outcome in a static map keyed by name plus class name.
 */
package app.ui;

import android.content.Context;

import java.util.HashMap;

import app.util.Logger2;

public abstract class ResourceLookup {
    public static final HashMap<String, Integer> cache = new HashMap<>();

    /**
     * For example, name "ic_arrow" with a class simply named Drawable uses type "drawable" and key
     * "ic_arrowDrawable". A hit returns at once. A miss calls getIdentifier, and a lookup that
     * throws is cached as -1, so it is never retried.
     */
    public static int getResourceId(String name, Class<?> clazz, Context context) {
        int identifier;
        String lowerCase = clazz.getSimpleName().toLowerCase();
        StringBuilder keyBuilder = new StringBuilder(name);
        keyBuilder.append(clazz.getSimpleName());
        String string = keyBuilder.toString();
        HashMap<String, Integer> map = cache;
        Integer num = map.containsKey(string) ? map.get(string) : null;
        if (num != null) {
            return num.intValue();
        }
        try {
            identifier = context.getResources().getIdentifier(name, lowerCase, context.getPackageName());
        } catch (Exception e) {
            Logger2.logErrorWithTag(e, "ResourceFromString");
            identifier = -1;
        }
        StringBuilder cacheKeyBuilder = new StringBuilder(name);
        cacheKeyBuilder.append(clazz.getSimpleName());
        // Results of 0 or -1 are cached just like real ids.
        map.put(cacheKeyBuilder.toString(), Integer.valueOf(identifier));
        return identifier;
    }
}
