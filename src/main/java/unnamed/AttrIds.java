/*
 * Holds the attribute id array for an animated check box, together with the position of each named
 * attribute inside that array.
 */
package unnamed;

public final class AttrIds {

    public static final class AnimCheckBoxAttrs {
        public static final int[] AnimCheckBox = new int[]{2130903142, 2130903166, 2130903507, 2130903508};
        public static final int AnimCheckBox_checked = 0;
        public static final int AnimCheckBox_circle_color = 1;
        public static final int AnimCheckBox_stroke_color = 2;
        public static final int AnimCheckBox_stroke_width = 3;
    }
}
