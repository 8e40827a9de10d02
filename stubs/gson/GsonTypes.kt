// Replacement for Gson's $Gson$Types members that the app calls and that Gson keeps package-private or
// private: the generic supertype lookup and its parameterized type. The real work is handed on to Gson.
package gson

import com.google.gson.internal.`$Gson$Types`
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object GsonTypes {
    private val genericSupertype = `$Gson$Types`::class.java
        .getDeclaredMethod("getGenericSupertype", Type::class.java, Class::class.java, Class::class.java)
        .apply { isAccessible = true }

    /** getGenericSupertype: the generic form of [toResolve] as [rawType] extends or implements it. */
    @JvmStatic
    fun getGenericSupertype(context: Type, rawType: Class<*>, toResolve: Class<*>): Type =
        genericSupertype.invoke(null, context, rawType, toResolve) as Type

    /** Gson's parameterized type; [typeArguments] holds its type arguments. */
    class ParameterizedTypeImpl(ownerType: Type?, rawType: Type, vararg typeArguments: Type) :
        ParameterizedType by `$Gson$Types`.newParameterizedTypeWithOwner(ownerType, rawType, *typeArguments) {
        /**
         * equals, hashCode and toString stay Object's, unlike Gson's structural ones.
         */
        @JvmField
        val typeArguments: Array<Type> = actualTypeArguments
    }
}
