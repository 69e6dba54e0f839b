// Stand-in for the support library's android.support.v8.renderscript.RenderScript: a plain Java
// replacement (no native RenderScript) that only keeps the allocations made with it, so that
// destroy() can release their pixel buffers.
package android.support.v8.renderscript;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RenderScript {

    private final List<Allocation> allocations = new ArrayList<Allocation>();

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    void register(Allocation allocation) {
        allocations.add(allocation);
    }

    /**
     * Releases the pixel buffers of every allocation made with this context.
     */
    public void destroy() {
        for (Allocation allocation : allocations) {
            allocation.release();
        }
        // A destroyed context here still accepts new allocations, while the library's throws on
        // further use.
        allocations.clear();
    }
}
