package lib.core.android.injection.scope

import org.koin.core.scope.Scope

/**
 * T is reified, so it must be inferable at each call site.
 */
object ScopeExtensions {
    /** Resolves the type the caller expects from the scope. */
    inline fun <reified T : Any> resolveFromScope(scope: Scope): T = scope.get(T::class)
}
