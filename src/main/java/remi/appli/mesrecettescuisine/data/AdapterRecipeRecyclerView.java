/*
 * Feeds a RecyclerView with recipe rows and handles taps on those rows. onCreateViewHolder
 * inflates list_row_main into a ViewHolder. onBindViewHolder fills that holder's title, category,
 * difficulty-and-price line and thumbnail from the Recipe at that position. The list passed to the
 * constructor is shared state: binding reads it, a tap reads it to open DisplayRecipeActivity, and
 * a confirmed long press removes a recipe from it, deletes that recipe's rows through
 * DatabaseHandler and toggles the activity's empty-list message. The Context starts activities and
 * builds dialogs, while the Activity is used only to find that message view.
 */
package remi.appli.mesrecettescuisine.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import remi.appli.mesrecettescuisine.DisplayRecipeActivity;
import remi.appli.mesrecettescuisine.R;
import remi.appli.mesrecettescuisine.base.DatabaseHandler;
import remi.appli.mesrecettescuisine.utils.ImageDownloaderTask;

public class AdapterRecipeRecyclerView extends RecyclerView.Adapter<AdapterRecipeRecyclerView.ViewHolder> {
    /**
     * Held by reference, so a recipe removed here also disappears from the list the caller passed
     * in.
     */
    private List<Recipe> mRecipe;
    private Context mContext;
    /**
     * Used only to look up the empty-list TextView after a deletion.
     */
    private Activity mActivity;

    public AdapterRecipeRecyclerView(Context context, List<Recipe> items, Activity activity) {
        mRecipe = items;
        mContext = context;
        this.mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the layout
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_main, parent, false);
        // create ViewHolder
        ViewHolder viewHolder = new ViewHolder(layout);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // All text is set again on every bind because row views are recycled; for example
        // difficulty MEDIUM and price HIGH give "Moyen - Prix Elevé".
        Recipe item = mRecipe.get(position);
        holder.title.setText(item.getTitle());
        holder.category.setText(item.getTextCategory());
        holder.difficulty.setText(item.getTextDifficulty()+" - Prix " + item.getTextPrice());
        // Clearing the image first keeps a recycled row from showing the previous recipe's picture
        // while the new one loads.
        holder.thumbnail.setImageDrawable(null);

        if(holder.thumbnail != null) {
            // A fresh ImageDownloaderTask is started on every bind, targeting this row's thumbnail
            // and given the recipe's uri as it is stored.
            ImageDownloaderTask task = new ImageDownloaderTask(holder.thumbnail, 100, 100);
            task.execute(item.getUri());
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows instead of throwing.
        return mRecipe != null ? mRecipe.size() : 0;
    }

    /**
     * Looks up the four row views once per inflated layout and registers itself for both taps and
     * long presses on the whole row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {
        protected ImageView thumbnail;
        protected TextView title;
        protected TextView category;
        protected TextView difficulty;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail_main_row);
            title = (TextView) itemView.findViewById(R.id.title_main_row);
            category = (TextView) itemView.findViewById(R.id.category_main_row);
            difficulty = (TextView) itemView.findViewById(R.id.difficulty_main_row);
        }

        public ImageView getThumbnail() {
            return thumbnail;
        }

        /**
         * Gestion click simple sur une recette dans la liste
         */
        @Override
        public void onClick(View view) {
            //choper info sur la recette
            int position = getPosition();
            // getPosition() gives the row's current position, which indexes the same list the
            // adapter displays.
            Recipe item = mRecipe.get(position);

            //passage a l'activité d'affichage d'une recette
            Intent intent = new Intent(mContext, DisplayRecipeActivity.class);
            // The cast selects the Parcelable overload of putExtra; because Recipe is also
            // Serializable, the call would be ambiguous without it. The receiving activity reads
            // the extra under the key "recipe".
            intent.putExtra("recipe", (Parcelable) item);
            mContext.startActivity(intent);
        }

        /**
         * Gestion click long sur une element de la recyclerview <- suppression d'une recette
         */
        @Override
        public boolean onLongClick(View view) {
            // The index is captured when the dialog opens, and the confirm handler below removes
            // and deletes whatever recipe sits at that index when the button is pressed.
            final int positionRecipe = getPosition();
            AlertDialog.Builder builderDelete = new AlertDialog.Builder(mContext);
            builderDelete.setTitle("Supprimer définitivement cette recette ?");

            //Oui supprimer
            builderDelete.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //retrieve recipe
                    Recipe recipe = mRecipe.get(positionRecipe);

                    //recreer liste de recettes
                    mRecipe.remove(positionRecipe);
                    // The remaining items are copied out, then mRecipe is cleared and refilled
                    // from the copy, so the shared list object is kept rather than replaced.
                    ArrayList<Recipe> mRecipe_Reduce = new ArrayList<>();
                    for(int i=0; i<mRecipe.size(); i++) {
                        mRecipe_Reduce.add(mRecipe.get(i));
                    }
                    mRecipe.clear();
                    mRecipe.addAll(mRecipe_Reduce);
                    // This redraws every row, because the rows after the removed one have all
                    // shifted up by one.
                    notifyDataSetChanged();

                    //suppression de la base de données
                    DatabaseHandler db = new DatabaseHandler(mContext);
                    //pour chaque ingredient
                        //suppression
                    for(int i=0; i<recipe.getIngredientsList().size(); i++) {
                        // Child records are deleted first: ingredients, then steps, then secondary
                        // photos, and only then the recipe row, matching the foreign-key note on
                        // the photo loop.
                        db.deleteIngredient(recipe.getIngredientsList().get(i));
                    }
                    //pour chaque step
                        //suppression
                    for(int i=0; i<recipe.getStepsList().size(); i++) {
                        db.deleteStep(recipe.getStepsList().get(i));
                    }
                    //pour chaque photo secondaire (FK)
                    for(int i=0; i<recipe.getSecondaryPhotosList().size(); i++) {
                        db.deleteSecondaryPhoto(recipe.getSecondaryPhotosList().get(i));
                    }
                    //suppression de la recette
                    db.deleteRecipe(recipe);
                    // A new DatabaseHandler is opened for each deletion and closed once all the
                    // deletes have been issued.
                    db.close();

                    //check recipe list, if empty, add text
                    TextView listEmptyTextView = (TextView) mActivity.findViewById(R.id.list_information);
                    // This check runs after the removal, so deleting the last recipe shows the
                    // empty-notebook message and any other deletion hides it.
                    if (mRecipe.size() == 0) {
                        listEmptyTextView.setText("Aucune recette n'a encore été ajoutée à votre carnet. Ajoutez-en dès maintenant !");
                        listEmptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        listEmptyTextView.setVisibility(View.GONE);
                    }
                }
            });

            //Non ne rien faire
            builderDelete.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //nothing
                }
            });

            //show alert
            builderDelete.show();

            // Returning true consumes the long press, so lifting the finger does not also run onClick.
            return true;
        }
    };
}
