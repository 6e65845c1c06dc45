/*
 * Tests the recipe form in its three uses, along with the static conversion from a picked URI to a
 * file path. The uses are creation from the list's floating button, picking the main and secondary
 * photos through a chooser, and modifying a recipe opened from the display screen. Tests fill
 * fields with setText, choose popup and dialog entries through the shared helpers and accept with
 * the toolbar's accept item. They then read back what the database holds.
 */
package remi.appli.mesrecettescuisine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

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
public class NewRecipeActivityTest {

    @Before
    public void decodeImagesAtOnce() {
        // AsyncTask background work, such as decoding the picked photos, runs inline on the
        // calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void floatingButtonCreatesARecipeWithItsIngredientsAndSteps() {
        MainActivity main = startList();
        main.findViewById(R.id.floating_button).performClick();
        NewRecipeActivity form = start(NewRecipeActivity.class, shadowOf(main).getNextStartedActivity());
        // Opened for a new recipe, the form shows the creation title.
        assertEquals(form.getString(R.string.title_activity_new_recipe), form.getSupportActionBar().getTitle());

        type(form, R.id.recipe_title, "Crêpes");
        // "dix" is not a number, so the saved preparing time becomes 0, as does the cooking time
        // that is never typed.
        type(form, R.id.preparing_time, "dix");
        // Quantity, notes and link are saved as the typed strings: "4.0" and "0612" are not
        // converted.
        type(form, R.id.quantity, "4.0");
        type(form, R.id.recipe_other_notes_text, "0612");
        type(form, R.id.recipe_url_text, "http://crepes.example");
        form.findViewById(R.id.difficulty_text).performClick();
        // Popup positions map in order: difficulty 1 is MEDIUM, price 2 is HIGH and category 2 is
        // DESSERT, as the texts and the saved values below confirm.
        choosePopupItem(1);
        form.findViewById(R.id.price_text).performClick();
        choosePopupItem(2);
        form.findViewById(R.id.category_text).performClick();
        choosePopupItem(2);
        assertEquals("Moyen", text(form, R.id.difficulty_text));
        assertEquals("Elevé", text(form, R.id.price_text));
        assertEquals("Dessert", text(form, R.id.category_text));

        LinearLayout ingredients = form.findViewById(R.id.ingredients_linear_layout);
        // Child 0 opens the add dialog, and each ingredient follows as its own child. After Farine
        // and Lait the children are the add entry, Farine and Lait. Clicking child 1 edits Farine,
        // and the neutral button on child 2 removes Lait, leaving 2 children and one saved
        // ingredient.
        ingredients.getChildAt(0).performClick();
        answerDialog("Farine", DialogInterface.BUTTON_POSITIVE);
        ingredients.getChildAt(0).performClick();
        answerDialog("Lait", DialogInterface.BUTTON_POSITIVE);
        ingredients.getChildAt(1).performClick();
        answerDialog("Farine de blé", DialogInterface.BUTTON_POSITIVE);
        assertEquals("- Farine de blé", ((TextView) ingredients.getChildAt(1)).getText().toString());
        ingredients.getChildAt(2).performClick();
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(2, ingredients.getChildCount());
        LinearLayout steps = form.findViewById(R.id.steps_linear_layout);
        steps.getChildAt(0).performClick();
        answerDialog("Mélanger", DialogInterface.BUTTON_POSITIVE);

        chooseMenuItem(form, R.id.new_recipe_activity_toolbar, R.id.action_accept);

        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The intent sent back asks the list to show the interstitial.
        assertTrue(back.getBooleanExtra("adInterstialHasToBeShown", false));
        DatabaseHandler db = db();
        List<Recipe> saved = db.getAllRecipe();
        db.close();
        assertEquals(1, saved.size());
        Recipe crepes = saved.get(0);
        assertEquals("Crêpes", crepes.getTitle());
        // The getters return Integer, so the expected value is boxed too.
        assertEquals(Integer.valueOf(0), crepes.getPreparingTime());
        assertEquals(Integer.valueOf(0), crepes.getCookingTime());
        assertEquals(Recipe.Difficulty.MEDIUM, crepes.getDifficulty());
        assertEquals(Recipe.Price.HIGH, crepes.getPrice());
        assertEquals(Recipe.Category.DESSERT, crepes.getCategory());
        assertEquals("4.0", crepes.getQuantity());
        assertEquals("0612", crepes.getNotes());
        assertEquals("http://crepes.example", crepes.getUrlLink());
        assertEquals(1, crepes.getIngredientsList().size());
        assertEquals("Farine de blé", crepes.getIngredientsList().get(0).getIngredient());
        assertEquals("Mélanger", crepes.getStepsList().get(0).getStep());
    }

