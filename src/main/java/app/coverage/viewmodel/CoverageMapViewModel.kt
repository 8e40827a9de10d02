/*
 * Drives the coverage screen: it turns taps and lifecycle calls into states and actions, checks
 * location permission and the location setting, and keeps the cities of the visible box ready for
 * the search. setState and send are main-thread calls; the one background task hands its result
 * back through the main handler.
 */
package app.coverage.viewmodel

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.core.location.LocationManagerCompat
import app.base.BaseViewModel
import app.coverage.map.android.client.core.main.data.Repository
import app.coverage.model.Request
import app.coverage.model.SearchResultItem
import app.executor.ExecutorProvider
import app.permissions.PermissionHelper

class CoverageMapViewModel(
    private val context: Context,
    private val repository: Repository
) : BaseViewModel<CoverageMapViewState, CoverageMapViewAction>() {

    /** On while the map follows the user's position. */
    var proximity = false

    private val permissionHelper = PermissionHelper(context)
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val mainHandler = Handler(Looper.getMainLooper())
    private var preloadedCities: List<SearchResultItem> = emptyList()

    /**
     * Checks run in order: without permission the screen is asked to request it, then with
     * location off the screen is told so; only when both pass is proximity turned on. If no
     * provider has a fix, proximity stays on but the map does not move.
     */
    fun locateMe() {
        when {
            !permissionHelper.hasLocationPermission() -> send(CoverageMapViewAction.RequestLocationPermission)
            !LocationManagerCompat.isLocationEnabled(locationManager) -> setState(CoverageMapViewState.LocationDisabled)
            else -> {
                proximity = true
                lastKnownLocation()?.let { setState(CoverageMapViewState.MoveToLocation(it)) }
            }
        }
    }

    fun onViewResumed() {
        checkLocationPermission()
        if (LocationManagerCompat.isLocationEnabled(locationManager)) setState(CoverageMapViewState.LocationEnabled)
    }

    fun checkLocationPermission() {
        setState(
            CoverageMapViewState.Permissions(
                permissionHelper.hasLocationPermission(),
                permissionHelper.hasBackgroundLocationPermission()
            )
        )
    }

    fun backgroundPermissionsRequestAccepted() = setState(CoverageMapViewState.BackgroundLocationGranted)

    fun onOperatorContainerClick() = send(CoverageMapViewAction.ShowNetworkFilter)

    /**
     * Hands over whatever the last finished preload gave; before any finishes that is an empty
     * list.
     */
    fun loadCities() = setState(CoverageMapViewState.Cities(preloadedCities))

    /** Loads the cities of the visible box off the main thread; they wait there for the search. */
    fun preLoadCityResults(request: Request) {
        ExecutorProvider.get().execute {
            val cities = repository.cities(request)
            // The write is posted to the main thread, so the field is only touched there; when
            // loads overlap, the last one to finish wins.
            mainHandler.post { preloadedCities = cities }
        }
    }

    private fun lastKnownLocation(): Location? =
        locationManager.getProviders(true)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
}
