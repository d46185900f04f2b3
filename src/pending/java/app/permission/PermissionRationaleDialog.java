/*
 * Wraps either an Activity (kind 0) or a Fragment (any other kind) and routes context lookup and
 * permission requests to the matching target.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.media3.common.f;

import app.core.JobResultMapper;

public final class PermissionRationaleDialog extends f {
    public final int kind;

    public PermissionRationaleDialog(Object obj, int i) {
        super(obj);
        this.kind = i;
    }

    public Context getContext() {
        // For a Fragment, the result comes from getActivity rather than the wrapped object itself.
        if (this.kind == 0) {
            return (Activity) this.a_3;
        }
        return ((Fragment) this.a_3).getActivity();
    }

    @Override
    public final void o(String[] permissions, int requestCode) {
        // Activities go through JobResultMapper, while fragments call their own
        // requestPermissions.
        switch (this.kind) {
            case 0:
                JobResultMapper.requestPermissions((Activity) this.a_3, permissions, requestCode);
                return;
            default:
                ((Fragment) this.a_3).requestPermissions(permissions, requestCode);
                return;
        }
    }
}
