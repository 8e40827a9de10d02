/*
 * Drives the coverage map screen through its views and checks three outputs: lines logged under
 * the "GoogleMap" tag, the request paths CoverageServer recorded, and view state. Each test calls
 * start() itself, so any location and permission setup done before that call is in place when the
 * fragment first runs. Helpers poll for asynchronous loads, decode tile paths and consume started
 * activities, and assertControlsOnScreen checks positions with translations applied.
 */
package app.coverage

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import app.CoverageAppTest
import app.config.FilterSettingsViewModel
import app.coverage.model.NetworkFilterSettings
import app.coverage.tiles.CoverageFilterState
import app.coverage.viewmodel.CoverageMapViewModel
import app.coverage.viewmodel.CoverageMapViewState
import meteor.test.and.grade.internet.connection.speed.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder

class CoverageMapFragmentTest : CoverageAppTest() {

    /**
     * This is read through the current fragment on each access; before start() it throws because
     * controller is not yet set.
     */
    private val viewModel get() = fragment.viewModel

    private fun citiesInView(): List<String> {
        waitFor("the cities of the visible box") {
            // loadCities is called on every poll until the state is a Cities with at least one
            // name, so a load still running or an empty result keeps it waiting.
            viewModel.loadCities()
            (viewModel.state.value as? CoverageMapViewState.Cities)?.cities?.isNotEmpty() == true
        }
        return (viewModel.state.value as CoverageMapViewState.Cities).cities.map { it.name }
    }

    /**
     * Decoding turns %2C back into commas, so assertions can compare types=2g,4g,5g literally.
     */
    private fun tileRequests() = server.requests.filter { it.startsWith("/tiles/") }.map { URLDecoder.decode(it, "UTF-8") }

    /**
     * Takes started activities one by one until an app-details settings intent appears or none are
     * left. Taken ones are gone, so a later call sees only newer starts.
     */
    private fun settingsOpened() = generateSequence { shadowOf(activity).nextStartedActivity }
        .any { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }

    /**
     * Throws NoSuchElementException if no camera line was logged.
     */
    private fun lastCamera() = mapLog().last { it.startsWith("camera: ") }

    private fun assertDrawnInside(id: Int) = view<View>(id).run {
        // A view counts as inside when its top and bottom, both shifted by translationY, lie
        // between 0 and the parent's height; the failure message carries both.
        val drawn = "${resources.getResourceEntryName(id)} drawn at ${top + translationY}..${bottom + translationY}"
        assertTrue("$drawn in ${(parent as View).height}", top + translationY >= 0 && bottom + translationY <= (parent as View).height)
    }

    /** The operator card, the opened search view and "Locate me" are drawn where the user can tap them. */
    private fun assertControlsOnScreen() {
        assertDrawnInside(R.id.operatorFilterCardView)
        assertDrawnInside(R.id.locateMeButton)
        // Search must be opened to check the search view, and the idle calls advance the looper so
        // the open and close animations finish before the next check.
        view<Button>(R.id.locationSearchButton).performClick()
        idle(500)
        assertDrawnInside(R.id.locationSearchView)
        view<Button>(R.id.searchCloseButton).performClick()
        idle(1000)
    }

    @Test
    fun startShowsTheMapWithStyleZoomLimitsCentreAndOverlay() {
        start()
        assertTrue(GlobalContext.get().get<FilterSettingsViewModel>() is FilterSettingsViewModel)
        assertTrue(viewModel is CoverageMapViewModel)
        // Only the first five map log lines are compared, in this order; the camera starts at
        // 51.5074,-0.1278 with zoom 10.
        assertEquals(
            listOf("style loaded: 2 rules", "min zoom: 4.0", "max zoom: 16.0", "camera: 51.5074,-0.1278 zoom 10.0", "tile overlay added"),
            mapLog().take(5)
        )
    }

    @Test
    fun tilesAreFetchedForTheCurrentFilter() {
        start()
        waitFor("a tile") { mapLog().any { it.startsWith("tile 10/511/340: ") && it.endsWith(" bytes") } }
        // Tile 10/511/340 holds the starting centre in web-map tiling: x = floor(179.8722 / 360 ×
        // 1024) = 511, and latitude 51.5074 gives y = 340. Exactly one tile request is expected,
        // with an empty operator and the default types.
        assertEquals(listOf("/tiles/10/511/340.png?operator=&types=2g,4g,5g"), tileRequests())
    }

