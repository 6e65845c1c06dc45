/*
 * Drives the settings screen through the list's menu and checks three things: saving the recipe
 * book to a serialized file on external storage, merging such a file back into the database, and
 * refusing a file that is missing or holds other classes. Recipes are seeded with the database
 * helpers of UserActions. Files are written or read directly with Java object streams at the path
 * given by savedFile, so the test and the screen must agree on that path and on the file holding
 * one serialized List of Recipe objects. The latest toast's text is the signal of success or
 * failure.
 */
package remi.appli.mesrecettescuisine;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import remi.appli.mesrecettescuisine.base.DatabaseHandler;
import remi.appli.mesrecettescuisine.data.Ingredient;
import remi.appli.mesrecettescuisine.data.Recipe;
import remi.appli.mesrecettescuisine.data.SecondaryPhoto;
import remi.appli.mesrecettescuisine.data.Step;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static remi.appli.mesrecettescuisine.UserActions.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void saveAsksForStorageThenWritesEveryRecipe() throws Exception {
        // Two rows are seeded before the screen opens, so the saved list must hold both.
        save(recipe("Soupe", Recipe.Category.MEAL));
        save(recipe("Tarte", Recipe.Category.DESSERT));
        SettingsActivity settings = openSettings();

        // No permission is granted beforehand, so the tap must raise the system prompt; the array
        // comparison also fixes the order, read then write.
        settings.findViewById(R.id.layout_save).performClick();
        assertArrayEquals(STORAGE, shadowOf(settings).getLastRequestedPermission().requestedPermissions);
        // Allowing the prompt runs the save through the activity's result callback, and
        // answerPrompt idles the looper so the toast exists before the check.
        answerPrompt(settings, true);

        assertEquals(settings.getString(R.string.recipes_saved_correctly), ShadowToast.getTextOfLatestToast());
        // The file is read back with plain Java deserialization, so it must hold a single List;
        // only its size is checked, not its contents.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(savedFile()))) {
            List<?> recipes = (List<?>) in.readObject();
            assertEquals(2, recipes.size());
        }
    }

    @Test
    public void loadMergesTheFileIntoTheBook() throws Exception {
        // The file built below covers three cases against the two stored rows: the same tart with
        // its own id, a different recipe reusing the soup's id, and a new salad with an unused id
        // and one child of each kind.
        int tartId = save(recipe("Tarte", Recipe.Category.DESSERT));
        int soupId = save(recipe("Soupe", Recipe.Category.MEAL));
        Recipe sameTart = recipe("Tarte", Recipe.Category.DESSERT);
        sameTart.setId(tartId);
        Recipe otherWithSoupId = recipe("Gratin", Recipe.Category.MEAL);
        otherWithSoupId.setId(soupId);
        Recipe salad = recipe("Salade", Recipe.Category.ENTREE);
        salad.setId(40);
        salad.getIngredientsList().add(new Ingredient(5, "Laitue", 40, "2026-01-01"));
        salad.getStepsList().add(new Step(6, "Laver", 40, "2026-01-01"));
        salad.getSecondaryPhotosList().add(new SecondaryPhoto(7, "file:///sdcard/salade.png", 40));
        ArrayList<Recipe> file = new ArrayList<>();
        file.add(sameTart);
        file.add(otherWithSoupId);
        file.add(salad);
        writeFile(file);
        // Storage is granted up front here, so the load tap runs without a prompt.
        grantStorage();
        SettingsActivity settings = openSettings();

        settings.findViewById(R.id.layout_load).performClick();

        assertEquals(settings.getString(R.string.recipes_loaded_correctly), ShadowToast.getTextOfLatestToast());
        DatabaseHandler db = db();
        // 2 stored rows + Gratin + Salade = 4, so the tart copy whose id matches is not added
        // again.
        assertEquals(4, db.getRecipeCount());
        // The stored Soupe keeps its row, and the Gratin that carried the same id is expected
        // under a different id rather than overwriting it.
        assertEquals("Soupe", db.getRecipe(soupId).getTitle());
        Recipe gratin = db.getAllRecipeLikeStringAndCategory("Gratin", -1).get(0);
        assertNotEquals(soupId, gratin.getId());
        // The salad keeps id 40 from the file, and its children come back through getRecipe; the
        // handler is closed before the checks, so a failed check leaves no open handle.
        Recipe loadedSalad = db.getRecipe(40);
        db.close();
        assertEquals("Salade", loadedSalad.getTitle());
        assertEquals("Laitue", loadedSalad.getIngredientsList().get(0).getIngredient());
        assertEquals("Laver", loadedSalad.getStepsList().get(0).getStep());
        assertEquals("file:///sdcard/salade.png", loadedSalad.getSecondaryPhotosList().get(0).getUri());
    }

    @Test
    public void loadRefusesAMissingFileAndAForeignClass() throws Exception {
        // No file exists yet at this point, so the first load must fail.
        grantStorage();
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.layout_load).performClick();
        assertEquals(settings.getString(R.string.recipes_loaded_failed), ShadowToast.getTextOfLatestToast());

        // A list of a serializable type that is not a Recipe; loading must refuse it and add
        // nothing.
        ArrayList<Serializable> foreign = new ArrayList<>();
        foreign.add(BigInteger.ONE);
        writeFile(foreign);
        // Clears toasts so the next check sees only the toast of the second load, not the one left
        // by the first.
        ShadowToast.reset();
        settings.findViewById(R.id.layout_load).performClick();

        assertEquals(settings.getString(R.string.recipes_loaded_failed), ShadowToast.getTextOfLatestToast());
        DatabaseHandler db = db();
        // Neither failed load may have added a row.
        assertEquals(0, db.getRecipeCount());
        db.close();
    }

    /** Settings, from the menu of the list. */
    private static SettingsActivity openSettings() {
        MainActivity main = start(MainActivity.class, null);
        chooseMenuItem(main, R.id.main_activity_toolbar, R.id.action_settings);
        // The intent MainActivity fired from the menu is taken from its shadow and replayed to
        // build the settings screen; it is null if the menu item started nothing.
        return start(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static File savedFile() {
        // The screen's save and load use this same path, so the files written and read here must
        // match it.
        return new File(Environment.getExternalStorageDirectory(), "mesrecettes/recipeDatabase.srl");
    }

    private static void writeFile(Object content) throws Exception {
        // Creates the folder so the stream can open on a fresh storage tree; the result of mkdirs
        // is ignored.
        savedFile().getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(savedFile()))) {
            // Writes exactly one object, the form the load reads back.
            out.writeObject(content);
        }
    }
}
