/*
 * Holds the aspect-ratio choices as an enum whose int codes map back to constants through fromInt.
 */
package media.photo.editor.tool.videomeganabadale.utils;

public class Constants {

  public enum AspectRatio {
    AspectRatio1x1(0),
    AspectRatio1x2(1),
    AspectRatio2x1(2),
    AspectRatio4x6(3),
    AspectRatio6x4(4),
    AspectRatio3x4(5),
    AspectRatio4x3(6),
    AspectRatio5x7(7),
    AspectRatio7x5(8),
    AspectRatio4x5(9),
    AspectRatio5x4(10),
    AspectRatio9x16(11),
    AspectRatio16x9(12),
    AspectRatioFacebook(100),
    AspectRatioScreen(101),
    AspectRatioOther(102);

    /**
     * Codes 0 to 12 follow declaration order; the three special ratios use 100 to 102.
     */
    public int type;

    AspectRatio(int t) {
      this.type = t;
    }

    /**
     * For example, 4 gives AspectRatio6x4 and 101 gives AspectRatioScreen; any unmatched value,
     * such as -1, 13 or 102, gives AspectRatioOther.
     */
    public static AspectRatio fromInt(int n) {
      switch (n) {
        case 0:
          return AspectRatio1x1;
        case 1:
          return AspectRatio1x2;
        case 2:
          return AspectRatio2x1;
        case 3:
          return AspectRatio4x6;
        case 4:
          return AspectRatio6x4;
        case 5:
          return AspectRatio3x4;
        case 6:
          return AspectRatio4x3;
        case 7:
          return AspectRatio5x7;
        case 8:
          return AspectRatio7x5;
        case 9:
          return AspectRatio4x5;
        case 10:
          return AspectRatio5x4;
        case 11:
          return AspectRatio9x16;
        case 12:
          return AspectRatio16x9;
        default:
          // The nested switch handles only the special codes; everything else falls to
          // AspectRatioOther.
          switch (n) {
            case 100:
              return AspectRatioFacebook;
            case 101:
              return AspectRatioScreen;
            default:
              return AspectRatioOther;
          }
      }
    }
  }

}
