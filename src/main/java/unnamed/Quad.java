/*
 * Stores four ints as shorts; each cast keeps only the low 16 bits.
 */
package unnamed;

public final class Quad {
    short x, y, w, h;

    public Quad(int x, int y, int w, int h) {
        this.x = (short)x;
        this.y = (short)y;
        this.w = (short)w;
        this.h = (short)h;
    }
}
