/*
 * Exercises, under Robolectric, the app's thin helpers around Koin, kotlinx.coroutines, Gson-style
 * reflection, EasyPermissions and OkHttp. Each test pins behaviour down through direct assertions
 * on results, thrown exceptions and recorded callbacks. The only state carried between tests is
 * the global Koin instance running when a test starts, which stopApp stops after each one.
 * PermissionHost is the activity the permission test drives: it logs every EasyPermissions
 * callback as a string so that their order can be compared.
 */
package app.util

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import app.permissions.PermissionHelper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import okhttp3.HttpUrl
import com.google.gson.reflect.TypeToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.error.MissingAndroidContextException
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.error.DefinitionOverrideException
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.koinApplication
import org.koin.java.KoinJavaGetFunction
import org.koin.java.KoinJavaGetter
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import java.lang.reflect.ParameterizedType
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class PermissionHost : AppCompatActivity(), EasyPermissions.PermissionCallbacks {
    val calls = ArrayList<String>()
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) { calls.add("granted $requestCode $perms") }
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) { calls.add("denied $requestCode $perms") }
    /**
     * EasyPermissions calls methods with this annotation by reflection once every permission of a
     * request with code 7 is granted, so "annotated" appears only after a fully granted request.
     */
    @AfterPermissionGranted(7)
    private fun afterGrant() { calls.add("annotated") }
}

