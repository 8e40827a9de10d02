/*
 * Holds stand-alone helpers: null-aware JSON and map access, telephony network codes mapped to
 * names and app enums, reflection over generic types, quiet close, sleep and file reads, log text
 * for intents, jobs and bundles, SQLite trimming and meta-column schema, routine actions,
 * permission callbacks, Koin lookups and coroutine starters. Most functions work alone. The linked
 * paths are these: toRoutineBundle writes the extra keys that handleRoutineAction reads;
 * MetaColumn drives getMetaValue, putMetaValues and the column builders through sqlType;
 * requestPermissions feeds onRequestPermissionsResult; runWithContext and launchCoroutine build on
 * startUndispatched and startCancellable. The file-level suppression allows calls into internal
 * kotlinx.coroutines declarations.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.content.BroadcastReceiver
import android.content.ComponentCallbacks
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_GSM
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS
import android.telephony.TelephonyManager.NETWORK_TYPE_UNKNOWN
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.google.gson.internal.`$Gson$Types`
import app.config.ConfigProvider
import app.data.DatabaseHelper
import app.data.VersionInfo
import app.event.RoutineEvents
import app.executor.ExecutorProvider
import app.routine.Routine
import app.routine.RoutineAction
import app.routine.RoutineHandler
import app.routine.RoutineManagerInterface
import gson.GsonTypes
import coroutines.AbstractCoroutine
import coroutines.ScopeCoroutine
import kotlinx.coroutines.DisposableHandle
import coroutines.UndispatchedCoroutine
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.Job
import kotlinx.coroutines.unboxState
import coroutines.LazyStandaloneCoroutine
import kotlinx.coroutines.CoroutineStart
import coroutines.DispatchedCoroutine
import coroutines.StandaloneCoroutine
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.systemProp
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.handleCoroutineExceptionImpl
import java.io.BufferedReader
import java.io.Closeable
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.GenericArrayType
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import java.sql.Time
import java.util.Arrays
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.reflect.KClass
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newCoroutineContext
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import okhttp3.HttpUrl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.error.MissingAndroidContextException
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.core.definition.BeanDefinition
import org.koin.core.error.DefinitionOverrideException
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope
import org.koin.ext.KClassExt
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import sdk.api.SdkClient
import sdk.api.data.Repository
import sdk.api.data.table.Table
import sdk.api.task.Task
import sdk.api.task.TaskRunner
import sdk.core.SdkLocator
import sdk.core.network.NetworkGeneration
import sdk.core.network.NetworkType
import sdk.legacy.db.ColumnDefinition
import sdk.legacy.db.ColumnType
import sdk.legacy.network.NetworkGenerationLegacy
import sdk.legacy.network.NetworkGenerationM
import sdk.legacy.network.NetworkTypeGroup

/**
 * Returns null only when the key is absent. A key that is present but holds a non-numeric value
 * still gives optLong's fallback of 0, and a numeric string such as "12" is coerced to 12.
 */
fun JSONObject.getLongIfKeyPresent(key: String): Long? {
    return if (has(key)) {
        optLong(key)
    } else {
        null
    }
}

/**
 * Same contract as getLongIfKeyPresent: null means absent, and a present non-numeric value gives
 * optInt's fallback of 0.
 */
fun JSONObject.getIntIfKeyPresent(key: String): Int? {
    return if (has(key)) {
        optInt(key)
    } else {
        null
    }
}

/**
 * Unlike the sibling getters, this does no coercion. Only values held as Float, Double or Int
 * convert. A present value held as Long or as a String gives null, the same as an absent key.
 */
fun JSONObject.getFloatIfKeyPresent(key: String): Float? {
    if (has(key)) {
        // get is safe here because has(key) was checked first, so the JSONException that get
        // throws for a missing key cannot occur.
        val value = get(key)
        return when(value) {
            is Float -> value
            is Double -> value.toFloat()
            is Int -> value.toFloat()
            else -> null
        }
    } else {
        return null
    }
}

/**
 * A present but non-numeric value gives optDouble's fallback, NaN, not null.
 */
fun JSONObject.getDoubleIfKeyPresent(key: String): Double? {
    return if (has(key)) {
        optDouble(key)
    } else {
        null
    }
}

/**
 * A present value that is neither a boolean nor a "true"/"false" string gives optBoolean's
 * fallback of false.
 */
fun JSONObject.getBooleanIfKeyPresent(key: String): Boolean? {
    return if (has(key)) {
        optBoolean(key)
    } else {
        null
    }
}

/**
 * A present non-string value is converted to text by optString, so only an absent key gives null.
 */
fun JSONObject.getStringIfKeyPresent(key: String): String? {
    return if (has(key)) {
        optString(key)
    } else {
        null
    }
}

/**
 * Skipping null leaves any existing entry for key as it was, instead of passing null to put.
 */
fun JSONObject.putIfNotNull(key: String, value: Any?) {
    if (value != null) {
        put(key, value)
    }
}

/**
 * A null value neither inserts nor removes, so an earlier mapping for key survives.
 */
fun <K, V> HashMap<K, V>.putIfNotNull(key: K, value: V?) {
    if (value != null) {
        put(key, value)
    }
}

/** The put-if-not-null helpers above, in the form the report mappers call them. */
object MapUtils {
    /**
     * The JvmStatic functions let Java callers write MapUtils.putIfNotNull(...) without the
     * Kt-suffixed file class.
     */
    @JvmStatic
    fun <K, V> putIfNotNull(map: HashMap<K, V>, key: K, value: V?) = map.putIfNotNull(key, value)

    @JvmStatic
    fun putIfNotNull(json: JSONObject, key: String, value: Any?) = json.putIfNotNull(key, value)
}

/**
 * Every index is read with getString, so, unlike copyToStringList, elements are not filtered by
 * type and a failing read propagates.
 */
fun JSONArray.toStringList(): List<String> {
    val list = mutableListOf<String>()
    (0 until length()).mapTo(list) { getString(it) }
    return list
}

/**
 * Elements are appended one by one with put, in list order; an empty list gives an empty
 * JSONArray.
 */
fun <T> List<T>.toJsonArray(): JSONArray {
    val array = JSONArray()
    forEach {
        array.put(it)
    }
    return array
}

/**
 * Prints the stack trace of e to standard error.
 */
fun logException(msg: String, e: Exception) {
    e.printStackTrace()
}

/**
 * Returns the same ContentValues it was given, so calls can be chained, as putMetaValues does.
 */
fun putValue(values: ContentValues, key: String, value: Any?): ContentValues {
    when (value) {
        // Null is stored as an empty string, so the column gets empty text rather than SQL NULL.
        null -> values.put(key, "")
        is Boolean -> values.put(key, value)
        is String -> values.put(key, value)
        is Int -> values.put(key, value)
        is Long -> values.put(key, value)
        is Float -> values.put(key, value)
        is Double -> values.put(key, value)
        else -> {
            // Any type without a typed ContentValues overload is stored as its toString() text.
            values.put(key, value.toString())
        }
    }
    return values
}

/**
 * Returns true if this method should have a request body.
 */
val String.httpMethodRequiresRequestBody: Boolean
    get() {
        // The comparison is exact and case-sensitive, so "post" returns false.
        return this == "POST" || this == "PATCH" || this == "PUT" || this == "MOVE"
    }

