/*
 * Maps animation progress to a damped cosine that starts at 0 and settles toward 1, overshooting
 * on the way.
 */
package media.photo.editor.tool.videomeganabadale.splashexit.view;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
    double damping = 1.0d;
    double frequency = 10.0d;

    public MyBounceInterpolator(double damping, double frequency) {
        this.damping = damping;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float f) {
        // With damping 1 and frequency 10, f=1 gives about 1.31, since e^-1 is about 0.37 and
        // cos(10) about -0.84.
        return (float) ((Math.pow(Math.E, (-f) / this.damping) * -1.0d * Math.cos(this.frequency * ((double) f))) + 1.0d);
    }
}
