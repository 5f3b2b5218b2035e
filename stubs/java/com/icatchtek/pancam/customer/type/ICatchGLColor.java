// Stand-in for the iCatch SDK (com.icatchtek), not the real thing: plain Java with only the members the app calls,
// backed by an in-memory camera (com.icatchtek.standin.SimulatedCamera).
package com.icatchtek.pancam.customer.type;

/** Background colour of the GL renderer (RGBA, 0..1). */
public class ICatchGLColor {
    public static final ICatchGLColor BLACK = new ICatchGLColor(0f, 0f, 0f, 1f);

    private final float red;
    private final float green;
    private final float blue;
    private final float alpha;

    public ICatchGLColor(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }
}
