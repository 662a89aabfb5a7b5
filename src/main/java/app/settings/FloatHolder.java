/*
 * Mutable box around a single float, which is 0 until setValue.
 */
package app.settings;

public class FloatHolder {
    private float value;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
