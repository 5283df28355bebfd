/*
 * Runs each channel method through a Robolectric MainActivity and checks its replies. Shadows set
 * the SIM state, permissions, last location and resolvable intents before the calls that read
 * them. Replies posted to the main looper, such as the login token or the Downloads copy, show up
 * only after idleMain.
 */
package com.lorrabex.jjzp

import android.Manifest.permission.*
import android.content.*
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.*
import android.net.Uri
import android.os.*
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import com.lorrabex.jjzp.ad.FlutterTencentadPlugin
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.security.KeyPairGenerator
import java.security.Signature

@RunWith(RobolectricTestRunner::class)
class FlutterToNativePluginTest {
    /**
     * Each test gets its own activity, built on first use, since JUnit makes a new instance per
     * test.
     */
    private val app by lazy { startApp() }

    /**
     * PhoneNumberAuthHelper.getLoginToken reads this state and fails unless it is SIM_STATE_READY.
     */
    private fun setSimState(state: Int) =
        shadowOf(app.get().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimState(state)

    @Test
    fun startAttachesTheThreePlugins() {
        assertEquals(
            listOf(FlutterToNativePlugin::class, FlutterAppUpgradePlugin::class, FlutterTencentadPlugin::class),
            app.get().flutterEngine!!.plugins.added.map { it::class }
        )
        assertEquals(listOf("oppo"), app.send("channel"))
    }

    @Test
    fun loginRepliesEmptyWithoutSimAndTheTokenOnceThePageIsConfirmed() {
        assertEquals(listOf("success"), app.send("initLogin"))
        setSimState(TelephonyManager.SIM_STATE_ABSENT)
        // With no SIM, getLoginToken fails at once with 600007 and the reply is an empty string.
        assertEquals(listOf(""), app.send("login"))
        setSimState(TelephonyManager.SIM_STATE_READY)
        val login = app.send("login")
        // 600001: the page is up, the loading dialog gone, the call pending.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(login.isEmpty())
        idleMain()
        // The token is a UUID string: 32 hex digits and 4 dashes make 36.
        assertEquals(36, (login.single() as String).length)
    }

    @Test
    fun destroyingTheActivityDropsPendingCalls() {
        setSimState(TelephonyManager.SIM_STATE_READY)
        app.send("initLogin")
        val login = app.send("login")
        // destroy runs onDestroy, which detaches every plugin; even after idling, the login stays
        // unanswered and the shared map is empty.
        app.destroy()
        idleMain()
        assertTrue(login.isEmpty())
        assertTrue(App.getInstance().appViewModelProvider.get(AppViewModel::class.java).callBackMap.isEmpty())
    }

    @Test
    fun locationRepliesTheLastFixOrMinusOne() {
        assertEquals(listOf(mapOf("code" to "-1")), app.send("location"))
        shadowOf(app.get().application).grantPermissions(ACCESS_FINE_LOCATION)
        // Only a network fix is set; lat and lng come back as strings, 30.5 as "30.5".
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 30.5; longitude = 114.25 }
        shadowOf(app.get().getSystemService(LocationManager::class.java))
            .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix)
        assertEquals(listOf(mapOf("code" to "0", "lat" to "30.5", "lng" to "114.25")), app.send("location"))
    }

    @Test
    fun permissionSucceedsOnlyWhenAllFourAreGranted() {
        // With none of the four granted, the reply is empty and the app details settings screen is
        // started.
        assertEquals(listOf(""), app.send("permission"))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app.get()).nextStartedActivity.action)
        shadowOf(app.get().application)
            .grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA, ACCESS_MEDIA_LOCATION)
        assertEquals(listOf("success"), app.send("permission"))
    }

    @Test
    fun pathCopiesIntoDownloadsOrRepliesTheFileAlreadyThere() {
        // The 3000 bytes cycle through every byte value, so a partial or shifted copy fails the
        // array check.
        val sandbox = File(app.get().filesDir, "a.pdf").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        val downloaded = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.pdf")
        // The host's MediaStore: the inserted Downloads row is written to that file.
        shadowOf(app.get().contentResolver).registerOutputStreamSupplier(Uri.parse("content://media/external/file/1")) {
            // The copy must run off the main thread; its reply is posted back, hence idleMain.
            assertFalse(Looper.getMainLooper().isCurrentThread)
            downloaded.apply { parentFile!!.mkdirs() }.outputStream()
        }
        val args = mapOf("name" to "a.pdf", "path" to sandbox.path)
        val copied = app.send("path", args)
        idleMain()
        assertEquals(listOf(downloaded.absolutePath), copied)
        assertArrayEquals(sandbox.readBytes(), downloaded.readBytes())

        // A file already at the target is kept: the second call replies its path and writes
        // nothing.
        downloaded.writeText("kept")
        assertEquals(listOf(downloaded.absolutePath), app.send("path", args))
        assertEquals("kept", downloaded.readText())
    }

    @Test
    fun signIsVerifiedByThePublicKeyAndABadKeyGivesEmpty() {
        val keys = KeyPairGenerator.getInstance("RSA").genKeyPair()
        val key = Base64.encodeToString(keys.private.encoded, Base64.DEFAULT)
        val signed = app.send("sign", mapOf("data" to "订单=1", "key" to key)).single() as String
        val verifier = Signature.getInstance("SHA256withRSA").apply { initVerify(keys.public) }
        // toByteArray defaults to UTF-8, the same charset RSAUtils.sign uses.
        verifier.update("订单=1".toByteArray())
        assertTrue(verifier.verify(Base64.decode(signed, Base64.NO_WRAP)))
        // Text that cannot be parsed as a key gets an empty string, not an error.
        assertEquals(listOf(""), app.send("sign", mapOf("data" to "a", "key" to "not a key")))
    }

    @Test
    fun appUpgradeGivesTheAppInfoAndOpensTheStoreOrRepliesFalse() {
        assertEquals(
            listOf(mapOf("packageName" to "com.lorrabex.jjzp", "versionName" to "1.0.0", "versionCode" to 1L)),
            app.send("getAppInfo", channel = "flutter_app_upgrade")
        )
        // Nothing resolves market links yet, so no activity starts and the reply is false.
        assertEquals(listOf(false), app.send("toMarket", channel = "flutter_app_upgrade"))
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorrabex.jjzp"))
        val store = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } }
        // Once a store activity resolves the market intent, resolveActivity is non-null and the
        // intent is started.
        shadowOf(app.get().packageManager).addResolveInfoForIntent(market, store)
        assertEquals(listOf(true), app.send("toMarket", channel = "flutter_app_upgrade"))
        assertEquals(market.data, shadowOf(app.get().application).nextStartedActivity.data)
    }

    @Test
    fun rewardVideoRepliesTrueOnceRewardedAndFalseOnAnAdError() {
        // register must come first: RewardVideoAD reports error 4001 while GDTAdSdk holds no
        // appId.
        assertEquals(listOf(true), app.send("register", mapOf("appId" to "1200"), "flutter_tencentad"))
        assertEquals(listOf(true), app.send("showRewardVideoAd", mapOf("posId" to "9001"), "flutter_tencentad"))
        // An empty posId gives error 4002, answered false.
        assertEquals(listOf(false), app.send("showRewardVideoAd", mapOf("posId" to ""), "flutter_tencentad"))
    }
}
