/*
 * Backs up every recipe to a serialized file on external storage and restores recipes from that
 * file into the local database. Saving reads the full recipe list from DatabaseHandler and writes
 * it with an ObjectOutputStream to mesrecettes/recipeDatabase.srl. Loading reads the same path
 * through an ObjectInputStream that accepts only the classes approved by isRecipeDataClass. It
 * then merges each recipe into the database together with its ingredients, steps and secondary
 * photos. Both actions start from a click handler that wraps the file work in a withPermissions
 * block.
 */
package remi.appli.mesrecettescuisine

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.os.Bundle
import android.os.Environment
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.widget.LinearLayout
import android.widget.Toast

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.ObjectStreamClass

import remi.appli.mesrecettescuisine.base.DatabaseHandler
import remi.appli.mesrecettescuisine.data.Ingredient
import remi.appli.mesrecettescuisine.data.Recipe
import remi.appli.mesrecettescuisine.data.SecondaryPhoto
import remi.appli.mesrecettescuisine.data.Step
import remi.appli.mesrecettescuisine.utils.permissions.PermissionRequest

class SettingsActivity : AbstractActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val myToolbar = findViewById<Toolbar>(R.id.settings_activity_toolbar)
        setSupportActionBar(myToolbar)

        showCustomActionBar()

        // detect user's interactions

        val mSaveRecipes = findViewById<LinearLayout>(R.id.layout_save)
        // Each layout row acts as a button that leads into the permission-guarded save or load
        // flow.
        mSaveRecipes.setOnClickListener { onClickSaveRecipes() }

        val mLoadRecipes = findViewById<LinearLayout>(R.id.layout_load)
        mLoadRecipes.setOnClickListener { onClickLoadRecipes() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_settings, menu)
        return true
    }

    private fun showCustomActionBar() {
        // get the actionBar displaying in the app
        val actionBar = supportActionBar
        if (actionBar != null) {
            // set title of actionBar
            actionBar.title = getString(R.string.title_activity_settings)
            // Shows the up arrow next to the title.
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**************************************/
    /***************  Events **************/
    /**************************************/

    private fun onClickSaveRecipes() {
        // The block gives the explanation strings, the work to run (exportDb) and a fallback toast
        // for the case where storage access is not available.
        withPermissions(arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)) {
                        explain(
                                R.string.write_storage_authorization_title,
                                R.string.write_storage_authorization_description,
                                false)
                        run { exportDb() }
                        orElse { Toast.makeText(this@SettingsActivity, R.string.write_storage_authorization_disabled, Toast.LENGTH_SHORT).show() }
        }
    }

    private fun onClickLoadRecipes() {
        withPermissions(arrayOf(READ_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)) {
                        explain(
                                R.string.read_storage_authorization_title,
                                R.string.read_storage_authorization_description,
                                false)
                        run { loadDb() }
                        orElse { Toast.makeText(this@SettingsActivity, R.string.read_storage_authorization_disabled, Toast.LENGTH_SHORT).show() }
        }
    }

    /**************************************/
    /*** Import & Export data to a file ***/
    /**************************************/

    internal fun exportDb() {
        val file: File
        // The recipe list is held in memory, so the database is closed before any file I/O starts.
        val db = DatabaseHandler(baseContext) // Load database
        val list = db.allRecipe                // Load all recipes
        db.close()
        try {
            file = File(Environment.getExternalStorageDirectory().absolutePath+"/mesrecettes", "")
            // The result of mkdirs is ignored because it is also false when the directory already
            // exists; a real failure surfaces when the stream is opened below.
            file.mkdirs()
            val filedb = file.toString()+File.separator+"recipeDatabase.srl"
            // use closes the file even when the write fails.
            FileOutputStream(filedb).use { outputFile ->
                val objectOutputFile = ObjectOutputStream(outputFile)
                // The whole list and every object it references are written in one graph, so each
                // referenced class must be Serializable or the write throws an IOException.
                objectOutputFile.writeObject(list)
                // Closing the object stream flushes its buffered data into the file before use
                // closes the underlying stream.
                objectOutputFile.close()
            }
            Toast.makeText(this, getString(R.string.recipes_saved_correctly), Toast.LENGTH_SHORT).show()
        } catch (e: IOException) {
            Log.i("fail", e.toString())
            Toast.makeText(this, getString(R.string.recipes_saved_failed), Toast.LENGTH_SHORT).show()
        }
    }

    internal fun loadDb() {
        val db = DatabaseHandler(baseContext) // Load database
        // Declared outside try so the finally block can close it whatever happens inside.
        var fileInputStream: FileInputStream? = null

        try {
            val file = File(Environment.getExternalStorageDirectory().absolutePath+"/mesrecettes", "")
            file.mkdirs()
            val filedb = file.toString()+File.separator+"recipeDatabase.srl"

            val recipeSaveFile = File(filedb)

            // A missing backup file throws FileNotFoundException here, which is caught below and
            // reported as a load failure.
            fileInputStream = FileInputStream(recipeSaveFile)
            // resolveClass runs for each class descriptor before any object of that class is
            // built, so a name outside the allowed set stops the read with InvalidClassException,
            // an IOException.
            val inputObjectStream = object : ObjectInputStream(fileInputStream) {
                override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                    if (!isRecipeDataClass(desc.name)) {
                        throw InvalidClassException(desc.name, "Unexpected class in recipe file")
                    }
                    return super.resolveClass(desc)
                }
            }
            // The cast expects the same ArrayList of Recipe that exportDb writes.
            val listrecipe = inputObjectStream.readObject() as ArrayList<Recipe>

            for (i in listrecipe.indices) {
                val recipe = listrecipe[i]
                var n_id = recipe.id

                // Merge rule, for example with file recipe id 5 titled "Tarte": if the database's
                // id 5 is also titled "Tarte", the recipe is skipped. If id 5 has another title,
                // the recipe is inserted under the id that addNewRecipe returns. If no id 5
                // exists, it is inserted with id 5.
                var recipeAlreadyExist: Boolean = false
                // check if the recipe already exists in database
                if (db.getRecipe(n_id) != null) {
                    val mrecipe = db.getRecipe(n_id)
                    if (mrecipe?.title != recipe.title) {
                        // if there is already a recipe with this ID and with a different title, add the recipe with a new Id
                        n_id = db.addNewRecipe(recipe)
                    } else { // the same recipe is already in the database, skip it
                        recipeAlreadyExist = true
                    }
                } else {
                    n_id = db.addNewRecipeWithId(recipe, n_id)
                }
                if (!recipeAlreadyExist) {
                    // With an empty list the range 0..-1 is empty, so nothing is inserted.
                    for (j in 0..recipe.ingredientsList.size - 1) {
                        // Fresh child objects copy only their content and date and take recipeFk
                        // from n_id, so they point at the id actually used in the database rather
                        // than the id stored in the file.
                        val ingredient = Ingredient()
                        ingredient.recipeFk = n_id
                        ingredient.ingredient = recipe.ingredientsList[j].ingredient
                        ingredient.date = recipe.ingredientsList[j].date
                        // add this ingredient in the database
                        db.addNewIngredient(ingredient)
                    }
                    for (j in 0..recipe.stepsList.size - 1) {
                        val step = Step()
                        step.recipeFk = n_id
                        step.step = recipe.stepsList[j].step
                        step.date = recipe.stepsList[j].date
                        // add this step in the database
                        db.addNewStep(step)
                    }
                    for (j in 0..recipe.secondaryPhotosList.size - 1) {
                        val secondaryPhoto = SecondaryPhoto()
                        secondaryPhoto.recipeFk = n_id
                        // Only the uri is copied; the photo file it refers to is not part of the
                        // backup.
                        secondaryPhoto.uri = recipe.secondaryPhotosList[j].uri
                        // add this secondary photo in the database
                        db.addNewSecondaryPhoto(secondaryPhoto)
                    }
                }
            }
            inputObjectStream.close()
            // Shown only after every recipe and child row has been processed.
            Toast.makeText(this, getString(R.string.recipes_loaded_correctly), Toast.LENGTH_SHORT).show()
        } catch (e: FileNotFoundException) {
            fileErrorExceptionWhileAccessDb(e)
        } catch (e: IOException) {
            fileErrorExceptionWhileAccessDb(e)
        } catch (e: ClassNotFoundException) {
            fileErrorExceptionWhileAccessDb(e)
        } finally {
            // A corrupt or foreign file leaves the read before inputObjectStream.close().
            fileInputStream?.close()
        }

        // Runs after the try as well as after any of the three caught exceptions.
        db.close()
    }

    /**
     * Array descriptors are reduced to their element class. For example,
     * "[Lremi.appli.mesrecettescuisine.data.Step;" becomes the Step class name and is accepted,
     * and "[I" reduces to "I" and is accepted as a primitive array. A name such as
     * "com.example.Widget" matches none of the prefixes and is rejected.
     */
    private fun isRecipeDataClass(name: String): Boolean {
        var className = name
        if (className.startsWith("[")) {
            className = className.trimStart('[')
            if (className.length == 1) return true // array of primitives
            if (className.startsWith("L") && className.endsWith(";")) {
                className = className.substring(1, className.length - 1)
            }
        }
        return className.startsWith("remi.appli.mesrecettescuisine.data.") ||
                className.startsWith("java.lang.") ||
                className.startsWith("java.util.")
    }

    /**
     * Shared by all three load catch blocks: the stack trace goes to the log and the user sees the
     * generic load-failed message.
     */
    private fun fileErrorExceptionWhileAccessDb(e: Exception) {
        e.printStackTrace()
        Toast.makeText(this, getString(R.string.recipes_loaded_failed), Toast.LENGTH_SHORT).show()
    }
}