    @Test
    public void photosArePickedThroughTheChooserAndSaved() throws Exception {
        grantStorage();
        // The "new" extra opens the form for creation directly, without going through the list.
        NewRecipeActivity form = start(NewRecipeActivity.class, new Intent().putExtra("new", true));
        String main = photo("main.png");
        String first = photo("first.png");
        String second = photo("second.png");
        ImageView mainImage = form.findViewById(R.id.photo_recipe);
        // Until a photo is picked, the main image shows the cake.
        assertTrue(showsCake(mainImage));

        // Each click starts a chooser, and pick answers it with the given file URI.
        mainImage.performClick();
        pick(form, main);
        assertFalse(showsCake(mainImage));
        View addPhotos = findButton(form, R.string.add_photos);
        addPhotos.performClick();
        pick(form, first);
        addPhotos.performClick();
        pick(form, second);
        ViewPager slider = form.findViewById(R.id.new_pager_other_photos);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(2, slider.getAdapter().getCount());
        addPhotos.performClick();
        // This content URI adds no page, so the count stays at 2.
        pick(form, "content://media/external/images/media/7");
        assertEquals(2, slider.getAdapter().getCount());

        chooseMenuItem(form, R.id.new_recipe_activity_toolbar, R.id.action_accept);
        DatabaseHandler db = db();
        Recipe saved = db.getAllRecipe().get(0);
        db.close();
        // The saved URIs are the picked strings, and the secondary photos keep their pick order.
        assertEquals(main, saved.getUri());
        assertEquals(2, saved.getSecondaryPhotosList().size());
        assertEquals(first, saved.getSecondaryPhotosList().get(0).getUri());
        assertEquals(second, saved.getSecondaryPhotosList().get(1).getUri());
    }

    @Test
    public void modifyFromTheDisplayScreenReplacesTheRecipeRows() throws Exception {
        Recipe soup = recipe("Soupe", Recipe.Category.MEAL);
        soup.setQuantity("2 bols");
        int id = save(soup);
        DatabaseHandler db = db();
        db.addNewIngredient(new Ingredient(0, "Poireaux", id, "2026-01-02"));
        db.addNewIngredient(new Ingredient(0, "Pommes de terre", id, "2026-01-01"));
        db.addNewStep(new Step(0, "Cuire", id, "2026-01-01"));
        db.addNewSecondaryPhoto(new SecondaryPhoto(0, photo("bol.png"), id));
        db.close();
        DisplayRecipeActivity display = openRecipe(startList(), 0);

        chooseMenuItem(display, R.id.new_recipe_activity_toolbar, R.id.action_modify);
        NewRecipeActivity form = start(NewRecipeActivity.class, shadowOf(display).getNextStartedActivity());
        // Coming from the display screen, the form shows the modify title and is filled from the
        // saved recipe.
        assertEquals(form.getString(R.string.title_activity_modify_recipe), form.getSupportActionBar().getTitle());
        assertEquals("Soupe", text(form, R.id.recipe_title));
        assertEquals("2 bols", text(form, R.id.quantity));
        LinearLayout ingredients = form.findViewById(R.id.ingredients_linear_layout);
        // Three children: the add entry and the two ingredients. Child 2 is Pommes de terre, which
        // the neutral button removes, leaving Poireaux.
        assertEquals(3, ingredients.getChildCount());
        type(form, R.id.recipe_title, "Soupe de légumes");
        ingredients.getChildAt(2).performClick();
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        chooseMenuItem(form, R.id.new_recipe_activity_toolbar, R.id.action_accept);

        db = db();
        // There is still one recipe under the same id: modifying replaces its rows instead of
        // adding a recipe, and the step and photo that were not touched remain.
        assertEquals(1, db.getRecipeCount());
        Recipe modified = db.getRecipe(id);
        db.close();
        assertEquals("Soupe de légumes", modified.getTitle());
        assertEquals(1, modified.getIngredientsList().size());
        assertEquals("Poireaux", modified.getIngredientsList().get(0).getIngredient());
        assertEquals(1, modified.getStepsList().size());
        assertEquals(1, modified.getSecondaryPhotosList().size());
    }

    @Test
    public void pickedUriIsAPathOnlyForFiles() {
        // A file URI gives its path, and a URI with another scheme gives null.
        assertEquals("/sdcard/a.png", NewRecipeActivity.Companion.getPathFileFromUri(
                RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/a.png")));
        assertNull(NewRecipeActivity.Companion.getPathFileFromUri(
                RuntimeEnvironment.getApplication(), Uri.parse("http://example.org/a.png")));

        // Registers a provider for the downloads documents authority that declares the documents
        // interface, so the URI below is recognised as a document; its msf id still yields null.
        ComponentName downloads = new ComponentName("com.android.providers.downloads", "Downloads");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addProviderIfNotPresent(downloads)
                .authority = "com.android.providers.downloads.documents";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForProvider(downloads, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        assertNull(NewRecipeActivity.Companion.getPathFileFromUri(RuntimeEnvironment.getApplication(),
                Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A12")));
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Returns the first view in the window whose text contains the label string; the cast holds
     * because found is created as an ArrayList.
     */
    private static View findButton(Activity form, int label) {
        List<View> found = new java.util.ArrayList<>();
        form.getWindow().getDecorView().findViewsWithText((java.util.ArrayList<View>) found,
                form.getString(label), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The user picks the file in the chooser that the screen started. */
    private static void pick(NewRecipeActivity form, String fileUri) {
        // Takes the last for-result intent, checks it is a chooser and gives the form RESULT_OK
        // with the picked URI as data, as a chooser would. idle is then called so the work that
        // follows the result finishes before the caller checks.
        ShadowActivity.IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(fileUri)));
        idle();
    }
}
