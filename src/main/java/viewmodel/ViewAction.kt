package viewmodel

/**
 * Something a screen does once (a dialog, a permission request, a snackbar), posted by a view
 * model and handled by its fragment.
 */
interface ViewAction
