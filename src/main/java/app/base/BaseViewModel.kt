package app.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Holds a screen's latest state and its latest one-off action; both are set on the main thread. */
abstract class BaseViewModel<VS, VA> : ViewModel() {
    private val states = MutableLiveData<VS>()
    private val actions = MutableLiveData<VA>()

    val state: LiveData<VS> get() = states
    val action: LiveData<VA> get() = actions

    fun setState(state: VS) {
        // LiveData.setValue must run on the main thread and throws otherwise.
        states.value = state
    }

    fun send(action: VA) {
        // Only the latest action is held, and a new one replaces any earlier one.
        actions.value = action
    }
}