/**
 * Returns true if this method permits a request body. GET and HEAD do not.
 */
val String.httpMethodPermitsRequestBody: Boolean
    get() {
        // Every other string, including unknown or lower-case verbs, counts as permitting a body.
        return this != "GET" && this != "HEAD"
    }

/**
 * Returns a new [String] composed of the url and query.
 */
fun HttpUrl.getUrlWithQuery(): String {
    // Scheme, host and port are left out. For path "/a/b" and query "x=1" the result is
    // "/a/b?x=1"; with no query it is just "/a/b".
    val baseUrl = this.encodedPath()
    val query = this.encodedQuery()
    return if (query != null) {
        "$baseUrl?$query"
    } else {
        baseUrl
    }
}

/**
 * Uses the identity hash, so an overridden hashCode has no effect. An identity hash of 255 gives
 * "ff".
 */
fun Any.identityHashHex(): String {
    return Integer.toHexString(System.identityHashCode(this))
}

/**
 * Anonymous classes have an empty simple name, so this can return "".
 */
val Any.simpleClassName: String
    get() = this::class.java.simpleName

/**
 * Returns -1 when the package lookup fails with NameNotFoundException or NullPointerException.
 */
fun Context.getAppVersionCode(): Long {
    return try {
        val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        // From API 28 the long version code is read; older releases only have the int versionCode,
        // which is widened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pInfo.longVersionCode
        } else {
            pInfo.versionCode.toLong()
        }
    } catch (e: PackageManager.NameNotFoundException) {
        -1
    } catch (e: NullPointerException) {
        -1
    }
}

/**
 * Returns -1 when the package info or its application info cannot be read.
 */
val Context.targetSdkVersion: Int
    get() {
        try {
            val info = packageManager.getPackageInfo(packageName, 0)
            return info.applicationInfo.targetSdkVersion
        } catch (e: PackageManager.NameNotFoundException) {
        } catch (e: NullPointerException) {
        }

        return -1
    }

/**
 * Uses the application context. Times are rounded to at least a minute, and times more than a week
 * away are shown as an absolute date by DateUtils.
 */
fun getRelativeTimeString(millis: Long): String {
    return DateUtils.getRelativeDateTimeString(
        Application.getContext(),
        millis,
        DateUtils.MINUTE_IN_MILLIS,
        DateUtils.WEEK_IN_MILLIS,
        DateUtils.FORMAT_ABBREV_RELATIVE
    ).toString()
}

/**
 * If both names are non-blank and differ, both are joined with the SIM name first: SIM "A" and
 * network "B" give "A | B". If only one is non-blank, that one is returned; if neither is, "" is
 * returned.
 */
fun TelephonyManager.getNetworkName(): String = when {
    networkOperatorName.isNullOrBlank().not() && simOperatorName.isNullOrBlank()
        .not() -> when {
        networkOperatorName != simOperatorName -> "$simOperatorName | $networkOperatorName"
        else -> networkOperatorName
    }
    simOperatorName.isNullOrBlank().not() -> simOperatorName
    networkOperatorName.isNullOrBlank().not() -> networkOperatorName
    else -> ""
}

/**
 * Despite the parameter name, this takes a TelephonyManager network type code. A code not listed,
 * for example 99, comes back as its decimal text "99".
 */
fun getNetworkTypeName(generation: Int): String {
    return when (generation) {
        NETWORK_TYPE_UNKNOWN -> "unknown"
        NETWORK_TYPE_GPRS -> "GPRS"
        NETWORK_TYPE_EDGE -> "EDGE"
        NETWORK_TYPE_UMTS -> "UMTS"
        NETWORK_TYPE_CDMA -> "CDMA"
        NETWORK_TYPE_EVDO_0 -> "EVDO 0"
        NETWORK_TYPE_EVDO_A -> "EVDO A"
        NETWORK_TYPE_1xRTT -> "1xRTT"
        NETWORK_TYPE_HSDPA -> "HSDPA"
        NETWORK_TYPE_HSUPA -> "HSUPA"
        NETWORK_TYPE_HSPA -> "HSPA"
        NETWORK_TYPE_IDEN -> "iDEN"
        NETWORK_TYPE_EVDO_B -> "EVDO B"
        NETWORK_TYPE_LTE -> "LTE"
        NETWORK_TYPE_EHRPD -> "eHRPD"
        NETWORK_TYPE_HSPAP -> "HSPAP"
        NETWORK_TYPE_GSM -> "GSM"
        NETWORK_TYPE_TD_SCDMA -> "TD SCDMA"
        NETWORK_TYPE_IWLAN -> "IWLAN"
        else -> "$generation"
    }
}

/**
 * Delegates to getSystemPropertyLong with the bounds widened. Because the parsed value must lie in
 * min..max, and both are Ints, the final toInt cannot overflow.
 */
fun getIntEnv(key: String, default: Int, min: Int = 1, max: Int = Int.MAX_VALUE): Int {
    return getSystemPropertyLong(key, default.toLong(), min.toLong(), max.toLong()).toInt()
}

/**
 * Codes not listed, such as IWLAN, GSM, TD_SCDMA or any newer type, fall to UNKNOWN. EDGE alone
 * maps to TWO_G_P.
 */
fun toNetworkGeneration(raw: Int): NetworkGeneration {
    return when (raw) {
        NETWORK_TYPE_UNKNOWN -> NetworkGeneration.UNKNOWN
        NETWORK_TYPE_GPRS, NETWORK_TYPE_CDMA, NETWORK_TYPE_1xRTT, NETWORK_TYPE_IDEN -> NetworkGeneration.TWO_G
        NETWORK_TYPE_EDGE -> NetworkGeneration.TWO_G_P
        NETWORK_TYPE_UMTS, NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A -> NetworkGeneration.THREE_G
        NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSUPA, NETWORK_TYPE_HSPA, NETWORK_TYPE_EVDO_B, NETWORK_TYPE_EHRPD, NETWORK_TYPE_HSPAP -> NetworkGeneration.THREE_G_P
        NETWORK_TYPE_LTE -> NetworkGeneration.FOUR_G
        else -> NetworkGeneration.UNKNOWN
    }
}

/**
 * Uses the same grouping as toNetworkGeneration but returns the legacy enum, so both tables must
 * be changed together.
 */
fun toNetworkGenerationLegacy(raw: Int): NetworkGenerationLegacy {
    return when (raw) {
        NETWORK_TYPE_UNKNOWN -> NetworkGenerationLegacy.UNKNOWN
        NETWORK_TYPE_GPRS, NETWORK_TYPE_CDMA, NETWORK_TYPE_1xRTT, NETWORK_TYPE_IDEN -> NetworkGenerationLegacy.TWO_G
        NETWORK_TYPE_EDGE -> NetworkGenerationLegacy.TWO_G_P
        NETWORK_TYPE_UMTS, NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A -> NetworkGenerationLegacy.THREE_G
        NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSUPA, NETWORK_TYPE_HSPA, NETWORK_TYPE_EVDO_B, NETWORK_TYPE_EHRPD, NETWORK_TYPE_HSPAP -> NetworkGenerationLegacy.THREE_G_P
        NETWORK_TYPE_LTE -> NetworkGenerationLegacy.FOUR_G
        else -> NetworkGenerationLegacy.UNKNOWN
    }
}

