/*
 * Checks how PermissionDelegate hands out request codes, sends each permission result to its own
 * PermissionRequest, falls back to a default dialog on refusal and shows a rationale dialog before
 * asking when the system suggests one. Requests are built from Java through the Kotlin API of
 * PermissionRequest, and their callbacks record names in ran, so the order of entries is the order
 * in which the callbacks ran. Results are fed straight to the delegate, not through the activity.
 */
package remi.appli.mesrecettescuisine.utils.permissions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import remi.appli.mesrecettescuisine.R;
import remi.appli.mesrecettescuisine.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionDelegateTest {
    /**
     * A single permission, matched by the one-element result arrays below.
     */
    private static final String[] READ = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    private SettingsActivity activity;
    private PermissionDelegate delegate;
    /**
     * Names of the run and orElse callbacks, in the order they ran.
     */
    private final List<String> ran = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A fresh activity and delegate per test, so code numbering starts over in each test.
        delegate = new PermissionDelegate(activity);
    }

    private PermissionRequest request(String name, boolean withOrElse) {
        PermissionRequest request = new PermissionRequest(READ);
        request.explain(null, R.string.read_storage_authorization_description, false);
        // Kotlin function types that return Unit must return Unit.INSTANCE when written in Java.
        request.run(() -> { ran.add(name); return kotlin.Unit.INSTANCE; });
        if (withOrElse) {
            request.orElse(() -> { ran.add(name + " refused"); return kotlin.Unit.INSTANCE; });
        }
        // Depending on the rationale flag, this either prompts the system at once or shows the
        // rationale dialog first.
        request.tryWith(delegate);
        return request;
    }

    private int lastCode() {
        // Throws if no system prompt has been made.
        return shadowOf(activity).getLastRequestedPermission().requestCode;
    }

    @Test
    public void pendingRequestsGetTheirOwnCodes() {
        request("first", true);
        // The first pending request gets 157, and the second gets 158 while the first is still
        // waiting.
        assertEquals(157, lastCode());
        request("second", true);
        assertEquals(158, lastCode());

        // Results that arrive out of order still reach their own requests: 158 runs "second", then
        // 157 runs the first request's orElse.
        delegate.onRequestPermissionsResult(158, GRANTED);
        delegate.onRequestPermissionsResult(157, DENIED);
        // A code with no pending request returns null.
        assertNull(delegate.onRequestPermissionsResult(158, GRANTED));
        assertEquals(List.of("second", "first refused"), ran);

        request("third", true);
        // Once both requests are answered, 157 is free and handed out again.
        assertEquals(157, lastCode());
    }

    @Test
    public void refusalWithoutOrElseShowsTheDefaultDialog() {
        request("read", false);
        // An empty results array counts as a refusal.
        delegate.onRequestPermissionsResult(lastCode(), new int[0]);

        // The dialog is posted, so the looper is idled before looking for it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_refused_message), shadowOf(dialog).getMessage());
        // Neither run nor an orElse callback ran.
        assertEquals(List.of(), ran);
    }

    @Test
    public void rationaleAsksFirstWhenTheSystemSuggestsIt() {
        // Makes the system suggest a rationale for the read permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ[0], true);

        request("read", true);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        // The request was built with a null title, and the dialog is expected to use
        // permission_error_title instead.
        assertEquals(activity.getString(R.string.read_storage_authorization_description), shadowOf(rationale).getMessage());
        assertEquals(activity.getString(R.string.permission_error_title), shadowOf(rationale).getTitle());
        // Nothing is asked of the system before the user answers the rationale.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button leads on to the system prompt, with the first code.
        assertEquals(157, lastCode());

        request("again", true);
        // The negative button of the new rationale refuses without a system prompt, so only its
        // orElse runs; the first request, still unanswered, has run nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("again refused"), ran);
    }
}
