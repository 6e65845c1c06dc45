/*
 * Holds one extra photo of a recipe as a uri string, along with its own id and the id of its
 * recipe. It implements Parcelable so Recipe can carry a list of them between activities, and the
 * adapter deletes each one before deleting its recipe.
 */
package remi.appli.mesrecettescuisine.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SecondaryPhoto implements Parcelable, Serializable {
    private String uri;
    private int id;
    private int recipeFk;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order uri, id, recipeFk must match the Parcel constructor.
        dest.writeString(uri);
        dest.writeInt(id);
        dest.writeInt(recipeFk);
    }

    /**
     * Recipe passes this to readTypedList to rebuild its secondary photo list.
     */
    public static final Creator<SecondaryPhoto> CREATOR = new Creator<SecondaryPhoto>() {
        @Override
        public SecondaryPhoto createFromParcel(Parcel in) {
            return new SecondaryPhoto(in);
        }

        @Override
        public SecondaryPhoto[] newArray(int size) {
            return new SecondaryPhoto[size];
        }
    };

    protected SecondaryPhoto(Parcel in) {
        this.uri = in.readString();
        this.id = in.readInt();
        this.recipeFk = in.readInt();
    }

    /**
     * Starts with an empty uri; id and recipeFk stay 0.
     */
    public SecondaryPhoto() {
        this.uri = "";
    }

    /**
     * Unlike the fields, the parameters put id before uri.
     */
    public SecondaryPhoto(int id, String uri, int recipeFk) {
        this.id = id;
        this.uri = uri;
        this.recipeFk = recipeFk;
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

    public int getRecipeFk() {
        return recipeFk;
    }

    public void setRecipeFk(int recipeFk) {
        this.recipeFk = recipeFk;
    }
}
