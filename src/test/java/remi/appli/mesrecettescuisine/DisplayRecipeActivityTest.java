/*
 * Tests the recipe display screen against a recipe saved before each test with every field set,
 * one ingredient, one step and two secondary photos. Each test opens that recipe from the first
 * row of the list and checks one behaviour: the shown fields and up navigation, the cake
 * placeholder when the photos are gone, deletion together with its child rows, the share intent
 * with or without photos, and opening the main photo through the FileProvider.
 */
package remi.appli.mesrecettescuisine;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NavUtils;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import remi.appli.mesrecettescuisine.base.DatabaseHandler;
import remi.appli.mesrecettescuisine.data.Ingredient;
import remi.appli.mesrecettescuisine.data.Recipe;
import remi.appli.mesrecettescuisine.data.SecondaryPhoto;
import remi.appli.mesrecettescuisine.data.Step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static remi.appli.mesrecettescuisine.UserActions.*;

@RunWith(RobolectricTestRunner.class)
public class DisplayRecipeActivityTest {
    /**
     * Database id returned by save for the gratin; the child rows and the deletion and
     * missing-photo tests use it.
     */
    private int id;
    private String mainPhoto;
    private String firstPhoto;

    @Before
    public void saveAFullRecipe() throws Exception {
        // Makes AsyncTask background work run inline on the calling thread instead of on a thread
        // pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps each authority's roots; every test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Recipe gratin = recipe("Gratin", Recipe.Category.MEAL);
        gratin.setDifficulty(Recipe.Difficulty.HARD);
        gratin.setPrice(Recipe.Price.MEDIUM);
        gratin.setPreparingTime(20);
        gratin.setCookingTime(45);
        gratin.setQuantity("6 personnes");
        gratin.setNotes("Au four");
        gratin.setUrlLink("http://gratin.example");
        mainPhoto = photo("gratin.png");
        gratin.setUri(mainPhoto);
        // The child rows below are added only after this call, because each of them needs the
        // returned recipe id.
        id = save(gratin);
        firstPhoto = photo("plat.png");
        DatabaseHandler db = db();
        db.addNewIngredient(new Ingredient(0, "Pommes de terre", id, "2026-01-01"));
        db.addNewStep(new Step(0, "Gratiner", id, "2026-01-01"));
        // The order matters: the share test expects plat.png as the second stream, right after the
        // main photo.
        db.addNewSecondaryPhoto(new SecondaryPhoto(0, firstPhoto, id));
        db.addNewSecondaryPhoto(new SecondaryPhoto(0, photo("part.png"), id));
        db.close();
    }

