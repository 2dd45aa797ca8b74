package media.photo.editor.tool.videomeganabadale.splashexit.view;

import android.util.SparseArray;
import android.view.View;

public class ViewFindUtils {
    public static <T extends View> T find(View view, int i) {
        return view.findViewById(i);
    }

    /**
     * Caches lookups in a SparseArray kept as the view's tag, so that tag must hold nothing else.
     */
    public static <T extends View> T hold(View view, int i) {
        SparseArray sparseArray = (SparseArray) view.getTag();
        if (sparseArray == null) {
            sparseArray = new SparseArray();
            view.setTag(sparseArray);
        }
        View view2 = (View) sparseArray.get(i);
        if (view2 != null) {
            return (T) view2;
        }
        View findViewById = view.findViewById(i);
        // A null result is cached too, but reads as a miss, so it is looked up again next time.
        sparseArray.put(i, findViewById);
        return (T) findViewById;
    }
}
