package app.base

/** A screen holding a map view, driven by its host activity's lifecycle. */
interface MapViewLifecycleListener {
    /**
     * MainActivity calls this from its onResume.
     */
    fun onMapViewResume()
    /**
     * MainActivity calls this before its own super.onDestroy.
     */
    fun onMapViewDestroy()
}
