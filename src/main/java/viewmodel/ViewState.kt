package viewmodel

/**
 * What a screen shows: a view model posts these and its fragment renders them.
 */
interface ViewState
