/*
 * Holds one ingredient line of a recipe: its text, its own id, the id of the owning recipe and a
 * date string, along with a TextView reference. It implements Parcelable so it can move between
 * Android components, and Recipe writes and reads lists of it through CREATOR.
 */
package remi.appli.mesrecettescuisine.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import java.io.Serializable;

public class Ingredient implements Parcelable, Serializable {
    private String ingredient;
    private int id;
    private int recipeFk;
    private String date;
    /**
     * Not written to the Parcel, so an Ingredient rebuilt from a Parcel always has this set to
     * null.
     */
    private TextView txtView;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly: text, id, recipeFk,
        // date.
        dest.writeString(ingredient);
        dest.writeInt(id);
        dest.writeInt(recipeFk);
        dest.writeString(date);
    }

    /**
     * Used by Parcel.readTypedList in Recipe to rebuild the ingredient list.
     */
    public static final Creator<Ingredient> CREATOR = new Creator<Ingredient>() {
        @Override
        public Ingredient createFromParcel(Parcel in) {
            return new Ingredient(in);
        }

        @Override
        public Ingredient[] newArray(int size) {
            return new Ingredient[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel wrote them; changing only one side would
     * shift every later field.
     */
    protected Ingredient(Parcel in) {
        ingredient = in.readString();
        id = in.readInt();
        recipeFk = in.readInt();
        date = in.readString();
    }

    /**
     * Only the text gets a default; id and recipeFk stay 0 and date stays null until they are set.
     */
    public Ingredient() {
        this.ingredient = "Nouvel ingrédient";
    }

    public Ingredient(int id, String ingredient, int recipeFk, String date) {
        this.id = id;
        this.ingredient = ingredient;
        this.recipeFk = recipeFk;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIngredient() {
        return ingredient;
    }

    public void setIngredient(String ingredient) {
        this.ingredient = ingredient;
    }

    public int getRecipeFk() {
        return recipeFk;
    }

    public void setRecipeFk(int recipeFk) {
        this.recipeFk = recipeFk;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public TextView getTxtView() {
        return txtView;
    }

    public void setTxtView(TextView txtView) {
        this.txtView = txtView;
    }
}
