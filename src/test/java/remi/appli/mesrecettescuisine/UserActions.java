/*
 * Helpers that act as a user on the Robolectric-driven screens: they start activities, tap rows,
 * menu items, popups and dialog buttons, answer permission prompts and seed the database. Most
 * actions end by idling the main looper, so work the app posts there, such as toasts and dialogs,
 * has run before the test checks anything. Permissions are granted on the shadow of the
 * application, which later permission checks read. Each database helper opens its own
 * DatabaseHandler: save closes its handler, while db leaves closing to the caller.
 */
package remi.appli.mesrecettescuisine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import remi.appli.mesrecettescuisine.base.DatabaseHandler;
import remi.appli.mesrecettescuisine.data.Recipe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on the screens, for the tests. */
final class UserActions {
    /**
     * Read comes before write; tests compare a requested array with this one element by element,
     * so the order matters.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private UserActions() {
    }

    static void grantStorage() {
        // Grants both permissions up front, so screens that check before acting skip the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** Answers the last permission prompt of the activity as a user who allows or refuses it. */
    static void answerPrompt(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        // Fails the test with this message when the activity never asked.
        assertNotNull("no permission prompt", prompt);
        int[] results = new int[prompt.requestedPermissions.length];
        // One result per requested permission, all alike, as if the user answered every entry the
        // same way.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granting here as well keeps later permission checks in step with the result passed
            // to the callback; a refusal leaves the grants as they were.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(prompt.requestedPermissions);
        }
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, results);
        idle();
    }

    static void idle() {
        // Runs everything queued on the main looper, where the app's posted callbacks, toasts and
        // dialogs land.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible; a null
        // intent gives the default one.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** MainActivity with the storage permission already granted. */
    static MainActivity startList() {
        // Granted before the start, so MainActivity finds the permission already held.
        grantStorage();
        return start(MainActivity.class, null);
    }

    /** Taps the row of the list and opens the display screen that it starts. */
    static DisplayRecipeActivity openRecipe(MainActivity main, int row) {
        // The row index counts only the rows that rows() lays out; the intent the tap fires is
        // replayed to build the display screen.
        rows(main).get(row).performClick();
        return start(DisplayRecipeActivity.class, shadowOf(main).getNextStartedActivity());
    }

    static List<View> rows(Activity main) {
        RecyclerView list = main.findViewById(R.id.recycler_list_recipe);
        // RecyclerView attaches child views only after measure and layout; the frame is fixed at
        // 1080 by 1920, so only rows that fit in it are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View parent, int id) {
        // Throws if the id is not found or its view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches the whole window of the activity.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Chooses the item of the toolbar's menu, as a tap on it does. */
    static void chooseMenuItem(Activity activity, int toolbarId, int itemId) {
        // Idles first, so setup the activity has posted has run before the menu is read.
        idle();
        Toolbar toolbar = activity.findViewById(toolbarId);
        // Fails if the item is not in the menu, rather than silently doing nothing.
        assertNotNull(toolbar.getMenu().findItem(itemId));
        // Invokes the item as a tap would, with no extra flags.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** The list of the popup menu that is showing. */
    static ListView popup() {
        // Only the latest popup window is considered, and it must still be showing.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return (ListView) window.getContentView();
    }

    static void choosePopupItem(int position) {
        ListView list = popup();
        // No row view is passed; the item id comes from the adapter at that position.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    static AlertDialog dialog() {
        // Takes the latest alert dialog; the showing check catches one that was already dismissed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void pressDialogButton(int which) {
        // which is one of the DialogInterface button constants.
        dialog().getButton(which).performClick();
        idle();
    }

    /** Types the text in the dialog's field and presses its button. */
    static void answerDialog(String text, int which) {
        ((TextView) shadowOf(dialog()).getView()).setText(text);
        pressDialogButton(which);
    }

    static boolean showsCake(ImageView view) {
        // True only when the drawable was built from the cake resource, as opposed to a loaded
        // photo.
        return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.cake;
    }

    /** A real PNG file on external storage; returns its file URI. */
    static String photo(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        // A small 40 by 30 image filled with one opaque colour is enough for code that decodes a
        // real PNG.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returned as a file URI string, the same form the tests store as photo URIs.
        return Uri.fromFile(file).toString();
    }

    static DatabaseHandler db() {
        // A new handler on each call; the caller must close it.
        return new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    static Recipe recipe(String title, int category) {
        // Only title and category are set; every other field keeps Recipe's defaults.
        Recipe recipe = new Recipe();
        recipe.setTitle(title);
        recipe.setCategory(category);
        return recipe;
    }

    static int save(Recipe recipe) {
        DatabaseHandler db = db();
        // Returns the id addNewRecipe gives back, after closing the handler.
        int id = db.addNewRecipe(recipe);
        db.close();
        return id;
    }
}
