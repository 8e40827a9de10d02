package q.b.e

object b {
	
	@JvmStatic
	fun <T> a(clazz: Class<T>): T {
		return b(clazz, null, null)
	}
	
	@JvmStatic
	fun <T> b(
			clazz: Class<T>,
			qualifier: q.b.c.k.a?,
			parameters: (() -> q.b.c.j.a)?
	): T {
		// Kotlin type
		val type = clazz.kotlin
		
		// Fails with an error when nothing has been started, instead of returning null.
		val kin = q.b.c.e.a.a ?: error("KoinApplication has not been started")
		var resolvedInstance: Any? = kin.a.a().a(type, qualifier, parameters)
		
		// If no instance was resolved, try again
		if (resolvedInstance == null) {
			val retryKin = q.b.c.e.a.a ?: error("KoinApplication has not been started")
			resolvedInstance = retryKin.a.a().a(type, qualifier, parameters)
		}
		
		// Unchecked: a null result comes back as null, even for a non-null T.
		@Suppress("UNCHECKED_CAST")
		return resolvedInstance as T
	}
	
}
