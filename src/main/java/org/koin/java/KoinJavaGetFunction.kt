/*
 * Puts a class, qualifier and parameters into a no-argument function that resolves a fresh lookup
 * through KoinJavaGetter.get each time it is invoked.
 */
package org.koin.java

import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class KoinJavaGetFunction(
		@JvmField val clazz: Class<*>,
		@JvmField val qualifier: Qualifier?,
		@JvmField val parameters: ParametersDefinition?
) : Lambda<Any?>(0), Function0<Any?> {
	override fun invoke(): Any? {
		return KoinJavaGetter.get(clazz, qualifier, parameters)
	}
}
