// Stand-in for the support library's android.support.v8.renderscript.Element: only the four
// unsigned bytes per pixel element (U8_4, ARGB_8888 pixels) that the blur works on.
package android.support.v8.renderscript;

public class Element {

    private static final Element U8_4 = new Element();

    private Element() {
    }

    /**
     * rs is ignored; the library caches one element per context.
     */
    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