/**
 * Groups by radio family rather than generation. GSM, TD_SCDMA, IWLAN and unlisted codes give
 * UNKNOWN.
 */
fun toNetworkTypeGroup(raw: Int): NetworkTypeGroup {
    return when (raw) {
        NETWORK_TYPE_UNKNOWN -> NetworkTypeGroup.UNKNOWN
        NETWORK_TYPE_GPRS, NETWORK_TYPE_EDGE, NETWORK_TYPE_IDEN -> NetworkTypeGroup.GSM
        NETWORK_TYPE_UMTS, NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSUPA, NETWORK_TYPE_HSPA, NETWORK_TYPE_HSPAP -> NetworkTypeGroup.WCDMA
        NETWORK_TYPE_CDMA, NETWORK_TYPE_1xRTT -> NetworkTypeGroup.CDMA
        NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A, NETWORK_TYPE_EVDO_B, NETWORK_TYPE_EHRPD -> NetworkTypeGroup.EVDO
        NETWORK_TYPE_LTE -> NetworkTypeGroup.LTE
        else -> NetworkTypeGroup.UNKNOWN
    }
}

/**
 * Differs from toNetworkGeneration: EDGE counts as TWO_G here, HSPAP alone becomes THREE_POINT5_G,
 * and IWLAN has its own value.
 */
fun toNetworkTypeL(raw: Int): NetworkGenerationM {
    // IWLAN is handled before the when, so it never reaches the UNKNOWN fallback.
    if (raw == NETWORK_TYPE_IWLAN) return NetworkGenerationM.IWLAN
    return when (raw) {
        NETWORK_TYPE_UNKNOWN -> NetworkGenerationM.UNKNOWN
        NETWORK_TYPE_GPRS, NETWORK_TYPE_EDGE, NETWORK_TYPE_CDMA, NETWORK_TYPE_1xRTT, NETWORK_TYPE_IDEN -> NetworkGenerationM.TWO_G
        NETWORK_TYPE_UMTS, NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A, NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSUPA, NETWORK_TYPE_HSPA, NETWORK_TYPE_EVDO_B, NETWORK_TYPE_EHRPD -> NetworkGenerationM.THREE_G
        NETWORK_TYPE_LTE -> NetworkGenerationM.FOUR_G
        NETWORK_TYPE_HSPAP -> NetworkGenerationM.THREE_POINT5_G
        else -> NetworkGenerationM.UNKNOWN
    }
}

/**
 * Same mapping as toNetworkTypeL, but it returns the NetworkType enum; keep the two in step.
 */
fun toNetworkTypeM(raw: Int): NetworkType {
    if (raw == NETWORK_TYPE_IWLAN) return NetworkType.IWLAN
    return when (raw) {
        NETWORK_TYPE_UNKNOWN -> NetworkType.UNKNOWN
        NETWORK_TYPE_GPRS, NETWORK_TYPE_EDGE, NETWORK_TYPE_CDMA, NETWORK_TYPE_1xRTT, NETWORK_TYPE_IDEN -> NetworkType.TWO_G
        NETWORK_TYPE_UMTS, NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A, NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSUPA, NETWORK_TYPE_HSPA, NETWORK_TYPE_EVDO_B, NETWORK_TYPE_EHRPD -> NetworkType.THREE_G
        NETWORK_TYPE_LTE -> NetworkType.FOUR_G
        NETWORK_TYPE_HSPAP -> NetworkType.THREE_POINT5_G
        else -> NetworkType.UNKNOWN
    }
}

/**
 * Removes at most two leading dashes, checking the double-dash case first: "--x" gives "x", "-x"
 * gives "x", and "---x" gives "-x".
 */
fun stripDashes(string: String?): String? {
    if (string == null) return null
    if (string.startsWith("--")) return string.substring(2, string.length)
    if (string.startsWith("-")) return string.substring(1, string.length)
    return string
}

/**
 * Reduces any reflective Type to a Class. List<String> gives List, a type variable gives Object,
 * and an unsupported Type implementation or null throws IllegalArgumentException.
 */
fun toRawClass(type: Type?): Class<*> {
    if (type is Class<*>) {
        // type is a normal class.
        return type
    } else if (type is ParameterizedType) {
        return type.rawType as Class<*>
    } else if (type is GenericArrayType) {
        val componentType = type.genericComponentType
        // A zero-length array of the raw component class is created only to get its array class,
        // so List<String>[] gives the class of List[].
        return java.lang.reflect.Array.newInstance(toRawClass(componentType), 0).javaClass
    } else if (type is TypeVariable<*>) {
        // we could use the variable's bounds, but that won't work if there are multiple.
        // having a raw type that's more general than necessary is okay
        return Any::class.java
    } else if (type is WildcardType) {
        // A wildcard uses its first upper bound. For "? super X" that bound is Object, so the
        // result is Object.
        return toRawClass(type.upperBounds[0])
    } else {
        val className = type?.javaClass?.name ?: "null"
        throw IllegalArgumentException(
            "Expected a Class, ParameterizedType, or "
                    + "GenericArrayType, but <$type> is of type $className"
        )
    }
}

/**
 * Returns the generic supertype for `supertype`. For example, given a class `IntegerSet`, the result for when supertype is `Set.class` is `Set<Integer>` and the
 * result when the supertype is `Collection.class` is `Collection<Integer>`.  */
fun getSupertype(context: Type, contextRawType: Class<*>, supertype: Class<*>): Type {
    // Throws a message-less IllegalArgumentException when contextRawType is not a subtype of
    // supertype.
    if (!supertype.isAssignableFrom(contextRawType)) {
        throw IllegalArgumentException()
    }
    // GsonTypes finds the generic supertype declaration, and Gson's resolve replaces its type
    // variables using context, so the type arguments of the concrete type are carried through.
    return `$Gson$Types`.resolve(context, contextRawType, GsonTypes.getGenericSupertype(context, contextRawType, supertype))
}

fun getCollectionElementType(context: Type, contextRawType: Class<*>): Type {
    // For context ArrayList<String> the Collection supertype resolves to Collection<String>, and
    // the result is String.
    val collectionType = getSupertype(context, contextRawType, Collection::class.java)

    // A wildcard such as "? extends Collection<T>" is replaced by its first upper bound before the
    // arguments are read.
    val type = (collectionType as? WildcardType)?.upperBounds?.get(0) ?: collectionType

    // A raw collection has no ParameterizedType, so the element type falls back to Object.
    return when(type) {
        is ParameterizedType -> type.actualTypeArguments[0]
        else -> Any::class.java
    }
}

/**
 * Checks if two types are the same.
 */
