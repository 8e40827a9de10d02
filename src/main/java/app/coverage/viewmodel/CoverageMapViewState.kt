package app.coverage.viewmodel

import android.location.Location
import app.coverage.model.NetworkFilterSettings
import app.coverage.model.SearchResultItem

/** What the coverage screen shows next. */
sealed class CoverageMapViewState {
    /** A city picked in the search list. */
    data class MoveCamera(val city: SearchResultItem) : CoverageMapViewState()

    /** The user's last known position. */
    data class MoveToLocation(val location: Location) : CoverageMapViewState()

    /** The cities loaded for the visible box, handed to the search. */
    data class Cities(val cities: List<SearchResultItem>) : CoverageMapViewState()

    /** A changed network filter: new operator and type text, tiles fetched again. */
    data class NetworkFilter(val settings: NetworkFilterSettings) : CoverageMapViewState()

    /** The last selected network type may not be unchecked. */
    object EmptySelection : CoverageMapViewState()

    /**
     * Sent by locateMe when location services are off.
     */
    object LocationDisabled : CoverageMapViewState()

    /**
     * Sent on resume while location services are on.
     */
    object LocationEnabled : CoverageMapViewState()

    /**
     * Sent on each resume and by checkLocationPermission. backgroundLocation is always true below
     * Android 10.
     */
    data class Permissions(val location: Boolean, val backgroundLocation: Boolean) : CoverageMapViewState()

    /**
     * Sent by backgroundPermissionsRequestAccepted.
     */
    object BackgroundLocationGranted : CoverageMapViewState()
}