@RunWith(RobolectricTestRunner::class)
class LibraryHelpersTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopApp() = stopKoin()

    @Test
    @OptIn(KoinInternalApi::class)
    fun koinHelpersResolveFromTheRunningKoin() {
        val helper = KoinJavaGetter.get(PermissionHelper::class.java)
        assertSame(helper, KoinJavaGetFunction(PermissionHelper::class.java, null, null).invoke())
        assertSame(GlobalContext.get(), app.getKoin())
        assertSame(app, GlobalContext.get().scopeRegistry.rootScope.androidApplication())
        assertSame(app, GlobalContext.get().scopeRegistry.rootScope.androidContext())
        assertEquals("java.lang.String::q", indexKey(String::class, stringQualifier("q")))
        assertEquals("java.lang.String", indexKey(String::class, null))
        // koinApplication builds an isolated instance that is not registered globally, so it
        // resolves its own definition beside the running one.
        assertEquals("x", koinApplication { modules(createModule { single { "x" } }) }.koin.get<String>())

        // Once Koin is stopped, global lookups fail with IllegalStateException; an isolated
        // application given no Android context fails with MissingAndroidContextException instead.
        stopKoin()
        assertEquals("KoinApplication has not been started",
            assertThrows(IllegalStateException::class.java) { KoinJavaGetter.get(PermissionHelper::class.java) }.message)
        assertThrows(IllegalStateException::class.java) { app.getKoin() }
        assertThrows(MissingAndroidContextException::class.java) { koinApplication { }.koin.scopeRegistry.rootScope.androidContext() }
    }

    @Test
    fun addDefinitionRefusesADuplicateUnlessItOverrides() {
        fun bean(override: Boolean, value: String) = BeanDefinition(StringQualifier("_"), String::class, StringQualifier("s"), { value }, Kind.Single, emptyList(), Options(override = override))
        val set = HashSet<BeanDefinition<*>>()
        set.addDefinition(bean(false, "a"))
        assertThrows(DefinitionOverrideException::class.java) { set.addDefinition(bean(false, "b")) }
        val replacement = bean(true, "c")
        // All three beans share scope, class and qualifier; the overriding one replaces the first
        // instead of sitting beside it, so the set keeps one element.
        set.addDefinition(replacement)
        assertSame(replacement, set.single())
    }

    @Test
    fun runWithContextInPlaceOnAnotherDispatcherAndWithOtherElements() = runBlocking {
        // An empty context runs the block in place; a dispatcher moves it to another thread; an
        // element such as a name is added while the block stays on the calling thread.
        assertEquals(1, runWithContext(EmptyCoroutineContext) { 1 })
        val caller = Thread.currentThread()
        assertNotSame(caller, runWithContext(Dispatchers.Default) { yield(); Thread.currentThread() })
        assertEquals("n" to caller, runWithContext(CoroutineName("n")) { currentCoroutineContext()[CoroutineName]!!.name to Thread.currentThread() })
        // The inner runBlocking is needed because assertThrows takes a plain lambda; the block's
        // failure reaches the caller with its message intact.
        assertEquals("boom", assertThrows(IllegalStateException::class.java) {
            runBlocking { runWithContext(Dispatchers.Default) { error("boom") } }
        }.message)
        // A context holding an already cancelled Job makes the call throw CancellationException
        // before the block starts, so ran stays false.
        val cancelled = Job().apply { cancel() }
        var ran = false
        assertThrows(kotlinx.coroutines.CancellationException::class.java) {
            runBlocking { runWithContext(cancelled) { ran = true } }
        }
        assertTrue(!ran)
    }

    @Test
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun launchStartAndCompletionHelpers() = runBlocking {
        val order = ArrayList<String>()
        // LAZY holds the block until start, so only "eager" is recorded after the first join, and
        // the completion handler later sees null for a normal finish.
        val lazy = launchCoroutine(start = CoroutineStart.LAZY) { order.add("lazy") }
        val eager = launchCoroutine { order.add("eager") }
        eager.join()
        assertEquals(listOf("eager"), order)
        val completion = ArrayList<Throwable?>()
        lazy.registerCompletionHandler { completion.add(it) }
        lazy.start()
        lazy.join()
        assertEquals(listOf("eager", "lazy"), order)
        assertEquals(listOf<Throwable?>(null), completion)

        val results = ArrayList<Result<Int>>()
        val sink = object : Continuation<Int> {
            override val context: CoroutineContext = EmptyCoroutineContext
            override fun resumeWith(result: Result<Int>) { results.add(result) }
        }
        startCancellable<String, Int>({ length }, "four", sink)
        assertEquals(listOf(Result.success(4)), results)
        // Unlike startCancellable, which resumes sink with 4 for "four", startUndispatched returns
        // 5 for "fives" straight to the caller; the size check after the failure case shows sink
        // was not resumed.
        assertEquals(5, startUndispatched(coroutines.ScopeCoroutine(EmptyCoroutineContext, sink), "fives") { length })
        val failure = IllegalStateException("x")
        assertSame(failure, assertThrows(IllegalStateException::class.java) {
            // The thrown exception comes out as the very same object and is not delivered to sink
            // either.
            startUndispatched<Int, String>(coroutines.ScopeCoroutine(EmptyCoroutineContext, sink), "") { throw failure }
        })
        assertEquals(1, results.size)
        assertSame(failure, recoverStackTrace(coroutines.ScopeCoroutine(EmptyCoroutineContext, sink), failure))
        assertEquals(3, resultToState(Result.success(3)))
        assertSame(failure, (resultToState(Result.failure<Int>(failure)) as kotlinx.coroutines.CompletedExceptionally).cause)
    }

    @Test
    fun coroutineExceptionsGoToTheContextsHandlerElseTheThreads() {
        val seen = ArrayList<Throwable>()
        val failure = RuntimeException("f")
        handleCoroutineException(CoroutineExceptionHandler { _, e -> seen.add(e) }, failure)
        val thread = Thread.currentThread()
        val previous = thread.uncaughtExceptionHandler
        // The thread's handler is restored in finally so an exception from the calls below cannot
        // leave the recording one installed.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> seen.add(e) }
        try {
            handleCoroutineException(EmptyCoroutineContext, failure)
            // When the context's handler itself throws, the thread handler receives a new
            // exception with a fixed message that carries the original failure as its first
            // suppressed exception.
            handleCoroutineException(CoroutineExceptionHandler { _, _ -> error("handler failed") }, failure)
        } finally {
            thread.uncaughtExceptionHandler = previous
        }
        assertEquals(listOf(failure, failure), seen.take(2))
        assertEquals("Exception while trying to handle coroutine exception", seen[2].message)
        assertSame(failure, seen[2].suppressed.first())
    }

    @Test
    fun reflectionTypeHelpers() {
        val listOfString = object : TypeToken<ArrayList<String>>() {}.type
        assertEquals(ArrayList::class.java, toRawClass(listOfString))
        val supertype = getSupertype(listOfString, ArrayList::class.java, Collection::class.java) as ParameterizedType
        assertEquals(Collection::class.java, supertype.rawType)
        assertEquals(String::class.java, getCollectionElementType(listOfString, ArrayList::class.java))
        assertThrows(IllegalArgumentException::class.java) { getSupertype(String::class.java, String::class.java, Collection::class.java) }
        assertTrue(typesEqual(gson.GsonTypes.ParameterizedTypeImpl(null, ArrayList::class.java, String::class.java), listOfString))
        assertTrue(!typesEqual(gson.GsonTypes.ParameterizedTypeImpl(null, ArrayList::class.java, Int::class.javaObjectType), listOfString))
        val arrayOfLists = object : TypeToken<Array<List<String>>>() {}.type
        assertEquals(arrayOf<List<*>>().javaClass, toRawClass(arrayOfLists))
    }

    @Test
    fun permissionChecksResultsAndRequests() {
        val host = Robolectric.buildActivity(PermissionHost::class.java).setup().get()
        val fine = Manifest.permission.ACCESS_FINE_LOCATION
        val coarse = Manifest.permission.ACCESS_COARSE_LOCATION
        assertTrue(!hasPermissions(app, fine))
        // For a permission not yet held the request goes to the system, recorded by the
        // Robolectric shadow, and no callback fires until a result is delivered.
        requestPermissions(PermissionRequest.Builder(host, 7, fine).build())
        assertEquals(7, shadowOf(host).lastRequestedPermission.requestCode)
        assertTrue(host.calls.isEmpty())

        // 0 and -1 are PackageManager's granted and denied codes, so each permission goes to its
        // own callback; the annotated method does not run because the request was not fully
        // granted.
        onRequestPermissionsResult(7, arrayOf(fine, coarse), intArrayOf(0, -1), host)
        assertEquals(listOf("granted 7 [$fine]", "denied 7 [$coarse]"), host.calls)
        host.calls.clear()
        shadowOf(app).grantPermissions(fine)
        assertTrue(hasPermissions(app, fine))
        // With the permission already held, the request skips the system and reports the grant at
        // once, followed by the method annotated with code 7.
        requestPermissions(PermissionRequest.Builder(host, 7, fine).build())
        assertEquals(listOf("granted 7 [$fine]", "annotated"), host.calls)
    }

    @Test
    fun urlWithQuery() {
        // Only the encoded path and query are kept, escapes such as %20 included; scheme and host
        // are dropped and no question mark is added without a query.
        assertEquals("/a/b?x=1&y=%20", HttpUrl.get("http://h/a/b?x=1&y=%20").getUrlWithQuery())
        assertEquals("/a", HttpUrl.get("http://h/a").getUrlWithQuery())
    }
}
