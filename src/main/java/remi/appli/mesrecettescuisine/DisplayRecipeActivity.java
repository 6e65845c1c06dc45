/*
 * Shows one recipe passed in as a Parcelable extra named "recipe". Its fields fill the layout's
 * views, and its ingredients and steps are added as rows built in code. Its secondary photos feed
 * a ViewPager carousel with a circle indicator. The options menu opens the editor, or one of two
 * prebuilt AlertDialog builders: one for deletion, which removes the child rows and then the
 * recipe through DatabaseHandler and returns to MainActivity, and one for sharing, which sends a
 * text summary with or without photo content URIs. onCreate sets up the views, then the dialogs,
 * then the carousel, and the carousel step reuses a view that displayRecipe looked up.
 */
package remi.appli.mesrecettescuisine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import remi.appli.mesrecettescuisine.base.DatabaseHandler;
import remi.appli.mesrecettescuisine.data.Ingredient;
import remi.appli.mesrecettescuisine.data.Recipe;
import remi.appli.mesrecettescuisine.data.SecondaryPhoto;
import remi.appli.mesrecettescuisine.data.Step;
import remi.appli.mesrecettescuisine.utils.DetailOnPageChangeListener;
import remi.appli.mesrecettescuisine.utils.ImageAdapter;
import remi.appli.mesrecettescuisine.utils.ImageDownloaderTask;
import remi.appli.mesrecettescuisine.utils.file.GenericFileProvider;

public class DisplayRecipeActivity extends AppCompatActivity {
    /**
     * Déclaration des variables et objets
     */
    private Intent intent;
    /**
     * Set once in onCreate from the intent extra and read by display, edit, delete and share. The
     * launching intent must carry a "recipe" extra, because displayRecipe dereferences this field
     * without a null check.
     */
    private Recipe recipe;
    private TextView titleRecipeDisplay, categoryDisplay, difficultyDisplay, priceDisplay;
    private TextView preparingTimeDisplay, cookingTimeDisplay;
    private ImageView photoRecipeDisplay;
    private LinearLayout ingredientLinearLayoutDisplay;
    private LinearLayout stepsLinearLayoutDisplay;
    private TextView recipeQuantityDisplay, recipeOtherNotesTextDisplay;
    private TextView recipeUrlTextDisplay;

    /**
     * Created in onCreate and configured by prepareDeleteDialog, so the builder already has its
     * title, message and buttons when the menu item shows it.
     */
    AlertDialog.Builder deleteDialog;
    AlertDialog.Builder shareDialog;

    // CAROUSEL
    private ImageAdapter adapter;
    /**
     * URI strings of the secondary photos, filled once by setSliderSecondaryPhotos and handed to
     * the ImageAdapter that backs the pager.
     */
    private ArrayList<String> galleryOtherPhotos = new ArrayList<>();
    private DetailOnPageChangeListener clickOnViewPagerListener = new DetailOnPageChangeListener();
    /**
     * Looked up in displayRecipe but hidden or left visible only in setSliderSecondaryPhotos, so
     * displayRecipe must run first.
     */
    private TextView recipeNoMorePhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // ----------------------------------------------------------------------------
        // ----------------------------------- ONCREATE -------------------------------
        // ----------------------------------------------------------------------------

        super.onCreate(savedInstanceState);
        // Must come before every findViewById call below, which would otherwise find no views.
        setContentView(R.layout.activity_display_recipe);
        // Remplacement de l'action bar par défaut par une plus belle et globale
        Toolbar toolbar = (Toolbar) findViewById(R.id.new_recipe_activity_toolbar);
        // getSupportActionBar only returns this toolbar once it is installed here, so
        // showCustomActionBar has to follow this call.
        setSupportActionBar(toolbar);
        // Affichage de l'action bar customisee avec les fonctions associees
        showCustomActionBar();

        // Recevoir les donnees de l'intent
        intent = getIntent();
        // On recoit un objet parcelable qui contient à la fois les ingredients, etapes et photos secondaires
        recipe = intent.getParcelableExtra("recipe");

