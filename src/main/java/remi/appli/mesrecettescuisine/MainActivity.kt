/*
 * Shows the stored recipes in a list that can be narrowed by search text and by category, with
 * each change re-querying the database. onCreate sets up ads, the toolbar and the list, then
 * requests storage permissions; displayCookingRecipes is the only place that creates the recipes
 * list and the adapter. Searches, filter picks and onResume clear and refill that same list and
 * notify the adapter, so until displayCookingRecipes has run their safe calls do nothing.
 * currentQuery and categoryFilter are shared state, so every re-query combines the last search
 * text with the last chosen category.
 */
package remi.appli.mesrecettescuisine

import android.Manifest
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import kotlinx.android.synthetic.main.activity_main.*
import remi.appli.mesrecettescuisine.base.DatabaseHandler
import remi.appli.mesrecettescuisine.data.AdapterRecipeRecyclerView
import remi.appli.mesrecettescuisine.data.Recipe

class MainActivity: AbstractActivity(), PopupMenu.OnMenuItemClickListener {
    /**
     * Null until displayCookingRecipes runs, so every later refresh reaches it through a safe
     * call.
     */
    private var mAdapter: RecyclerView.Adapter<*>? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    /**
     * Refreshes mutate this object in place; only displayCookingRecipes assigns a new one,
     * together with a new adapter.
     */
    private var recipes: ArrayList<Recipe>? = null
    /**
     * Starts at ALL and changes only when a filter item ends up checked in onMenuItemClick.
     */
    private var categoryFilter = Recipe.Category.ALL
    /**
     * Updated by both search callbacks and reused by updateListFiltered and onResume, so a
     * category change keeps the last typed text.
     */
    private var currentQuery = ""
    private lateinit var interstitialSuccessAddAd: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Runs before initAd so the interstitial is built after the ads SDK has been initialised.
        MobileAds.initialize(this, getString(R.string.admob_app_id))

        initAd()

        val toolbar = findViewById<Toolbar>(R.id.main_activity_toolbar)
        setSupportActionBar(toolbar)
        showCustomActionBar()

        //Set info recipes not found to gone
        list_information.visibility = View.GONE

        //Initialisation recyclerView
        mLayoutManager = LinearLayoutManager(this)
        recycler_list_recipe.layoutManager = mLayoutManager
        floating_button.setOnClickListener { onClickFloatingButton() }