    @Test
    public void tapOnARowShowsEveryFieldAndUpLeadsToTheList() {
        DisplayRecipeActivity display = openRecipe(startList(), 0);

        assertEquals("Gratin", text(display, R.id.title_recipe_display));
        // Plat, Difficile and Moyen are the labels shown for MEAL, HARD and MEDIUM.
        assertEquals("Plat", text(display, R.id.category_display));
        assertEquals("Difficile", text(display, R.id.difficulty_display));
        assertEquals("Moyen", text(display, R.id.price_display));
        assertEquals("20 min", text(display, R.id.preparing_time_display));
        assertEquals("45 min", text(display, R.id.cooking_time_display));
        assertEquals("6 personnes", text(display, R.id.quantity_display));
        assertEquals("Au four", text(display, R.id.recipe_other_notes_text_display));
        assertEquals("http://gratin.example", text(display, R.id.recipe_url_text_display));
        LinearLayout ingredients = display.findViewById(R.id.ingredients_linear_layout_display);
        // Each ingredient and step is a TextView child whose text is the value prefixed by "- ".
        assertEquals("- Pommes de terre", ((TextView) ingredients.getChildAt(0)).getText().toString());
        LinearLayout steps = display.findViewById(R.id.steps_linear_layout_display);
        assertEquals("- Gratiner", ((TextView) steps.getChildAt(0)).getText().toString());
        // The photo files exist, so decoded pictures replace the cake on the main image and on the
        // first slider page.
        assertFalse(showsCake((ImageView) display.findViewById(R.id.photo_recipe_display)));
        ViewPager slider = display.findViewById(R.id.pager_other_photos);
        assertEquals(2, slider.getAdapter().getCount());
        assertFalse(showsCake((ImageView) slider.getChildAt(0)));
        // With photos present, the no-more-photos text stays hidden.
        assertEquals(View.GONE, display.findViewById(R.id.recipe_no_more_photos).getVisibility());

        ActionBar bar = display.getSupportActionBar();
        // Up is enabled, and the parent that NavUtils reads from the manifest is MainActivity.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(MainActivity.class.getName(),
                NavUtils.getParentActivityIntent(display).getComponent().getClassName());
    }

    @Test
    public void missingPhotosShowTheCakeAndTheNoMorePhotosText() {
        DatabaseHandler db = db();
        Recipe gratin = db.getRecipe(id);
        // The main URI now points at a file that does not exist, and every secondary photo row is
        // deleted before the screen opens.
        gratin.setUri("file:///sdcard/deleted.png");
        db.updateRecipe(gratin);
        for (SecondaryPhoto photo : gratin.getSecondaryPhotosList()) {
            db.deleteSecondaryPhoto(photo);
        }
        db.close();

        DisplayRecipeActivity display = openRecipe(startList(), 0);

        // The missing file shows the cake; with no secondary photos the slider is hidden and the
        // no-more-photos text is shown instead.
        assertTrue(showsCake((ImageView) display.findViewById(R.id.photo_recipe_display)));
        assertEquals(View.VISIBLE, display.findViewById(R.id.recipe_no_more_photos).getVisibility());
        assertEquals(View.GONE, display.findViewById(R.id.pager_other_photos).getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesTheRecipeAndReturnsToTheList() {
        DisplayRecipeActivity display = openRecipe(startList(), 0);

        // Delete first asks for confirmation, and the positive button confirms it.
        chooseMenuItem(display, R.id.new_recipe_activity_toolbar, R.id.action_delete);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        DatabaseHandler db = db();
        // After the confirmation, the recipe and its ingredient, step and secondary photo rows are
        // all gone: getRecipe gives null and each count is 0.
        assertNull(db.getRecipe(id));
        assertEquals(0, db.getIngredientCount(id));
        assertEquals(0, db.getStepCount(id));
        assertEquals(0, db.getSecondaryPhotosCount(id));
        db.close();
        Intent back = shadowOf(display).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP brings back the existing list and finishes the screens above it, rather than
        // stacking a new list.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void shareSendsTheTextWithOrWithoutThePhotos() {
        DisplayRecipeActivity display = openRecipe(startList(), 0);

        chooseMenuItem(display, R.id.new_recipe_activity_toolbar, R.id.action_share);
        // The positive answer of the share dialog includes the photos.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent withPhoto = shared(display);
        assertEquals("Ma recette : Gratin", withPhoto.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = withPhoto.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Gratin"));
        assertTrue(text.contains("Plat - Difficile"));
        assertTrue(text.contains("Temps de cuisson : 45 minutes"));
        assertTrue(text.contains("- Pommes de terre"));
        ArrayList<Uri> photos = withPhoto.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Three streams: the main photo, then the two secondary photos in the order they were
        // added, gratin.png and plat.png first.
        assertEquals(3, photos.size());
        // Each file URI becomes a content URI under the app's fileprovider authority and its
        // external_files root, keeping the file name.
        assertEquals("content://remi.appli.mesrecettescuisine.fileprovider/external_files/gratin.png", photos.get(0).toString());
        assertEquals("content://remi.appli.mesrecettescuisine.fileprovider/external_files/plat.png", photos.get(1).toString());
        assertEquals("image/*", withPhoto.getType());
        // The read grant lets the app receiving the share open those content URIs.
        assertTrue((withPhoto.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        chooseMenuItem(display, R.id.new_recipe_activity_toolbar, R.id.action_share);
        // The negative answer shares the same text with no stream extra at all.
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        Intent withoutPhoto = shared(display);
        assertEquals(text, withoutPhoto.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(withoutPhoto.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tapOnThePhotoOpensItThroughTheFileProvider() {
        DisplayRecipeActivity display = openRecipe(startList(), 0);

        display.findViewById(R.id.photo_recipe_display).performClick();

        Intent viewer = shadowOf(display).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The photo is sent to the viewer as a content URI of the app's FileProvider, never as a
        // file URI, with a read grant and an image type.
        assertEquals("content", viewer.getData().getScheme());
        assertEquals("remi.appli.mesrecettescuisine.fileprovider", viewer.getData().getAuthority());
        assertEquals("image/*", viewer.getType());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** The intent that the share chooser offers. */
    private static Intent shared(DisplayRecipeActivity display) {
        // Sharing goes through a chooser, so the actual share intent is the EXTRA_INTENT it
        // carries.
        Intent chooser = shadowOf(display).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
