/*
 * Holds one preparation step of a recipe: its text, its own id, the owning recipe's id and a date
 * string, along with a TextView reference. It mirrors Ingredient, and Recipe parcels lists of
 * steps through CREATOR.
 */
package remi.appli.mesrecettescuisine.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import java.io.Serializable;

public class Step implements Parcelable, Serializable {
    private String step;
    private int id;
    private int recipeFk;
    private String date;
    /**
     * Left out of the Parcel, so a Step rebuilt from a Parcel always has this set to null.
     */
    private TextView txtView;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Uses the same order as the Parcel constructor: text, id, recipeFk, date.
        dest.writeString(step);
        dest.writeInt(id);
        dest.writeInt(recipeFk);
        dest.writeString(date);
    }

    public static final Creator<Step> CREATOR = new Creator<Step>() {
        @Override
        public Step createFromParcel(Parcel in) {
            return new Step(in);
        }

        @Override
        public Step[] newArray(int size) {
            return new Step[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; changing only one side would
     * shift every later field.
     */
    protected Step(Parcel in) {
        step = in.readString();
        id = in.readInt();
        recipeFk = in.readInt();
        date = in.readString();
    }

    public Step() {
        // Only the text gets a default. id and recipeFk stay 0, and date stays null.
        this.step = "Nouvelle étape";
    }

    /**
     * The parameters put id before the text, unlike the field declarations.
     */
    public Step(int id, String step, int recipeFk, String date) {
        this.id = id;
        this.step = step;
        this.recipeFk = recipeFk;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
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
