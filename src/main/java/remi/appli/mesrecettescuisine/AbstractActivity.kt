/*
 * Gives subclasses a builder-style way to request runtime permissions: onCreate creates one
 * PermissionDelegate, withPermissions hands each configured request to it, and permission results
 * are routed back to that same delegate.
 */
package remi.appli.mesrecettescuisine

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import remi.appli.mesrecettescuisine.utils.permissions.PermissionDelegate
import remi.appli.mesrecettescuisine.utils.permissions.PermissionRequest

abstract class AbstractActivity : AppCompatActivity() {

    private lateinit var permissionDelegate: PermissionDelegate


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
        permissionDelegate = PermissionDelegate(this)
	}

    /**
     * Call only after super.onCreate, because reading the lateinit permissionDelegate earlier
     * throws.
     */
    fun withPermissions(perms: Array<String>, init: PermissionRequest.() -> Unit): PermissionRequest {
        val req = PermissionRequest(perms)
        init(req)
        req.tryWith(permissionDelegate)
        return req
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        permissionDelegate.onRequestPermissionsResult(requestCode, grantResults)
    }
}
