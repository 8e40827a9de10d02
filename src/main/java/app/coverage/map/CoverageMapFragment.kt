/*
 * Runs the coverage map screen: a Google map whose tile overlay is drawn by the injected
 * CoverageFilterState, plus a city search box, a network filter dialog and cards asking for
 * foreground and background location permission. States from CoverageFilterState.viewState go
 * through onViewState, and one-off actions go through onViewAction, which opens dialogs, settings
 * or permission prompts. The map is fetched asynchronously in onMapViewResume, and until
 * onMapReady stores it no overlay exists. Every camera idle turns the visible region into a
 * Request that preloads city search results, and a new filter clears the overlay's tile cache so
 * tiles are drawn again. Permission results return through EasyPermissions with request code 10
 * for fine and coarse location and 20 for background location.
 */
package app.coverage.map

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.content.res.ColorStateList
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox

import app.base.BaseFragment
import app.base.MapViewLifecycleListener
import app.config.FilterSettingsViewModel
import app.coverage.model.CitySearchFilter
import app.coverage.model.NetworkFilterSettings
import app.coverage.model.Request
import app.coverage.model.SearchResultItem
import app.coverage.tiles.CoverageFilterState
import app.coverage.viewmodel.CoverageMapViewAction
import app.coverage.viewmodel.CoverageMapViewModel
import app.coverage.viewmodel.CoverageMapViewState
import app.location.MapDefaults
import app.main.FragmentListener
import app.permissions.PermissionHelper
import app.util.hideKeyboard
import app.util.toPx

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions

import kotlinx.android.synthetic.main.fragment_coverage.*

import meteor.test.and.grade.internet.connection.speed.R

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import pub.devrel.easypermissions.EasyPermissions

/**
 * Besides being a BaseFragment, it is the map's ready and camera-idle callback, the
 * EasyPermissions result target and the listener that MapViewLifecycleListener calls to resume and
 * destroy the embedded map.
 */
