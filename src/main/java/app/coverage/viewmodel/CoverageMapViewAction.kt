package app.coverage.viewmodel

/** One-off requests of the coverage screen's view model to the screen. */
sealed class CoverageMapViewAction {
    object ShowLearnHow : CoverageMapViewAction()
    object OpenSettings : CoverageMapViewAction()
    /**
     * Sent by locateMe when no location permission is held.
     */
    object RequestLocationPermission : CoverageMapViewAction()
    object ShowNetworkFilter : CoverageMapViewAction()
}
