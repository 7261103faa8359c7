package shared

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.ApiConfig
import unnamed.getBaseUrl

/** The app reaches its REST API at the `api.base.url` setting when given, else at the given URL. */
class ApiConfigTest {

    @After
    fun clearSetting() {
        System.clearProperty(ApiConfig.SETTING)
    }

    @Test
    fun baseUrlFollowsTheSetting() {
        assertEquals("https://api.example/api/", ApiConfig.getApiBaseUrl())

        System.setProperty(ApiConfig.SETTING, "http://127.0.0.1:8080/api/")

        assertEquals("http://127.0.0.1:8080/api/", ApiConfig.getApiBaseUrl())
        assertEquals("http://127.0.0.1:8080/api/", ApiConfig.apiBaseUrl)
        assertEquals("http://127.0.0.1:8080/api/", getBaseUrl())
    }
}
