/*
 * Binds a fragment to its view model: onViewCreated observes the model's view states and view
 * actions with the view's lifecycle owner, so rendering stops when the view is destroyed and a new
 * view gets the latest kept state. Each action is consumed by clearing the live data before it is
 * handled. onPageResume and onPagePause start and stop the model only when it also implements
 * CoverageMapView, and do nothing while the fragment has no context.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import location.CoverageMapView
import pages.ActivityRef
import viewmodel.BaseViewModel
import viewmodel.ViewAction
import viewmodel.ViewState

/**
 * A page of the main screen driven by a view model: each view state the model posts is rendered and
 * each view action handled once, while the view exists. A model that follows the location is
 * started when its page shows and stopped when the page goes.
 */
abstract class BaseFragment<VM : BaseViewModel, S : ViewState, A : ViewAction> : Fragment(), ActivityRef {

    abstract val viewModel: VM

    /** The page's layout, for pages that inflate it here rather than in their own onCreateView. */
    open val layoutId: Int = 0

    abstract fun render(state: S)

    abstract fun handleAction(action: A)

    /**
     * With the default 0 nothing is inflated and null is returned, and then onViewCreated is never
     * called, so no state or action is observed unless a subclass supplies its own view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        if (layoutId != 0) inflater.inflate(layoutId, container, false) else null

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The live data is typed ViewState, so each state is cast to S, and the model must post
        // only S.
        viewModel.viewState.observe(viewLifecycleOwner) { render(it as S) }
        // The null check skips the null that each handled action leaves behind, since that null is
        // itself delivered to this observer.
        viewModel.viewAction.observe(viewLifecycleOwner) { action ->
            if (action != null) {
                // Cleared first, so an action that posts another one is not lost.
                viewModel.viewAction.value = null
                handleAction(action as A)
            }
        }
    }

    /** A page that is not attached yet has no model to start; it starts on its next showing. */
    override fun onPageResume() {
        val context = context ?: return
        (viewModel as? CoverageMapView)?.start(context)
    }

    override fun onPagePause() {
        if (context == null) return
        (viewModel as? CoverageMapView)?.stop()
    }
}
