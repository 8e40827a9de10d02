/*
 * Gives a screen its layout and feeds it the view model's output: the view is inflated from the
 * subclass's layout id, and each published state and action goes to the two abstract handlers.
 */
package app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** Inflates [layoutResId] and delivers the view model's states and actions while the view is started. */
abstract class BaseFragment<VM : BaseViewModel<VS, VA>, VS, VA> : Fragment() {

    abstract val viewModel: VM
    abstract val layoutResId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutResId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These observers follow the view's lifecycle, so they only deliver while it is started,
        // and a re-created view gets the latest state and action again.
        viewModel.state.observe(viewLifecycleOwner) { onViewState(it) }
        viewModel.action.observe(viewLifecycleOwner) { onViewAction(it) }
    }

    abstract fun onViewState(state: VS)

    abstract fun onViewAction(action: VA)
}
