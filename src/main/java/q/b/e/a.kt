package q.b.e

import kotlin.jvm.internal.Lambda

class a(
		@JvmField val c: Class<*>,
		@JvmField val e: q.b.c.k.a?,
		@JvmField val f: (() -> q.b.c.j.a)?
) : Lambda<Any?>(0), Function0<Any?> {
	/**
	 * Each call resolves again with the captured arguments; no result is kept.
	 */
	override fun invoke(): Any? {
		return b.b(c, e, f)
	}
}
