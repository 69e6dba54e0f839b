// Stand-in for the support library's android.support.v8.renderscript.ScriptIntrinsicBlur: a plain
// Java Gaussian blur of the input allocation's pixels into the output allocation, with the radius
// given (0 < radius <= 25, default 5). As in RenderScript the kernel reaches ceil(radius) pixels to
// each side with sigma 0.4 * radius + 0.6, edges are clamped, and the channels are blurred
// premultiplied by alpha.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5.0f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    /**
     * The element is ignored, while the library throws RSIllegalArgumentException for one other
     * than U8 or U8_4; it also blurs single-byte U8 data, which this stub never does.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        // The library throws RSIllegalArgumentException, a RuntimeException but not an
        // IllegalArgumentException, so a catch of IllegalArgumentException behaves differently
        // here.
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Blurs the input set with setInput into out; both must have the same size.
     */
    public void forEach(Allocation out) {
        int width = input.getWidth();
        int height = input.getHeight();
        int[] source = input.getPixels();
        float[] kernel = kernel(radius);
        int reach = kernel.length / 2;

        // Premultiplied channels, one plane each: a, r, g, b.
        float[][] planes = new float[4][width * height];
        for (int i = 0; i < source.length; i++) {
            int color = source[i];
            float a = (color >>> 24) / 255f;
            planes[0][i] = color >>> 24;
            planes[1][i] = ((color >> 16) & 0xff) * a;
            planes[2][i] = ((color >> 8) & 0xff) * a;
            planes[3][i] = (color & 0xff) * a;
        }

        float[] line = new float[width * height];
        for (float[] plane : planes) {
            // Horizontal pass into line, then vertical pass back into plane.
            for (int y = 0; y < height; y++) {
                int row = y * width;
                for (int x = 0; x < width; x++) {
                    float sum = 0;
                    for (int k = -reach; k <= reach; k++) {
                        int sx = Math.min(width - 1, Math.max(0, x + k));
                        sum += plane[row + sx] * kernel[k + reach];
                    }
                    line[row + x] = sum;
                }
            }
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    float sum = 0;
                    for (int k = -reach; k <= reach; k++) {
                        int sy = Math.min(height - 1, Math.max(0, y + k));
                        sum += line[sy * width + x] * kernel[k + reach];
                    }
                    plane[y * width + x] = sum;
                }
            }
        }

        int[] target = out.getPixels();
        for (int i = 0; i < target.length; i++) {
            int a = clamp(planes[0][i]);
            int r = 0;
            int g = 0;
            int b = 0;
            if (a > 0) {
                float scale = 255f / planes[0][i];
                r = clamp(planes[1][i] * scale);
                g = clamp(planes[2][i] * scale);
                b = clamp(planes[3][i] * scale);
            }
            target[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
    }

    private static int clamp(float value) {
        return Math.min(255, Math.max(0, Math.round(value)));
    }

    // Normalised Gaussian weights from -ceil(radius) to +ceil(radius).
    private static float[] kernel(float radius) {
        int reach = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * reach + 1];
        float total = 0;
        for (int i = -reach; i <= reach; i++) {
            float weight = (float) Math.exp(-(i * i) / (2.0 * sigma * sigma));
            kernel[i + reach] = weight;
            total += weight;
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= total;
        }
        return kernel;
    }
}
