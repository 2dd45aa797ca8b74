/*
 * Finds child views by id, either directly or through a per-view cache kept in the view's tag.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.view;

import android.util.SparseArray;
import android.view.View;

public class ViewFindUtils {
    public static <T extends View> T find(View view, int id) {
        return view.findViewById(id);
    }

    public static <T extends View> T hold(View view, int id) {
        // The tag serves as an id-to-view SparseArray, so a tag of any other type makes this cast
        // throw.
        SparseArray sparseArray = (SparseArray) view.getTag();
        if (sparseArray == null) {
            sparseArray = new SparseArray();
            view.setTag(sparseArray);
        }
        View cached = (View) sparseArray.get(id);
        if (cached != null) {
            return (T) cached;
        }
        View found = view.findViewById(id);
        // A null result is stored too, but get then returns null, so that id is looked up again on
        // the next call.
        sparseArray.put(id, found);
        return (T) found;
    }
}