fun typesEqual(a: Type?, b: Type?): Boolean {
    // Compares types by structure, so different Type implementations for the same type, such as
    // the reflection API's own and Gson's, can be equal.
    return when {
        a === b -> true

        // A Class equals a GenericArrayType when their component types are equal, so
        // String[]::class.java matches a generic array of String.
        a is Class<*> -> when(b) {                                           // Class already specifies equals().
            is GenericArrayType -> typesEqual(a.componentType, b.genericComponentType)
            else -> a == b
        }

        a is ParameterizedType -> when(b) {
            !is ParameterizedType -> false
            else -> {
                // Gson's ParameterizedTypeImpl exposes its arguments through a field, which is
                // read directly instead of through actualTypeArguments.
                val typeArguments: Array<Type> = when(a) {
                    is GsonTypes.ParameterizedTypeImpl -> a.typeArguments
                    else -> a.actualTypeArguments
                }

                val typeArguments2: Array<Type> = when(b) {
                    is GsonTypes.ParameterizedTypeImpl -> b.typeArguments
                    else -> b.actualTypeArguments
                }
                // Owner types are compared recursively, but type arguments are compared with
                // Arrays.equals, which uses each argument's own equals rather than typesEqual.
                typesEqual(a.ownerType, b.ownerType)
                        && a.rawType == b.rawType
                        && Arrays.equals(typeArguments, typeArguments2)
            }
        }

        // This mirrors the Class branch with the arguments swapped, so the comparison is symmetric
        // for arrays.
        a is GenericArrayType -> when(b) {
            is Class<*> -> typesEqual(b.componentType, a.genericComponentType)
            !is GenericArrayType -> false
            else -> typesEqual(a.genericComponentType, b.genericComponentType)
        }

        // Both the upper and the lower bound arrays must match element by element, in order.
        a is WildcardType -> when(b) {
            !is WildcardType -> false
            else -> Arrays.equals(a.upperBounds, b.upperBounds)
                    && Arrays.equals(a.lowerBounds, b.lowerBounds)
        }

        // Two type variables are equal only when they have the same name and the same declaring
        // class, method or constructor, compared by identity.
        a is TypeVariable<*> -> when(b) {
            !is TypeVariable<*> -> false
            else -> a.genericDeclaration === b.genericDeclaration && a.name == b.name
        }

        else -> false // This isn't a type we support!
    }
}

/**
 * Returns default when the property is unset. A non-numeric value or a value outside min..max
 * throws IllegalStateException; with the default min of 1, the value "0" throws.
 */
fun getSystemPropertyLong(key: String, default: Long, min: Long = 1L, max: Long = Long.MAX_VALUE): Long {
    val value = systemProp(key) ?: return default
    val parsedValue = value.toLongOrNull()
        ?: throw IllegalStateException("System property '$key' has unrecognized value '$value'")
    if (min > parsedValue || max < parsedValue) {
        throw IllegalStateException("System property '$key' should be in range $min..$max, but is '$parsedValue'")
    }
    return parsedValue
}

// copies only the elements that are strings
fun JSONArray.copyToStringList(): List<String> {
    // Elements that are not String instances, including JSONObject.NULL and numbers, are skipped.
    // ["a", 1, null, "b"] gives ["a", "b"].
    val list: MutableList<String> = ArrayList()
    for (i in 0 until length()) {
        try {
            list.add(get(i) as String)
        } catch (_: JSONException) {
        } catch (_: ClassCastException) {
        }
    }
    return list
}

/**
 * Behaves exactly like copyToStringList: only String elements are kept, and JSON and cast failures
 * are swallowed per element.
 */
fun JSONArray.collectStrings(): List<String> {
    val list: MutableList<String> = ArrayList()
    for (i in 0 until length()) {
        try {
            list.add(get(i) as String)
        } catch (_: JSONException) {
        } catch (_: ClassCastException) {
        }
    }
    return list
}

/**
 * An empty list returns false, so "all non-null" here also requires at least one element. [tm,
 * null] returns false at the first null.
 */
fun List<TelephonyManager?>.allNonNull(): Boolean {
    if (isEmpty()) {
        return false
    }
    for (manager in this) {
        if (manager == null) {
            return false
        }
    }
    return true
}

/**
 * The extras are rendered by Bundle.toLogCatOutput. Any exception while formatting gives the same
 * text as a null Intent.
 */
fun Intent?.toLogCatOutput(): String {
    this?.run {
        return try {
            " Intent [{action: ${this.action}}, {${this.extras.toLogCatOutput()}}]"
        } catch (ignored: Exception) {
            "null Intent "
        }
    } ?: run {
        return "null Intent "
    }
}

/**
 * Any exception while reading the id, transient extras or service gives "null JobInfo ".
 */
fun JobInfo.toLogCatOutput(): String {
    return try {
        "JobInfo [\n    Id: ${this.id}\n${this.transientExtras.toLogCatOutput()}\n    Component: [${this.service}]\n]"
    } catch (ignored: Exception) {
        "null JobInfo "
    }
}

/**
 * A null receiver and a formatting exception both give "null JobParameters ".
 */
fun JobParameters?.toLogCatOutput(): String {
    this?.run {
        return try {
            " JobParameters [ \nId: ${this.jobId}${this.transientExtras.toLogCatOutput()}"
        } catch (ignored: Exception) {
            "null JobParameters "
        }
    } ?: run {
        return "null JobParameters "
    }
}

/**
 * Each entry becomes " {key:value} ", so a bundle holding a=1 gives "    Bundle extras:  {a:1} ".
 * A null bundle and a formatting failure both give "null PersistableBundle ".
 */
fun Bundle?.toLogCatOutput(): String {
    this?.run {
        return try {
            val builder = StringBuilder("    Bundle extras: ")
            keySet().forEach { key ->
                builder.run {
                    append(" {")
                    append(key)
                    append(':')
                    append(get(key))
                    append("} ")
                }
            }
            builder.toString()
        } catch (ignored: Exception) {
            "null PersistableBundle "
        }
    } ?: run {
        return "null PersistableBundle "
    }
}

/**
 * Nested bundles are rendered recursively, so a bundle holding a=1 and a nested b with c=2 gives
 * "{a:1,b:{c:2}}". Key order follows keySet iteration order.
 */
fun Bundle.logToString(): String {
    val builder = StringBuilder("{")
    var first = true
    for (key in keySet()) {
        // The first flag puts commas only between entries; an empty bundle gives "{}".
        if (!first) {
            builder.append(',')
        } else {
            first = false
        }
        val value = get(key)
        builder.append(key)
        builder.append(':')
        if (value is Bundle) {
            builder.append(value.logToString())
        } else {
            builder.append(value)
        }
    }
    return builder.append('}').toString()
}

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun <T : Enum<T>> Bundle.putEnumExtra(key: String, value: T?) {
    // Only the constant name is stored, and null stores a null string. Readers must convert it
    // back with valueOf on the same enum type.
    putString(key, value?.name)
}

/**
 * Uses the monotonic time source, so wall-clock changes do not affect the result. If code throws,
 * the exception propagates and no time is returned.
 */
@ExperimentalTime
fun measureMillis(code: () -> Unit): Double {
    val mark = TimeSource.Monotonic.markNow()
    code()
    return mark.elapsedNow().inMilliseconds
}

/**
 * Null is a no-op and only IOException is swallowed; runtime exceptions from close still
 * propagate.
 */
fun closeQuietly(closeable: Closeable?) {
    if (closeable != null) {
        try {
            closeable.close()
        } catch (ignored: IOException) {
        }
    }
}

/**
 * Same behavior as closeQuietly.
 */
fun closeSilently(closeable: Closeable?) {
    if (closeable != null) {
        try {
            closeable.close()
        } catch (ignored: IOException) {
        }
    }
}

/**
 * An interruption ends the sleep early, and the thread's interrupt flag is set again so callers
 * further up can still see it.
 */
