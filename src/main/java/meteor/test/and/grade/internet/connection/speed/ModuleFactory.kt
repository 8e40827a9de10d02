/*
 * Builds view models for the Koin container from a scope, with mode picking the kind: 0 gives
 * CoverageMapViewModel and 1 gives FilterSettingsViewModel.
 */
package meteor.test.and.grade.internet.connection.speed

import kotlin.jvm.internal.Lambda
import app.coverage.map.android.client.core.main.data.Repository
import app.coverage.viewmodel.CoverageMapViewModel
import app.config.FilterSettingsViewModel
import lib.core.android.injection.scope.ScopeExtensions
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class ModuleFactory(@JvmField val mode: Int): Lambda<Any?>(2), Function2<Scope, DefinitionParameters, Any?> {
	
	/**
	 * Each call builds a new instance from dependencies looked up in the given scope; the
	 * definition parameters are not read.
	 */
	override operator fun invoke(scope: Scope, parameters: DefinitionParameters): Any = when(mode) {
		0 -> { CoverageMapViewModel(ScopeExtensions.resolveFromScope(scope), scope.get<Repository>(Repository::class, null, null)) }
		1 -> { FilterSettingsViewModel(ScopeExtensions.resolveFromScope(scope)) }
		else -> throw NullPointerException()
	}
	
	companion object {
		@JvmField
		val singleInstance = ModuleFactory(0)
		@JvmField
		val factoryInstance = ModuleFactory(1)
	}
}
