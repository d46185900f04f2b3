/*
 * Empty abstract base that makes its subclasses ViewAction types.
 */
package app.permissions;

import viewmodel.ViewAction;

public abstract class PermissionState implements ViewAction {
}
