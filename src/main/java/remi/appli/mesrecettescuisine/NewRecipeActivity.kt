/*
 * Drives a screen that either creates a recipe or edits one passed in the launch intent, gathering
 * everything into one Recipe object from text fields, popup menus, dialogs and picked images
 * before writing it through DatabaseHandler. onCreate reads the "modify" flag, and
 * prepareRecipeObject then fills the views and the photo slider from the recipe. The add dialogs
 * append Ingredient and Step objects to the recipe's lists and create a row TextView for each,
 * keeping that view on the object so the edit dialogs can find and change the row later. Image
 * picks pass through a permission request, a chooser and onActivityResult, where isOtherPhoto
 * sends the resolved file path either to the main photo or to the slider list handed to
 * ImageAdapter. Saving writes the recipe row first so its id is known, and in edit mode it then
 * deletes and re-inserts all stored ingredients, steps and secondary photos.
 */
package remi.appli.mesrecettescuisine

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.Toolbar
import android.text.InputType
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.viewpagerindicator.CirclePageIndicator

import java.io.File
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Calendar

import remi.appli.mesrecettescuisine.base.DatabaseHandler
import remi.appli.mesrecettescuisine.data.Ingredient
import remi.appli.mesrecettescuisine.data.Recipe
import remi.appli.mesrecettescuisine.data.SecondaryPhoto
import remi.appli.mesrecettescuisine.data.Step
import remi.appli.mesrecettescuisine.utils.DetailOnPageChangeListener
import remi.appli.mesrecettescuisine.utils.ImageAdapter
import remi.appli.mesrecettescuisine.utils.ImageDownloaderTask

/**
 * Implements PopupMenu.OnMenuItemClickListener so that the difficulty, price and category popups
 * all report their choices to onMenuItemClick on this same instance.
 */
class NewRecipeActivity : AbstractActivity(), PopupMenu.OnMenuItemClickListener {

    /**
     * The four builders are created once in onCreate and reused. The two add builders are
     * reconfigured after every show, and the two edit builders are reconfigured on every row tap,
     * so each showing gets a new input field and listeners bound to it.
     */
    private lateinit var ingredientDialog : AlertDialog.Builder
    private lateinit var stepDialog : AlertDialog.Builder
    private lateinit var ingredientClickedDialog : AlertDialog.Builder
    private lateinit var stepClickedDialog : AlertDialog.Builder

    /**
     * This is the single object the screen edits, and every popup, dialog and save step reads or
     * writes it. In edit mode onCreate replaces it with the Recipe from the intent before any view
     * is filled.
     */
    private var recipe = Recipe()
    private var modifyIntent : Intent? = null
    /**
     * True only when the launch intent carries "modify" set to true. It chooses the title, whether
     * the text fields are prefilled, the slider mode, and whether saving inserts a new row or
     * updates the existing one.
     */
    private var isModify : Boolean = false
    private var isNew : Boolean = false
    /**
     * Holds the last content URI returned by the image chooser, before it is resolved to a file
     * path.
     */
    private var uriPhoto : Uri? = null
    private lateinit var viewPager : ViewPager
    /**
     * Holds the file URI strings for the slider, and is passed to ImageAdapter in
     * prepareRecipeObject. setSecondaryPhotos and setSliderSecondaryPhotos add to it and then call
     * notifyDataSetChanged on the adapter.
     */
    private val galleryOtherPhotos = ArrayList<String>()
    private var adapter: ImageAdapter? = null
    /**
     * The same listener instance is registered on both the pager and the circle indicator.
     */
    private val clickOnViewPagerListener = DetailOnPageChangeListener()
    /**
     * Set by the two photo buttons before the permission request, then read and reset to false in
     * onActivityResult.
     */
    private var isOtherPhoto = false //to know is main photo or other photos (slider)

    /**
     * The launch flags are read before showCustomActionBar and prepareRecipeObject run, because
     * both of those branch on isModify.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_recipe)

        modifyIntent = intent
        // If the intent or the extra is missing, the value falls back to false, so a plain launch
        // is treated as a new recipe.
        isModify = modifyIntent?.getBooleanExtra("modify", false) ?: false
        isNew = modifyIntent?.getBooleanExtra("new",false) ?: false

        val toolbar : Toolbar = findViewById<Toolbar>(R.id.new_recipe_activity_toolbar)
        setSupportActionBar(toolbar)
        showCustomActionBar()

        if (isModify)
            // Edit mode requires a Recipe parcel under "recipeToModify". If the extra is missing,
            // the non-null cast throws.
            recipe = modifyIntent?.getParcelableExtra<Parcelable>("recipeToModify") as Recipe

        // Runs after the recipe may have been replaced, because it fills the views from whichever
        // recipe is current.
        prepareRecipeObject()

        // Each builder is assigned before its prepare call, because prepareIngredientDialog and
        // prepareStepDialog configure the lateinit builders in place. The two edit builders are
        // only configured later, in prepareIngredientClickDialog and prepareStepClickDialog.
        ingredientDialog = AlertDialog.Builder(this)
        prepareIngredientDialog()
        ingredientClickedDialog = AlertDialog.Builder(this)

        stepDialog = AlertDialog.Builder(this)
        prepareStepDialog()
        stepClickedDialog = AlertDialog.Builder(this)
    }

    override fun onCreateOptionsMenu(menu : Menu) : Boolean {
        menuInflater.inflate(R.menu.menu_new_recipe,menu)
        // Returning true makes the inflated menu show in the toolbar.
        return true
    }

    /**
     * The accept item saves the recipe and then opens MainActivity with CLEAR_TOP and NEW_TASK. If
     * MainActivity is already in the task, those flags close the screens above it, this one
     * included. Every other item, such as the up button, goes to the default handling.
     */
    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        val id : Int = item.itemId