fun sleepQuietly(millis: Long) {
    try {
        Thread.sleep(millis)
    } catch (ignored: InterruptedException) {
        Thread.currentThread().interrupt()
    }
}

/**
 * Same behavior as sleepQuietly, including restoring the interrupt flag.
 */
fun sleepSafely(millis: Long) {
    try {
        Thread.sleep(millis)
    } catch (ignored: InterruptedException) {
        Thread.currentThread().interrupt()
    }
}

// reads the first line of a file as a number, -1 when it is not one
fun readLongFromFile(path: String): Long {
    var stream: FileInputStream? = null
    var streamReader: InputStreamReader? = null
    var reader: BufferedReader? = null
    // An IOException on open or read turns into an empty line, which the later parse maps to -1.
    val line: String? = try {
        stream = FileInputStream(path)
        streamReader = InputStreamReader(stream)
        reader = BufferedReader(streamReader)
        reader.readLine()
    } catch (ignored: IOException) {
        ""
    } finally {
        // Readers are closed from the outermost wrapper inward; each close has its own catch, so
        // one failure does not stop the others.
        try {
            reader?.close()
        } catch (ignored: IOException) {
        }
        try {
            streamReader?.close()
        } catch (ignored: IOException) {
        }
        try {
            stream?.close()
        } catch (ignored: IOException) {
        }
    }
    // Surrounding whitespace is trimmed before parsing: " 42\n" gives 42, while an empty file
    // (readLine returns null), "abc" or a failed read all give -1.
    return try {
        (line ?: "").trim().toLong()
    } catch (ignored: NumberFormatException) {
        -1L
    }
}

/**
 * Same behavior as readLongFromFile: the first line is parsed as a Long, and -1 is returned on
 * failure.
 */
fun readLongFile(path: String): Long {
    var stream: FileInputStream? = null
    var streamReader: InputStreamReader? = null
    var reader: BufferedReader? = null
    val line: String? = try {
        stream = FileInputStream(path)
        streamReader = InputStreamReader(stream)
        reader = BufferedReader(streamReader)
        reader.readLine()
    } catch (ignored: IOException) {
        ""
    } finally {
        try {
            reader?.close()
        } catch (ignored: IOException) {
        }
        try {
            streamReader?.close()
        } catch (ignored: IOException) {
        }
        try {
            stream?.close()
        } catch (ignored: IOException) {
        }
    }
    return try {
        (line ?: "").trim().toLong()
    } catch (ignored: NumberFormatException) {
        -1L
    }
}

/**
 * Below API 17 the millisecond clock is scaled, so the result only has millisecond precision: 1500
 * ms gives 1,500,000,000 ns.
 */
@SuppressLint("NewApi")
fun elapsedRealtimeNanos(): Long {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        return SystemClock.elapsedRealtimeNanos()
    }
    return TimeUnit.NANOSECONDS.convert(SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS)
}

/**
 * Same behavior as elapsedRealtimeNanos.
 */
@SuppressLint("NewApi")
fun elapsedRealtimeNanosLegacy(): Long {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        return SystemClock.elapsedRealtimeNanos()
    }
    return TimeUnit.NANOSECONDS.convert(SystemClock.elapsedRealtime(), TimeUnit.MILLISECONDS)
}

/**
 * Below API 17, start and end become left and right whatever the layout direction, so
 * right-to-left layouts get mirrored padding there.
 */
fun setPaddingRelativeCompat(view: View, start: Int, top: Int, end: Int, bottom: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        view.setPaddingRelative(start, top, end, bottom)
    } else {
        view.setPadding(start, top, end, bottom)
    }
}

/**
 * Reads the boolean resource through context, so the answer follows that context's configuration.
 */
fun isRtlLayout(context: Context): Boolean {
    return context.resources.getBoolean(R.bool.is_rtl_layout)
}

/**
 * Every action is added to one filter, so the receiver gets any of them.
 */
fun registerReceiver(receiver: BroadcastReceiver, vararg actions: String) {
    val filter = IntentFilter()
    for (action in actions) {
        filter.addAction(action)
    }
    // Registered on the application context, so it must be unregistered on that same context.
    Application.getContext().registerReceiver(receiver, filter)
}

fun SdkClient.isSdkEnabled(context: Context): Boolean {
    // init runs on every call, before the state is read.
    SdkLocator.instance.init(context.applicationContext as android.app.Application)
    return SdkLocator.instance.sdkState().isEnabled()
}

/**
 * Forwards to submit; by default the task is not marked immediate.
 */
fun TaskRunner.schedule(task: Task, immediate: Boolean = false) {
    submit(task, immediate)
}

/**
 * Empty selection and argument lists are the defaults, and they are passed on unchanged to query.
 */
fun Repository.queryAll(
    table: Table,
    selection: List<String> = emptyList(),
    selectionArgs: List<String> = emptyList()
): List<*> {
    return query(table, selection, selectionArgs)
}

// keeps the newest half of the rows once the table grows past maxRows
fun trimTable(helper: DatabaseHelper?, table: String, maxRows: Long) {
    // A null helper makes the trim a no-op.
    if (helper == null) {
        return
    }
    val countQuery = "select count(*) from $table"
    var count = 0L
    try {
        // If the count query fails, count stays 0, and nothing is deleted.
        count = helper.database().compileStatement(countQuery).use { it.simpleQueryForLong() }
    } catch (ignored: Exception) {
    }
    if (count > maxRows) {
        // Because of precedence, this is count minus half of maxRows. For count 1200 and maxRows
        // 1000, the offset is 700; the row at sorted position 700 is the cut-off, and the 500 rows
        // with larger _id remain.
        val offset = count - maxRows / 2L
        // Rows are ordered by ascending _id, so rows with smaller ids are deleted; the table must
        // have an integer _id column.
        val deleteQuery = "delete from $table where _id < (select _id from $table order by _id asc limit $offset, 1)"
        val database = helper.database()
        try {
            database.execSQL(deleteQuery)
        } catch (ignored: Exception) {
        }
        val vacuumDatabase = helper.database()
        try {
            // Vacuum runs after the delete so that the freed pages are given back to the file
            // system; its failure is ignored.
            vacuumDatabase.execSQL("vacuum;")
        } catch (ignored: Exception) {
        }
    }
}

/**
 * The extra keys written here are the ones handleRoutineAction reads, so both functions must keep
 * the same names.
 */
fun toRoutineBundle(action: RoutineAction): Bundle {
    val bundle = Bundle(5)
    bundle.putString("extras_action_name", action.actionName)
    val routine = action.routine
    if (routine != null) {
        bundle.putSerializable("extras_routine", routine)
    }
    val event = action.event
    if (event != null) {
        bundle.putSerializable("extras_event", event)
    }
    val routineNames = action.routineNames
    if (routineNames != null) {
        bundle.putStringArrayList("extras_routine_name", ArrayList(routineNames))
    }
    val sdkMethod = action.sdkMethod
    // When sdkMethod is -10 the key is left out, and a later getInt on it returns the Bundle
    // default of 0.
    if (sdkMethod != -10) {
        bundle.putInt("extras_sdk_method", sdkMethod)
    }
    return bundle
}

/**
 * A new RoutineHandler is built on every call, using the shared executor from ExecutorProvider.
 */
