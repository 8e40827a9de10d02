// Replacement for Gson's $Gson$Types members that the app reaches under their shrunk names and that Gson
// keeps package-private or private: the generic supertype lookup and its parameterized type. The real work
// is handed on to Gson.
package l.d.a.w

import com.google.gson.internal.`$Gson$Types`
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object b {
    private val genericSupertype = `$Gson$Types`::class.java
        .getDeclaredMethod("getGenericSupertype", Type::class.java, Class::class.java, Class::class.java)
        .apply { isAccessible = true }

    /** getGenericSupertype: the generic form of [toResolve] as [rawType] extends or implements it. */
    @JvmStatic
    fun d(context: Type, rawType: Class<*>, toResolve: Class<*>): Type =
        genericSupertype.invoke(null, context, rawType, toResolve) as Type

    /** Gson's parameterized type; [f] holds its type arguments. */
    class b_2(ownerType: Type?, rawType: Type, vararg typeArguments: Type) :
        ParameterizedType by `$Gson$Types`.newParameterizedTypeWithOwner(ownerType, rawType, *typeArguments) {
        @JvmField
        val f: Array<Type> = actualTypeArguments
    }
}
