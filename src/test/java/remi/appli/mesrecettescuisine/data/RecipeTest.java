/*
 * Checks that Recipe reads its codes as French labels, shows placeholder text for empty fields and
 * survives a Parcelable round trip with its ingredients, steps and secondary photos. The
 * Robolectric runner provides the working Parcel that the last test uses.
 */
package remi.appli.mesrecettescuisine.data;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RecipeTest {

    @Test
    public void codesReadAsLabelsAndUnknownCodesAsNothing() {
        Recipe recipe = new Recipe();
        // A new Recipe's default codes read as the easy, low-price and meal labels.
        assertEquals("Facile", recipe.getTextDifficulty());
        assertEquals("Faible", recipe.getTextPrice());
        assertEquals("Plat", recipe.getTextCategory());
        recipe.setDifficulty(Recipe.Difficulty.HARD);
        recipe.setPrice(Recipe.Price.HIGH);
        recipe.setCategory(Recipe.Category.ENTREE);
        assertEquals("Difficile", recipe.getTextDifficulty());
        assertEquals("Elevé", recipe.getTextPrice());
        assertEquals("Entrée", recipe.getTextCategory());
        // 7 and -1 are outside the defined codes, and Category.ALL has no label, so each of the
        // three reads as empty text.
        recipe.setDifficulty(7);
        recipe.setPrice(-1);
        recipe.setCategory(Recipe.Category.ALL);
        assertEquals("", recipe.getTextDifficulty());
        assertEquals("", recipe.getTextPrice());
        assertEquals("", recipe.getTextCategory());
    }

    @Test
    public void emptyFieldsReadAsPlaceholdersAndAnEmptyTitleIsIgnored() {
        Recipe recipe = new Recipe();
        // A null note must still read as the placeholder.
        recipe.setNotes(null);
        assertEquals("Recette sans nom", recipe.getTitle());
        assertEquals("Aucune remarque enregistrée", recipe.getNotes());
        assertEquals("Aucun lien ajouté", recipe.getUrlLink());
        assertEquals("Quantité non précisée", recipe.getQuantity());
        recipe.setTitle("Soupe");
        // An empty title does not replace the title already set.
        recipe.setTitle("");
        assertEquals("Soupe", recipe.getTitle());
        // An unset preparing time reads as zero minutes.
        assertEquals("0 minutes", recipe.getPreparingTimeText());
    }

    @Test
    public void parcelKeepsTheRecipeAndItsChildren() {
        Recipe recipe = new Recipe(12, "Gratin", Recipe.Difficulty.MEDIUM, Recipe.Price.HIGH, 20, 45,
                "file:///g.png", "2026-01-01", Recipe.Category.OTHER, "Au four", "http://g.example", "6");
        recipe.getIngredientsList().add(new Ingredient(1, "Pommes de terre", 12, "d1"));
        recipe.getStepsList().add(new Step(2, "Gratiner", 12, "d2"));
        recipe.getSecondaryPhotosList().add(new SecondaryPhoto(3, "file:///p.png", 12));

        Parcel parcel = Parcel.obtain();
        recipe.writeToParcel(parcel, 0);
        // Rewinds the parcel: after writing, the position sits at the end, and the creator reads
        // from the current position.
        parcel.setDataPosition(0);
        Recipe copy = Recipe.CREATOR.createFromParcel(parcel);

        assertEquals(12, copy.getId());
        assertEquals("Gratin", copy.getTitle());
        assertEquals(Recipe.Difficulty.MEDIUM, copy.getDifficulty());
        assertEquals(Recipe.Price.HIGH, copy.getPrice());
        assertEquals(Recipe.Category.OTHER, copy.getCategory());
        // The cooking time comes back boxed, as an Integer.
        assertEquals(Integer.valueOf(45), copy.getCookingTime());
        assertEquals("file:///g.png", copy.getUri());
        assertEquals("6", copy.getQuantity());
        assertEquals("Pommes de terre", copy.getIngredientsList().get(0).getIngredient());
        // The ingredient's view reference is not carried over, so the copy has none.
        assertNull(copy.getIngredientsList().get(0).getTxtView());
        assertEquals("Gratiner", copy.getStepsList().get(0).getStep());
        // Children keep their ids through the parcel.
        assertEquals(3, copy.getSecondaryPhotosList().get(0).getId());
    }
}
