package base

/**
 * Marks a screen that carries out the one-off actions its view model posts (permission requests,
 * selections); BaseFragment hands them to handleViewAction.
 */
interface ViewActionHandler