        // Order matters: displayRecipe assigns recipeNoMorePhotos, and setSliderSecondaryPhotos
        // later calls setVisibility on it.
        displayRecipe();
        // Each builder is created before its prepare method, which sets its content and listeners
        // and captures the recipe field for the button actions.
        deleteDialog = new AlertDialog.Builder(this);
        prepareDeleteDialog();
        shareDialog = new AlertDialog.Builder(this);
        prepareShareDialog();
        setSliderSecondaryPhotos();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // On affiche ici l'options menu que l'on a cree. Le menu_display_recipe se trouve
        // dans le dossier menu
        getMenuInflater().inflate(R.menu.menu_display_recipe, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    /**
     * Listener sur les items du menu
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toujours dans le meme esprit, on associe un itemId
        int id = item.getItemId();

        // Modification de la recette
        if (id == R.id.action_modify) {
            // The editor receives modify=true and new=false along with the current recipe. The
            // cast selects the putExtra(String, Parcelable) overload.
            Intent intent = new Intent(this, NewRecipeActivity.class);
            intent.putExtra("modify", true);
            intent.putExtra("new", false);
            intent.putExtra("recipeToModify", (Parcelable) recipe);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_delete) {
            showDialogDeleteRecipe();
            return true;
        }

        if (id == R.id.action_share) {
            showDialogShareRecipe();
            return true;
        }

        // Items not handled here, such as the up arrow enabled in showCustomActionBar, go to the
        // default handling.
        return super.onOptionsItemSelected(item);
    }

    public void showDialogDeleteRecipe() {
        // show() builds and displays a dialog from the builder's current settings. The prepare
        // call that follows reapplies the same title, message and buttons.
        deleteDialog.show();
        prepareDeleteDialog();
    }

    public void showDialogShareRecipe() {
        shareDialog.show();
        prepareShareDialog();
    }

    /**
     * Mise en place de la nouvelle ActionBar
     */
    private void showCustomActionBar() {
        // Enabling the up button lets onOptionsItemSelected pass that item to the superclass,
        // which navigates back.
        getSupportActionBar().setTitle(getString(R.string.title_activity_display_recipe));
        // Pour revenir a l'activite precedente
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Affichage de la recette dans les TextViews
     */
    private void displayRecipe() {
        // Recuperer photo
        photoRecipeDisplay = (ImageView) findViewById(R.id.photo_recipe_display);
        // Both a null URI and a file that no longer exists on disk fall back to the bundled cake
        // drawable.
        if (recipe.getUri() != null) {
            // Check if image had been deleted
            File image = new File(URI.create(recipe.getUri()).getPath());
            if (image.exists()) {
                // The task receives the target ImageView and is started with the URI string, so
                // the image is set by the task rather than here.
                ImageDownloaderTask downloadTask = new ImageDownloaderTask(photoRecipeDisplay, 500, 500);
                downloadTask.execute(recipe.getUri());
            }
            else {
                photoRecipeDisplay.setImageDrawable(getResources().getDrawable(R.drawable.cake));
            }
        }
        else {
            photoRecipeDisplay.setImageDrawable(getResources().getDrawable(R.drawable.cake));
        }

        // Recuperation des titres
        titleRecipeDisplay = (TextView) findViewById(R.id.title_recipe_display);
        titleRecipeDisplay.setText(recipe.getTitle());

        // Recuperation des categories
        categoryDisplay = (TextView) findViewById(R.id.category_display);
        categoryDisplay.setText(recipe.getTextCategory());

        // Affichage de la difficulte
        difficultyDisplay = (TextView) findViewById(R.id.difficulty_display);
        difficultyDisplay.setText(recipe.getTextDifficulty());

        // Affichage du prix
        priceDisplay = (TextView) findViewById(R.id.price_display);
        priceDisplay.setText(recipe.getTextPrice());

        // Affichage des temps de prepa
        preparingTimeDisplay = (TextView) findViewById(R.id.preparing_time_display);
        preparingTimeDisplay.setText(recipe.getPreparingTimeShortText());

        // ------------------------------------------------------------------------------

        // Affichage des temps de cuisson
        cookingTimeDisplay = (TextView) findViewById(R.id.cooking_time_display);
        cookingTimeDisplay.setText(recipe.getCookingShortTimeText());

        // Recuperation de la quantite de personnes
        recipeQuantityDisplay = (TextView) findViewById(R.id.quantity_display);
        recipeQuantityDisplay.setText(recipe.getQuantity());

        // Affichage de la liste des ingredients
        ingredientLinearLayoutDisplay = (LinearLayout) findViewById(R.id.ingredients_linear_layout_display);
        String ingredient;
        // Each ingredient becomes one TextView row prefixed with "- ". An empty list adds no rows,
        // and the container keeps whatever its layout already holds.
        for (int i = 0; i < recipe.getIngredientsList().size(); i++) {
            // Customisation des TextViews
            TextView textView = new TextView(this);
            textView.setTextSize(20.0f);
            ingredient = "- " + recipe.getIngredientsList().get(i).getIngredient();
            textView.setText(ingredient);
            textView.setClickable(true);
            textView.setFocusable(true);
            // Coloration lors de l'appui sur les ingredients, etapes...
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                TypedValue outValue = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                textView.setBackgroundResource(outValue.resourceId);
            }
            ingredientLinearLayoutDisplay.addView(textView);
        }

        // Affichage de la liste des etapes
        stepsLinearLayoutDisplay = (LinearLayout) findViewById(R.id.steps_linear_layout_display);
        String step;
        // Same row construction as the ingredients, applied to each step in list order.
        for (int i = 0; i < recipe.getStepsList().size(); i++) {
            // Customisation des TextViews
            TextView textView = new TextView(this);
            textView.setTextSize(20.0f);
            step = "- " + recipe.getStepsList().get(i).getStep();
            textView.setText(step);
            textView.setClickable(true);
            textView.setFocusable(true);
            // Coloration lors de l'appui sur les ingredients, etapes...
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                TypedValue outValue = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                textView.setBackgroundResource(outValue.resourceId);
            }
            stepsLinearLayoutDisplay.addView(textView);
        }

        // Recuperation des autres notes
        recipeOtherNotesTextDisplay = (TextView) findViewById(R.id.recipe_other_notes_text_display);
        recipeOtherNotesTextDisplay.setText(recipe.getNotes());

        // Recuperation des liens internet
        recipeUrlTextDisplay = (TextView) findViewById(R.id.recipe_url_text_display);
        recipeUrlTextDisplay.setText(recipe.getUrlLink());

        // Texte associé aux photos s'il n'y en a pas
        recipeNoMorePhotos = (TextView) findViewById(R.id.recipe_no_more_photos);

    }

