/*
 * Models one recipe with its scalar fields, its ingredient, step and secondary photo lists, and
 * free-text notes, link and quantity. Difficulty, price and category are stored as small ints from
 * the nested constant classes, and the getText methods turn them into the French labels the list
 * adapter shows. The whole object, children included, travels between activities as a Parcelable,
 * so writeToParcel and the Parcel constructor must keep the same field order. The getters for
 * notes, link and quantity return a placeholder text instead of an empty value.
 */
package remi.appli.mesrecettescuisine.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Recipe implements Parcelable, Serializable {

    private String title;
    private int difficulty;
    private int price;
    private int category;
    /**
     * These are boxed Integers; the Parcel methods and the time-text getters unbox them.
     */
    private Integer preparingTime;
    private Integer cookingTime;
    private String date;
    private String uri;
    private int id;
    /**
     * Initialised here so that secondaryPhotosList is an empty list, since neither constructor
     * assigns it.
     */
    private ArrayList<Ingredient> ingredientsList = new ArrayList<>();
    private ArrayList<Step> stepsList = new ArrayList<>();
    private ArrayList<SecondaryPhoto> secondaryPhotosList = new ArrayList<>();
    private String notes;
    private String urlLink;
    private String quantity;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is title, difficulty, price, category, preparing time, cooking time, date, id,
     * uri, then the three child lists, then notes, link and quantity; note that id comes before
     * uri. Each child list is written with its element type's own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(difficulty);
        dest.writeInt(price);
        dest.writeInt(category);
        dest.writeInt(preparingTime);
        dest.writeInt(cookingTime);
        dest.writeString(date);
        dest.writeInt(id);
        dest.writeString(uri);
        dest.writeTypedList(ingredientsList);
        dest.writeTypedList(stepsList);
        dest.writeTypedList(secondaryPhotosList);
        dest.writeString(notes);
        dest.writeString(urlLink);
        dest.writeString(quantity);
    }

    public static final Creator<Recipe> CREATOR = new Creator<Recipe>() {
        @Override
        public Recipe createFromParcel(Parcel in) {
            return new Recipe(in);
        }

        @Override
        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };

    protected Recipe(Parcel in) {
        title = in.readString();
        difficulty = in.readInt();
        price = in.readInt();
        category = in.readInt();
        preparingTime = in.readInt();
        cookingTime = in.readInt();
        date = in.readString();
        id = in.readInt();
        uri = in.readString();
        // readTypedList fills the lists created by the field initialisers, using each child
        // class's CREATOR.
        in.readTypedList(ingredientsList, Ingredient.CREATOR);
        in.readTypedList(stepsList, Step.CREATOR);
        in.readTypedList(secondaryPhotosList, SecondaryPhoto.CREATOR);
        notes = in.readString();
        urlLink = in.readString();
        quantity = in.readString();
    }

    /**
     * The defaults for a new recipe are easy difficulty, low price, the main-dish category, zero
     * times, an empty date, notes, link and quantity, and no image uri.
     */
    public Recipe() {
        this.title = "Recette sans nom";
        this.difficulty = Difficulty.EASY;
        this.price = Price.LOW;
        this.category = Category.MEAL;
        this.preparingTime = 0;
        this.cookingTime = 0;
        this.date = "";
        this.uri = null;
        this.ingredientsList = new ArrayList<>();
        this.stepsList = new ArrayList<>();
        this.notes = "";
        this.urlLink = "";
        this.quantity = "";
    }

    /**
     * The parameter order differs from the field order: category comes after uri and date. The
     * child lists start empty and must be filled through the setters or the list getters.
     */
    public Recipe(int id,
                  String title,
                  int difficulty,
                  int price,
                  Integer preparingTime,
                  Integer cookingTime,
                  String uri,
                  String date,
                  int category,
                  String notes,
                  String urlLink,
                  String quantity) {
        this.id = id;
        this.title = title;
        this.difficulty = difficulty;
        this.category = category;
        this.price = price;
        this.preparingTime = preparingTime;
        this.cookingTime = cookingTime;
        this.uri = uri;
        this.date = date;
        this.ingredientsList = new ArrayList<>();
        this.stepsList = new ArrayList<>();
        this.notes = notes;
        this.urlLink = urlLink;
        this.quantity = quantity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // An empty title is ignored and the old title is kept. A null title throws from isEmpty,
        // so callers must pass a non-null string.
        if (!title.isEmpty()) {
            this.title = title;
        }
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public String getTextDifficulty() {
        // Unknown codes map to an empty string; for example, 1 gives "Moyen".
        switch (difficulty) {
            case Difficulty.EASY:
                return "Facile";
            case Difficulty.MEDIUM:
                return "Moyen";
            case Difficulty.HARD:
                return "Difficile";
            default:
                return "";
        }
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getTextPrice() {
        switch (price) {
            case Price.LOW:
                return "Faible";
            case Price.MEDIUM:
                return "Moyen";
            case Price.HIGH:
                return "Elevé";
            default:
                return "";
        }
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this. category = category;
    }

    public String getTextCategory() {
        // Category.ALL (-1) has no case here, so it yields an empty string.
        switch (category) {
            case Category.ENTREE:
                return "Entrée";
            case Category.MEAL:
                return "Plat";
            case Category.DESSERT:
                return "Dessert";
            case Category.OTHER:
                return "Autre";
            default:
                return "";
        }
    }

    public Integer getPreparingTime() {
        return preparingTime;
    }

    public void setPreparingTime(Integer preparingTime) {
        this. preparingTime = preparingTime;
    }

    public String getPreparingTimeText() {
        // Unboxes preparingTime; a value of 15 gives "15 minutes", and the short form gives "15
        // min".
        return Integer.toString(preparingTime)+" minutes";
    }

    public String getPreparingTimeShortText() {
        return Integer.toString(preparingTime)+" min";
    }

    public Integer getCookingTime() {
        return cookingTime;
    }

    public void setCookingTime(Integer cookingTime) {
        this. cookingTime = cookingTime;
    }

    public String getCookingTimeText() {
        return Integer.toString(cookingTime)+" minutes";
    }

    public String getCookingShortTimeText() {
        return Integer.toString(cookingTime)+" min";
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Returns the field itself, so changes made by callers through this list change the recipe.
     */
    public ArrayList<Ingredient> getIngredientsList() {
        return ingredientsList;
    }

    public void setIngredientsList(ArrayList<Ingredient> ingredientsList) {
        this.ingredientsList = ingredientsList;
    }

    public ArrayList<Step> getStepsList() {
        return stepsList;
    }

    public void setStepsList(ArrayList<Step> stepsList) {
        this.stepsList = stepsList;
    }

    public String getNotes() {
        // Both null and empty map to the placeholder, so this getter never returns an empty
        // string.
        if (this.notes == null || this.notes.isEmpty()) return "Aucune remarque enregistrée";
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getUrlLink() {
        if (this.urlLink == null || this.urlLink.isEmpty()) return "Aucun lien ajouté";
        return this.urlLink;
    }

    public void setUrlLink(String urlLink) {
        this.urlLink = urlLink;
    }

    public String getQuantity() {
        if (this.quantity == null || this.quantity.isEmpty()) return "Quantité non précisée";
        return this.quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public ArrayList<SecondaryPhoto> getSecondaryPhotosList() {
        return secondaryPhotosList;
    }

    public void setSecondaryPhotosList(ArrayList<SecondaryPhoto> secondaryPhotosList) {
        this.secondaryPhotosList = secondaryPhotosList;
    }

    /**
     * These are the codes stored in difficulty; Price and Category below use the same 0-based
     * scheme.
     */
    public static class Difficulty {
        public static final int EASY = 0;
        public static final int MEDIUM = 1;
        public static final int HARD = 2;
    }

    public static class Price {
        public static final int LOW = 0;
        public static final int MEDIUM = 1;
        public static final int HIGH = 2;
    }

    public static class Category {
        /**
         * ALL lies outside the stored range of 0 to 3 and has no label in getTextCategory.
         */
        public static final int ALL = -1;
        public static final int ENTREE = 0;
        public static final int MEAL = 1;
        public static final int DESSERT = 2;
        public static final int OTHER = 3;
    }
}
