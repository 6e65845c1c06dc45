package remi.appli.mesrecettescuisine.utils.file;

import android.support.v4.content.FileProvider;

/**
 * The app's own FileProvider, registered in the manifest under the authority
 * remi.appli.mesrecettescuisine.fileprovider.
 */
public class GenericFileProvider extends FileProvider {
}
