/*
 * Reads the alpha channel of one fixed packed colour once, at class load.
 */
package app.animation;

import android.graphics.Color;

public abstract class Colors {

    public static final int scrimAlpha = Color.alpha(-1728053248);
}
