/*
 * Checks DatabaseHandler's calls that add, read, update and delete recipes and their ingredients,
 * steps and secondary photos, and its search by part of a title and a category. Each test gets its
 * own handler on the test application, closed after the test, and the counts assume the database
 * starts with no rows. The later rows carry later dates, and the expected list orders put the
 * later row first.
 */
package remi.appli.mesrecettescuisine.base;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import remi.appli.mesrecettescuisine.data.Ingredient;
import remi.appli.mesrecettescuisine.data.Recipe;
import remi.appli.mesrecettescuisine.data.SecondaryPhoto;
import remi.appli.mesrecettescuisine.data.Step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh handler.
     */
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        // Closing after each test releases the handle even when an assertion failed.
        db.close();
    }

    private static Recipe recipe(String title, int category, String date) {
        Recipe recipe = new Recipe();
        recipe.setTitle(title);
        recipe.setCategory(category);
        recipe.setDate(date);
        return recipe;
    }

    @Test
    public void recipeRowsAreAddedReadUpdatedAndDeleted() {
        int soup = db.addNewRecipe(recipe("Soupe", Recipe.Category.MEAL, "2026-01-01"));
        Recipe tart = recipe("Tarte", Recipe.Category.DESSERT, "2026-01-02");
        tart.setId(30);
        // With an explicit id, the call returns that id; repeating it with the same id returns -1
        // and adds no second row.
        assertEquals(30, db.addNewRecipeWithId(tart, 30));
        assertEquals(-1, db.addNewRecipeWithId(tart, 30));
        // Soup + tart = 2, so the rejected duplicate added nothing.
        assertEquals(2, db.getRecipeCount());
        // Tarte, with the later date and the higher id, is expected first.
        assertEquals("Tarte", db.getAllRecipe().get(0).getTitle());

        Recipe read = db.getRecipe(soup);
        read.setTitle("Soupe froide");
        read.setPreparingTime(15);
        // Update returns the number of rows changed, 1 for an existing id.
        assertEquals(1, db.updateRecipe(read));
        assertEquals("Soupe froide", db.getRecipe(soup).getTitle());
        assertEquals(Integer.valueOf(15), db.getRecipe(soup).getPreparingTime());

        db.deleteRecipe(read);
        // A deleted id reads back as null rather than as an empty recipe.
        assertNull(db.getRecipe(soup));
        assertEquals(1, db.getRecipeCount());
    }

    @Test
    public void childRowsBelongToTheirRecipe() {
        int soup = db.addNewRecipe(recipe("Soupe", Recipe.Category.MEAL, "2026-01-01"));
        int tart = db.addNewRecipe(recipe("Tarte", Recipe.Category.DESSERT, "2026-01-02"));
        // Child rows are given id 0 and are linked through the recipe id; their stored ids are
        // read back later through the getAll calls.
        db.addNewIngredient(new Ingredient(0, "Poireaux", soup, "2026-01-01"));
        db.addNewIngredient(new Ingredient(0, "Sel", soup, "2026-01-02"));
        db.addNewIngredient(new Ingredient(0, "Pommes", tart, "2026-01-01"));
        db.addNewStep(new Step(0, "Cuire", soup, "2026-01-01"));
        db.addNewSecondaryPhoto(new SecondaryPhoto(0, "file:///a.png", soup));
        db.addNewSecondaryPhoto(new SecondaryPhoto(0, "file:///b.png", soup));

        Recipe read = db.getRecipe(soup);
        assertEquals(2, read.getIngredientsList().size());
        // Sel, dated later, is expected before Poireaux.
        assertEquals("Sel", read.getIngredientsList().get(0).getIngredient());
        assertEquals("Cuire", read.getStepsList().get(0).getStep());
        // Photos carry no date; a.png, added first, is expected first.
        assertEquals("file:///a.png", read.getSecondaryPhotosList().get(0).getUri());
        assertEquals(2, db.getIngredientCount(soup));
        assertEquals(1, db.getStepCount(soup));
        assertEquals(2, db.getSecondaryPhotosCount(soup));
        // getAllRecipe fills in children too: Tarte, listed first, has only Pommes.
        assertEquals(1, db.getAllRecipe().get(0).getIngredientsList().size());

        Ingredient salt = db.getAllIngredients(soup).get(0);
        salt.setIngredient("Sel fin");
        assertEquals(1, db.updateIngredient(salt));
        assertEquals("Sel fin", db.getIngredient(salt.getId()).getIngredient());
        Step cook = db.getAllSteps(soup).get(0);
        cook.setStep("Mijoter");
        assertEquals(1, db.updateStep(cook));
        assertEquals("Mijoter", db.getStep(cook.getId()).getStep());
        SecondaryPhoto photo = db.getAllSecondaryPhotos(soup).get(1);
        // Moving a photo to another recipe is an update of its recipe id.
        photo.setRecipeFk(tart);
        assertEquals(1, db.updateSecondaryPhoto(photo));
        assertEquals(tart, db.getSecondaryPhoto(photo.getId()).getRecipeFk());

        db.deleteIngredient(salt);
        db.deleteStep(cook);
        db.deleteSecondaryPhoto(photo);
        assertEquals(1, db.getIngredientCount(soup));
        assertEquals(0, db.getStepCount(soup));
        // The moved photo is counted under tart, and deleting it leaves tart with none.
        assertEquals(0, db.getSecondaryPhotosCount(tart));
    }

    @Test
    public void titleAndCategoryQueryMatchesAPartOfTheTitle() {
        db.addNewRecipe(recipe("Tarte aux pommes", Recipe.Category.DESSERT, "2026-01-01"));
        db.addNewRecipe(recipe("Tarte salée", Recipe.Category.MEAL, "2026-01-02"));
        db.addNewRecipe(recipe("Soupe", Recipe.Category.MEAL, "2026-01-03"));

        // "TARTE" in capitals still matches both tarts, so the match ignores case, and ALL applies
        // no category filter.
        List<Recipe> anyCategory = db.getAllRecipeLikeStringAndCategory("TARTE", Recipe.Category.ALL);
        assertEquals(2, anyCategory.size());
        assertEquals("Tarte salée", anyCategory.get(0).getTitle());
        // "pomme" matches inside "Tarte aux pommes", so any part of the title can match.
        assertEquals(1, db.getAllRecipeLikeStringAndCategory("pomme", Recipe.Category.ALL).size());
        // Empty text matches every title, which leaves only the category: both MEAL rows.
        assertEquals(2, db.getAllRecipeLikeStringAndCategory("", Recipe.Category.MEAL).size());
        assertEquals("Tarte salée", db.getAllRecipeLikeStringAndCategory("tarte", Recipe.Category.MEAL).get(0).getTitle());
        // No row has OTHER, so the list is empty rather than null.
        assertEquals(0, db.getAllRecipeLikeStringAndCategory("tarte", Recipe.Category.OTHER).size());
    }
}
