package remi.appli.mesrecettescuisine.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import remi.appli.mesrecettescuisine.data.Ingredient;
import remi.appli.mesrecettescuisine.data.Recipe;
import remi.appli.mesrecettescuisine.data.SecondaryPhoto;
import remi.appli.mesrecettescuisine.data.Step;

/**
 * Handler to manage all database actions
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // Version of database
    private static final int DATABASE_VERSION = 1;
    // Name of database
    private static final String DATABASE_NAME = "mrcDatabase";

    /**
     * final datas for recipe table
     */
    // Name of table
    private static final String TABLE_RECIPE = "recipe";

    // Column for table "recipe"
    private static final String RECIPE_KEY_ID = "recipe_id";
    /**
     * The recipe columns are listed in the same order as in CREATE TABLE. The SELECT * readers
     * fetch them by position 0 to 11, so adding or reordering a column shifts every getString
     * index below.
     */
    private static final String RECIPE_TITLE = "recipe_title";
    private static final String RECIPE_DIFFICULTY = "recipe_difficulty";
    private static final String RECIPE_PRICE = "recipe_price";
    private static final String RECIPE_PREPARING_TIME = "recipe_preparing_time";
    private static final String RECIPE_COOKING_TIME = "recipe_cooking_time";
    private static final String RECIPE_URI= "recipe_uri";
    private static final String RECIPE_DATE = "recipe_date";
    private static final String RECIPE_CATEGORY = "recipe_category";
    private static final String RECIPE_NOTES = "recipe_notes";
    private static final String RECIPE_URL_LINK = "recipe_url_link";
    private static final String RECIPE_QUANTITY = "recipe_quantity";

    /**
     * final datas for ingredient table
     */
    // Name of table
    private static final String TABLE_INGREDIENT = "ingredient";

    // Column for table "ingredient"
    private static final String INGREDIENT_KEY_ID = "ingredient_id";
    /**
     * The ingredient columns are read by position 0 to 3 in this declared order, so the order is
     * part of the row mapping.
     */
    private static final String INGREDIENT_TITLE = "ingredient_title";
    private static final String INGREDIENT_RECIPE_FK = "ingredient_recipe_fk";
    private static final String INGREDIENT_DATE = "ingredient_date";

    /**
     * final datas for step table
     */
    // Name of table
    private static final String TABLE_STEP = "step";

    // Column for table "step"
    private static final String STEP_KEY_ID = "step_id";
    /**
     * The step columns are read by position 0 to 3 in this declared order, so the order is part of
     * the row mapping.
     */
    private static final String STEP_TITLE = "step_title";
    private static final String STEP_RECIPE_FK = "step_recipe_fk";
    private static final String STEP_DATE = "step_date";

    /**
     * final datas for secondary photos table
     */
    // Name of table
    private static final String TABLE_SECONDARY_PHOTO = "secondary_photo";

    // Column for table "secondary photo"
    private static final String SECONDARY_PHOTO_KEY_ID = "secondary_photo_id";
    /**
     * The photo URI is stored in the column named secondary_photo_title. Key, URI and recipe key
     * are read by position 0 to 2.
     */
    private static final String SECONDARY_PHOTO_URI = "secondary_photo_title";
    private static final String SECONDARY_PHOTO_RECIPE_FK = "secondary_photo_recipe_fk";


    /**
     * Initialize database
     * @param context
     */
    public DatabaseHandler (Context context) {
        // A null cursor factory gives the default cursors. Raising DATABASE_VERSION makes the
        // framework call onUpgrade on the next open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Runs once, when the database file does not exist yet. Every key column is INTEGER PRIMARY
     * KEY, so SQLite assigns the next row id whenever an insert leaves the key out.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // CREATE RECIPE TABLE
        String CREATE_RECIPE_TABLE = "CREATE TABLE " + TABLE_RECIPE + "("
                + RECIPE_KEY_ID + " INTEGER PRIMARY KEY,"
                + RECIPE_TITLE + " TEXT,"
                + RECIPE_DIFFICULTY + " INTEGER,"
                + RECIPE_PRICE + " INTEGER,"
                + RECIPE_PREPARING_TIME + " INTEGER,"
                + RECIPE_COOKING_TIME + " INTEGER,"
                + RECIPE_URI + " INTEGER,"
                + RECIPE_DATE + " TEXT,"
                + RECIPE_CATEGORY + " INTEGER,"
                + RECIPE_NOTES + " TEXT,"
                + RECIPE_URL_LINK + " TEXT,"
                + RECIPE_QUANTITY + " TEXT)";

        // Under SQLite type affinity, recipe_uri is declared INTEGER but still keeps non-numeric
        // text such as a URI as TEXT.
        db.execSQL(CREATE_RECIPE_TABLE);

        // CREATE INGREDIENT TABLE
        String CREATE_INGREDIENT_TABLE = "CREATE TABLE " + TABLE_INGREDIENT + "("
                + INGREDIENT_KEY_ID + " INTEGER PRIMARY KEY,"
                + INGREDIENT_TITLE + " TEXT,"
                + INGREDIENT_RECIPE_FK + " INTEGER,"
                + INGREDIENT_DATE + " TEXT, "
                + "FOREIGN KEY(" + INGREDIENT_RECIPE_FK + ") REFERENCES "
                + TABLE_RECIPE + " (" + RECIPE_KEY_ID + ") )";

        // The REFERENCES clause records the link to recipe. SQLite checks it only while foreign
        // key enforcement is turned on for the connection.
        db.execSQL(CREATE_INGREDIENT_TABLE);

        // CREATE STEP TABLE
        String CREATE_STEP_TABLE = "CREATE TABLE " +TABLE_STEP + "("
                + STEP_KEY_ID + " INTEGER PRIMARY KEY,"
                + STEP_TITLE + " TEXT,"
                + STEP_RECIPE_FK + " INTEGER,"
                + STEP_DATE + " TEXT, "
                + "FOREIGN KEY(" + STEP_RECIPE_FK + ") REFERENCES "
                + TABLE_RECIPE + " (" + RECIPE_KEY_ID + ") )";

        db.execSQL(CREATE_STEP_TABLE);

        // CREATE SECONDARY PHOTO TABLE
        String CREATE_SECONDARY_PHOTO_TABLE = "CREATE TABLE " +TABLE_SECONDARY_PHOTO + "("
                + SECONDARY_PHOTO_KEY_ID + " INTEGER PRIMARY KEY,"
                + SECONDARY_PHOTO_URI + " TEXT,"
                + SECONDARY_PHOTO_RECIPE_FK + " INTEGER, "
                + "FOREIGN KEY(" + SECONDARY_PHOTO_RECIPE_FK + ") REFERENCES "
                + TABLE_RECIPE + " (" + RECIPE_KEY_ID + ") )";

        db.execSQL(CREATE_SECONDARY_PHOTO_TABLE);
    }

    /**
     * Any version change drops all four tables and rebuilds them empty, so every stored recipe,
     * ingredient, step and photo is lost. oldVersion and newVersion are not consulted.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older recipe table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECIPE);

        // Drop older ingredient table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INGREDIENT);

        // Drop older steps table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STEP);

        // Drop older secondary photo table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SECONDARY_PHOTO);

        // Create tables again
        onCreate(db);
    }

    /**
     * Add new recipe to database
     * @param recipe
     * @return id of the inserted row
     */
    public int addNewRecipe (Recipe recipe) {
        // The key is not put, so SQLite picks it. insert returns -1 on failure, and the long row
        // id is narrowed to int by the cast below.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(RECIPE_TITLE, recipe.getTitle()); // Recipe Title
        values.put(RECIPE_DIFFICULTY, recipe.getDifficulty()); // Recipe Difficulty
        values.put(RECIPE_PRICE, recipe.getPrice()); // Recipe Price
        values.put(RECIPE_PREPARING_TIME, recipe.getPreparingTime()); // Recipe Preparing Time
        values.put(RECIPE_COOKING_TIME, recipe.getCookingTime()); // Recipe Cooking Time
        values.put(RECIPE_URI, recipe.getUri()); // Recipe Uri
        values.put(RECIPE_DATE, recipe.getDate()); // Recipe Date
        values.put(RECIPE_CATEGORY, recipe.getCategory()); // Recipe Category
        values.put(RECIPE_NOTES, recipe.getNotes()); // Recipe Notes
        values.put(RECIPE_URL_LINK, recipe.getUrlLink()); // Recipe Url Link
        values.put(RECIPE_QUANTITY, recipe.getQuantity()); // Recipe Quantity

        int id = (int) db.insert(TABLE_RECIPE, null, values);
        // Closing here closes the helper's shared connection. The next getWritableDatabase or
        // getReadableDatabase call opens it again.
        db.close();
        return id;
    }

    /**
     * Add new recipe to database, keeping the recipe's own ID
     * @param recipe
     * @param id
     * @return id of the inserted row
     */
    public int addNewRecipeWithId (Recipe recipe, int id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(RECIPE_TITLE, recipe.getTitle()); // Recipe Title
        values.put(RECIPE_DIFFICULTY, recipe.getDifficulty()); // Recipe Difficulty
        values.put(RECIPE_PRICE, recipe.getPrice()); // Recipe Price
        values.put(RECIPE_PREPARING_TIME, recipe.getPreparingTime()); // Recipe Preparing Time
        values.put(RECIPE_COOKING_TIME, recipe.getCookingTime()); // Recipe Cooking Time
        values.put(RECIPE_URI, recipe.getUri()); // Recipe Uri
        values.put(RECIPE_DATE, recipe.getDate()); // Recipe Date
        values.put(RECIPE_CATEGORY, recipe.getCategory()); // Recipe Category
        values.put(RECIPE_NOTES, recipe.getNotes()); // Recipe Notes
        values.put(RECIPE_URL_LINK, recipe.getUrlLink()); // Recipe Url Link
        values.put(RECIPE_QUANTITY, recipe.getQuantity()); // Recipe Quantity
        // The key column takes recipe.getId(), so the row keeps that id. If a recipe with that id
        // already exists, the insert fails and -1 is returned.
        values.put(RECIPE_KEY_ID, recipe.getId()); // Recipe Key ID

        int idRecipe = (int) db.insert(TABLE_RECIPE, null, values);
        db.close();
        return idRecipe;
    }

    /**
     * Get recipe information by typing it's ID
     * @param id
     * @return Recipe
     */
    public Recipe getRecipe(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The projection lists the columns in table order, so positions 0 to 11 below match the
        // indexes used by the SELECT * readers.
        Cursor cursor = db.query(TABLE_RECIPE, new String[] {RECIPE_KEY_ID,
                        RECIPE_TITLE, RECIPE_DIFFICULTY, RECIPE_PRICE, RECIPE_PREPARING_TIME, RECIPE_COOKING_TIME, RECIPE_URI, RECIPE_DATE, RECIPE_CATEGORY, RECIPE_NOTES, RECIPE_URL_LINK, RECIPE_QUANTITY },
                RECIPE_KEY_ID + "=?", new String[] { String.valueOf(id) }, null, null, null, null);

        // An unknown id gives an empty cursor, and the method returns null without loading any
        // child lists.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            Recipe recipe = new Recipe();
            // Integer.parseInt throws NumberFormatException if the id, difficulty, price or a time
            // column holds NULL or non-numeric text.
            recipe.setId(Integer.parseInt(cursor.getString(0)));
            recipe.setTitle(cursor.getString(1));
            recipe.setDifficulty(Integer.parseInt(cursor.getString(2)));
            recipe.setPrice(Integer.parseInt(cursor.getString(3)));
            recipe.setPreparingTime(Integer.parseInt(cursor.getString(4)));
            recipe.setCookingTime(Integer.parseInt(cursor.getString(5)));
            recipe.setUri(cursor.getString(6));
            recipe.setDate(cursor.getString(7));
            recipe.setCategory(cursor.getInt(8));
            recipe.setNotes(cursor.getString(9));
            recipe.setUrlLink(cursor.getString(10));
            recipe.setQuantity(cursor.getString(11));
            cursor.close();

            // Get data for ingredients
            ArrayList<Ingredient> ingredients = new ArrayList<>();

            // Ingredients come newest first only as far as the stored date text sorts in time
            // order, since ORDER BY compares it as text.
            String selectQuery = "SELECT  * FROM " + TABLE_INGREDIENT + " WHERE " + INGREDIENT_RECIPE_FK + " = " + Integer.toString(id) + " ORDER BY " + INGREDIENT_DATE + " DESC";

            db = this.getWritableDatabase();
            Cursor listCursorIngredients = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (listCursorIngredients.moveToFirst()) {
                do {
                    Ingredient ingredient = new Ingredient();
                    ingredient.setId(Integer.parseInt(listCursorIngredients.getString(0)));
                    ingredient.setIngredient(listCursorIngredients.getString(1));
                    ingredient.setRecipeFk(Integer.parseInt(listCursorIngredients.getString(2)));
                    ingredient.setDate(listCursorIngredients.getString(3));

                    ingredients.add(ingredient);
                } while (listCursorIngredients.moveToNext());
            }
            listCursorIngredients.close();

            recipe.setIngredientsList(ingredients);

            // Get data for steps
            ArrayList<Step> steps = new ArrayList<>();

            // Steps use the same text ordering on their date column as the ingredients above.
            String selectQueryStep = "SELECT  * FROM " + TABLE_STEP + " WHERE " + STEP_RECIPE_FK + " = " + Integer.toString(id) + " ORDER BY " + STEP_DATE + " DESC";

            db = this.getWritableDatabase();
            Cursor listCursorSteps = db.rawQuery(selectQueryStep, null);

            // looping through all rows and adding to list
            if (listCursorSteps.moveToFirst()) {
                do {
                    Step step = new Step();
                    step.setId(Integer.parseInt(listCursorSteps.getString(0)));
                    step.setStep(listCursorSteps.getString(1));
                    step.setRecipeFk(Integer.parseInt(listCursorSteps.getString(2)));
                    step.setDate(listCursorSteps.getString(3));

                    steps.add(step);
                } while (listCursorSteps.moveToNext());
            }
            listCursorSteps.close();

            recipe.setStepsList(steps);

            // Get data for secondary photos
            ArrayList<SecondaryPhoto> secondaryPhotos = new ArrayList<>();

            // Photos are ordered by key ascending, which follows insertion order as long as SQLite
            // assigns the keys.
            String selectQueryPhotos = "SELECT  * FROM " + TABLE_SECONDARY_PHOTO + " WHERE " + SECONDARY_PHOTO_RECIPE_FK + " = " + Integer.toString(id) + " ORDER BY " + SECONDARY_PHOTO_KEY_ID + " ASC";

            db = this.getWritableDatabase();
            Cursor listCursorPhotos = db.rawQuery(selectQueryPhotos, null);

            // looping through all rows and adding to list
            if (listCursorPhotos.moveToFirst()) {
                do {
                    SecondaryPhoto secondaryPhoto = new SecondaryPhoto();
                    secondaryPhoto.setId(Integer.parseInt(listCursorPhotos.getString(0)));
                    secondaryPhoto.setUri(listCursorPhotos.getString(1));
                    secondaryPhoto.setRecipeFk(Integer.parseInt(listCursorPhotos.getString(2)));

                    secondaryPhotos.add(secondaryPhoto);
                } while (listCursorPhotos.moveToNext());
            }
            listCursorPhotos.close();

            recipe.setSecondaryPhotosList(secondaryPhotos);

            return recipe;
        }

        // null is the "not found" result here, so callers must check for it.
        cursor.close();
        return null;
    }

    /**
     * Get ArrayList of all recipe
     * @return list of recipe
     */
    public ArrayList<Recipe> getAllRecipe() {
        ArrayList<Recipe> recipeList = new ArrayList<>();

        //Select all query
        String selectQuery = "SELECT  * FROM " + TABLE_RECIPE + " ORDER BY " + RECIPE_DATE + " DESC";

        // Recipes are listed by date text, descending. For each recipe three more queries run, so
        // n recipes cost 1 + 3n queries; for example, 10 recipes mean 31 queries.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Recipe recipe = new Recipe();
                // Positions follow the CREATE TABLE column order because the query uses SELECT *.
                recipe.setId(Integer.parseInt(cursor.getString(0)));
                recipe.setTitle(cursor.getString(1));
                recipe.setDifficulty(Integer.parseInt(cursor.getString(2)));
                recipe.setPrice(Integer.parseInt(cursor.getString(3)));
                recipe.setPreparingTime(Integer.parseInt(cursor.getString(4)));
                recipe.setCookingTime(Integer.parseInt(cursor.getString(5)));
                recipe.setUri(cursor.getString(6));
                recipe.setDate(cursor.getString(7));
                recipe.setCategory(cursor.getInt(8));
                recipe.setNotes(cursor.getString(9));
                recipe.setUrlLink(cursor.getString(10));
                recipe.setQuantity(cursor.getString(11));

                // Adding recipe to list
                recipeList.add(recipe);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Get data for ingredients
        ArrayList<ArrayList<Ingredient>> ingredients = new ArrayList<>();

        // Looping through all recipes
        for (int i = 0; i < recipeList.size(); i++) {
            ArrayList<Ingredient> list = new ArrayList<>();
            String selectQuery_ingredients = "SELECT  * FROM " + TABLE_INGREDIENT + " WHERE " + INGREDIENT_RECIPE_FK + " = " + Integer.toString(recipeList.get(i).getId()) + " ORDER BY " + INGREDIENT_DATE + " DESC";

            db = this.getWritableDatabase();
            Cursor cursorIngredients = db.rawQuery(selectQuery_ingredients, null);

            // looping through all ingredients and adding to list
            if (cursorIngredients.moveToFirst()) {
                do {
                    Ingredient ingredient = new Ingredient();
                    ingredient.setId(Integer.parseInt(cursorIngredients.getString(0)));
                    ingredient.setIngredient(cursorIngredients.getString(1));
                    ingredient.setRecipeFk(Integer.parseInt(cursorIngredients.getString(2)));
                    ingredient.setDate(cursorIngredients.getString(3));

                    list.add(ingredient);
                } while (cursorIngredients.moveToNext());
            }
            cursorIngredients.close();
            // Adding list to the master list
            ingredients.add(list);
        }

        // Setting to each recipes it own ingredients list
        for (int i = 0; i < recipeList.size(); i++) {
            // ingredients.get(i) was built for recipeList.get(i). Both lists grow in the same
            // loop order, so this index pairing breaks if one list alone is reordered or filtered.
            recipeList.get(i).setIngredientsList(ingredients.get(i));
        }

        // Get data for steps
        ArrayList<ArrayList<Step>> steps = new ArrayList<>();

        // Looping through all recipes
        for (int i = 0; i < recipeList.size(); i++) {
            ArrayList<Step> list = new ArrayList<>();
            String selectQuery_steps = "SELECT  * FROM " + TABLE_STEP + " WHERE " + STEP_RECIPE_FK + " = " + Integer.toString(recipeList.get(i).getId()) + " ORDER BY " + STEP_DATE + " DESC";

            db = this.getWritableDatabase();
            Cursor cursorSteps = db.rawQuery(selectQuery_steps, null);

            // looping through all steps and adding to list
            if (cursorSteps.moveToFirst()) {
                do {
                    Step step = new Step();
                    step.setId(Integer.parseInt(cursorSteps.getString(0)));
                    step.setStep(cursorSteps.getString(1));
                    step.setRecipeFk(Integer.parseInt(cursorSteps.getString(2)));
                    step.setDate(cursorSteps.getString(3));

                    list.add(step);
                } while (cursorSteps.moveToNext());
            }
            cursorSteps.close();
            // Adding list to the master list
            steps.add(list);
        }

        // Setting to each recipes it own steps list
        for (int i = 0; i < recipeList.size(); i++) {
            // Same index pairing as for ingredients: steps.get(i) belongs to recipeList.get(i).
            recipeList.get(i).setStepsList(steps.get(i));
        }

        // Get data for secondary photos
        ArrayList<ArrayList<SecondaryPhoto>> secondaryPhotos = new ArrayList<>();

        // Looping through all recipes
        for (int i = 0; i < recipeList.size(); i++) {
            ArrayList<SecondaryPhoto> list = new ArrayList<>();
            String selectQuery_photos = "SELECT  * FROM " + TABLE_SECONDARY_PHOTO + " WHERE " + SECONDARY_PHOTO_RECIPE_FK + " = " + Integer.toString(recipeList.get(i).getId()) + " ORDER BY " + SECONDARY_PHOTO_KEY_ID + " ASC";

            db = this.getWritableDatabase();
            Cursor cursorPhotos = db.rawQuery(selectQuery_photos, null);

            // looping through all photos and adding to list
            if (cursorPhotos.moveToFirst()) {
                do {
                    SecondaryPhoto secondaryPhoto = new SecondaryPhoto();
                    secondaryPhoto.setId(Integer.parseInt(cursorPhotos.getString(0)));
                    secondaryPhoto.setUri(cursorPhotos.getString(1));
                    secondaryPhoto.setRecipeFk(Integer.parseInt(cursorPhotos.getString(2)));

                    list.add(secondaryPhoto);
                } while (cursorPhotos.moveToNext());
            }
            cursorPhotos.close();
            // Adding list to the master list
            secondaryPhotos.add(list);
        }

        // Setting to each recipes it own secondary photos list
        for (int i = 0; i < recipeList.size(); i++) {
            // Same index pairing: secondaryPhotos.get(i) belongs to recipeList.get(i).
            recipeList.get(i).setSecondaryPhotosList(secondaryPhotos.get(i));
        }

        return recipeList;
    }

    /**
     * Get recipes whose title contains the given text, filtered by category unless it is -1
     * @param stringToFind
     * @param category
     * @return list of recipe
     */
    public ArrayList<Recipe> getAllRecipeLikeStringAndCategory(String stringToFind, int category) {
        ArrayList<Recipe> recipeList = new ArrayList<>();

        //Select all query
        String selectQuery = "SELECT  * FROM " + TABLE_RECIPE + " WHERE " + RECIPE_TITLE + " LIKE ?";
        // A category of -1 means any category. Any other value adds an equality filter and may
        // yield an empty list.
        if (category != Recipe.Category.ALL) {
            selectQuery = selectQuery + " AND " + RECIPE_CATEGORY + " = " + Integer.toString(category);
        }
        selectQuery = selectQuery + " ORDER BY " + RECIPE_DATE + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        // The search text is bound as a parameter and wrapped in %, so "tarte" becomes "%tarte%"
        // and matches any title containing it. A % or _ in the input acts as a wildcard, SQLite
        // LIKE ignores ASCII case, and a null stringToFind becomes "%null%".
        Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + stringToFind + "%" });

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Recipe recipe = new Recipe();
                // Positions follow the CREATE TABLE column order because the query uses SELECT *.
                recipe.setId(Integer.parseInt(cursor.getString(0)));
                recipe.setTitle(cursor.getString(1));
                recipe.setDifficulty(Integer.parseInt(cursor.getString(2)));
                recipe.setPrice(Integer.parseInt(cursor.getString(3)));
                recipe.setPreparingTime(Integer.parseInt(cursor.getString(4)));
                recipe.setCookingTime(Integer.parseInt(cursor.getString(5)));
                recipe.setUri(cursor.getString(6));
                recipe.setDate(cursor.getString(7));
                recipe.setCategory(cursor.getInt(8));
                recipe.setNotes(cursor.getString(9));
                recipe.setUrlLink(cursor.getString(10));
                recipe.setQuantity(cursor.getString(11));

                // Adding recipe to list
                recipeList.add(recipe);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Get data for ingredients
        ArrayList<ArrayList<Ingredient>> ingredients = new ArrayList<>();

        // Looping through all recipes
        for (int i = 0; i < recipeList.size(); i++) {
            ArrayList<Ingredient> list = new ArrayList<>();
            String selectQuery_ingredients = "SELECT  * FROM " + TABLE_INGREDIENT + " WHERE " + INGREDIENT_RECIPE_FK + " = " + Integer.toString(recipeList.get(i).getId()) + " ORDER BY " + INGREDIENT_DATE + " DESC";

            db = this.getWritableDatabase();
            Cursor cursorIngredients = db.rawQuery(selectQuery_ingredients, null);

            // looping through all ingredients and adding to list
            if (cursorIngredients.moveToFirst()) {
                do {
                    Ingredient ingredient = new Ingredient();
                    ingredient.setId(Integer.parseInt(cursorIngredients.getString(0)));
                    ingredient.setIngredient(cursorIngredients.getString(1));
                    ingredient.setRecipeFk(Integer.parseInt(cursorIngredients.getString(2)));
                    ingredient.setDate(cursorIngredients.getString(3));

                    list.add(ingredient);
                } while (cursorIngredients.moveToNext());
            }
            cursorIngredients.close();
            // Adding list to the master list
            ingredients.add(list);
        }

        // Setting to each recipes it own ingredients list
        for (int i = 0; i < recipeList.size(); i++) {
            // ingredients.get(i) was built for recipeList.get(i) in the same loop order, so the
            // two lists must stay aligned.
            recipeList.get(i).setIngredientsList(ingredients.get(i));
        }

        // Get data for steps
        ArrayList<ArrayList<Step>> steps = new ArrayList<>();

        // Looping through all recipes
        for (int i = 0; i < recipeList.size(); i++) {
            ArrayList<Step> list = new ArrayList<>();
            String selectQuery_steps = "SELECT  * FROM " + TABLE_STEP + " WHERE " + STEP_RECIPE_FK + " = " + Integer.toString(recipeList.get(i).getId()) + " ORDER BY " + STEP_DATE + " DESC";

            db = this.getWritableDatabase();
            Cursor cursorSteps = db.rawQuery(selectQuery_steps, null);

            // looping through all steps and adding to list
            if (cursorSteps.moveToFirst()) {
                do {
                    Step step = new Step();
                    step.setId(Integer.parseInt(cursorSteps.getString(0)));
                    step.setStep(cursorSteps.getString(1));
                    step.setRecipeFk(Integer.parseInt(cursorSteps.getString(2)));
                    step.setDate(cursorSteps.getString(3));

                    list.add(step);
                } while (cursorSteps.moveToNext());
            }
            cursorSteps.close();
            // Adding list to the master list
            steps.add(list);
        }

        // Setting to each recipes it own steps list
        for (int i = 0; i < recipeList.size(); i++) {
            // steps.get(i) belongs to recipeList.get(i), built in the same loop order.
            recipeList.get(i).setStepsList(steps.get(i));
        }

        // Get data for secondary photos
        ArrayList<ArrayList<SecondaryPhoto>> secondaryPhotos = new ArrayList<>();

        // Looping through all recipes
        for (int i = 0; i < recipeList.size(); i++) {
            ArrayList<SecondaryPhoto> list = new ArrayList<>();
            String selectQuery_photos = "SELECT  * FROM " + TABLE_SECONDARY_PHOTO + " WHERE " + SECONDARY_PHOTO_RECIPE_FK + " = " + Integer.toString(recipeList.get(i).getId()) + " ORDER BY " + SECONDARY_PHOTO_KEY_ID + " ASC";

            db = this.getWritableDatabase();
            Cursor cursorPhotos = db.rawQuery(selectQuery_photos, null);

            // looping through all photos and adding to list
            if (cursorPhotos.moveToFirst()) {
                do {
                    SecondaryPhoto secondaryPhoto = new SecondaryPhoto();
                    secondaryPhoto.setId(Integer.parseInt(cursorPhotos.getString(0)));
                    secondaryPhoto.setUri(cursorPhotos.getString(1));
                    secondaryPhoto.setRecipeFk(Integer.parseInt(cursorPhotos.getString(2)));

                    list.add(secondaryPhoto);
                } while (cursorPhotos.moveToNext());
            }
            cursorPhotos.close();
            // Adding list to the master list
            secondaryPhotos.add(list);
        }

        // Setting to each recipes it own secondary photos list
        for (int i = 0; i < recipeList.size(); i++) {
            // secondaryPhotos.get(i) belongs to recipeList.get(i), built in the same loop order.
            recipeList.get(i).setSecondaryPhotosList(secondaryPhotos.get(i));
        }

        return recipeList;
    }

    /**
     * Get recipe count
     * @return integer
     */
    public int getRecipeCount () {
        // The count is the number of rows the cursor holds, so every recipe row is read to obtain
        // it.
        String countQuery = "SELECT  * FROM " + TABLE_RECIPE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Update a recipe
     * @param recipe
     * @return number of rows affected
     */
    public int updateRecipe (Recipe recipe) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(RECIPE_TITLE, recipe.getTitle()); // Recipe Title
        values.put(RECIPE_DIFFICULTY, recipe.getDifficulty()); // Recipe Difficulty
        values.put(RECIPE_PRICE, recipe.getPrice()); // Recipe Price
        values.put(RECIPE_PREPARING_TIME, recipe.getPreparingTime()); // Recipe Preparing Time
        values.put(RECIPE_COOKING_TIME, recipe.getCookingTime()); // Recipe Cooking Time
        values.put(RECIPE_URI, recipe.getUri()); // Recipe Uri
        values.put(RECIPE_DATE, recipe.getDate()); // Recipe Date
        values.put(RECIPE_CATEGORY, recipe.getCategory()); // Recipe Category
        values.put(RECIPE_NOTES, recipe.getNotes()); // Recipe Notes
        values.put(RECIPE_URL_LINK, recipe.getUrlLink()); // Recipe Url Link
        values.put(RECIPE_QUANTITY, recipe.getQuantity()); // Recipe Quantity

        // Only the recipe row is written; its ingredient, step and photo lists stay as stored.
        // Returns 0 when no row has that id.
        return db.update(TABLE_RECIPE, values, RECIPE_KEY_ID + " = ?", new String[] { String.valueOf(recipe.getId()) });
    }

    /**
     * Delete a recipe
     * @param recipe
     */
    public void deleteRecipe (Recipe recipe) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the recipe row is removed. Ingredient, step and photo rows that point to its id are
        // not deleted by this method.
        db.delete(TABLE_RECIPE, RECIPE_KEY_ID + " = ?", new String[] { String.valueOf(recipe.getId()) });
        db.close();
    }



    /**
     * Add new ingredient
     * @param ingredient
     */
    public void addNewIngredient(Ingredient ingredient) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(INGREDIENT_TITLE, ingredient.getIngredient()); // Ingredient Title
        // The recipe key is stored as given; nothing here checks that such a recipe exists.
        values.put(INGREDIENT_RECIPE_FK, ingredient.getRecipeFk()); // Ingredient Recipe Fk
        values.put(INGREDIENT_DATE, ingredient.getDate()); // Ingredient Date

        db.insert(TABLE_INGREDIENT, null, values);
        db.close();
    }

    /**
     * Get ingredient with it ID
     * @param id
     * @return Ingredient
     */
    public Ingredient getIngredient(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_INGREDIENT, new String[] {INGREDIENT_KEY_ID,
                        INGREDIENT_TITLE, INGREDIENT_RECIPE_FK, INGREDIENT_DATE},
                INGREDIENT_KEY_ID + "=?", new String[] { String.valueOf(id) }, null, null, null, null);

        // With no matching row, moveToFirst returns false and the getString calls below throw,
        // unlike getRecipe, which returns null.
        if (cursor != null)
            cursor.moveToFirst();

        Ingredient ingredient = new Ingredient(Integer.parseInt(cursor.getString(0)), cursor.getString(1), Integer.parseInt(cursor.getString(2)), cursor.getString(3));

        cursor.close();

        return ingredient;
    }

    /**
     * Get all ingredient of recipe
     * @param recipeFk
     * @return ArrayList of ingredient
     */
    public ArrayList<Ingredient> getAllIngredients(int recipeFk) {
        ArrayList<Ingredient> ingredientList = new ArrayList<>();
        // Select all query
        String selectQuery = "SELECT  * FROM " + TABLE_INGREDIENT + " WHERE " + INGREDIENT_RECIPE_FK + " = " + Integer.toString(recipeFk) + " ORDER BY " + INGREDIENT_DATE + " DESC";

        // Same newest-first text ordering on the date column as in getRecipe.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Ingredient ingredient = new Ingredient();
                ingredient.setId(Integer.parseInt(cursor.getString(0)));
                ingredient.setIngredient(cursor.getString(1));
                ingredient.setRecipeFk(Integer.parseInt(cursor.getString(2)));
                ingredient.setDate(cursor.getString(3));

                ingredientList.add(ingredient);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return ingredientList;
    }

    /**
     * Get ingredient count
     * @param recipeFk
     * @return int ingredient count
     */
    public int getIngredientCount (int recipeFk) {
        // The count is the cursor's row count for this recipe key only, so an unknown key gives 0.
        String countQuery = "SELECT  * FROM " + TABLE_INGREDIENT + " WHERE " + INGREDIENT_RECIPE_FK + " = " + Integer.toString(recipeFk);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Update ingredient
     * @param ingredient
     * @return number of rows affected
     */
    public int updateIngredient (Ingredient ingredient) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(INGREDIENT_TITLE, ingredient.getIngredient()); // Ingredient Title
        values.put(INGREDIENT_RECIPE_FK, ingredient.getRecipeFk()); // Ingredient Recipe Fk
        values.put(INGREDIENT_DATE, ingredient.getDate()); // Ingredient Date

        // Changing the recipe key moves the ingredient to another recipe. Returns the rows
        // affected, 0 if the id is unknown.
        return db.update(TABLE_INGREDIENT, values, INGREDIENT_KEY_ID + " = ?", new String[] { String.valueOf(ingredient.getId()) });
    }

    /**
     * Delete ingredient
     * @param ingredient
     */
    public void deleteIngredient (Ingredient ingredient) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_INGREDIENT, INGREDIENT_KEY_ID + " = ?", new String[] { String.valueOf(ingredient.getId()) });
        db.close();
    }



    /**
     * Add new step
     * @param step
     */
    public void addNewStep(Step step) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(STEP_TITLE, step.getStep()); // Step Title
        // The recipe key is stored as given; nothing here checks that such a recipe exists.
        values.put(STEP_RECIPE_FK, step.getRecipeFk()); // Step Recipe Fk
        values.put(STEP_DATE, step.getDate()); // Step Date

        db.insert(TABLE_STEP, null, values);
        db.close();
    }

    /**
     * Get step with it ID
     * @param id
     * @return Step
     */
    public Step getStep(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_STEP, new String[] {STEP_KEY_ID,
                        STEP_TITLE, STEP_RECIPE_FK, STEP_DATE},
                STEP_KEY_ID + "=?", new String[] { String.valueOf(id) }, null, null, null, null);

        // With no matching row, moveToFirst returns false and the getString calls below throw,
        // unlike getRecipe, which returns null.
        if (cursor != null)
            cursor.moveToFirst();

        Step step = new Step(Integer.parseInt(cursor.getString(0)), cursor.getString(1), Integer.parseInt(cursor.getString(2)), cursor.getString(3));

        cursor.close();

        return step;
    }

    /**
     * Get all step of recipe
     * @param recipeFk
     * @return ArrayList of step
     */
    public ArrayList<Step> getAllSteps(int recipeFk) {
        ArrayList<Step> stepList = new ArrayList<>();
        // Select all query
        String selectQuery = "SELECT  * FROM " + TABLE_STEP + " WHERE " + STEP_RECIPE_FK + " = " + Integer.toString(recipeFk) + " ORDER BY " + STEP_DATE + " DESC";

        // Same newest-first text ordering on the date column as in getRecipe.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Step step = new Step();
                step.setId(Integer.parseInt(cursor.getString(0)));
                step.setStep(cursor.getString(1));
                step.setRecipeFk(Integer.parseInt(cursor.getString(2)));
                step.setDate(cursor.getString(3));

                stepList.add(step);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return stepList;
    }

    /**
     * Get step count
     * @param recipeFk
     * @return int step count
     */
    public int getStepCount (int recipeFk) {
        // The count is the cursor's row count for this recipe key only, so an unknown key gives 0.
        String countQuery = "SELECT  * FROM " + TABLE_STEP + " WHERE " + STEP_RECIPE_FK + " = " + Integer.toString(recipeFk);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Update step
     * @param step
     * @return number of rows affected
     */
    public int updateStep (Step step) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(STEP_TITLE, step.getStep()); // Step Title
        values.put(STEP_RECIPE_FK, step.getRecipeFk()); // Step Recipe Fk
        values.put(STEP_DATE, step.getDate()); // Step Date

        // Changing the recipe key moves the step to another recipe. Returns the rows affected, 0
        // if the id is unknown.
        return db.update(TABLE_STEP, values, STEP_KEY_ID + " = ?", new String[] { String.valueOf(step.getId()) });
    }

    /**
     * Delete step
     * @param step
     */
    public void deleteStep (Step step) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_STEP, STEP_KEY_ID + " = ?", new String[] { String.valueOf(step.getId()) });
        db.close();
    }




    /**
     * Add new secondary photo
     * @param secondaryPhoto
     */
    public void addNewSecondaryPhoto(SecondaryPhoto secondaryPhoto) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The URI goes into the column named secondary_photo_title; the key is left for SQLite to
        // assign.
        values.put(SECONDARY_PHOTO_URI, secondaryPhoto.getUri());
        values.put(SECONDARY_PHOTO_RECIPE_FK, secondaryPhoto.getRecipeFk());

        db.insert(TABLE_SECONDARY_PHOTO, null, values);
        db.close();
    }

    /**
     * Get secondary photo with it ID
     * @param id
     * @return SecondaryPhoto
     */
    public SecondaryPhoto getSecondaryPhoto(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_SECONDARY_PHOTO, new String[] {SECONDARY_PHOTO_KEY_ID,
                        SECONDARY_PHOTO_URI, SECONDARY_PHOTO_RECIPE_FK},
                SECONDARY_PHOTO_KEY_ID + "=?", new String[] { String.valueOf(id) }, null, null, null, null);

        // With no matching row, moveToFirst returns false and the getString calls below throw,
        // unlike getRecipe, which returns null.
        if (cursor != null)
            cursor.moveToFirst();

        SecondaryPhoto secondaryPhoto = new SecondaryPhoto(Integer.parseInt(cursor.getString(0)), cursor.getString(1), Integer.parseInt(cursor.getString(2)));

        cursor.close();

        return secondaryPhoto;
    }

    /**
     * Get all secondary photos of recipe
     * @param recipeFk
     * @return ArrayList of secondary photos
     */
    public ArrayList<SecondaryPhoto> getAllSecondaryPhotos(int recipeFk) {
        ArrayList<SecondaryPhoto> secondaryPhotoList = new ArrayList<>();
        //Select all query
        String selectQuery = "SELECT  * FROM " + TABLE_SECONDARY_PHOTO + " WHERE " + SECONDARY_PHOTO_RECIPE_FK + " = " + Integer.toString(recipeFk) + " ORDER BY " + SECONDARY_PHOTO_KEY_ID + " ASC";

        // Ascending key order, matching the photo list built in getRecipe.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                SecondaryPhoto secondaryPhoto = new SecondaryPhoto();
                secondaryPhoto.setId(Integer.parseInt(cursor.getString(0)));
                secondaryPhoto.setUri(cursor.getString(1));
                secondaryPhoto.setRecipeFk(Integer.parseInt(cursor.getString(2)));

                secondaryPhotoList.add(secondaryPhoto);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return secondaryPhotoList;
    }

    /**
     * Get secondary photos count
     * @param recipeFk
     * @return int secondary photo count
     */
    public int getSecondaryPhotosCount (int recipeFk) {
        // The count is the cursor's row count for this recipe key only, so an unknown key gives 0.
        String countQuery = "SELECT  * FROM " + TABLE_SECONDARY_PHOTO + " WHERE " + SECONDARY_PHOTO_RECIPE_FK + " = " + Integer.toString(recipeFk);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Update secondary photos
     * @param secondaryPhoto
     * @return number of rows affected
     */
    public int updateSecondaryPhoto (SecondaryPhoto secondaryPhoto) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SECONDARY_PHOTO_URI, secondaryPhoto.getUri()); // Secondary Photo Uri
        values.put(SECONDARY_PHOTO_RECIPE_FK, secondaryPhoto.getRecipeFk()); // Secondary Photo Recipe Fk

        // Changing the recipe key moves the photo to another recipe. Returns the rows affected, 0
        // if the id is unknown.
        return db.update(TABLE_SECONDARY_PHOTO, values, SECONDARY_PHOTO_KEY_ID + " = ?", new String[] { String.valueOf(secondaryPhoto.getId()) });
    }

    /**
     * Delete secondary photo
     * @param secondaryPhoto
     */
    public void deleteSecondaryPhoto (SecondaryPhoto secondaryPhoto) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SECONDARY_PHOTO, SECONDARY_PHOTO_KEY_ID + " = ?", new String[] { String.valueOf(secondaryPhoto.getId()) });
        db.close();
    }

}