fun handleRoutineAction(extras: Bundle, routineManagerInterface: RoutineManagerInterface) {
    val handler = RoutineHandler(ExecutorProvider.get(), routineManagerInterface)
    val actionName = extras.getString("extras_action_name")
    // A missing or empty action name does nothing; unknown names also fall through to the empty
    // else.
    if (!TextUtils.isEmpty(actionName)) {
        when (actionName) {
            "ACTION_DELETE_ALL" -> handler.executor.execute(RoutineHandler.DeleteAllTask(handler, Application.getContext()))
            "ACTION_ADD_ROUTINE" -> {
                val routine = extras.getSerializable("extras_routine") as Routine?
                handler.executor.execute(RoutineHandler.AddRoutineTask(handler, Application.getContext(), routine))
            }
            "ACTION_DELETE_ROUTINE" -> {
                val routineNames = extras.getStringArrayList("extras_routine_name")
                handler.executor.execute(RoutineHandler.DeleteRoutinesTask(handler, Application.getContext(), routineNames))
            }
            "ACTION_NEW_EVENT" -> {
                val routineNames = extras.getStringArrayList("extras_routine_name")
                var event = extras.getSerializable("extras_event") as RoutineEvents.Event?
                // a missing event and a boot event both refresh the base routines
                if (event == null) {
                    event = RoutineEvents.Event.REFRESH_BASE_ROUTINES
                } else if (event == RoutineEvents.Event.DEVICE_BOOT) {
                    event = RoutineEvents.Event.REFRESH_BASE_ROUTINES
                }
                // onEvent runs once per routine name, on the calling thread, not through the
                // executor.
                for (routineName in routineNames) {
                    handler.onEvent(event, routineName)
                }
            }
            "ACTION_CANCEL_ALL_ALARMS" -> handler.executor.execute(RoutineHandler.CancelAlarmsTask(handler, Application.getContext()))
            "ACTION_CANCEL_ALL_JOBS" -> handler.executor.execute(RoutineHandler.CancelJobsTask(handler, Application.getContext()))
            "ACTION_INIT_SDK" -> handler.initSdk(extras.getInt("extras_sdk_method"))
            "ACTION_REFRESH_SDK_AFTER_UPDATE" -> {
                // Setting config_download_time to 0 comes first, so the base-routine refresh that
                // follows sees the configuration as never downloaded.
                Application.getContext().getSharedPreferences("oscontribution", Context.MODE_PRIVATE).edit().putLong("config_download_time", 0L).apply()
                handler.executor.execute(RoutineHandler.RemoveRoutineTask(handler, Application.getContext(), "ui_update_routine"))
                handler.onEvent(RoutineEvents.Event.REFRESH_BASE_ROUTINES, null)
                // The SDK is started again only when data collection is enabled, using the stored
                // runSpeed value, or -1 if it is absent.
                if (Application.getContext().getSharedPreferences("oscontribution", Context.MODE_PRIVATE)
                        .getBoolean("pref_data_collection_enabled", false)) {
                    handler.initSdk(Application.getContext().getSharedPreferences("oscontribution", Context.MODE_PRIVATE).getInt("runSpeed", -1))
                }
            }
            else -> {
            }
        }
    }
}

/**
 * The cast means only MetaColumn values are accepted; any other ColumnDefinition throws
 * ClassCastException.
 */
fun getMetaValue(column: ColumnDefinition): Any? {
    return when (column as MetaColumn) {
        MetaColumn.APP_VRS_CODE -> VersionInfo.getVersion(Application.getContext())
        MetaColumn.DC_VRS_CODE -> "78.5.4"
        MetaColumn.DB_VRS_CODE -> 3080000
        // A failure reading the release string leaves the value null, which putValue later stores
        // as "".
        MetaColumn.ANDROID_VRS -> {
            var release: String? = null
            try {
                release = Build.VERSION.RELEASE
            } catch (ignored: Exception) {
            }
            release
        }
        MetaColumn.ANDROID_SDK -> Build.VERSION.SDK_INT
        MetaColumn.CLIENT_VRS_CODE -> VersionInfo.getVersion(Application.getContext())
        // The cohort id and the config hash fall back to "" when they are not in the
        // configuration.
        MetaColumn.COHORT_ID -> ConfigProvider.getInstance().manager.config.getString("cohort_id", "")
        MetaColumn.REPORT_CONFIG_REVISION -> {
            val json = ConfigProvider.getInstance().manager.config.json
            // -999 is kept whenever the key is missing or not an integer, so the column is never
            // left empty.
            var revision = -999
            try {
                revision = json.getInt("metaId")
            } catch (ignored: Exception) {
            }
            revision
        }
        MetaColumn.REPORT_CONFIG_ID -> {
            val json = ConfigProvider.getInstance().manager.config.json
            var configId = -999
            try {
                configId = json.getInt("config_id")
            } catch (ignored: Exception) {
            }
            configId
        }
        MetaColumn.CONFIG_HASH -> ConfigProvider.getInstance().manager.config.getString("config_hash", "")
    }
}

/**
 * Writes one entry per MetaColumn, using the column's name as the key.
 */
fun putMetaValues(values: ContentValues): ContentValues {
    for (column in MetaColumn.values()) {
        putValue(values, column.getName(), getMetaValue(column))
    }
    return values
}

/**
 * Only boxed classes match the numeric checks; a primitive class such as Int::class.java falls
 * through to TEXT, as does every unlisted class.
 */
fun sqlType(type: Class<*>): String {
    if (type == String::class.java) {
        return ColumnType.TEXT.name
    }
    if (type == Int::class.javaObjectType) {
        return ColumnType.INTEGER.name
    }
    // java.sql.Time columns are stored as INTEGER, in the same way as Long.
    if (type == Time::class.java) {
        return ColumnType.INTEGER.name
    }
    if (type == Long::class.javaObjectType) {
        return ColumnType.INTEGER.name
    }
    if (type == Double::class.javaObjectType) {
        return ColumnType.REAL.name
    }
    if (type == Float::class.javaObjectType) {
        return ColumnType.REAL.name
    }
    if (type == Boolean::class.javaObjectType) {
        return ColumnType.NUMERIC.name
    }
    return ColumnType.TEXT.name
}

fun metaColumnsDefinition(): String {
    return columnsDefinition(MetaColumn.values())
}

/**
 * Builds "NAME TYPE" pairs joined by commas, for example "A TEXT,B INTEGER". The columns array
 * must not be empty, because deleteCharAt removes the trailing comma at length minus one.
 */
fun columnsDefinition(columns: Array<out ColumnDefinition>): String {
    val builder = StringBuilder()
    for (column in columns) {
        builder.append(column.getName())
        builder.append(" ")
        builder.append(sqlType(column.getType()))
        builder.append(",")
    }
    builder.deleteCharAt(builder.length - 1)
    return builder.toString()
}

/**
 * Uses every MetaColumn, so a table upgrade adds each meta column that arrived after oldVersion.
 */
fun alterTableStatements(newVersion: Int, oldVersion: Int, table: String): List<String> {
    return alterTableStatements(newVersion, oldVersion, table, MetaColumn.values())
}

