package q.b.e

import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class a(
		@JvmField val c: Class<*>,
		@JvmField val e: Qualifier?,
		@JvmField val f: ParametersDefinition?
) : Lambda<Any?>(0), Function0<Any?> {
	/**
	 * Each call resolves again with the captured arguments; no result is kept.
	 */
	override fun invoke(): Any? {
		return b.b(c, e, f)
	}
}
