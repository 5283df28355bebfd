/*
 * Bridges a Flutter method channel to native Android work: SDK setup, location, permissions,
 * copying a file into public Downloads, RSA signing and phone-number login. onMethodCall answers
 * initLogin, channel and location at once. For every other method it stores the Result in
 * appViewModel.callBackMap, keyed by method name, and then starts the work. A later postResult
 * with the same key delivers a string and removes the entry, and a second call with the same name
 * before then replaces the stored Result. onAttachedToActivity must run before any call that
 * touches activity or mContext, and initLogin must come before login so the auth helper and UI
 * config exist.
 */
package com.lorrabex.jjzp

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.annotation.NonNull
import com.lorrabex.jjzp.auth.BaseUIConfig
import com.lorrabex.jjzp.auth.RSAUtils
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.umeng.commonsdk.UMConfigure
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream

/** FlutterToNativePlugin */
class FlutterToNativePlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Resolved on first use, so App.getInstance() is not touched until a method call or a detach
     * needs the callback map.
     */
    val appViewModel by lazy {
        App.getInstance().appViewModelProvider.get(AppViewModel::class.java)
    }

    /**
     * Both fields are set from the same activity in onAttachedToActivity; reading either before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity
    lateinit var mContext: Context
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Created by sdkInit and null until initLogin has run, so the safe calls in the login branch
     * do nothing before that.
     */
    private var mPhoneNumberAuthHelper: PhoneNumberAuthHelper? = null
    private var mTokenResultListener: TokenResultListener? = null
    private var mUIConfig: BaseUIConfig? = null

    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
        // The name must match the channel opened on the Dart side; only the handler is registered,
        // and the channel object itself is not kept.
        val channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_to_native")
        channel.setMethodCallHandler(this)
        Log.e(TAG, "onAttachedToEngine")

    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
        Log.e(TAG, "onDetachedFromEngine")
        // Clearing drops pending Results, and removing the auth listener stops token callbacks
        // from reaching this plugin after detach.
        appViewModel.callBackMap.clear()
        mPhoneNumberAuthHelper?.setAuthListener(null)
    }

    companion object {
        const val TAG = "flutter_to_native"
        const val path = "path"
        const val permission = "permission"
        const val sign = "sign"
        const val login = "login"
        const val location = "location"
        const val initLogin = "initLogin"
        const val umengInit = "umengInit"
        const val channel = "channel"

        var gson = Gson()
    }

    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
        if (call.method == initLogin) {
            // Builds the auth helper and its UI config before Umeng starts; both steps use
            // mContext, so this path needs an attached activity.
            sdkInit("YOUR_AUTH_SDK_SECRET")

            UMConfigure.init(
                mContext,
                "YOUR_UMENG_APP_KEY", "oppo", UMConfigure.DEVICE_TYPE_PHONE, null
            )
            result.success("success")
            return
        }
        // Answers with a fixed channel string, the same one passed to UMConfigure.init above.
        if (call.method == channel) {
            result.success("oppo")
            return
        }
        if (call.method == location) {
            val location = GPSUtils.getInstance(mContext).location
            // A null location yields only code "-1"; otherwise the reply carries code "0" and the
            // coordinates as strings, so a latitude of 31.2 is sent as "31.2".
            if (location == null) {
                result.success(mutableMapOf("code" to "-1"))
                return
            }
            result.success(
                mutableMapOf(
                    "code" to "0",
                    "lat" to location.latitude.toString(),
                    "lng" to location.longitude.toString()
                )
            )
            return
        }

        // Stored before dispatch so that postResult, called later from a callback or another
        // thread, can find the Result under this method name.
        appViewModel.callBackMap[call.method] = result

        if (call.method == permission) {
            requestPermissions()
        } else if (call.method == path) {
            // The name is appended to the public Downloads directory; if a file with that name
            // already exists, its absolute path is returned without copying.
            val name = call.argument<String>("name")
            val filePath = call.argument<String>("path")
            val dirFile = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .toString() + File.separator + name
            )
            if (dirFile.exists()) {
                postResult(path, dirFile.absolutePath)
            } else {
                // The copy runs off the main thread, and postResult moves the reply back to the UI
                // thread.
                Thread {
                    // Below Android 10 the target is a plain file Uri; from Android 10 a
                    // MediaStore entry in Downloads is inserted instead, and that insert may
                    // return null.
                    val externalUri: Uri? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        Uri.fromFile(dirFile)
                    } else {
                        val contentValues = ContentValues()
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                        contentValues.put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_DOWNLOADS
                        )
                        activity.contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues)
                    }
                    // The check short-circuits, so a null Uri counts as a failed copy; the reply
                    // is dirFile's path on success and an empty string otherwise.
                    val copied = externalUri != null && copySandFileToExternalUri(activity, filePath, externalUri)
                    if (copied) {
                        postResult(path, dirFile.absolutePath)
                    } else {
                        postResult(path, "")
                    }
                }.start()
            }

        } else if (call.method == sign) {
            // The data and key arguments are passed as given, possibly null, and the signature
            // goes back under the sign key.
            val signStr = RSAUtils.sign(
                call.argument<String>("data"),
                call.argument<String>("key")
            )
            postResult(sign, signStr)
        } else if (call.method == login) {
            // Configures the auth page, shows a spinner, then asks for a token with a 5000 ms
            // timeout; the answer arrives through the listener set in sdkInit.
            mUIConfig?.configAuthPage()
            showLoadingDialog("加载中")
            mPhoneNumberAuthHelper?.getLoginToken(mContext, 5000)
        }
    }

    /**
     * Requests storage, camera and media-location permissions together; the reply is "success"
     * only when all are granted, and an empty string otherwise.
     */
    fun requestPermissions() {
        XXPermissions.with(activity)
            .permission(READ_EXTERNAL_STORAGE)
            .permission(WRITE_EXTERNAL_STORAGE)
            .permission(Permission.CAMERA)
            .permission(Permission.ACCESS_MEDIA_LOCATION)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        postResult(permission, "success")
                    } else {
                        // With only a partial grant, the permission settings page is opened and
                        // the reply is still an empty string.
                        XXPermissions.startPermissionActivity(activity, permissions)
                        postResult(permission, "")
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // never marks a permanent denial, in which case the settings page is opened;
                    // both branches answer with an empty string.
                    if (never) {
                        XXPermissions.startPermissionActivity(activity, permissions)
                        postResult(permission, "")
                    } else {
                        postResult(permission, "")
                    }
                }
            })
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.e(TAG, toString())
        // Both fields point to the same activity; detaching and reattaching for config changes
        // leave them unchanged.
        mContext = binding.activity
        activity = binding.activity
        Log.e(TAG, mContext.toString())
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivity() {
        Log.e(TAG, "onDetachedFromActivity")
    }

    fun sdkInit(secInfo: String?) {
        // This listener is the only path that answers login: the token-success code posts the
        // token, and every other posting outcome, including a parse error, posts an empty string.
        mTokenResultListener = object : TokenResultListener {
            override fun onTokenSuccess(s: String) {
                Log.e(TAG, s)
                hideLoadingDialog()
                try {
                    val tokenRet = TokenRet.fromJson(s)
                    if ("600001" == tokenRet.code) {
                        // 拉起授权页成功。
                        Log.i(TAG, "唤起授权页成功：$s")
                    } else if ("600000" == tokenRet.code) {
                        // 获取token成功。
                        Log.i(TAG, "获取token成功：$s")
                        postResult(login, tokenRet.token)
                        // The auth page is closed after the token has been posted; the spinner was
                        // already dismissed at the top.
                        mPhoneNumberAuthHelper?.quitLoginPage()
                    } else {
                        // 其他情况表示未成功拉起授权页，请关注并排查终端日志。
                        Toast.makeText(activity, tokenRet.msg, Toast.LENGTH_SHORT).show()
                        postResult(login, "")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    postResult(login, "")
                }

            }

            override fun onTokenFailed(s: String) {
                Log.e(TAG, "获取token失败：$s")
                // Posts before parsing, so a malformed failure message still answers the pending
                // login call.
                postResult(login, "")
                hideLoadingDialog()
                try {
                    val tokenRet: TokenRet? = TokenRet.fromJson(s)
                    // 其他情况表示未成功拉起授权页，请关注并排查终端日志。
                    Toast.makeText(activity, tokenRet?.msg, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        // Calling initLogin again overwrites the stored helper and listener.
        mPhoneNumberAuthHelper =
            PhoneNumberAuthHelper.getInstance(mContext, mTokenResultListener)
        mPhoneNumberAuthHelper?.reporter?.setLoggerEnable(true)
        mPhoneNumberAuthHelper?.setAuthSDKInfo(secInfo)

        // The UI config wraps the helper just set, which is why login must follow initLogin.
        mUIConfig = BaseUIConfig.init(activity, mPhoneNumberAuthHelper)
    }

    /**
     * Replies run on the UI thread, as Flutter results must; a key with no stored Result is
     * ignored, and removal after success means each Result is answered at most once.
     */
    fun postResult(key: String, data: String) {
        activity.runOnUiThread {
            if (appViewModel.callBackMap.containsKey(key)) {
                val resultCallBack = appViewModel.callBackMap[key]
                if (resultCallBack != null) {
                    resultCallBack.success(data)
                    appViewModel.callBackMap.remove(key)
                }
            }
        }
    }

    fun showLoadingDialog(msg: String) {
        // The dialog is created once and reused; later calls only update its message and show it
        // again.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(mContext)
            mProgressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        }
        mProgressDialog?.setMessage(msg)
        mProgressDialog?.setCancelable(true)
        mProgressDialog?.show()
    }

    fun hideLoadingDialog() {
        mProgressDialog?.dismiss()
    }

    /**
     * 拷贝沙盒目录的文件到外部目录
     *
     * @param context     应用程序上下文对象
     * @param filePath    沙盒目录中的文件
     * @param externalUri 外部目录文件
     */
    fun copySandFileToExternalUri(
        context: Context,
        filePath: String?,
        externalUri: Uri
    ): Boolean {
        // Returns false if the source file is missing or anything is thrown during the copy; the
        // streams are closed in finally in every case.
        val contentResolver = context.contentResolver
        var outputStream: OutputStream? = null
        var inputStream: FileInputStream? = null
        try {
            outputStream = contentResolver.openOutputStream(externalUri)
            val originFile = File(filePath)
            if (originFile.exists()) {
                inputStream = FileInputStream(originFile)
                // Copies in 1024-byte chunks and flushes after each write; a 2500-byte file takes
                // reads of 1024, 1024 and 452 bytes before read returns -1.
                val buffer = ByteArray(1024)
                var length: Int
                while (inputStream.read(buffer).also { length = it } != -1) {
                    outputStream?.write(buffer, 0, length)
                    outputStream?.flush()
                }
            } else return false
        } catch (error: Throwable) {
            return false
        } finally {
            // Errors while closing are only printed and do not change the returned value.
            try {
                outputStream?.close()
                inputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return true
    }

}
