package unnamed

import kotlin.jvm.internal.Lambda
import app.coverage.map.android.client.core.main.data.Repository
import app.coverage.map.android.client.core.main.viewmodel.RepositoryViewModel
import app.coverage.map.android.client.core.main.viewmodel.StandaloneViewModel
import lib.core.android.injection.scope.ScopeExtensions

class ModuleFactory(@JvmField val mode: Int): Lambda<Any?>(2), Function2<q.b.c.m.a, q.b.c.j.a, Any?> {
	
	/**
	 * Mode 0 also resolves a Repository from the scope; mode 1 takes only the scope-resolved
	 * argument.
	 */
	override operator fun invoke(scope: q.b.c.m.a, parameters: q.b.c.j.a): Any = when(mode) {
		0 -> { RepositoryViewModel(ScopeExtensions.resolveFromScope(scope), scope.a(Repository::class, null, null) as Repository) }
		1 -> { StandaloneViewModel(ScopeExtensions.resolveFromScope(scope)) }
		else -> throw NullPointerException()
	}
	
	/**
	 * These two instances are shared, but each invoke builds a new view model.
	 */
	companion object {
		@JvmField
		val singleInstance = ModuleFactory(0)
		@JvmField
		val factoryInstance = ModuleFactory(1)
	}
}
