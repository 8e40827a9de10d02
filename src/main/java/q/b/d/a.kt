package q.b.d

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

object a {
	
	@JvmField
	val a: MutableMap<KClass<*>, String> = ConcurrentHashMap()
	
	/**
	 * Concurrent misses may both store the name, and each stores the same value.
	 */
	@JvmStatic
	fun getFullName(kClass: KClass<*>): String {
		var name = a[kClass]
		if (name == null) {
			name = kClass.java.name as String
			a[kClass] = name
		}
		return name
	}
	
}
