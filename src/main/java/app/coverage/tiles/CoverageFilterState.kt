/*
 * Serves coverage tiles for the map overlay and holds the network filter they are drawn for.
 * Callers change filterSettings, then call applyFilterSettings so observers see the new filter;
 * tiles fetched after that use it.
 */
package app.coverage.tiles

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.coverage.map.android.client.core.main.data.Repository
import app.coverage.model.NetworkFilterSettings
import app.coverage.viewmodel.CoverageMapViewState
import app.util.getNetworkName
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider

/**
 * The coverage overlay's tile source: each tile is fetched for the current [filterSettings].
 * Filter changes reach the screen through [viewState].
 */
class CoverageFilterState(context: Context, private val repository: Repository) : TileProvider {

    /**
     * Starts with the current network's operator and every type on; the 5G type is offered only
     * from Android 10.
     */
    @Volatile
    var filterSettings = NetworkFilterSettings(
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).getNetworkName(),
        has5g = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    )

    /**
     * Seeded with the starting filter, so the first observer gets it at once.
     */
    private val state = MutableLiveData<CoverageMapViewState>(CoverageMapViewState.NetworkFilter(filterSettings))
    val viewState: LiveData<CoverageMapViewState> get() = state

    /**
     * LiveData.setValue must run on the main thread.
     */
    fun setViewState(viewState: CoverageMapViewState) {
        state.value = viewState
    }

    fun applyFilterSettings() = setViewState(CoverageMapViewState.NetworkFilter(filterSettings))

    /**
     * A failed or empty fetch gives NO_TILE, so that tile is left blank.
     */
    override fun getTile(x: Int, y: Int, zoom: Int): Tile =
        repository.tile(x, y, zoom, filterSettings)?.let { Tile(TILE_SIZE, TILE_SIZE, it) } ?: TileProvider.NO_TILE

    companion object {
        const val TILE_SIZE = 256
    }
}