fun alterTableStatements(newVersion: Int, oldVersion: Int, table: String, columns: Array<out ColumnDefinition>): List<String> {
    val list = ArrayList<String>()
    for (column in columns) {
        // A column is added when its version lies in (oldVersion, newVersion]. For oldVersion
        // 3030000 and newVersion 3031000, only REPORT_CONFIG_REVISION and REPORT_CONFIG_ID
        // qualify.
        if (column.getVersionAdded() <= newVersion && column.getVersionAdded() > oldVersion) {
            list.add("alter table $table add column ${column.getName()} ${sqlType(column.getType())}")
        }
    }
    return list
}

fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
    // Below API 23, permissions are granted at install time, so this returns true without
    // checking.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return true
    }
    // The null-context check runs only on API 23 and later, so older devices accept null.
    if (context == null) {
        throw IllegalArgumentException("Can't check permissions for null context")
    }
    // An empty permissions list returns true. The loop stops at the first permission not granted.
    for (permission in permissions) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}

fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray, vararg receivers: Any) {
    val granted = ArrayList<String>()
    val denied = ArrayList<String>()
    for (i in permissions.indices) {
        val permission = permissions[i]
        // grantResults must be at least as long as permissions.
        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
            granted.add(permission)
        } else {
            denied.add(permission)
        }
    }
    for (receiver in receivers) {
        if (granted.isNotEmpty() && receiver is EasyPermissions.PermissionCallbacks) {
            receiver.onPermissionsGranted(requestCode, granted)
        }
        if (denied.isNotEmpty() && receiver is EasyPermissions.PermissionCallbacks) {
            receiver.onPermissionsDenied(requestCode, denied)
        }
        // Annotated methods run only when every requested permission was granted. A single denial
        // skips them all, although PermissionCallbacks receivers still get both lists.
        if (granted.isNotEmpty() && denied.isEmpty()) {
            // The search starts at the receiver's runtime class and walks up through every
            // superclass, looking at declared methods so that private ones are found too.
            var clazz: Class<*>? = receiver.javaClass
            // classes generated by AndroidAnnotations carry the annotated methods in their superclass
            val generated = if (receiver.javaClass.simpleName.endsWith("_")) {
                try {
                    Class.forName("org.androidannotations.api.view.HasViews").isInstance(receiver)
                } catch (ignored: ClassNotFoundException) {
                    false
                }
            } else {
                false
            }
            if (generated) {
                clazz = clazz!!.superclass
            }
            while (clazz != null) {
                for (method in clazz.declaredMethods) {
                    val annotation = method.getAnnotation(AfterPermissionGranted::class.java)
                    if (annotation != null && annotation.value == requestCode) {
                        // An annotated method with parameters throws RuntimeException, which ends
                        // the whole dispatch.
                        if (method.parameterTypes.isNotEmpty()) {
                            throw RuntimeException("Cannot execute method ${method.name} because it is non-void method and/or has input parameters.")
                        }
                        // Access and invocation exceptions are swallowed, so an exception thrown
                        // inside the annotated method is not reported.
                        try {
                            if (!method.isAccessible) {
                                method.isAccessible = true
                            }
                            method.invoke(receiver)
                        } catch (ignored: IllegalAccessException) {
                        } catch (ignored: InvocationTargetException) {
                        }
                    }
                }
                clazz = clazz.superclass
            }
        }
    }
}

fun requestPermissions(request: PermissionRequest) {
    // When everything is already granted, no dialog is shown; an all-granted result is built and
    // sent to the host, so annotated methods run at once.
    if (hasPermissions(request.helper.context, *request.perms)) {
        val host = request.helper.host
        val requestCode = request.requestCode
        val permissions = request.perms
        val grantResults = IntArray(permissions.size)
        for (i in permissions.indices) {
            grantResults[i] = PackageManager.PERMISSION_GRANTED
        }
        onRequestPermissionsResult(requestCode, permissions, grantResults, host)
        return
    }
    val helper = request.helper
    val rationale = request.rationale
    val positiveButtonText = request.positiveButtonText
    val negativeButtonText = request.negativeButtonText
    val theme = request.theme
    val requestCode = request.requestCode
    val permissions = request.perms
    // If the helper reports a denied permission, the rationale dialog is shown first; otherwise
    // the system request is made directly.
    if (helper.somePermissionDenied(*permissions)) {
        helper.showRequestPermissionRationale(rationale, positiveButtonText, negativeButtonText, theme, requestCode, *permissions)
    } else {
        helper.directRequestPermissions(requestCode, *permissions)
    }
}

/**
 * A KoinComponent supplies its own Koin; anything else uses the global instance.
 */
fun ComponentCallbacks.getKoin(): Koin {
    return if (this is KoinComponent) {
        this.getKoin()
    } else {
        // Throws when no Koin has been started in GlobalContext.
        GlobalContext.getOrNull() ?: throw IllegalStateException("KoinApplication has not been started")
    }
}

fun indexKey(clazz: KClass<*>, qualifier: Qualifier?): String {
    // With a qualifier the key is "<full class name>::<qualifier value>"; without one, or with a
    // null value, it is the full class name alone.
    return if (qualifier?.value != null) KClassExt.getFullName(clazz) + "::" + qualifier.value else KClassExt.getFullName(clazz)
}

fun createModule(
    createdAtStart: Boolean = false,
    override: Boolean = false,
    moduleDeclaration: Module.() -> Unit
): Module {
    // The declaration lambda runs at once on the new module, so every definition is registered
    // before it is returned.
    val module = Module(createdAtStart, override)
    moduleDeclaration(module)
    return module
}

fun HashSet<BeanDefinition<*>>.addDefinition(bean: BeanDefinition<*>) {
    // Duplicate detection relies on BeanDefinition's equals and hashCode, not on identity.
    val added = add(bean)
    // A duplicate is rejected unless options.override is set on the incoming bean. The flag on the stored
    // one is not consulted.
    if (!added && !bean.options.override) {
        throw DefinitionOverrideException("Definition '$bean' try to override existing definition. Please use override option to fix it")
    }
    // Removing and then adding again swaps the stored instance for the incoming bean, even though
    // the set already held an equal one.
    if (!added && bean.options.override) {
        remove(bean)
        add(bean)
    }
}

/**
 * Wraps name unchanged; qualifiers built from the same name give the same indexKey.
 */
fun stringQualifier(name: String): StringQualifier {
    return StringQualifier(name)
}

/**
 * Any failure to resolve the Application, whatever its cause, is reported as
 * MissingAndroidContextException.
 */
fun Scope.androidApplication(): android.app.Application {
    try {
        return get<android.app.Application>(android.app.Application::class, null, null)
    } catch (ignored: Exception) {
        throw MissingAndroidContextException("Can't resolve Application instance. Please use androidContext() function in your KoinApplication configuration.")
    }
}

/**
 * Works the same way as androidApplication, but looks up the Context binding.
 */
fun Scope.androidContext(): Context {
    try {
        return get<Context>(Context::class, null, null)
    } catch (ignored: Exception) {
        throw MissingAndroidContextException("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.")
    }
}

/**
 * A success returns the raw value; a failure is wrapped in CompletedExceptionally, the form
 * coroutine state uses for a failed completion.
 */
fun <T> resultToState(result: Result<T>): Any? {
    return if (result.isSuccess) {
        result.getOrThrow()
    } else {
        CompletedExceptionally(result.exceptionOrNull()!!)
    }
}

/**
 * Only a ScopeCoroutine with an underlying continuation can supply the frames used for recovery;
 * otherwise the exception is returned as it is.
 */
