/*
 * Holds the permissions to request, the code to run once they are granted, an optional fallback
 * and the explanation texts; each setter returns the same instance so calls can be chained.
 */
package remi.appli.mesrecettescuisine.utils.permissions

import android.support.annotation.StringRes

// Utilitaire pour formatter simplement une demande de permission avec messages
class PermissionRequest(
        val perms: Array<String>) {

    var protectedCode: () -> Unit = { }
    var message: Int? = null
    var title: Int? = null
    var forceMessage = false
    var orElseCode: (() -> Unit)? = null

    /**
     * Takes string resource ids. When alwaysShow is true, the explanation appears even if the
     * system does not ask for a rationale.
     */
    fun explain(@StringRes titleExplanation: Int? = null, @StringRes explanation: Int, alwaysShow: Boolean = false): PermissionRequest {
        this.title = titleExplanation
        this.message = explanation
        this.forceMessage = alwaysShow
        return this
    }


    fun run(lambda: ()-> Unit): PermissionRequest {
        protectedCode = lambda
        return this
    }

    fun orElse(lambda: () -> Unit): PermissionRequest {
        orElseCode = lambda
        return this
    }

    /**
     * Passes this request to the delegate, which runs protectedCode at once if every permission is
     * already granted.
     */
    fun tryWith(requester: PermissionDelegate) = requester.executeWithPermissions(this)

}
