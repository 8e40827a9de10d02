/*
 * Starts dependency injection for the process. onCreate keeps the application in a static field,
 * then starts Koin with it as Android context and with appModule. getContext() throws until
 * onCreate has set that lateinit field.
 */
package meteor.test.and.grade.internet.connection.speed

import android.content.Context
import app.config.FilterSettingsViewModel
import app.coverage.map.android.client.core.main.data.Repository
import app.coverage.tiles.CoverageFilterState
import app.coverage.viewmodel.CoverageMapViewModel
import app.permissions.PermissionHelper
import app.util.androidContext
import org.koin.android.ext.koin.androidContext as withAndroidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

/** The app's Koin module: ModuleFactory's two view models and what the coverage screen injects. */
val appModule = module {
    viewModel { parameters -> ModuleFactory.singleInstance(this, parameters) as CoverageMapViewModel }
    // factory builds a new instance on each request, and a wrong type from ModuleFactory fails at
    // the cast with ClassCastException.
    factory { parameters -> ModuleFactory.factoryInstance(this, parameters) as FilterSettingsViewModel }
    single { PermissionHelper(androidContext()) }
    single { Repository(androidContext()) }
    single { CoverageFilterState(androidContext(), get()) }
}

class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        // This is set before startKoin, so getContext() already works during Koin startup.
        context = this
        startKoin {
            withAndroidContext(this@Application)
            modules(appModule)
        }
    }

    companion object {
        private lateinit var context: Context

        @JvmStatic
        fun getContext(): Context = context
    }
}