fun recoverStackTrace(coroutine: AbstractCoroutine<*>, exception: Throwable): Throwable {
    val scopeCoroutine = coroutine as? ScopeCoroutine<*>
    if (scopeCoroutine != null) {
        val continuation = scopeCoroutine.uCont
        if (continuation != null) {
            return kotlinx.coroutines.internal.recoverStackTrace(exception, continuation)
        }
    }
    return exception
}

/**
 * Picks one of three start strategies by comparing the merged context with the caller's: the same
 * context, a different dispatcher, or the same dispatcher with other elements changed.
 */
suspend fun <T> runWithContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
    suspendCoroutineUninterceptedOrReturn { continuation ->
        val oldContext = continuation.context
        // Elements of context replace those of the caller's context with the same key; the rest
        // are kept.
        val newContext = oldContext.plus(context)
        val job = newContext[Job]
        // This check runs before any coroutine is built. When the job is not active, its cancellation exception is thrown
        // and the block never starts.
        if (job != null && !job.isActive) {
            throw job.getCancellationException()
        }
        // With an identical context there is nothing to switch, so the block starts right away on
        // the calling thread.
        if (newContext === oldContext) {
            val coroutine = ScopeCoroutine(newContext, continuation)
            startUndispatched(coroutine, coroutine, block)
        } else if (newContext[ContinuationInterceptor] != oldContext[ContinuationInterceptor]) {
            // another dispatcher: start the block there and suspend unless it already finished
            val coroutine = DispatchedCoroutine(newContext, continuation)
            coroutine.initParentJob()
            startCancellable(block, coroutine, coroutine)
            var suspended: Boolean
            while (true) {
                // The decision field is 0 while undecided; a CAS to 1 marks this side as
                // suspended; 2 means the block has already completed. Any other value is treated
                // as a second suspension.
                val decision = coroutine._decision
                suspended = false
                if (decision != 0) {
                    if (decision != 2) {
                        throw IllegalStateException("Already suspended")
                    }
                    break
                }
                // If the CAS loses to a concurrent completion, the loop reads the decision again
                // and finds 2.
                if (DispatchedCoroutine.decisionUpdater.compareAndSet(coroutine, 0, 1)) {
                    suspended = true
                    break
                }
            }
            if (suspended) {
                COROUTINE_SUSPENDED
            } else {
                // The block finished before this side could suspend, so its state is read here. A
                // failed state, CompletedExceptionally, is rethrown in the caller instead of being returned as a
                // value.
                val state = coroutine.state.unboxState()
                if (state is CompletedExceptionally) {
                    throw state.cause
                }
                state
            }
        } else {
            // Same interceptor but other elements: the block still runs undispatched. The value
            // from updateThreadContext is handed back to restoreThreadContext in finally, so it is
            // restored even if the block throws.
            val coroutine = UndispatchedCoroutine(newContext, continuation)
            val oldValue = updateThreadContext(newContext, null)
            try {
                startUndispatched(coroutine, coroutine, block)
            } finally {
                restoreThreadContext(newContext, oldValue)
            }
        }
    }

/**
 * Uses the context's CoroutineExceptionHandler when there is one, and the default handling
 * otherwise.
 */
fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
    var error = exception
    try {
        val handler = context[CoroutineExceptionHandler]
        if (handler != null) {
            handler.handleException(context, error)
            return
        }
    } catch (t: Throwable) {
        // When the handler throws a different throwable, it is wrapped with the original added as
        // suppressed. When the handler rethrows the same exception, that exception is passed on
        // unchanged.
        if (error !== t) {
            val wrapped = RuntimeException("Exception while trying to handle coroutine exception", t)
            wrapped.addSuppressed(error)
            error = wrapped
        }
        handleCoroutineExceptionImpl(context, error)
        return
    }
    handleCoroutineExceptionImpl(context, error)
}

/**
 * By default the handler runs on final completion, not when cancelling starts, and it runs at once
 * if the job has already completed.
 */
fun Job.registerCompletionHandler(
    onCancelling: Boolean = false,
    invokeImmediately: Boolean = true,
    handler: (Throwable?) -> Unit
): DisposableHandle {
    return invokeOnCompletion(onCancelling, invokeImmediately, handler)
}

fun CoroutineScope.launchCoroutine(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job {
    val newContext = newCoroutineContext(context)
    // Lazy start keeps the block in LazyStandaloneCoroutine. Otherwise StandaloneCoroutine is built
    // and start.invoke runs the block per the start mode.
    val coroutine: AbstractCoroutine<Unit> = if (start.isLazy) {
        LazyStandaloneCoroutine(newContext, block)
    } else {
        StandaloneCoroutine(newContext, true)
    }
    // The parent job is attached before start, so the parent tracks this child from its first
    // step.
    coroutine.initParentJob()
    start.invoke(block, coroutine, coroutine)
    return coroutine
}

/**
 * Creates the coroutine, intercepts it through the context's dispatcher, and resumes it in a
 * cancellable way.
 */
fun <R, T> startCancellable(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
    try {
        block.createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (t: Throwable) {
        // A failure while creating or dispatching is reported to completion, so the caller sees it
        // as the coroutine's result instead of a throw.
        completion.resumeWith(Result.failure(t))
    }
}

// runs the block in the current thread and returns its result, or COROUTINE_SUSPENDED
fun <T, R> startUndispatched(coroutine: AbstractCoroutine<T>, receiver: R, block: suspend R.() -> T): Any? {
    // The parent is attached before the block runs, so a cancelled parent is seen from the block's
    // first suspension.
    coroutine.initParentJob()
    val result: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
    } catch (t: Throwable) {
        // A throw from the block's first synchronous part becomes a CompletedExceptionally state, so it takes the
        // same path as a failure reported through the continuation.
        CompletedExceptionally(t)
    }
    if (result === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    // When coroutine.makeCompletingOnce refuses the result, the caller is told to suspend even
    // though the block itself returned.
    return if (coroutine.makeCompletingOnce(result, 4)) {
        val state = coroutine.state
        if (state is CompletedExceptionally) {
            throw recoverStackTrace(coroutine, state.cause)
        }
        state.unboxState()
    } else {
        COROUTINE_SUSPENDED
    }
}

/**
 * version is the database version in which the column was added, used by alterTableStatements;
 * type selects the SQL type through sqlType.
 */
enum class MetaColumn(@JvmField val version: Int, @JvmField val type: Class<*>) : ColumnDefinition {
    APP_VRS_CODE(3000000, String::class.java),
    DC_VRS_CODE(3000000, String::class.java),
    DB_VRS_CODE(3003000, String::class.java),
    ANDROID_VRS(3000000, String::class.java),
    ANDROID_SDK(3000000, Int::class.javaObjectType),
    CLIENT_VRS_CODE(3029000, Int::class.javaObjectType),
    COHORT_ID(3030000, String::class.java),
    REPORT_CONFIG_REVISION(3031000, Int::class.javaObjectType),
    REPORT_CONFIG_ID(3031000, Int::class.javaObjectType),
    CONFIG_HASH(3039000, String::class.java);

    /**
     * The enum constant name doubles as the database column name and the ContentValues key, so
     * renaming a constant renames the column.
     */
    override fun getName(): String = name

    override fun getType(): Class<*> = type

    override fun getVersionAdded(): Int = version
}
