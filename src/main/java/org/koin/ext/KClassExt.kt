/*
 * Caches each KClass's Java class name so later lookups skip reflection.
 */
package org.koin.ext

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

object KClassExt {
	
	@JvmField
	val classNames: MutableMap<KClass<*>, String> = ConcurrentHashMap()
	
	@JvmStatic
	fun getFullName(kClass: KClass<*>): String {
		var name = classNames[kClass]
		if (name == null) {
			name = kClass.java.name as String
			classNames[kClass] = name
		}
		return name
	}
	
}
