/*
 * Tests the recipe list screen: the storage prompt and the rows shown once it is allowed, the
 * no-recipe message as recipes come and go, and the toast on refusal. Further tests cover deletion
 * by long press, search and category filtering, and the single interstitial log after a creation.
 * Each test saves its recipes through the shared helpers before starting the screen, then reads
 * the laid-out rows and the information text.
 */
package remi.appli.mesrecettescuisine;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import remi.appli.mesrecettescuisine.base.DatabaseHandler;
import remi.appli.mesrecettescuisine.data.Ingredient;
import remi.appli.mesrecettescuisine.data.Recipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static remi.appli.mesrecettescuisine.UserActions.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void decodeImagesAtOnce() {
        // AsyncTask background work, such as decoding the row thumbnails, runs inline on the
        // calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void startAsksForStorageThenListsTheSavedRecipes() throws Exception {
        Recipe tart = recipe("Tarte aux pommes", Recipe.Category.DESSERT);
        tart.setDifficulty(Recipe.Difficulty.MEDIUM);
        tart.setPrice(Recipe.Price.HIGH);
        // The tart has the later date and is expected as the first row, so rows are listed newest
        // first.
        tart.setDate("2026-01-02 10:00:00");
        tart.setUri(photo("tarte.png"));
        save(tart);
        Recipe soup = recipe("Soupe", Recipe.Category.MEAL);
        soup.setDate("2026-01-01 10:00:00");
        save(soup);

        MainActivity main = start(MainActivity.class, null);
        // The screen asks for the storage permissions at start, and answerPrompt then allows them.
        assertArrayEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        answerPrompt(main, true);

        List<View> rows = rows(main);
        assertEquals(2, rows.size());
        assertEquals("Tarte aux pommes", text(rows.get(0), R.id.title_main_row));
        assertEquals("Dessert", text(rows.get(0), R.id.category_main_row));
        // Difficulty and price are joined into a single text: MEDIUM and HIGH give "Moyen - Prix
        // Elevé".
        assertEquals("Moyen - Prix Elevé", text(rows.get(0), R.id.difficulty_main_row));
        assertFalse(showsCake((ImageView) rows.get(0).findViewById(R.id.thumbnail_main_row)));
        assertEquals("Soupe", text(rows.get(1), R.id.title_main_row));
        // The soup has no photo URI, so its thumbnail is the cake.
        assertTrue(showsCake((ImageView) rows.get(1).findViewById(R.id.thumbnail_main_row)));
        assertEquals(View.GONE, main.findViewById(R.id.list_information).getVisibility());
    }

    @Test
    public void emptyBookShowsTheNoRecipeMessage() {
        // Unlike the first test, storage is granted before the screen is built, so there is no
        // prompt answer to give.
        grantStorage();
        ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = list.get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.list_information).getVisibility());
        assertEquals(main.getString(R.string.no_recipe_added), text(main, R.id.list_information));

        Recipe soup = recipe("Soupe", Recipe.Category.MEAL);
        // The saved id is set back on the soup because deleteRecipe below takes the Recipe object.
        soup.setId(save(soup));
        // A pause and resume makes the screen show the database's current state: after the save
        // the message is hidden, after the delete it is shown again.
        list.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.list_information).getVisibility());

        DatabaseHandler db = db();
        db.deleteRecipe(soup);
        db.close();
        list.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_information).getVisibility());
        assertEquals(main.getString(R.string.no_recipe_added), text(main, R.id.list_information));
    }

    @Test
    public void refusedStorageShowsTheToastAndNoList() {
        save(recipe("Soupe", Recipe.Category.MEAL));
        MainActivity main = start(MainActivity.class, null);

        // Refusing shows the toast and leaves the list empty, even though a recipe is saved.
        answerPrompt(main, false);

        assertEquals(main.getString(R.string.read_storage_authorization_disabled), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(main).isEmpty());
    }

    @Test
    public void longPressDeletesTheRecipeAndItsRows() {
        Recipe soup = recipe("Soupe", Recipe.Category.MEAL);
        int id = save(soup);
        DatabaseHandler db = db();
        db.addNewIngredient(new Ingredient(0, "Poireaux", id, "2026-01-01"));
        db.close();
        MainActivity main = startList();

        // performLongClick returns true only when a listener handled the press; the positive
        // button of the dialog it opens confirms the deletion.
        assertTrue(rows(main).get(0).performLongClick());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertTrue(rows(main).isEmpty());
        db = db();
        assertEquals(0, db.getRecipeCount());
        // The ingredient row is deleted along with its recipe.
        assertEquals(0, db.getIngredientCount(id));
        db.close();
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_information).getVisibility());
        assertEquals(main.getString(R.string.no_recipe_added), text(main, R.id.list_information));
        // Deleting keeps the user on the list: no other screen is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void searchFiltersAsOneTypesAndOnSubmit() {
        save(recipe("Tarte aux pommes", Recipe.Category.DESSERT));
        save(recipe("Soupe", Recipe.Category.MEAL));
        MainActivity main = startList();
        SearchView search = searchView(main);

        // With submit false the list filters as the text changes, and "tarte" matches "Tarte aux
        // pommes" whatever the case.
        search.setQuery("tarte", false);
        assertEquals(1, rows(main).size());
        assertEquals("Tarte aux pommes", text(rows(main).get(0), R.id.title_main_row));

        // A submitted query that matches nothing shows the no-corresponding text rather than the
        // no-recipe one.
        search.setQuery("pizza", true);
        assertTrue(rows(main).isEmpty());
        assertEquals(main.getString(R.string.no_recipe_corresponding), text(main, R.id.list_information));
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_information).getVisibility());
    }

    @Test
    public void categoryFilterKeepsTheSearchAndChecksItsItem() {
        save(recipe("Tarte aux pommes", Recipe.Category.DESSERT));
        save(recipe("Tarte salée", Recipe.Category.MEAL));
        save(recipe("Mousse", Recipe.Category.DESSERT));
        MainActivity main = startList();
        // The query stays in place while the category filter is chosen, so both apply together.
        searchView(main).setQuery("tarte", false);

        chooseMenuItem(main, R.id.main_activity_toolbar, R.id.action_filter);
        // Item 0 is checked before any choice; item 3 leaves only the dessert tart of the two
        // "tarte" matches.
        assertTrue(popupItemChecked(0));
        choosePopupItem(3);

        assertEquals(1, rows(main).size());
        assertEquals("Tarte aux pommes", text(rows(main).get(0), R.id.title_main_row));
        chooseMenuItem(main, R.id.main_activity_toolbar, R.id.action_filter);
        // Reopening the popup shows the chosen item as the checked one.
        assertTrue(popupItemChecked(3));

        // Item 1 keeps neither tart, so the list empties and shows the no-corresponding text.
        choosePopupItem(1);
        assertTrue(rows(main).isEmpty());
        assertEquals(main.getString(R.string.no_recipe_corresponding), text(main, R.id.list_information));
    }

    @Test
    public void interstitialShowsOnceAfterACreationOnly() {
        MainActivity plain = startList();
        // A plain start of the list logs nothing under the InterstitialAd tag.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());

        plain.findViewById(R.id.floating_button).performClick();
        // The floating button starts the form; accepting it sends back an intent to the list.
        NewRecipeActivity creation = start(NewRecipeActivity.class, shadowOf(plain).getNextStartedActivity());
        chooseMenuItem(creation, R.id.new_recipe_activity_toolbar, R.id.action_accept);
        Intent back = shadowOf(creation).getNextStartedActivity();
        start(MainActivity.class, back);

        // Only the list started with that returned intent logs, and it logs exactly once, with the
        // creation-success message.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg
                .contains(plain.getString(R.string.admob_insterstitial_creation_success)));
    }

    /**
     * The search field is the action view of the toolbar's search item.
     */
    private static SearchView searchView(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.main_activity_toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    /**
     * Reads the checked state of the menu item at a position in the open popup's list.
     */
    private static boolean popupItemChecked(int position) {
        ListView list = popup();
        return ((android.view.MenuItem) list.getAdapter().getItem(position)).isChecked();
    }
}
