/*
 * Hosts the coverage map as its only screen and forwards its resume and destroy calls to the
 * attached fragment when that fragment implements MapViewLifecycleListener.
 */
package app.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.base.MapViewLifecycleListener
import app.coverage.map.CoverageMapFragment

/** The launcher activity: shows the coverage map and passes its own lifecycle on to the map view. */
class MainActivity : AppCompatActivity(), FragmentListener {

    private var mapViewListener: MapViewLifecycleListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; after a restore the fragment manager brings the fragment back
        // itself, and commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, CoverageMapFragment())
                .commitNow()
        }
    }

    override fun attachFragment(fragment: Fragment) {
        mapViewListener = fragment as? MapViewLifecycleListener
    }

    override fun onResume() {
        super.onResume()
        mapViewListener?.onMapViewResume()
    }

    override fun onDestroy() {
        mapViewListener?.onMapViewDestroy()
        super.onDestroy()
    }
}
