/*
 * Checks the response of the equalizer's high-shelf filter and the surface's band handling:
 * setting a band, finding the band nearest a pixel, and keeping band values across a saved and
 * restored view state.
 */
package com.jalnoto.mobile.mp3.player.equalizer;

import static org.junit.Assert.assertEquals;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EqualizerSurfaceTest {

    // the response in dB of the filter at a frequency, sampled at 44.1 kHz
    private static double db(Biquad filter, double freq) {
        double w = 2 * Math.PI * freq / 44100;
        // w is the frequency's angle on the unit circle; 20·log10 of the transfer's magnitude at
        // that point gives the gain in dB.
        return 20 * Math.log10(filter.evaluateTransfer(new Complex(Math.cos(w), Math.sin(w))).rho());
    }

    @Test
    public void aHighShelfLiftsOnlyAboveItsCorner() {
        Biquad flat = new Biquad();
        // At 0 dB the shelf amplitude is 1, so the numerator and denominator coefficients are
        // equal and the response is exactly flat.
        flat.setHighShelf(1000, 44100, 0, 1.0);
        for (double freq : new double[]{20, 1000, 15000}) {
            assertEquals(0, db(flat, freq), 1e-9);
        }
        Biquad shelf = new Biquad();
        shelf.setHighShelf(1000, 44100, 6, 1.0);
        assertEquals(0, db(shelf, 20), 0.1);
        // At the corner the shelf gives half of its dB gain, 3 of 6.
        assertEquals(3, db(shelf, 1000), 0.1);
        assertEquals(6, db(shelf, 15000), 0.2);
    }

    @Test
    public void bandsAreSetFoundAndKept() {
        EqualizerSurface surface = new EqualizerSurface(RuntimeEnvironment.getApplication(), null);
        // Hierarchy state is stored by view id, so both views share id 1, and the 700 px layout is
        // the width that findClosest measures against.
        surface.setId(1);
        surface.layout(0, 0, 700, 300);
        surface.setBand(2, 6f);
        assertEquals(6f, surface.getBand(2), 0);

        // the 1000 Hz band sits at 700 * log(1000/10) / log(21000/10) = 422 px
        assertEquals(3, surface.findClosest(422));
        assertEquals(0, surface.findClosest(0));
        assertEquals(5, surface.findClosest(700));

        SparseArray<Parcelable> saved = new SparseArray<>();
        surface.saveHierarchyState(saved);
        EqualizerSurface restored = new EqualizerSurface(RuntimeEnvironment.getApplication(), null);
        restored.setId(1);
        restored.restoreHierarchyState(saved);
        assertEquals(6f, restored.getBand(2), 0);
    }
}
