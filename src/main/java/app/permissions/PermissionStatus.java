/*
 * Empty abstract base that makes its subclasses ViewState types.
 */
package app.permissions;

import viewmodel.ViewState;

public abstract class PermissionStatus implements ViewState {
}