    public void onClickMainImage(View sourceTextView) {

        // Ouvre la photo principale dans une visionneuse externe
        if (recipe.getUri() != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The viewer app receives a content URI, not a file path, so it needs this temporary
            // read grant to open the image.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file = new File(URI.create(recipe.getUri()).getPath());
            // The authority is built as the package name plus ".fileprovider", which gives
            // "remi.appli.mesrecettescuisine.fileprovider" for this package. It must match the
            // authority the provider is declared with, or getUriForFile throws.
            Uri photoURI = GenericFileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
            intent.setDataAndType(photoURI, "image/*");
            startActivity(intent);
        }
    }

    /**
     * Yes deletes the recipe. Cancel has an empty listener, so the button only dismisses the
     * dialog.
     */
    public void prepareDeleteDialog() {
        deleteDialog.setTitle(getString(R.string.recipe_deletion));
        deleteDialog.setMessage(getString(R.string.verification_deletion));
        deleteDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                deleteRecipe(recipe);
            }
        });

        deleteDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
    }

    /**
     * With photo and without photo both call shareRecipe with the matching flag. The neutral
     * button only closes the dialog.
     */
    public void prepareShareDialog() {
        shareDialog.setTitle(getString(R.string.recipe_share));
        shareDialog.setMessage(getString(R.string.recipe_share_description));
        shareDialog.setPositiveButton(getString(R.string.with_photo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                shareRecipe(true);
            }
        });

        shareDialog.setNegativeButton(getString(R.string.without_photo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                shareRecipe(false);
            }
        });

        shareDialog.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
    }

    /**
     * @param recipeToDelete
     */
    private void deleteRecipe(Recipe recipeToDelete) {

        // Opens one handler for the whole deletion and closes it after the last delete.
        DatabaseHandler bdd = new DatabaseHandler(this);

        // On supprime les ingredients
        for (int i = 0; i < recipeToDelete.getIngredientsList().size(); i++) {
            bdd.deleteIngredient(recipeToDelete.getIngredientsList().get(i));
        }
        // On supprime les etapes
        for (int i = 0; i < recipeToDelete.getStepsList().size(); i++) {
            bdd.deleteStep(recipeToDelete.getStepsList().get(i));
        }
        // On supprime les secondary photos
        for (int i = 0; i < recipeToDelete.getSecondaryPhotosList().size(); i++) {
            bdd.deleteSecondaryPhoto(recipeToDelete.getSecondaryPhotosList().get(i));
        }
        // On supprime la recette
        bdd.deleteRecipe(recipeToDelete);

        // Fermer bdd a la fin
        bdd.close();

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes every activity above an existing MainActivity, including this one, so
        // the deleted recipe cannot be reached with back.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * @param photo
     */
    private void shareRecipe(boolean photo) {
        // Declaration de l'intent de partage
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        // Contenu du titre du message de partage
        String subject = "Ma recette : " + recipe.getTitle();
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        String textMessage;

        // The platform line separator is used throughout, and two of them in a row leave a blank
        // line between sections. The body runs title, characteristics, quantity and ingredients,
        // steps, notes and link, then a closing line.
        textMessage = recipe.getTitle() + System.getProperty("line.separator") + System.getProperty("line.separator");
        // Premiere ligne du texte avec les caracteristiques de la recette
        textMessage += recipe.getTextCategory() + " - ";
        textMessage += recipe.getTextDifficulty() + System.getProperty("line.separator");
        textMessage += "Prix " + recipe.getTextPrice() + System.getProperty("line.separator");
        textMessage += "Temps de préparation : " + recipe.getPreparingTimeText() + System.getProperty("line.separator");
        textMessage += "Temps de cuisson : " + recipe.getCookingTimeText() + System.getProperty("line.separator") + System.getProperty("line.separator");

        textMessage += "Liste des ingrédients : " + System.getProperty("line.separator");
        textMessage += "Quantité : " + recipe.getQuantity() + System.getProperty("line.separator");
        // Each ingredient and each step adds one "- " line. Empty lists leave only the section
        // heading.
        for (int i = 0; i < recipe.getIngredientsList().size(); i++) {
            textMessage += "- " + recipe.getIngredientsList().get(i).getIngredient() + System.getProperty("line.separator");
        }
        textMessage += System.getProperty("line.separator");

        textMessage += "Etapes de la préparation : " + System.getProperty("line.separator");
        for (int i = 0; i < recipe.getStepsList().size(); i++) {
            textMessage += "- " + recipe.getStepsList().get(i).getStep() + System.getProperty("line.separator");
        }
        textMessage += System.getProperty("line.separator");

        textMessage += "Notes personnelles : " + recipe.getNotes() + System.getProperty("line.separator") + System.getProperty("line.separator");
        textMessage += "Lien internet : " + recipe.getUrlLink() + System.getProperty("line.separator") + System.getProperty("line.separator");
        textMessage += "Recette créée grâce à l'application Android : http://play.google.com/store/apps/details?id=remi.appli.mesrecettescuisine";

        // On ajoute le texte dans le corps du message
        shareIntent.putExtra(Intent.EXTRA_TEXT, textMessage);

        if (photo) {
            // Partie Photos
            ArrayList<Uri> files = new ArrayList<Uri>();
            shareIntent.setType("image/*");
            // The photos go out as the file provider's content URIs, with read access for the receiver.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String authority = getApplicationContext().getPackageName() + ".fileprovider";
            // Photo principale
            if (recipe.getUri() != null && !recipe.getUri().isEmpty()) {
                files.add(GenericFileProvider.getUriForFile(this, authority, new File(URI.create(recipe.getUri()).getPath())));
            }
            // Photos secondaires
            for (int i = 0; i < recipe.getSecondaryPhotosList().size(); i++) {
                files.add(GenericFileProvider.getUriForFile(this, authority, new File(URI.create(recipe.getSecondaryPhotosList().get(i).getUri()).getPath())));
            }
            Log.i("testttttttttttt", files.toString());
            // The list may be empty if the recipe has no photos, and it is still attached as the
            // stream extra.
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        } else {
            shareIntent.setType("text/plain");
        }

        // On lance le gestionnaire d'applications de partage de Android
        startActivity(Intent.createChooser(shareIntent, "Partager votre recette avec..."));
    }

    /**
     * Copies each secondary photo URI into galleryOtherPhotos, binds the adapter, and switches
     * between the pager and the no-photos text based on the list size.
     */
    public void setSliderSecondaryPhotos() {
        // Remplissage du slider
        ViewPager mPager = (ViewPager) findViewById(R.id.pager_other_photos);
        for (int i = 0; i < recipe.getSecondaryPhotosList().size(); i++) {
            galleryOtherPhotos.add(recipe.getSecondaryPhotosList().get(i).getUri());
        }
        adapter = new ImageAdapter(this, galleryOtherPhotos);

        mPager.setAdapter(adapter);

        // With zero secondary photos the adapter is still set on the empty list, but the pager is
        // hidden and the no-photos text stays visible. Otherwise that text is hidden.
        if (recipe.getSecondaryPhotosList().size() == 0) {
            mPager.setVisibility(View.GONE);
        } else {
            recipeNoMorePhotos.setVisibility(View.GONE);
        }

        // Caracteristiques des petites barres
        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.titles);

        // Mettre la barre remplie en amber
        mIndicator.setFillColor(getResources().getColor(R.color.dark_amber));

        // The indicator is bound to the pager first, and the page listener is then registered on
        // the indicator, so page changes reach clickOnViewPagerListener through it.
        mIndicator.setViewPager(mPager);
        mIndicator.setOnPageChangeListener(clickOnViewPagerListener);
    }
}