    @Test
    fun cameraIdleLoadsTheCitiesOfTheVisibleBox() {
        start()
        assertEquals(listOf("Westminster", "Camden", "Camberwell", "Croydon", "Wembley", "Walthamstow", "Wimbledon", "Greenwich"), citiesInView())
        // single fails unless cities were requested exactly once, and the query is split into
        // name-value pairs.
        val query = server.requests.single { it.startsWith("/cities?") }.substringAfter('?').split('&')
            .associate { it.substringBefore('=') to it.substringAfter('=') }
        // The sent box must contain the starting centre on both axes.
        assertTrue(query.getValue("west").toDouble() < -0.1278 && query.getValue("east").toDouble() > -0.1278)
        assertTrue(query.getValue("south").toDouble() < 51.5074 && query.getValue("north").toDouble() > 51.5074)
    }

    @Test
    fun anUnreachableServerLeavesTheScreenWithoutCitiesOrTiles() {
        // With the server stopped first, every request fails: the tile is logged as none, cities
        // become an empty list and the filter card stays visible.
        server.stop()
        start()
        waitFor("the tile answer") { mapLog().any { it.startsWith("tile ") } }
        assertTrue(mapLog().contains("tile 10/511/340: none"))
        viewModel.loadCities()
        assertEquals(CoverageMapViewState.Cities(emptyList()), viewModel.state.value)
        assertEquals(View.VISIBLE, view<View>(R.id.operatorFilterCardView).visibility)
    }

