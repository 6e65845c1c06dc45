/*
 * Runs a request's code once all of its Android permissions are granted, and otherwise asks for
 * them, first showing an explanation dialog when one applies. Each pending request is stored under
 * its own request code. The activity must pass its permission results to
 * onRequestPermissionsResult, which removes the entry and runs either the granted code or the
 * rejected code.
 */
package remi.appli.mesrecettescuisine.utils.permissions

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import remi.appli.mesrecettescuisine.R

/**
 * Base for request codes: when nothing is pending, the new request gets 157, one above this value.
 */
const val DEFAULT_REQUEST_ID = 156

// Simple et léger gestionnaire de permissions.
class PermissionDelegate(val activity: Activity) {
    /**
     * Requests waiting for an answer, keyed by request code; an entry is removed once it is
     * answered or cancelled.
     */
    private val pendingPermissions = mutableMapOf<Int, PermissionRequest>()

    fun executeWithPermissions(request: PermissionRequest) {
        if (isPermissionMissing(request.perms)) requestPermissions(request, request.title, request.message)
        else request.protectedCode()
    }


    private fun requestPermissions(request: PermissionRequest, title: Int?, message: Int?) {
        // The new code is one above the highest pending code, so with 157 and 158 pending the new
        // request gets 159; a code can be reused after its entry is removed.
        val id = pendingPermissions.keys.maxOrNull() ?: DEFAULT_REQUEST_ID
        pendingPermissions[id + 1] = request

        if (message != null) {
            // The dialog is shown only when a message is set and either forceMessage is on or the
            // system asks for a rationale for at least one permission; otherwise the system prompt
            // appears directly.
            if (request.forceMessage || request.perms.any(::shouldExplainPermission)) {
                showPermissionRationale(title, message, request.perms, id + 1)
                return
            }
        }
        ActivityCompat.requestPermissions(activity, request.perms, id + 1)
    }


    private fun isPermissionMissing(perms: Array<String>): Boolean {
        return perms.any {ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED}
    }

    private fun shouldExplainPermission(it: String) = ActivityCompat.shouldShowRequestPermissionRationale(activity, it)

    private fun showPermissionRationale(title: Int?, message: Int, perms: Array<String>, permCode: Int) {
        AlertDialog.Builder(activity)
                .setTitle(title ?: R.string.permission_error_title)
                .setMessage(message)
                .setPositiveButton(R.string.ok) { _, _ ->
                    ActivityCompat.requestPermissions(activity, perms, permCode)
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                    val request = pendingPermissions[permCode]
                    if (request != null) {
                        pendingPermissions.remove(permCode)
                        onPermissionRejected(request.orElseCode)
                    }
                }
                .show()
    }

        fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray): Unit? {
            // Returns null for request codes not stored here, and Unit once the result has been
            // handled.
            val perms = pendingPermissions[requestCode] ?: return null
            pendingPermissions.remove(requestCode)

            // An empty result array counts as a rejection, and so does any single denied
            // permission.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) perms.protectedCode()
                else onPermissionRejected(perms.orElseCode)
            return Unit
        }


    /**
     * The default dialog appears only when no orElse lambda was set.
     */
    fun onPermissionRejected(lambda: (() -> Unit)?) = lambda?.invoke() ?: showDefaultError()

    fun showDefaultError() {
        AlertDialog.Builder(activity)
                .setTitle(R.string.permission_error_title)
                .setMessage(R.string.permission_refused_message)
                .setPositiveButton(R.string.ok, null)
                .show()
    }
}
