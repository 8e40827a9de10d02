/*
 * Lets callers holding a Java Class resolve instances from the global Koin context by turning the
 * class into a KClass for the lookup.
 */
package org.koin.java

import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

object KoinJavaGetter {
	
	@JvmStatic
	fun <T> get(clazz: Class<T>): T {
		return get(clazz, null, null)
	}
	
	@JvmStatic
	fun <T> get(
			clazz: Class<T>,
			qualifier: Qualifier?,
			parameters: ParametersDefinition?
	): T {
		// Kotlin type
		val type = (clazz as Class<*>).kotlin
		
		// Throws IllegalStateException if no Koin context has been started.
		val koin = GlobalContext.getOrNull() ?: error("KoinApplication has not been started")
		var resolvedInstance: Any? = koin.get<Any?>(type, qualifier, parameters)
		
		// If no instance was resolved, try again
		if (resolvedInstance == null) {
			// If the retry also yields null, null is cast to T and returned.
			val retryKoin = GlobalContext.getOrNull() ?: error("KoinApplication has not been started")
			resolvedInstance = retryKoin.get<Any?>(type, qualifier, parameters)
		}
		
		// Because of erasure this cast is not checked here, so a type mismatch fails only where
		// the caller uses the result.
		@Suppress("UNCHECKED_CAST")
		return resolvedInstance as T
	}
	
}
