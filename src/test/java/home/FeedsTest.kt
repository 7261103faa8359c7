package home

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.FeedsFragment
import unnamed.FeedsRepository
import unnamed.FeedsViewModel
import unnamed.feedsModules
import unnamed.networkModules

/** The feed lists come from the backend's feed endpoints, one category per tab. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FeedsTest {

    private val server = StubServer.start()

    @Before
    fun setUp() {
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(networkModules + feedsModules)
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty(ApiConfig.SETTING)
    }

    private fun viewModel() = FeedsViewModel(get(FeedsRepository::class.java))

    @Test
    fun newsTabListsTheNewsWithTheirDetails() {
        val vm = viewModel()
        val titles = mutableListOf<String?>()
        vm.feedItems.observeForever { items -> titles.clear(); titles.addAll(items.map { it.title }) }

        runBlocking { vm.loadData(FeedsFragment.NEWS_KEY) }

        // Newest first, as the backend orders them.
        assertEquals(listOf("Jaringan dealer bertambah", "Tips memilih SUV keluarga", "Peluncuran varian baru Alpha"), titles)
        // The detail list a tap opens is kept in the same order, labelled with its category.
        assertEquals(titles, vm.detailFeedList.map { it.title })
        assertEquals("News", vm.detailFeedList.first().category)
    }

    @Test
    fun unknownTabReportsAnError() {
        val vm = viewModel()
        runBlocking { vm.loadData("no-such-tab") }
        assertEquals("TAG not found", (vm.errorEventData.value as unnamed.ResultEvent.ErrorResource).message)
    }
}
