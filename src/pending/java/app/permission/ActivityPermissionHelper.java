/*
 * Requests permissions by passing the wrapped object, cast to Activity, together with the
 * permissions and request code to JobResultMapper.requestPermissions.
 */
package app.permission;

import android.app.Activity;

import androidx.media3.common.f;

import app.core.JobResultMapper;

public final class ActivityPermissionHelper extends f {
    public ActivityPermissionHelper(Object obj) {
        super(obj);
    }

    @Override
    public final void o(String[] permissions, int requestCode) {
        JobResultMapper.requestPermissions((Activity) this.a_3, permissions, requestCode);
    }
}