    @Test
    fun citySearchListsMatchesNearestFirstAndMovesTheCamera() {
        start()
        // Waits for the visible cities first; the search results asserted below are among them.
        citiesInView()
        view<Button>(R.id.locationSearchButton).performClick()
        idle(500)
        assertEquals(View.VISIBLE, view<View>(R.id.locationSearchView).visibility)
        assertEquals(View.GONE, view<View>(R.id.operatorFilterCardView).visibility)
        val results = view<ListView>(R.id.searchResults)
        // No city matches "zzz", so the list is empty after one idle.
        view<EditText>(R.id.searchText).setText("zzz")
        idle()
        assertEquals(0, results.adapter.count)
        view<EditText>(R.id.searchText).setText("cam")
        waitFor("search results") { results.adapter.count > 0 }
        // The matches for "cam" are Camden then Camberwell, and clicking the first moves the
        // camera to Camden at the same zoom 10.
        assertEquals(listOf("Camden", "Camberwell"), (0 until results.adapter.count).map { results.adapter.getItem(it).toString() })
        results.performItemClick(null, 0, 0)
        idle()
        assertEquals("camera: 51.539,-0.1426 zoom 10.0", lastCamera())
        // Closing search must bring back the filter card and an enabled search button.
        view<Button>(R.id.searchCloseButton).performClick()
        idle(1000)
        assertEquals(View.GONE, view<View>(R.id.locationSearchView).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.operatorFilterCardView).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.locationSearchButton).visibility)
        assertTrue(view<View>(R.id.locationSearchButton).isEnabled)
    }

    @Test
    fun locateMeAsksForPermissionThenMovesTheCameraOrShowsTheBanner() {
        // Location is enabled and a last GPS fix is set before start(), so the fragment finds them
        // when it first runs.
        val locationManager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locationManager.setLocationEnabled(true)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 51.45
            longitude = -0.97
            time = 1
        })
        start()
        view<Button>(R.id.locateMeButton).performClick()
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Robolectric only records permission requests. So the grant is made on the shadow and the
        // result is delivered by hand: request code 10, grant result 0 (PERMISSION_GRANTED).
        fragment.onRequestPermissionsResult(10, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(0))
        idle()
        assertEquals("camera: 51.45,-0.97 zoom 10.0", lastCamera())
        assertTrue(viewModel.proximity)

        // With location services off, one tap shows the disabled banner and a second tap animates
        // it.
        locationManager.setLocationEnabled(false)
        val banner = view<View>(R.id.layoutLocationDisabled)
        view<Button>(R.id.locateMeButton).performClick()
        idle(300)
        assertEquals(View.VISIBLE, banner.visibility)
        view<Button>(R.id.locateMeButton).performClick()
        assertNotNull(banner.animation)
        locationManager.setLocationEnabled(true)
        // Once location is back on, the banner is expected to be gone only after a pause and
        // resume.
        controller.pause().resume()
        idle()
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun permissionPanelAndBackgroundLocationCard() {
        start()
        // Without location permission, the panel's settings button opens app-details settings.
        view<Button>(R.id.btSettingsPermissionMapFragment).performClick()
        assertTrue(settingsOpened())

        // Granting fine location and resuming hides the no-permission panel and shows the
        // background location card.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        controller.pause().resume()
        idle(1000)
        assertEquals(View.GONE, view<View>(R.id.layoutNoPermissionCoverage).visibility)
        assertControlsOnScreen()
        val card = view<View>(R.id.backgroundLocationPermissionView)
        val mapImage = view<View>(R.id.locationPermissionMapImage)
        assertEquals(View.VISIBLE, card.visibility)

        // Minimising moves locateMe down by the card's height and makes the map image clickable;
        // clicking the image restores the card and drops the listener.
        view<Button>(R.id.minimiseButton).performClick()
        idle(500)
        assertTrue(mapImage.hasOnClickListeners())
        assertEquals(card.height.toFloat(), view<View>(R.id.locateMeButton).translationY)
        mapImage.performClick()
        idle(500)
        assertFalse(mapImage.hasOnClickListeners())
        assertEquals(0f, card.translationY)
        view<Button>(R.id.minimiseButton).performClick()
        idle(500)

        val background = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        view<Button>(R.id.learnHowButton).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(Manifest.permission.ACCESS_BACKGROUND_LOCATION in shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // Request code 20 with result -1 (PERMISSION_DENIED): the first refusal opens nothing, and
        // the second opens app-details settings.
        fragment.onRequestPermissionsResult(20, background, intArrayOf(-1))
        assertFalse(settingsOpened())
        fragment.onRequestPermissionsResult(20, background, intArrayOf(-1))
        assertTrue(settingsOpened())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // Once the permission is granted, the card and its map image are gone, and the controls
        // are checked again in the layout without them.
        fragment.onRequestPermissionsResult(20, background, intArrayOf(0))
        idle(1000)
        assertEquals(View.GONE, card.visibility)
        assertEquals(View.GONE, mapImage.visibility)
        assertControlsOnScreen()
    }

    private fun openFilter(): View {
        view<View>(R.id.operatorContainer).performClick()
        idle()
        // Returns the root of the view holding the dialog's 2G checkbox; !! throws if the dialog
        // lacks checkBox2g.
        return (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.checkBox2g)!!.rootView
    }

    /**
     * performClick toggles, so this unchecks only a box that is checked.
     */
    private fun AppCompatCheckBox.uncheck() = apply { performClick() }

    @Test
    fun networkFilterUpdatesTheTextAndTilesAndRefusesAnEmptySelection() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        start()
        val card = view<View>(R.id.operatorFilterCardView)
        // With permission granted before start(), the card sits at its top margin with no offset.
        assertEquals((card.layoutParams as ViewGroup.MarginLayoutParams).topMargin.toFloat(), card.top + card.translationY)
        waitFor("the first tile") { tileRequests().isNotEmpty() }
        var dialog = openFilter()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.checkBox5g).visibility)
        // Unchecking 4G leaves 2G and 5G, shown as "2G, 5G" and requested as types=2g,5g.
        dialog.findViewById<AppCompatCheckBox>(R.id.checkBox4g).uncheck()
        idle()
        assertEquals("2G, 5G", view<android.widget.TextView>(R.id.networkTypeTextView).text.toString())
        waitFor("a tile with the new filter") { tileRequests().any { it.endsWith("types=2g,5g") } }

        dialog.findViewById<AppCompatCheckBox>(R.id.checkBox2g).uncheck()
        // After 2G is unchecked, unchecking 5G would leave nothing, so it stays checked and the
        // empty-selection toast shows.
        val fiveG = dialog.findViewById<AppCompatCheckBox>(R.id.checkBox5g).uncheck()
        idle()
        assertTrue(fiveG.isChecked)
        assertEquals(app.getString(R.string.message_empty_selection), ShadowToast.getTextOfLatestToast())

        // 4G off and has5g false hide 5G, leaving 2G as the only visible option, and unchecking it
        // is refused the same way.
        fragment.coverageViewModel.filterSettings = NetworkFilterSettings("", show4g = false, show5g = true, has5g = false)
        // Reset so the toast check below can only see a toast from this step.
        ShadowToast.reset()
        dialog = openFilter()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.checkBox5g).visibility)
        val twoG = dialog.findViewById<AppCompatCheckBox>(R.id.checkBox2g).uncheck()
        idle()
        assertTrue(twoG.isChecked)
        assertEquals(app.getString(R.string.message_empty_selection), ShadowToast.getTextOfLatestToast())
        // The CoverageFilterState single from Koin must still have 2G on.
        assertTrue(GlobalContext.get().get<CoverageFilterState>().filterSettings.show2g)
    }
}
