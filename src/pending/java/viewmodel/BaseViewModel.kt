/*
 * Gives fragments two live data channels, viewState and viewAction, which are filled through
 * postViewState and postViewAction from any thread. BaseFragment observes both and clears
 * viewAction after handling each action.
 */
package viewmodel

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * A view model that hands its fragment view states and one-off view actions. States are kept, so a
 * fragment that comes back sees the latest one; an action is delivered once and then cleared.
 */
abstract class BaseViewModel : ViewModel() {

    val viewState = MutableLiveData<ViewState>()

    /**
     * Nullable so a handled action can be cleared to null. Observers must skip that null.
     */
    val viewAction = MutableLiveData<ViewAction?>()

    /**
     * Set at once on the main thread, so states posted one after another all arrive; from another
     * thread it is posted, and only the last of a burst arrives.
     */
    fun postViewState(state: ViewState) {
        if (Looper.myLooper() == Looper.getMainLooper()) viewState.value = state
        else viewState.postValue(state)
    }

    fun postViewAction(action: ViewAction) {
        // Uses the same thread choice as postViewState, so actions posted in a burst off the main
        // thread can collapse into the last one.
        if (Looper.myLooper() == Looper.getMainLooper()) viewAction.value = action
        else viewAction.postValue(action)
    }
}
