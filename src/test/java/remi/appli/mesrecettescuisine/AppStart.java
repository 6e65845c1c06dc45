/*
 * Drives one launch of the app under Robolectric and prints the result to standard output. It
 * resolves the launcher activity through the package manager, runs it through the full setup
 * lifecycle and answers the last permission request with a grant. It then drains the main looper
 * and prints the action bar title, the information text when it is visible, and one line for each
 * recipe row laid out on screen.
 */
package remi.appli.mesrecettescuisine;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as its host: launches the manifest's launcher activity as the
 * launcher does, allows the storage permission prompt as a user would, and prints what the main
 * screen then shows. The README's start command runs it; its test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the launch intent's component, loaded by name, rather than
        // from a fixed class.
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() moves the activity through create, start, post-create, resume and visible, so
        // its layout and any permission request exist afterwards.
        AppCompatActivity main = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        // The user allows the permission prompt.
        ShadowActivity.PermissionsRequest prompt = shadowOf(main).getLastRequestedPermission();
        // The shadow only records the request and never answers it, so the grant is applied to the
        // application and onRequestPermissionsResult is called by hand, with PERMISSION_GRANTED
        // for every requested permission in the same order.
        if (prompt != null) {
            shadowOf(app).grantPermissions(prompt.requestedPermissions);
            int[] granted = new int[prompt.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            main.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, granted);
        }
        // Runs every task posted to the main looper so far, so the screen is read only after they
        // have finished.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + main.getSupportActionBar().getTitle());
        TextView information = main.findViewById(R.id.list_information);
        if (information.getVisibility() == View.VISIBLE) {
            System.out.println(information.getText());
        }
        RecyclerView list = main.findViewById(R.id.recycler_list_recipe);
        // A RecyclerView creates its row views only during layout; measuring and laying it out at
        // 1080 by 1920 pixels creates the rows that fit that area, so the loop prints those rows
        // and not necessarily every recipe.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Prints one row per line as title | category | difficulty text.
            System.out.println("- " + ((TextView) row.findViewById(R.id.title_main_row)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.category_main_row)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.difficulty_main_row)).getText());
        }
    }
}