        if (id == R.id.action_accept) {
            saveNewRecipe()
            // This replaces the activity's own intent property. isModify was already read in
            // onCreate, so the mode does not change here.
            intent = Intent(this, MainActivity::class.java)
            intent.putExtra("adInterstialHasToBeShown", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK )

            startActivity(intent)
            return true
        }

        return super.onOptionsItemSelected(item)
    }


    /**
     * Labels for difficulty, price and category are always filled, while text fields, ingredient
     * rows and step rows are filled only in edit mode. After that it sets up the main photo and
     * the secondary photo slider.
     */
    private fun prepareRecipeObject() {
        if (!isModify)
            // A new recipe starts from a fresh Recipe(), so the three labels below show whatever
            // defaults that constructor holds.
            recipe = Recipe()

        val diffTxt = findViewById<TextView>(R.id.difficulty_text)
        diffTxt.text = recipe.getTextDifficulty()

        val priceTxt = findViewById<TextView>(R.id.price_text)
        priceTxt.text = recipe.getTextPrice()

        val catTxt = findViewById<TextView>(R.id.category_text)
        catTxt.text = recipe.getTextCategory()

        if (isModify)
            findViewById<EditText>(R.id.recipe_title).setText(recipe.title)

        if (isModify)
            findViewById<EditText>(R.id.preparing_time).setText(recipe.preparingTime.toString())

        if (isModify)
            findViewById<EditText>(R.id.cooking_time).setText(recipe.cookingTime.toString())

        if (isModify)
            findViewById<EditText>(R.id.quantity).setText(recipe.quantity)

        if (isModify)
            displayExistingIngredients()

        if (isModify)
            displayExistingSteps()

        if (isModify)
            findViewById<EditText>(R.id.recipe_other_notes_text).setText(recipe.notes)

        if (isModify)
            findViewById<EditText>(R.id.recipe_url_text).setText(recipe.urlLink)

        if (recipe.uri != null){
            val uri = URI.create(recipe.uri)

            if (File(uri.path).exists()) {
                val image = findViewById<ImageView>(R.id.photo_recipe)
                val task = ImageDownloaderTask(image,500,500)
                task.execute(recipe.uri)
            } else {
                findViewById<ImageView>(R.id.photo_recipe).setImageDrawable(resources.getDrawable(R.drawable.cake))
            }
        } else {
            findViewById<ImageView>(R.id.photo_recipe).setImageDrawable(resources.getDrawable(R.drawable.cake))
        }

        //set secondary photos slider
        viewPager = findViewById<ViewPager>(R.id.new_pager_other_photos)
        adapter = ImageAdapter(this, galleryOtherPhotos)
        viewPager.adapter = adapter
        // The same listener is set on the pager here and on the indicator below.
        viewPager.setOnPageChangeListener(clickOnViewPagerListener)
        val titleIndicator = findViewById<CirclePageIndicator>(R.id.titles_new)
        titleIndicator.setFillColor(ContextCompat.getColor(this,R.color.dark_amber))
        titleIndicator.setViewPager(viewPager)
        titleIndicator.setOnPageChangeListener(clickOnViewPagerListener)

        // Edit mode loads the stored secondary photos into the slider. New mode hides the pager
        // until setSecondaryPhotos makes it visible with the first picked photo.
        if (isModify) {
            adapter?.setIsModifyRecipe(true)
            setSliderSecondaryPhotos()
        } else {
            adapter?.setIsNewRecipe(true)
            adapter?.setIsModifyRecipe(false)
            viewPager.visibility = View.GONE
        }
    }

    private fun showCustomActionBar() {
        if (isModify)
            supportActionBar?.title = getString(R.string.title_activity_modify_recipe)
        else
            supportActionBar?.title = getString(R.string.title_activity_new_recipe)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Called from the layout with the tapped view as the popup anchor. Focus is cleared first,
     * then the item for the current difficulty is checked. This relies on
     * popup_difficulty_new_recipe listing its items in the order EASY at index 0, MEDIUM at 1 and
     * HARD at 2.
     */
    fun showPopupDifficulty(v : View) {
        clearFocusTextViews()

        val menu = PopupMenu(this@NewRecipeActivity, v)
        menu.setOnMenuItemClickListener(this@NewRecipeActivity)
        menu.inflate(R.menu.popup_difficulty_new_recipe)

        when(recipe.difficulty) {
            Recipe.Difficulty.EASY -> menu.menu.getItem(0).isChecked = true
            Recipe.Difficulty.MEDIUM -> menu.menu.getItem(1).isChecked = true
            Recipe.Difficulty.HARD -> menu.menu.getItem(2).isChecked = true
        }

        menu.show()
    }

    fun showPopupPrice(v : View) {
        clearFocusTextViews()

        val menu = PopupMenu(this@NewRecipeActivity, v)
        menu.setOnMenuItemClickListener(this@NewRecipeActivity)
        menu.inflate(R.menu.popup_price_new_recipe)

        // The price menu resource must list LOW, MEDIUM and HIGH at indexes 0, 1 and 2 for the
        // right item to be checked.
        when(recipe.price) {
            Recipe.Price.LOW -> menu.menu.getItem(0).isChecked = true
            Recipe.Price.MEDIUM -> menu.menu.getItem(1).isChecked = true
            Recipe.Price.HIGH -> menu.menu.getItem(2).isChecked = true
        }

        menu.show()
    }

    fun showPopupCategory(v : View) {
        clearFocusTextViews()

        val menu = PopupMenu(this@NewRecipeActivity, v)
        menu.setOnMenuItemClickListener(this@NewRecipeActivity)
        menu.inflate(R.menu.popup_category_new_recipe)

        // The category menu resource has four items, and ENTREE, MEAL, DESSERT and OTHER must sit
        // at indexes 0 to 3.
        when(recipe.category) {
            Recipe.Category.ENTREE -> menu.menu.getItem(0).isChecked = true
            Recipe.Category.MEAL -> menu.menu.getItem(1).isChecked = true
            Recipe.Category.DESSERT -> menu.menu.getItem(2).isChecked = true
            Recipe.Category.OTHER -> menu.menu.getItem(3).isChecked = true
        }

        menu.show()
    }

    /**
     * Called before each popup and dialog so that none of the six form fields keeps focus while
     * the popup or dialog is open.
     */
    private fun clearFocusTextViews() {
        findViewById<EditText>(R.id.recipe_title).clearFocus()
        findViewById<EditText>(R.id.preparing_time).clearFocus()
        findViewById<EditText>(R.id.cooking_time).clearFocus()
        findViewById<EditText>(R.id.recipe_other_notes_text).clearFocus()
        findViewById<EditText>(R.id.recipe_url_text).clearFocus()
        findViewById<EditText>(R.id.quantity).clearFocus()
    }

    /**
     * Each branch flips the item's checked state and writes the value only if the item ends up
     * checked; the label is refreshed from recipe either way. For example, with EASY current, item
     * 0 is pre-checked. Tapping easy unchecks it and leaves EASY in place, while tapping medium
     * goes from unchecked to checked and sets MEDIUM.
     */
    override fun onMenuItemClick(item : MenuItem) : Boolean {
        when (item.itemId) {
            R.id.easy_diff -> {
                item.isChecked = !item.isChecked
                if (item.isChecked)
                    recipe.difficulty = Recipe.Difficulty.EASY
                val diffTxt = findViewById<TextView>(R.id.difficulty_text)
                diffTxt.text = recipe.getTextDifficulty()
                return true
            }
            R.id.medium_diff -> {
                item.isChecked = !item.isChecked
                if (item.isChecked)
                    recipe.difficulty = Recipe.Difficulty.MEDIUM
                val diffTxt = findViewById<TextView>(R.id.difficulty_text)
                diffTxt.text = recipe.getTextDifficulty()
                return true
            }
            R.id.hard_diff -> {
                item.isChecked = !item.isChecked
                if (item.isChecked)
                    recipe.difficulty = Recipe.Difficulty.HARD
                val diffTxt = findViewById<TextView>(R.id.difficulty_text)
                diffTxt.text = recipe.getTextDifficulty()
                return true
            }
            R.id.low_price -> {
                item.isChecked = !item.isChecked
                if (item.isChecked)
                    recipe.price = Recipe.Price.LOW
                val priceTxt = findViewById<TextView>(R.id.price_text)
                priceTxt.text = recipe.getTextPrice()
                return true
            }
            R.id.medium_price -> {
                item.isChecked = !item.isChecked
                if (item.isChecked)
                    recipe.price = Recipe.Price.MEDIUM
                val priceTxt = findViewById<TextView>(R.id.price_text)
                priceTxt.text = recipe.getTextPrice()
                return true
            }
            R.id.high_price -> {
                item.isChecked = !item.isChecked
                if (item.isChecked)
                    recipe.price = Recipe.Price.HIGH
                val priceTxt = findViewById<TextView>(R.id.price_text)
                priceTxt.text = recipe.getTextPrice()
                return true
            }
            R.id.entree_category -> {
                item.isChecked = !item.isChecked
                if (item.isChecked)
                    recipe.category = Recipe.Category.ENTREE
                val catTxt = findViewById<TextView>(R.id.category_text)
                catTxt.text = recipe.getTextCategory()
                return true
            }
            R.id.meal_category -> {
                item.isChecked = !item.isChecked
                if (item.isChecked)
                    recipe.category = Recipe.Category.MEAL
                val catTxt = findViewById<TextView>(R.id.category_text)
                catTxt.text = recipe.getTextCategory()
                return true
            }
            R.id.dessert_category -> {
                item.isChecked = !item.isChecked
                if (item.isChecked)
                    recipe.category = Recipe.Category.DESSERT
                val catTxt = findViewById<TextView>(R.id.category_text)
                catTxt.text = recipe.getTextCategory()
                return true
            }
            R.id.other_category -> {
                item.isChecked = !item.isChecked
                if (item.isChecked)
                    recipe.category = Recipe.Category.OTHER
                val catTxt = findViewById<TextView>(R.id.category_text)
                catTxt.text = recipe.getTextCategory()
                return true
            }
        }
        // Returning false for unknown ids leaves the event unconsumed.
        return false
    }

    /**
     * Shows the prepared builder, then prepares it again. Builder.show creates a new dialog from
     * the builder's current settings, so re-preparing gives the next showing a new empty EditText.
     */
    fun showDialogIngredient(v : View) {
        clearFocusTextViews()
        ingredientDialog.show()
        prepareIngredientDialog()
    }

    /**
     * Works the same way as showDialogIngredient, but for the step builder.
     */
    fun showDialogStep(v : View) {
        clearFocusTextViews()
        stepDialog.show()
        prepareStepDialog()
    }

    /**
     * Opens a chooser over ACTION_GET_CONTENT image pickers and adds the gallery ACTION_PICK
     * intent as an extra option. The picked image comes back to onActivityResult under
     * READ_REQUEST_CODE. It is only reached through performFileSearchPermission.
     */
    fun performFileSearch() {
        val intentFile = Intent(Intent.ACTION_GET_CONTENT);

        intentFile.type = "image/*"

        val galleryIntent = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        galleryIntent.type = "image/*"

        val openInChooser = Intent.createChooser(intentFile, getString(R.string.choose_image_recipe));
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(galleryIntent));

        startActivityForResult(openInChooser, READ_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode : Int, resultCode : Int, resultData : Intent?) {
        // Result of the image chooser started in performFileSearch()
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                uriPhoto = resultData.data
                val uriPath = getRealFilePath(uriPhoto)
                // isOtherPhoto decides whether the picked image becomes the main photo or a slider
                // photo. It is reset so the next pick defaults to the main photo. A pick with no
                // file path is left out.
                if (uriPath != null && !isOtherPhoto) {
                    showMainImage(uriPath)
                } else if (uriPath != null) {
                    setSecondaryPhotos(uriPath)
                }
                isOtherPhoto = false
            }

        }
    }

    private fun getRealFilePath(uri : Uri?) : String? {
        val file = File(getPathFileFromUri(this, uri) ?: return null)
        return Uri.fromFile(file).toString()
    }

    /**
     * The new main photo is stored on recipe before loading so that the next save persists it. It
     * then loads into the same ImageView through ImageDownloaderTask, as prepareRecipeObject does.
     */
    private fun showMainImage(uri : String) {
        recipe.uri = uri

        val image = findViewById<ImageView>(R.id.photo_recipe)
        val task = ImageDownloaderTask(image,500,500)
        task.execute(uri)
    }

    /**
     * Copies the form into recipe, writes the recipe row, and then rewrites its children. The row
     * has to be written first because a new recipe only gets its id from addNewRecipe, and every
     * child stores that id as recipeFk.
     */
    private fun saveNewRecipe() {
        val db : DatabaseHandler = DatabaseHandler(this)

        recipe.title = findViewById<EditText>(R.id.recipe_title).text.toString()

        // Empty or non-numeric text falls back to DEFAULT_PREPARING_TIME, so both "" and "12a"
        // give 0.
        try {
            recipe.preparingTime = findViewById<EditText>(R.id.preparing_time).text.toString().toInt()
        } catch (nfe : NumberFormatException) {
            recipe.preparingTime = DEFAULT_PREPARING_TIME
        }

        try {
            // Cooking time falls back to the same DEFAULT_PREPARING_TIME constant when it cannot
            // be parsed.
            recipe.cookingTime = findViewById<EditText>(R.id.cooking_time).text.toString().toInt()
        } catch (nfe : NumberFormatException) {
            recipe.cookingTime = DEFAULT_PREPARING_TIME
        }

        // The creation date is set only for a new recipe, using the device's local time in
        // yyyy-MM-dd HH:mm:ss format. An edited recipe keeps the date it arrived with.
        if (!isModify) {
            val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val cal: Calendar = Calendar.getInstance()

            recipe.date = dateFormat.format(cal.time)
        }

        recipe.notes = findViewById<EditText>(R.id.recipe_other_notes_text).text.toString()

        recipe.urlLink = findViewById<EditText>(R.id.recipe_url_text).text.toString()

        recipe.quantity = findViewById<EditText>(R.id.quantity).text.toString()

        // For a new recipe, the value returned by addNewRecipe becomes recipe.id. In edit mode the
        // id from the intent is kept and that row is updated.
        if (!isModify) {
            recipe.id = db.addNewRecipe(recipe)
        } else {
            db.updateRecipe(recipe)
        }

        // Each helper below opens and closes its own DatabaseHandler, so this handler is closed
        // first.
        db.close()

        // In edit mode the stored rows are deleted and the in-memory list is inserted again. This
        // way, an ingredient removed in the dialog also disappears from the database.
        if (!isModify) {
            saveNewIngredients()
        } else {
            deletePreviousIngredients()
            saveNewIngredients()
        }

        if (!isModify) {
            saveNewSteps()
        } else {
            deletePreviousSteps()
            saveNewSteps()
        }

        // Secondary photos are saved from the adapter's galImages list, not from
        // recipe.secondaryPhotosList.
        if (!isModify) {
            saveNewSecondaryPhotos()
        } else {
            deletePreviousSecondaryPhotos()
            saveNewSecondaryPhotos()
        }
    }

    /**
     * Loads the ingredients stored under recipe.id and deletes them one at a time. An empty list
     * gives the range 0..-1, which runs no iterations.
     */
    private fun deletePreviousIngredients() {
        val db = DatabaseHandler(this)

        val ingredientsList : List<Ingredient> = db.getAllIngredients(recipe.id)

        for (i in 0..(ingredientsList.size - 1)) {
            db.deleteIngredient(ingredientsList[i])
        }

        db.close()
    }

    /**
     * Works the same way as deletePreviousIngredients, but for the steps stored under recipe.id.
     */
    private fun deletePreviousSteps() {
        val db = DatabaseHandler(this)

        val stepsList : List<Step> = db.getAllSteps(recipe.id)

        for (i in 0..(stepsList.size - 1)) {
            db.deleteStep(stepsList[i])
        }

        db.close()
    }

    /**
     * Binds a new EditText and new listeners to ingredientDialog. The save listener reads this
     * particular EditText, so the builder must be prepared again after each show.
     */
    fun prepareIngredientDialog() {
        ingredientDialog.setTitle(getString(R.string.new_ingredient))
        ingredientDialog.setMessage(getString(R.string.ingredient_example))

        val inputIngredient = EditText(this)
        inputIngredient.imeOptions = EditorInfo.IME_ACTION_DONE // makes the keyboard action done
        inputIngredient.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        inputIngredient.setSingleLine()
        ingredientDialog.setView(inputIngredient)

        ingredientDialog.setPositiveButton(getString(R.string.save), object : DialogInterface.OnClickListener {
            override fun onClick(dialog : DialogInterface, whichButton : Int) {
                // Adds the ingredient to the recipe list and to the layout together. Empty text is
                // still added, and recipeFk stays unset until saveNewIngredients fills it.
                val ingr = Ingredient()
                ingr.ingredient = inputIngredient.text.toString()
                recipe.ingredientsList.add(ingr)
                addNewIngredientToLinearLayout(ingr)
            }
        })

        ingredientDialog.setNegativeButton(getString(R.string.cancel), object : DialogInterface.OnClickListener {
            override fun onClick(dialog : DialogInterface, whichButton : Int) {
            }
        })
    }

    /**
     * Each row shows "- " followed by the text, so "200 g flour" is shown as "- 200 g flour".
     */
    private fun addNewIngredientToLinearLayout(ingr : Ingredient) {
        val txtIng = TextView(this)
        txtIng.textSize = 20f
        txtIng.text = "- " + ingr.ingredient

        txtIng.isClickable = true
        txtIng.isFocusable = true

        val outValue = TypedValue()
        // Resolves the theme's selectableItemBackground so that the row gives touch feedback.
        theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        txtIng.setBackgroundResource(outValue.resourceId)

        // Finds the row's current index by comparing each stored TextView with the clicked view.
        // The index is not captured when the row is created because deleting a row shifts the
        // entries after it.
        txtIng.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v : View) {
                for (i in 0..(recipe.ingredientsList.size - 1)) {
                    if (recipe.ingredientsList[i].txtView == v )
                        prepareIngredientClickDialog(i)
                }
            }
        })

        //save the reference on the TextView to handle it later
        ingr.txtView = txtIng

        val linearLayout = findViewById<LinearLayout>(R.id.ingredients_linear_layout)
        linearLayout.addView(txtIng)
    }

    /**
     * In edit mode this rebuilds one row per ingredient that arrived with the recipe. An empty
     * list creates no rows.
     */
    private fun displayExistingIngredients() {
        for (i in 0..(recipe.ingredientsList.size - 1)) {
            addNewIngredientToLinearLayout(recipe.ingredientsList[i])
        }
    }

    /**
     * Does the same as displayExistingIngredients, but for the recipe's steps.
     */
    private fun displayExistingSteps() {
        for (i in 0..(recipe.stepsList.size - 1)) {
            addNewStepToLinearLayout(recipe.stepsList[i])
        }
    }

    /**
     * Edits the ingredient at index i and prefills the input with its text. The builder is
     * reconfigured on every tap, so each listener captures the index found by the row click
     * handler.
     */
    fun prepareIngredientClickDialog(i : Int) {
        ingredientClickedDialog.setTitle(getString(R.string.modify_ingredient))
        ingredientClickedDialog.setMessage(getString(R.string.ingredient_example))

        val inputIngredient = EditText(this)
        inputIngredient.setText(recipe.ingredientsList[i].ingredient)
        inputIngredient.imeOptions = EditorInfo.IME_ACTION_DONE // makes the keyboard action done
        inputIngredient.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        inputIngredient.setSingleLine()
        ingredientClickedDialog.setView(inputIngredient)

        ingredientClickedDialog.setPositiveButton(getString(R.string.save), object : DialogInterface.OnClickListener {
            override fun onClick(di : DialogInterface, whichButton : Int) {
                recipe.ingredientsList[i].ingredient = inputIngredient.text.toString()
                // The model text and the row text are both updated, and the row keeps the same "-
                // " prefix that addNewIngredientToLinearLayout uses.
                recipe.ingredientsList[i].txtView.text = "- " + inputIngredient.text.toString()
            }
        })

        ingredientClickedDialog.setNegativeButton(getString(R.string.cancel), object : DialogInterface.OnClickListener {
            override fun onClick(dialog : DialogInterface, whichButton : Int) {
            }
        })

        ingredientClickedDialog.setNeutralButton(getString(R.string.delete), object : DialogInterface.OnClickListener {
            override fun onClick(di : DialogInterface, whichButton : Int) {
                // The view is removed before removeAt because the TextView reference is read from
                // the entry about to be removed. Entries after i move down by one place.
                val linearLayout = findViewById<LinearLayout>(R.id.ingredients_linear_layout)
                linearLayout.removeView(recipe.ingredientsList[i].txtView)

                recipe.ingredientsList[i].ingredient = inputIngredient.text.toString()
                recipe.ingredientsList.removeAt(i)
            }
        })

        ingredientClickedDialog.show()
    }

    /**
     * Inserts every ingredient in list order with recipeFk set to recipe.id, so recipe.id must
     * already hold the saved id. On each pass it also sets recipe.date to the current time in the
     * same format saveNewRecipe uses.
     */
    private fun saveNewIngredients() {
        val db = DatabaseHandler(this)

        for (i in 0..(recipe.ingredientsList.size - 1)) {
            val ingr = recipe.ingredientsList[i]
            val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val cal: Calendar = Calendar.getInstance()

            recipe.date = dateFormat.format(cal.time)
            ingr.recipeFk = recipe.id
            db.addNewIngredient(ingr)
        }
        db.close()
    }

    /**
     * Works like prepareIngredientDialog, but its save button appends a Step to recipe.stepsList
     * and adds a row for it to the steps layout.
     */
    fun prepareStepDialog() {
        stepDialog.setTitle(getString(R.string.new_step))
        stepDialog.setMessage(getString(R.string.step_example))

        val inputStep = EditText(this)
        inputStep.imeOptions = EditorInfo.IME_ACTION_DONE // makes the keyboard action done
        inputStep.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        inputStep.setSingleLine()
        stepDialog.setView(inputStep)

        stepDialog.setPositiveButton(getString(R.string.save), object : DialogInterface.OnClickListener {
            override fun onClick(dialog : DialogInterface, whichButton : Int) {
                val step = Step()
                step.step = inputStep.text.toString()
                recipe.stepsList.add(step)
                addNewStepToLinearLayout(step)
            }
        })

        stepDialog.setNegativeButton(getString(R.string.cancel), object : DialogInterface.OnClickListener {
            override fun onClick(dialog : DialogInterface, whichButton : Int) {
            }
        })
    }

    /**
     * Builds the same kind of row as addNewIngredientToLinearLayout, but the touch feedback
     * background is only applied on Honeycomb and later.
     */
    private fun addNewStepToLinearLayout(step : Step) {
        val txtStep = TextView(this)
        txtStep.textSize = 20f
        txtStep.text = "- " + step.step
        txtStep.isClickable = true
        txtStep.isFocusable = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            val outValue = TypedValue()
            theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            txtStep.setBackgroundResource(outValue.resourceId)
        }

        // Looks up the step's current index by matching the stored view, the same way the
        // ingredient rows do.
        txtStep.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v : View) {
                for (i in 0..(recipe.stepsList.size - 1)) {
                    if (recipe.stepsList[i].txtView == v)
                        prepareStepClickDialog(i)
                }
            }
        })

        //save the reference on the TextView to handle it later
        step.txtView = txtStep

        val linearLayout = findViewById<LinearLayout>(R.id.steps_linear_layout)
        linearLayout.addView(txtStep)
    }

    /**
     * Works like prepareIngredientClickDialog, but edits or deletes the step at index i.
     */
    fun prepareStepClickDialog(i : Int) {
        stepClickedDialog.setTitle(getString(R.string.modify_step))
        stepClickedDialog.setMessage(getString(R.string.step_example))

        val inputStep = EditText(this)
        inputStep.setText(recipe.stepsList[i].step)
        inputStep.imeOptions = EditorInfo.IME_ACTION_DONE // makes the keyboard action done
        inputStep.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        inputStep.setSingleLine()
        stepClickedDialog.setView(inputStep)

        stepClickedDialog.setPositiveButton(getString(R.string.save), object : DialogInterface.OnClickListener {
            override fun onClick(di : DialogInterface, whichButton : Int) {
                recipe.stepsList[i].step = inputStep.text.toString()
                recipe.stepsList[i].txtView.text = "- " + inputStep.text.toString()
            }
        })

        stepClickedDialog.setNegativeButton(getString(R.string.cancel), object : DialogInterface.OnClickListener {
            override fun onClick(dialog : DialogInterface, whichButton : Int) {
            }
        })

        stepClickedDialog.setNeutralButton(getString(R.string.delete), object : DialogInterface.OnClickListener {
            override fun onClick(di : DialogInterface, whichButton : Int) {
                // The row is removed before removeAt, because the view reference comes from the
                // entry being removed.
                val linearLayout = findViewById<LinearLayout>(R.id.steps_linear_layout)
                linearLayout.removeView(recipe.stepsList[i].txtView)

                recipe.stepsList[i].step = inputStep.text.toString()
                recipe.stepsList.removeAt(i)
            }
        })

        stepClickedDialog.show()
    }

    /**
     * Inserts the steps in list order with recipeFk set to recipe.id. Like saveNewIngredients,
     * each pass also sets recipe.date to the current time.
     */
    private fun saveNewSteps() {
        val db = DatabaseHandler(this)

        for (i in 0..(recipe.stepsList.size - 1)) {
            val step = recipe.stepsList[i]
            val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val cal: Calendar = Calendar.getInstance()

            recipe.date = dateFormat.format(cal.time)
            step.recipeFk = recipe.id
            db.addNewStep(step)
        }
        db.close()
    }

    /**
     * These are layout click handlers. Each one sets isOtherPhoto before the permission flow so
     * that onActivityResult knows where the picked image should go.
     */
    fun performFileSearchMainPhoto(v : View) {
        isOtherPhoto = false
        performFileSearchPermission()
    }

    fun performFileSearchOtherPhotos(v : View) {
        isOtherPhoto = true
        performFileSearchPermission()
    }

    /**
     * Requests both external storage permissions through withPermissions. It passes the
     * explanation strings, performFileSearch in run, and a short toast in orElse.
     */
    private fun performFileSearchPermission() {
        withPermissions(arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            explain(R.string.find_image_authorization_title,
                    R.string.find_image_authorization_description, false)
            run {
                performFileSearch()
            }
            orElse {
                Toast.makeText(this@NewRecipeActivity, R.string.find_image_authorization_disabled, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Adds the pick to both recipe.secondaryPhotosList and galleryOtherPhotos, refreshes the
     * adapter, and shows the pager, which starts hidden for a new recipe.
     */
    private fun setSecondaryPhotos(uri : String) {
        val tmpSecondaryPhoto : SecondaryPhoto = SecondaryPhoto()
        tmpSecondaryPhoto.uri = uri
        recipe.secondaryPhotosList.add(tmpSecondaryPhoto)
        galleryOtherPhotos.add(uri)
        adapter?.notifyDataSetChanged()
        viewPager.visibility = View.VISIBLE
    }

    /**
     * Inserts one row per entry in adapter.galImages, each with recipeFk set to recipe.id. A null
     * adapter or list counts as size 0, so the range 0..-1 inserts nothing.
     */
    private fun saveNewSecondaryPhotos() {
        val db : DatabaseHandler = DatabaseHandler(this)

        for (i in 0..((adapter?.galImages?.size ?: 0) - 1)) {
            val photo = SecondaryPhoto()
            photo.uri = adapter?.galImages?.get(i)
            photo.recipeFk = recipe.id
            db.addNewSecondaryPhoto(photo)
        }
        db.close()
    }

    /**
     * Deletes every secondary photo stored under recipe.id. An empty result runs no iterations.
     */
    private fun deletePreviousSecondaryPhotos() {
        val db = DatabaseHandler(this)

        val allSecondaryPhotos : List<SecondaryPhoto> = db.getAllSecondaryPhotos(recipe.id)

        for (i in 0..(allSecondaryPhotos.size - 1)) {
            db.deleteSecondaryPhoto(allSecondaryPhotos[i])
        }

        db.close()
    }

    /**
     * In edit mode this copies the stored photo URIs into the slider list and hides the pager when
     * there are none. It only adds to the list, so a second call would list each URI twice.
     */
    fun setSliderSecondaryPhotos() {
        for (i in 0..(recipe.secondaryPhotosList.size - 1)) {
            galleryOtherPhotos.add(recipe.secondaryPhotosList[i].uri)
        }
        adapter?.notifyDataSetChanged()
        if (recipe.secondaryPhotosList.size == 0)
            viewPager.visibility = View.GONE
    }

    companion object {
        /**
         * This default is used when a time field cannot be parsed, for both preparing time and
         * cooking time.
         */
        private const val DEFAULT_PREPARING_TIME = 0
        /**
         * The request code that onActivityResult checks to recognise the image chooser's result.
         */
        private const val READ_REQUEST_CODE = 42

        /**
         * Resolves a picked URI to a filesystem path. It returns null for anything it cannot map,
         * such as a non-primary storage volume, a downloads id that is not a number, or a scheme
         * other than content or file.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        fun getPathFileFromUri(context : Context, uri : Uri?) : String? {
            // DocumentProvider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
                if (uri != null) {
                    // ExternalStorageProvider
                    if (isExternalStorageDocument(uri)) {
                        // A document id such as primary:DCIM/a.jpg splits into the type primary
                        // and the relative path DCIM/a.jpg. This yields the external storage
                        // directory plus /DCIM/a.jpg, while any other volume type falls through to
                        // null.
                        val docId = DocumentsContract.getDocumentId(uri)
                        val split = docId!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val type = split[0]

                        if ("primary".equals(type, ignoreCase = true)) {
                            return Environment.getExternalStorageDirectory().absolutePath + "/" + split[1]
                        }

                    } else if (isDownloadsDocument(uri)) {

                        val id = DocumentsContract.getDocumentId(uri)
                        val contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), id?.toLongOrNull() ?: return null)

                        return getDataColumn(context, contentUri, null, null)
                    } else if (isMediaDocument(uri)) {
                        // An id such as image:42 splits into the type image and the row id 42. The
                        // type picks the MediaStore table, and the row id is queried with _id=?.
                        val docId = DocumentsContract.getDocumentId(uri)
                        val split = docId!!.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val type = split[0]

                        var contentUri: Uri? = null
                        if ("image" == type) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        } else if ("video" == type) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        } else if ("audio" == type) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }

                        val selection = "_id=?"
                        val selectionArgs = arrayOf(split[1])

                        return getDataColumn(context, contentUri, selection, selectionArgs)
                    }
                }
            } else if ("content".equals(uri?.scheme, ignoreCase = true)) {
                // A content URI that is not a document is queried directly for _data, whereas a
                // file URI already carries its path.
                return getDataColumn(context, uri, null, null)
            } else if ("file".equals(uri?.scheme, ignoreCase = true)) {
                return uri?.path
            }

            return null
        }

        /**
         * Get the value of the data column for this Uri. This is useful for
         * MediaStore Uris, and other file-based ContentProviders.
         *
         * @param context The context.
         * @param uri The Uri to query.
         * @param selection (Optional) Filter used in the query.
         * @param selectionArgs (Optional) Selection arguments used in the query.
         * @return The value of the _data column, which is typically a file path.
         */
        fun getDataColumn(context : Context, uri : Uri?, selection : String?,
                                   selectionArgs : Array<String>?) : String? {

            var cursor: Cursor? = null
            val column = "_data"
            // Only the _data column is requested from the provider.
            val projection = arrayOf(column)

            try {
                cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs,
                        null)
                // When there is no cursor or no rows, the method returns null; when there are
                // several rows, only the first one is read.
                if (cursor != null && cursor.moveToFirst()) {
                    val column_index = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(column_index)
                }
            } finally {
                // The cursor is closed on every return path and also when the query throws.
                cursor?.close()
            }
            return null
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is ExternalStorageProvider.
         */
        fun isExternalStorageDocument(uri : Uri) : Boolean {
            // The authority must match this string exactly; a null authority gives false.
            return "com.android.externalstorage.documents" == uri.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is DownloadsProvider.
         */
        fun isDownloadsDocument(uri : Uri) : Boolean {
            // The authority is compared as an exact string, so a null authority returns false.
            return "com.android.providers.downloads.documents" == uri.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is MediaProvider.
         */
        fun isMediaDocument(uri : Uri) : Boolean {
            // The authority is compared as an exact string, so a null authority returns false.
            return "com.android.providers.media.documents" == uri.authority
        }
    }
}
