package q.b.e

import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

object b {
	
	@JvmStatic
	fun <T> a(clazz: Class<T>): T {
		return b(clazz, null, null)
	}
	
	@JvmStatic
	fun <T> b(
			clazz: Class<T>,
			qualifier: Qualifier?,
			parameters: ParametersDefinition?
	): T {
		// Kotlin type
		val type = (clazz as Class<*>).kotlin
		
		// Fails with an error when nothing has been started, instead of returning null.
		val kin = GlobalContext.getOrNull() ?: error("KoinApplication has not been started")
		var resolvedInstance: Any? = kin.get<Any?>(type, qualifier, parameters)
		
		// If no instance was resolved, try again
		if (resolvedInstance == null) {
			val retryKin = GlobalContext.getOrNull() ?: error("KoinApplication has not been started")
			resolvedInstance = retryKin.get<Any?>(type, qualifier, parameters)
		}
		
		// Unchecked: a null result comes back as null, even for a non-null T.
		@Suppress("UNCHECKED_CAST")
		return resolvedInstance as T
	}
	
}
