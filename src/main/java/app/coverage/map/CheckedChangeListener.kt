/*
 * Handles one network-type checkbox in the coverage filter dialog, copying its new state into the
 * shared NetworkFilterSettings and then calling the fragment view model's applyFilterSettings.
 * Before accepting an uncheck, it reads the other boxes from dialogView. If none would stay
 * selected, it sets the EmptySelection view state, re-checks the box and leaves settings
 * unchanged.
 */
package app.coverage.map

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import meteor.test.and.grade.internet.connection.speed.R
import app.coverage.model.NetworkFilterSettings
import app.coverage.viewmodel.CoverageMapViewState

/**
 * type picks the box handled: 0 is 2G, 1 is 4G, 2 is 5G.
 */
class CheckedChangeListener(
        @JvmField val type: Int,
        @JvmField val fragment: CoverageMapFragment,
        @JvmField val dialogView: View,
        @JvmField val settings: NetworkFilterSettings,
): CompoundButton.OnCheckedChangeListener {
	
	/**
	 * The outcome depends on other boxes' current state, read from dialogView at each call, so the
	 * dialog must already hold all three boxes.
	 */
	override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
		when (type) {
			0 -> {
				if (!isChecked) {
					
					// 5G counts as selected only if it is visible and checked: with 4G unchecked
					// and 5G hidden but checked, unchecking 2G is still refused.
					if (!dialogView.findViewById<AppCompatCheckBox>(R.id.checkBox4g).isChecked && ((dialogView)
									.findViewById<AppCompatCheckBox>(R.id.checkBox5g).visibility != View.VISIBLE || !(dialogView)
									.findViewById<AppCompatCheckBox>(R.id.checkBox5g).isChecked)) {
						
						// prevent empty selection
						fragment.coverageViewModel.setViewState(CoverageMapViewState.EmptySelection)
						(dialogView)
								.findViewById<AppCompatCheckBox>(R.id.checkBox2g).isChecked = true
						// Returning here skips the settings write and filter refresh for the
						// refused uncheck.
						return
					}
				}
				
				// A check always passes through to here; only unchecks are tested.
				settings.show2g = isChecked
				fragment.coverageViewModel.applyFilterSettings()
			}
			1 -> {
				if (!isChecked) {
					if (!dialogView.findViewById<AppCompatCheckBox>(R.id.checkBox2g).isChecked && ((dialogView)
									.findViewById<AppCompatCheckBox>(R.id.checkBox5g).visibility != View.VISIBLE || !(dialogView)
									.findViewById<AppCompatCheckBox>(R.id.checkBox5g).isChecked)) {
						
						// prevent empty selection
						fragment.coverageViewModel.setViewState(CoverageMapViewState.EmptySelection)
						(dialogView)
								.findViewById<AppCompatCheckBox>(R.id.checkBox4g).isChecked = true
						return
					}
				}
				
				settings.show4g = isChecked
				fragment.coverageViewModel.applyFilterSettings()
			}
			2 -> {
				if (!isChecked) {
					// Unlike the other branches, this test ignores visibility, since it looks only
					// at the 2G and 4G boxes.
					if (!dialogView.findViewById<AppCompatCheckBox>(R.id.checkBox2g).isChecked && !(dialogView)
									.findViewById<AppCompatCheckBox>(R.id.checkBox4g).isChecked) {
						
						// prevent empty selection
						fragment.coverageViewModel.setViewState(CoverageMapViewState.EmptySelection)
						(dialogView)
								.findViewById<AppCompatCheckBox>(R.id.checkBox5g).isChecked = true
						return
					}
				}
				
				settings.show5g = isChecked
				fragment.coverageViewModel.applyFilterSettings()
			}
			else -> throw NullPointerException()
		}
	}
	
}
