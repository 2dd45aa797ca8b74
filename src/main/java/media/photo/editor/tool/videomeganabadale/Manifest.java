/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package media.photo.editor.tool.videomeganabadale;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "media.photo.editor.tool.videomeganabadale.permission.C2D_MESSAGE";
    }
}
