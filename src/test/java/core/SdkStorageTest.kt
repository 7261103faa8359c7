/*
 * Exercises two parts of the analytics SDK code under Robolectric. One is DataReader turning
 * stored cursor rows back into objects for an instance with storage encryption on. The other is
 * the device-id handler passing the device id to a MainThreadListener. instance builds the
 * SdkInstance both tests use, with encryption set by its flag.
 */
package core

import android.app.Application
import android.database.MatrixCursor
import com.moengage.core.internal.exception.SecurityModuleMissingException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.DataManagerProvider
import unnamed.DataReader
import unnamed.EncryptionConfig
import unnamed.InitConfig
import unnamed.InstanceInfo
import unnamed.MainThreadListener
import unnamed.SdkInstance
import unnamed.StorageSecurityConfig
import unnamed.UserInformation

/** The analytics SDK's copies: its storage reads what it wrote, and its device-id handler answers its listener. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SdkStorageTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Instance info and init config share one app id; only the encryption flag differs between the
     * tests.
     */
    private fun instance(encrypted: Boolean) = SdkInstance(InstanceInfo("app1", true),
        InitConfig("app1").apply { storageSecurityConfig = StorageSecurityConfig(EncryptionConfig(encrypted)) })

    /** An encrypted store's stats and campaign rows are decrypted on read (the security module, absent, is asked to). */
    @Test
    fun encryptedRowsAreDecryptedOnRead() {
        val reader = DataReader(app, instance(true))
        // Each cursor holds one row and is moved onto it before it is read.
        val stat = MatrixCursor(arrayOf("_id", "timestamp", "request_id", "payload")).apply { addRow(arrayOf(1L, 5L, "r1", "c2VjcmV0")); moveToFirst() }
        val campaign = MatrixCursor(Array(11) { "c$it" }).apply {
            addRow(arrayOf(1L, "cid", "general", "active", "{}", 1L, 2L, "POP_UP", 3L, 4L, "c2VjcmV0")); moveToFirst()
        }
        // Both reads must fail with SecurityModuleMissingException, whose message mentions that it
        // cannot decrypt, since the instance is encrypted and no security module is present.
        for (read in listOf({ reader.readStat(stat) }, { reader.readEntity(campaign) })) {
            val error = assertThrows(SecurityModuleMissingException::class.java) { read() }
            assertTrue(error.message, error.message!!.contains("cannot decrypt"))
        }
        stat.close(); campaign.close()
    }

    /** start hands the device id to the listener it is given. */
    @Test
    fun startDeliversDeviceIdToListener() {
        val sdk = instance(false)
        // The handler is built by reflection from its only constructor, given the application and
        // the instance.
        val handler = Class.forName("unnamed.DeviceIdHandler").constructors.single().newInstance(app, sdk)
        val got = CountDownLatch(1)
        var info: UserInformation? = null
        val listener = object : MainThreadListener {
            override fun onEventReceived(userInformation: UserInformation) { info = userInformation; got.countDown() }
        }
        // Its single public method whose name starts with start is called with the listener.
        handler.javaClass.methods.single { it.name.startsWith("start") }.invoke(handler, listener)
        // The latch waits up to five seconds for the callback before failing.
        assertTrue(got.await(5, TimeUnit.SECONDS))
        // The id delivered must equal the device id held by the data manager for this same
        // instance.
        assertEquals(DataManagerProvider.dataManager(app, sdk).deviceId(), info!!.uniqueId)
    }
}
