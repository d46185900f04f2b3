package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import pages.ActivityRef

/**
 * A page whose view model posts updates (U) and one-off actions (A): once the view exists, each
 * update goes to renderState and each action to handleViewAction while the view is shown.
 */
abstract class BaseFragment<VM : BaseViewModel, U : Any, A : Any> : Fragment(), ActivityRef {
    abstract val viewModel: VM

    abstract val layoutId: Int

    abstract fun renderState(viewState: U)

    open fun handleViewAction(viewAction: A) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each update that waited for the view to start is rendered, in order (the last of them is
        // the one LiveData hands over); without any, the one handed over.
        viewModel.viewState.observe(viewLifecycleOwner) { latest ->
            viewModel.takeUpdates().ifEmpty { listOf(latest) }.forEach { renderState(it as U) }
        }
        viewModel.viewActions.observe(viewLifecycleOwner) { handleViewAction(it as A) }
    }

    /** The pager tells a page when its tab is left; nothing to do by default. */
    override fun onPagePause() {
    }

    /** The pager tells a page when its tab is shown again; nothing to do by default. */
    override fun onPageResume() {
    }
}