class CoverageMapFragment :
    BaseFragment<CoverageMapViewModel, CoverageMapViewState, CoverageMapViewAction>(),
    OnMapReadyCallback,
    GoogleMap.OnCameraIdleListener,
    EasyPermissions.PermissionCallbacks,
    MapViewLifecycleListener {

    override val viewModel: CoverageMapViewModel by viewModel()

    private val permissionHelper by inject<PermissionHelper>()
    private val filterViewModel by inject<FilterSettingsViewModel>()
    /**
     * Shared filter state: its viewState drives onViewState, it serves as the overlay's tile
     * provider, and its filterSettings are read by the filter dialog and replaced by
     * displayNetworkFilterState.
     */
    val coverageViewModel by inject<CoverageFilterState>()

    override val layoutResId: Int = R.layout.fragment_coverage
    /**
     * Backing list for the search filter; the Cities state refills it in place, so the
     * CitySearchFilter built in onViewCreated keeps the same list object.
     */
    private val cities = arrayListOf<SearchResultItem>()

    /**
     * Set only in onMapReady; moveCameraToLocation and onMapViewResume check isInitialized first,
     * while onCameraIdle is only called by the map after onMapReady registered it.
     */
    private lateinit var map: GoogleMap
    private var mapFragment: SupportMapFragment? = null
    private lateinit var searchViewAdapter: SearchResultsAdapter
    private lateinit var blueGreenTint: ColorStateList
    private var tileOverlay: TileOverlay? = null
    /**
     * Zoom for every camera move; 12 until onMapReady replaces it with the value from the map
     * settings.
     */
    private var defaultZoom: Float = 12f
    private var mapZoom: Float = 0f
    private lateinit var locationParams: LinearLayout.LayoutParams
    private lateinit var backgroundLocationPermissionDialog: AlertDialog
    /**
     * Set after a background-location denial when EasyPermissions reports a permanent denial; the
     * next denial with code 20 then opens app settings instead.
     */
    private var permanentlyDenied = false
    private var permissionDialog: AlertDialog? = null
    private var hasPendingRequest = false


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (context as FragmentListener?)?.attachFragment(this)

        blueGreenTint = ColorStateList.valueOf(resources.getColor(R.color.blue_green))

        locationParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).also { it.bottomMargin = requireContext().toPx(20) }

        // The map lives in a child SupportMapFragment; it is only looked up here, and
        // onMapViewResume and onMapViewDestroy forward lifecycle calls to it.
        mapFragment = childFragmentManager.findFragmentById(R.id.coverageMap) as SupportMapFragment

        searchViewAdapter = SearchResultsAdapter(requireContext(), CitySearchFilter(cities))
        locationSearchView.adapter = searchViewAdapter
        locationSearchView.setEditorActionListener { textView, _, _ ->
            textView.hideKeyboard()
        }
        locationSearchView.setCloseClick { onSearchClose() }
        // Picking a search result sets a MoveCamera state for that city on the view model.
        locationSearchView.setItemClick { city -> viewModel.setState(CoverageMapViewState.MoveCamera(city)) }
        locateMeButton.setOnClickListener { viewModel.locateMe() }

        // Swaps the search button for the search view. The button is disabled at once so a second
        // tap cannot restart the swap, cities are requested, the button shrinks and fades over 400
        // ms before going GONE, the search view unfolds from -90° to flat in 200 ms and is enabled
        // only when that ends, and the operator card collapses and goes GONE; showLocationSearch
        // plays the reverse.
        locationSearchButton.setOnClickListener {
            locationSearchButton.isEnabled = false
            viewModel.loadCities()
            locationSearchButton.animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .setDuration(400)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        locationSearchButton.visibility = View.GONE
                    }
                })
            locationSearchView.visibility = View.VISIBLE
            locationSearchView.rotationX = -90f
            locationSearchView.animate()
                .rotationX(0f)
                .setDuration(200)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        locationSearchView.isEnabled = true
                    }
                })
            operatorFilterCardView.isEnabled = false
            operatorFilterCardView.animate()
                .scaleY(0f)
                .alpha(0f)
                .setDuration(200)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        operatorFilterCardView.visibility = View.GONE
                    }
                })
        }

        operatorContainer.setOnClickListener {
            viewModel.onOperatorContainerClick()
        }

        learnHowButton.setOnClickListener {
            viewModel.send(CoverageMapViewAction.ShowLearnHow)
        }

        // Minimise slides the background permission card and the map controls down.
        minimiseButton.setOnClickListener {
            setupBackgroundLocationPermission()
        }

        messageNoPermission.text = resources.getString(R.string.message_no_permission_coverage_map)
        locationDisabledTextView.text =
            resources.getString(R.string.message_location_disabled_coverage_map)

        btSettingsPermissionMapFragment.setOnClickListener {
            viewModel.send(CoverageMapViewAction.OpenSettings)
        }

        // The background card and its map image start hidden, and the image gets a click listener
        // only after a minimise, so tapping it before then does nothing.
        backgroundLocationPermissionView.visibility = View.GONE
        locationPermissionMapImage.visibility = View.GONE
        locationPermissionMapImage.isClickable = true
        locationPermissionMapImage.setOnClickListener(null)

        // Subscribed with the view lifecycle owner, so updates stop when the view is destroyed and
        // a recreated view subscribes afresh.
        coverageViewModel.viewState.observe(viewLifecycleOwner) { onViewState(it) }
    }

    override fun onViewState(state: CoverageMapViewState) {
        when (state) {
            is CoverageMapViewState.MoveCamera -> moveCameraToLocation(Location("search").apply {
                latitude = state.city.latitude
                longitude = state.city.longitude
            })
            is CoverageMapViewState.MoveToLocation -> moveCameraToLocation(state.location)
            is CoverageMapViewState.Cities -> {
                cities.clear()
                cities.addAll(state.cities)
            }
            is CoverageMapViewState.NetworkFilter -> displayNetworkFilterState(state.settings)
            CoverageMapViewState.EmptySelection ->
                Toast.makeText(requireContext(), R.string.message_empty_selection, Toast.LENGTH_SHORT).show()
            CoverageMapViewState.LocationDisabled -> shakeLocationDisabled()
            CoverageMapViewState.LocationEnabled -> hideLocationDisabled()
            is CoverageMapViewState.Permissions -> {
                // Granted location removes the no-permission layout; the background card shows
                // only for location true and background false, and any other pair hides it.
                if (state.location) hideNoPermissionCoverage()
                if (state.location && !state.backgroundLocation) showBackgroundLocationPermission()
                else hideBackgroundLocationPermission()
            }
            // Closes the explanation dialog if it is up, then slides the background card away.
            CoverageMapViewState.BackgroundLocationGranted -> {
                dismissBackgroundLocationPermissionDialog()
                hideBackgroundLocationPermission()
            }
        }
    }

    override fun onViewAction(action: CoverageMapViewAction) {
        when (action) {
            CoverageMapViewAction.OpenSettings -> openAppSettings()
            CoverageMapViewAction.ShowLearnHow -> showBackgroundLocationPermissionDialog()
            CoverageMapViewAction.ShowNetworkFilter -> showNetworkFilterDialog()
            // Code 10 ties this request to the code 10 branches of onPermissionsGranted and
            // onPermissionsDenied.
            CoverageMapViewAction.RequestLocationPermission -> EasyPermissions.requestPermissions(
                this, getString(R.string.rationale_location), 10,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }
    }

    /**
     * Builds the dialog from the current filterSettings. Each checkbox's position in the list is
     * its type, 0 for 2G, 1 for 4G and 2 for 5G, which CheckedChangeListener receives along with
     * the dialog view and the same settings object. The 5G box is hidden unless settings.has5g,
     * and OK has no listener, so it only closes the dialog.
     */
    private fun showNetworkFilterDialog() {
        val settings = coverageViewModel.filterSettings
        val dialogView = layoutInflater.inflate(R.layout.dialog_network_filter, null)
        listOf(
            R.id.checkBox2g to settings.show2g,
            R.id.checkBox4g to settings.show4g,
            R.id.checkBox5g to settings.show5g
        ).forEachIndexed { type, (id, checked) ->
            dialogView.findViewById<AppCompatCheckBox>(id).apply {
                isChecked = checked
                setOnCheckedChangeListener(CheckedChangeListener(type, this@CoverageMapFragment, dialogView, settings))
            }
        }
        dialogView.findViewById<View>(R.id.checkBox5g).visibility = if (settings.has5g) View.VISIBLE else View.GONE
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.title_network_filter)
            .setView(dialogView)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Each call builds a new dialog and keeps it in backgroundLocationPermissionDialog so
     * dismissBackgroundLocationPermissionDialog can close it; Allow requests background location
     * with code 20.
     */
    private fun showBackgroundLocationPermissionDialog() {
        backgroundLocationPermissionDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.title_background_location)
            .setMessage(R.string.message_background_location)
            .setPositiveButton(R.string.button_allow) { _, _ ->
                EasyPermissions.requestPermissions(
                    this, getString(R.string.message_background_location), 20,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun showBackgroundLocationPermission() {
        backgroundLocationPermissionView.visibility = View.VISIBLE
        locationPermissionMapImage.visibility = View.VISIBLE
    }

    private fun onSearchClose() {
        showLocationSearch()
    }

    /**
     * Moves the view relative to its current offset over 230 ms with an overshoot, so a slide by
     * +h followed by one by -h returns it to where it started.
     */
    fun animateTranslationY(view: View, translationY: Float, listener: AnimatorListenerAdapter? = null) {
        view.animate()
            .translationYBy(translationY)
            .setInterpolator(OvershootInterpolator())
            .setListener(listener)
            .duration = 230
    }

    fun dismissBackgroundLocationPermissionDialog() {
        // The dialog exists only after Learn How was shown once; checking isInitialized avoids
        // reading the lateinit property before then.
        if (::backgroundLocationPermissionDialog.isInitialized) {
            if (backgroundLocationPermissionDialog.isShowing) {
                backgroundLocationPermissionDialog.dismiss()
            }
        }
    }

    // Slides the background location card and the map controls down; tapping the map image slides them back up.
    private fun setupBackgroundLocationPermission() {
        val mapImage = locationPermissionMapImage
        // Only the minimised state listens for taps on the image;
        // expandBackgroundLocationPermission clears the listener again.
        mapImage.setOnClickListener {
            expandBackgroundLocationPermission()
        }
        val backgroundPermissionRoot = backgroundLocationPermissionView
        // The distance is the card's current height: with a 300 px card, the card, image, legend,
        // locate button and search button all move 300 px down, and expanding moves them -300 px.
        val translationY = backgroundPermissionRoot.height.toFloat()

        animateTranslationY(backgroundPermissionRoot, translationY)
        animateTranslationY(mapImage, translationY)
        animateTranslationY(coverageMapLegend, translationY)
        animateTranslationY(locateMeButton, translationY)
        animateTranslationY(locationSearchButton, translationY)
    }

    private fun expandBackgroundLocationPermission() {
        val mapImage = locationPermissionMapImage
        mapImage.setOnClickListener(null)
        val backgroundPermissionRoot = backgroundLocationPermissionView
        val translationY = -backgroundPermissionRoot.height.toFloat()

        animateTranslationY(backgroundPermissionRoot, translationY)
        animateTranslationY(mapImage, translationY)
        animateTranslationY(coverageMapLegend, translationY)
        animateTranslationY(locateMeButton, translationY)
        animateTranslationY(locationSearchButton, translationY)
    }

    fun hideBackgroundLocationPermission() {
        val backgroundPermissionRoot = backgroundLocationPermissionView
        // Returns at once when the card is already gone, so a repeated Permissions or
        // BackgroundLocationGranted state does nothing.
        if (backgroundPermissionRoot.visibility == View.GONE) return

        // apply returns the image itself, so the GONE assignment after the block applies to the
        // image, and inside the block height is the image's height.
        locationPermissionMapImage.apply {
            animateTranslationY(this, height.toFloat())
            animateTranslationY(backgroundPermissionRoot, height.toFloat())
        }.visibility = View.GONE
        backgroundLocationPermissionView.visibility = View.GONE
        // The column shrinks by the gone views, so the controls a minimise slid down take their translation back.
        listOf(coverageMapLegend, locateMeButton, locationSearchButton).forEach { it.translationY = 0f }
    }

    fun hideNoPermissionCoverage() {
        layoutNoPermissionCoverage.apply {
            // An already hidden layout needs no animation.
            if (visibility == View.GONE) return
            // The tag marks a running slide animation so it is not started twice.
            if (getTag(R.id.IS_ANIMATING_TAG) as? Boolean == true) return
            setTag(R.id.IS_ANIMATING_TAG, true)
            // The search view and operator card move up with this layout so they close the space
            // it leaves; once it is gone the column closes that space, so they take it back.
            val translationY = -height.toFloat()
            animateTranslationY(operatorFilterCardView, translationY)
            animateTranslationY(locationSearchView, translationY)
            // Only the layout's own slide has an end listener. With a height of 120, translationY
            // is -120, so both cards end at -120 and subtracting -120 puts them back at 0 if they
            // started there.
            animateTranslationY(this, translationY, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    setTag(R.id.IS_ANIMATING_TAG, false)
                    visibility = View.GONE
                    operatorFilterCardView.translationY -= translationY
                    locationSearchView.translationY -= translationY
                }
            })
        }
    }

    /**
     * A visible warning shakes; a hidden one appears after 230 ms, the same duration
     * animateTranslationY uses.
     */
    fun shakeLocationDisabled() {
        if (layoutLocationDisabled.visibility == View.VISIBLE) {
            layoutLocationDisabled.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_shake))
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                layoutLocationDisabled.visibility = View.VISIBLE
            }, 230)
        }
    }

    fun hideLocationDisabled() {
        layoutLocationDisabled.visibility = View.GONE
    }

    /**
     * Hides the keyboard, scales the search button back to full size over 400 ms and enables it
     * when done, then folds the search view away through hideLocationSearch.
     */
    fun showLocationSearch() {
        view.hideKeyboard()

        locationSearchButton.run {
            visibility = View.VISIBLE
            animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(400)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        visibility = View.VISIBLE
                        isEnabled = true
                    }
                })
        }

        hideLocationSearch()
    }

    /**
     * Disables the search view at once, folds it back to -90° over 200 ms and makes it GONE, while
     * the operator card waits 200 ms, until the fold ends, before scaling back and being enabled.
     */
    private fun hideLocationSearch() {
        locationSearchView.run {
            isEnabled = false
            locationSearchButton.run {
                visibility = View.VISIBLE
            }
            locationSearchView.run {
                animate()
                    .rotationX(-90f)
                    .setDuration(200)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            visibility = View.GONE
                        }
                    })
            }
            operatorFilterCardView.run {
                animate()
                    .scaleY(1f)
                    .alpha(1f)
                    .setDuration(200)
                    .setStartDelay(200)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            visibility = View.VISIBLE
                            this@run.isEnabled = true
                        }
                    })
            }
        }
    }

    /**
     * Shows the operator and network type names, stores the settings in CoverageFilterState and
     * clears cached tiles so the overlay requests new ones; before onMapReady tileOverlay is null
     * and only the settings change.
     */
    fun displayNetworkFilterState(filterSettings: NetworkFilterSettings) {
        operatorTextView.text = filterSettings.operatorName
        networkTypeTextView.text = filterSettings.networkTypeName
        coverageViewModel.filterSettings = filterSettings
        tileOverlay?.clearTileCache()
    }

    override fun onMapViewResume() {
        mapFragment?.onResume()
        // getMapAsync is called only while map is uninitialized, so each resume before onMapReady
        // asks again and later resumes do not; with proximity on, each resume also locates the
        // user.
        if (!::map.isInitialized) mapFragment?.getMapAsync(this)
        if (viewModel.proximity) {
            viewModel.locateMe()
        }
    }

    override fun onMapViewDestroy() {
        mapFragment?.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onViewResumed()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Results go to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied with
     * the same request code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Code 10 is foreground location, so state is refreshed and the camera centres on the user;
     * code 20 is background location, so state is refreshed and the view model is told the request
     * was accepted.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            10 -> {
                viewModel.checkLocationPermission()
                viewModel.locateMe()
            }
            20 -> {
                viewModel.checkLocationPermission()
                viewModel.backgroundPermissionsRequestAccepted()
            }
        }
    }

    /**
     * A foreground denial turns proximity off, so onMapViewResume stops calling locateMe. For
     * background location the first denial refreshes state and records whether it was permanent;
     * after that, a further denial sends the user to app settings.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            10 -> {
                viewModel.proximity = false
                viewModel.checkLocationPermission()
            }
            20 -> {
                if (!permanentlyDenied) {
                    viewModel.checkLocationPermission()
                    permanentlyDenied = EasyPermissions.somePermissionPermanentlyDenied(this, perms)
                } else {
                    openAppSettings()
                }
            }
        }
    }


    /**
     * Reads default, minimum and maximum zoom from the map settings, applies the raw map style and
     * hides the built-in location button and toolbar.
     */
    override fun onMapReady(map: GoogleMap) {
        this.map = map
        val mapSettings = filterViewModel.mapSettings()
        defaultZoom = mapSettings.defaultZoom
        val minZoom = mapSettings.minZoom
        val maxZoom = mapSettings.maxZoom
        val mapStyleJson = MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_json)
        map.setMapStyle(mapStyleJson)
        map.setMinZoomPreference(minZoom)
        map.setMaxZoomPreference(maxZoom)
        map.uiSettings.isMyLocationButtonEnabled = false
        map.uiSettings.isMapToolbarEnabled = false
        // The my-location layer is switched on only with location permission, which the Maps SDK
        // requires before enabling it.
        if (permissionHelper.hasLocationPermission()) map.isMyLocationEnabled = true
        // The idle listener is registered before the initial move to MapDefaults.DEFAULT_CENTRE at
        // the default zoom.
        map.setOnCameraIdleListener(this)
        map.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                MapDefaults.DEFAULT_CENTRE,
                defaultZoom
            )
        )
        // The overlay takes its tiles from CoverageFilterState with fade-in off; keeping the
        // returned overlay lets displayNetworkFilterState clear its cache.
        this.map.let {
            val tileOverlayOptions = TileOverlayOptions()
                .fadeIn(false)
                .tileProvider(coverageViewModel)
            tileOverlay = it.addTileOverlay(tileOverlayOptions)!!
        }
    }

    override fun onCameraIdle() {
        // The zoom is kept in mapZoom and the centre is handed to the search adapter before the
        // visible bounds are read.
        mapZoom = map.cameraPosition.zoom
        val mapCentre = map.cameraPosition.target
        searchViewAdapter.mapLocation = mapCentre
        // The query box takes its north-east corner from farRight and its south-west corner from
        // nearLeft; sw supplies west longitude and south latitude, ne supplies north latitude and
        // east longitude, matching the Request argument order of north, west, south, east.
        val ne = map.projection.visibleRegion.farRight
        val sw = map.projection.visibleRegion.nearLeft
        // Besides the bounds, the Request carries the current zoom and two empty lists; it is sent
        // to preLoadCityResults on every idle.
        val request = Request(
            ne.latitude,
            sw.longitude,
            sw.latitude,
            ne.longitude,
            mapZoom,
            emptyList(),
            emptyList()
        )
        viewModel.preLoadCityResults(request)
    }

    /**
     * Centres on the location at defaultZoom; before onMapReady the map is uninitialized and the
     * update is dropped, not queued.
     */
    fun moveCameraToLocation(location: Location) {
        try {
            val update = CameraUpdateFactory.newLatLngZoom(
                LatLng(location.latitude, location.longitude),
                defaultZoom
            )
            if (::map.isInitialized) {
                map.moveCamera(update)
            }
        } catch (e: NullPointerException) {
        }
    }

    /**
     * Opens the system details page for this app, addressed by a package: URI built from the
     * context's package name; nothing happens when the fragment has no activity.
     */
    fun openAppSettings() {
        if (activity != null) {
            val uri = Uri.parse("package:" + context?.packageName)
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                uri
            )
            intent.apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            startActivity(intent)
        }
    }

}
