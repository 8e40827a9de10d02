package app.main

import androidx.fragment.app.Fragment

/** Implemented by the activity that hosts a screen; the screen hands itself over once its view exists. */
interface FragmentListener {
    /**
     * MainActivity keeps the fragment only if it implements MapViewLifecycleListener.
     */
    fun attachFragment(fragment: Fragment)
}