        // Comes last because displayCookingRecipes writes to recycler_list_recipe and
        // list_information, which must already be inflated and configured.
        displayCookingRecipesWithPermission()
    }

    private fun initAd() {
        interstitialSuccessAddAd = InterstitialAd(this)

        // Create ad request.
        val adRequest = AdRequest.Builder().build()

        // Set ad unit ID, load ad and add an AdListener.
        interstitialSuccessAddAd.adUnitId = getString(R.string.admob_insterstitial_creation_success)
        interstitialSuccessAddAd.loadAd(adRequest)

        // The listener reads the activity's current intent; the ad is shown only if that intent
        // carries adInterstialHasToBeShown as true, and a missing extra counts as false.
        interstitialSuccessAddAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                if (intent.getBooleanExtra("adInterstialHasToBeShown", false))
                    interstitialSuccessAddAd.show()
            }
        }
    }

    private fun displayCookingRecipesWithPermission() {
        // Both storage permissions go into a single request; the lambda only configures it, and
        // withPermissions then passes it to the delegate.
        withPermissions(
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                explain(R.string.read_storage_authorization_title,
                        R.string.read_storage_authorization_description,
                        false)
                run { displayCookingRecipes() }
                orElse {
                    Toast.makeText(this@MainActivity, R.string.read_storage_authorization_disabled,
                            Toast.LENGTH_SHORT).show() } }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

        val searchItem = menu.findItem(R.id.action_search)
        val search = searchItem.actionView as SearchView
        // Links the SearchView to this activity's searchable configuration from the system
        // SearchManager.
        search.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        // The text field is fetched by the support library's search_src_text id so its hint and
        // typed text can both be coloured white.
        val searchAutoComplete = search.findViewById<AutoCompleteTextView>(R.id.search_src_text)
        searchAutoComplete.setHintTextColor(ContextCompat.getColor(this, R.color.white))
        searchAutoComplete.setTextColor(ContextCompat.getColor(this, R.color.white))

        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Opens a fresh DatabaseHandler for each query and closes it once the results have
            // been copied into the shared list.
            override fun onQueryTextSubmit(query: String): Boolean {
                val db = DatabaseHandler(baseContext)
                val recipes = db.getAllRecipeLikeStringAndCategory(query, categoryFilter)
                this@MainActivity.recipes?.clear()
                this@MainActivity.recipes?.addAll(recipes)

                mAdapter?.notifyDataSetChanged()

                db.close()

                // Removes focus from the search field once the search has been submitted; typing
                // alone does not.
                search.clearFocus()

                //Display the error message when no results found or hide it when it the opposite
                if (this@MainActivity.recipes != null && this@MainActivity.recipes?.size == 0) {
                    list_information.text = getString(R.string.no_recipe_corresponding)
                    list_information.visibility = View.VISIBLE
                } else
                    list_information.visibility = View.GONE

                // Saved so that later filter changes and onResume repeat this same search.
                currentQuery = query

                return true
            }

            // Runs the same refresh on every edit, so typing "tar" queries "t", then "ta", then
            // "tar", each with the current categoryFilter.
            override fun onQueryTextChange(s: String): Boolean {
                val db = DatabaseHandler(baseContext)
                val recipes = db.getAllRecipeLikeStringAndCategory(s, categoryFilter)
                this@MainActivity.recipes?.clear()
                this@MainActivity.recipes?.addAll(recipes)

                mAdapter?.notifyDataSetChanged()

                db.close()

                //Display the error message when no results found or hide it when it the opposite
                if (this@MainActivity.recipes != null && this@MainActivity.recipes?.size == 0) {
                    list_information.text = getString(R.string.no_recipe_corresponding)
                    list_information.visibility = View.VISIBLE
                } else
                    list_information.visibility = View.GONE

                currentQuery = s

                return true
            }
        })

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Replaces the activity's own intent with the settings intent before starting it.
            intent = Intent(this@MainActivity, SettingsActivity::class.java)
            startActivity(intent)

            return true
        }
        else if (id ==  R.id.action_filter) {
            // No early return here, so the filter branch returns whatever
            // super.onOptionsItemSelected returns.
            showPopupFilter(item)
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Show the custom action bar
     */
    private fun showCustomActionBar() {
        // Does nothing when there is no support action bar, so it must run after
        // setSupportActionBar.
        supportActionBar?.let {
            it.title = getString(R.string.main_activity_name)
            it.setDisplayHomeAsUpEnabled(false)
            it.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_SHOW_HOME)
        }
    }

    /**
     * Display the recipes stored in the database.
     */
    internal fun displayCookingRecipes() {
        val db = DatabaseHandler(this)
        // Loads every recipe and ignores currentQuery and categoryFilter; here an empty list means
        // nothing has been added yet, hence no_recipe_added.
        recipes = db.allRecipe
        mAdapter = AdapterRecipeRecyclerView(this, recipes, this)
        recycler_list_recipe.adapter = mAdapter
        db.close()

        //Display the error message when no results found or hide it when it the opposite
        if (recipes != null && recipes?.size == 0) {
            list_information.text = getString(R.string.no_recipe_added)
            list_information.visibility = View.VISIBLE
        } else
            list_information.visibility = View.GONE
    }

    /**
     * Switch to the new recipe activity.
     */
    fun onClickFloatingButton() {
        intent = Intent(this@MainActivity, NewRecipeActivity::class.java)
        // Sets modify to false and new to true for NewRecipeActivity to read.
        intent.putExtra("modify", false)
        intent.putExtra("new", true)
        startActivity(intent)
    }

    /**
     * Display the popup for filter
     * @param item
     * The itemMenu which allows to display the popup
     */
    private fun showPopupFilter(item: MenuItem) {
        // Anchors the popup to the action_filter toolbar view.
        val popupMenu = PopupMenu(this, findViewById(R.id.action_filter))
        popupMenu.setOnMenuItemClickListener(this)
        popupMenu.inflate(R.menu.popup_category_filter)

        // Positions 0 to 4 are matched to ALL, ENTREE, MEAL, DESSERT and OTHER, so the popup menu
        // resource must list its items in that order for the correct entry to be shown checked.
        when (categoryFilter) {
            Recipe.Category.ALL -> popupMenu.menu.getItem(0).isChecked = true
            Recipe.Category.ENTREE -> popupMenu.menu.getItem(1).isChecked = true
            Recipe.Category.MEAL -> popupMenu.menu.getItem(2).isChecked = true
            Recipe.Category.DESSERT -> popupMenu.menu.getItem(3).isChecked = true
            Recipe.Category.OTHER -> popupMenu.menu.getItem(4).isChecked = true
        }

        popupMenu.show()
    }

    /**
     * Detect which item is selected in popup
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Each branch toggles the tapped item and changes categoryFilter only if the item ends up
        // checked; for example, tapping the already-checked MEAL item unchecks it, leaves MEAL as
        // the filter and still re-queries the list.
        when (item.itemId) {
            R.id.filter_all_category -> {
                item.isChecked = !item.isChecked

                if (item.isChecked)
                    categoryFilter = Recipe.Category.ALL
            }
            R.id.filter_entree_category -> {
                item.isChecked = !item.isChecked

                if (item.isChecked)
                    categoryFilter = Recipe.Category.ENTREE
            }
            R.id.filter_meal_category -> {
                item.isChecked = !item.isChecked

                if (item.isChecked)
                    categoryFilter = Recipe.Category.MEAL
            }
            R.id.filter_dessert_category -> {
                item.isChecked = !item.isChecked

                if (item.isChecked)
                    categoryFilter = Recipe.Category.DESSERT
            }
            R.id.filter_other_category -> {
                item.isChecked = !item.isChecked

                if (item.isChecked)
                    categoryFilter = Recipe.Category.OTHER
            }
            else -> return false
        }

        updateListFiltered()
        return true
    }

    /**
     * Filter the recipes by category.
     */
    private fun updateListFiltered() {
        // Passes both the saved search text and the category, so a filter change keeps the current
        // search; an empty result shows no_recipe_corresponding.
        val db = DatabaseHandler(baseContext)
        val recipes = db.getAllRecipeLikeStringAndCategory(currentQuery,categoryFilter)
        this@MainActivity.recipes?.clear()
        this@MainActivity.recipes?.addAll(recipes)

        mAdapter?.notifyDataSetChanged()

        db.close()

        //Display the error message when no results found or hide it when it the opposite
        if (this@MainActivity.recipes != null && this@MainActivity.recipes?.size == 0) {
            list_information.text = getString(R.string.no_recipe_corresponding)
            list_information.visibility = View.VISIBLE
        } else
            list_information.visibility = View.GONE
    }

    /**
     * Update the list of recipes when the activity is resumed.
     */
    override fun onResume() {
        // Also runs after the user returns from the new-recipe or settings screens, so the list is
        // re-queried with the current query and filter.
        super.onResume()

        val db = DatabaseHandler(baseContext)
        val recipes = db.getAllRecipeLikeStringAndCategory(currentQuery,categoryFilter)
        this@MainActivity.recipes?.clear()
        this@MainActivity.recipes?.addAll(recipes)

        mAdapter?.notifyDataSetChanged()

        db.close()

        // The message follows the list, as in displayCookingRecipes and updateListFiltered.
        if (this@MainActivity.recipes != null && this@MainActivity.recipes?.size == 0) {
            // no_recipe_added is shown only when there is no search text and the filter is ALL,
            // where an empty result means there are no recipes at all; a query of "x" with no
            // matches shows no_recipe_corresponding instead.
            list_information.text = getString(if (currentQuery.isEmpty() && categoryFilter == Recipe.Category.ALL) R.string.no_recipe_added else R.string.no_recipe_corresponding)
            list_information.visibility = View.VISIBLE
        } else
            list_information.visibility = View.GONE
    }
}
