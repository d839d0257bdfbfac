package com.jalnoto.mobile.mp3.player.equalizer;

/**
 * One second-order filter section. Its coefficients follow the usual audio EQ design (bilinear
 * transform of the analog prototype); the transfer function is
 * H(z) = (b0 + b1·z⁻¹ + b2·z⁻²) / (a0 + a1·z⁻¹ + a2·z⁻²).
 */
class Biquad {
    private double b0, b1, b2, a0, a1, a2;

    // high shelf: about 0 dB well below the corner, dbGain well above it; slope 1 is the steepest
    // shelf without overshoot
    protected void setHighShelf(double centerFrequency, double samplingRate, double dbGain, double slope) {
        double w0 = 2 * Math.PI * centerFrequency / samplingRate;
        double a = Math.pow(10, dbGain / 40);
        double cos = Math.cos(w0);
        double alpha = Math.sin(w0) / 2 * Math.sqrt((a + 1 / a) * (1 / slope - 1) + 2);
        double sqrtA2Alpha = 2 * Math.sqrt(a) * alpha;

        b0 = a * ((a + 1) + (a - 1) * cos + sqrtA2Alpha);
        b1 = -2 * a * ((a - 1) + (a + 1) * cos);
        b2 = a * ((a + 1) + (a - 1) * cos - sqrtA2Alpha);
        a0 = (a + 1) - (a - 1) * cos + sqrtA2Alpha;
        a1 = 2 * ((a - 1) - (a + 1) * cos);
        a2 = (a + 1) - (a - 1) * cos - sqrtA2Alpha;
    }

    // the response at the point z of the unit circle
    protected Complex evaluateTransfer(Complex z) {
        Complex zi = new Complex(1, 0).div(z);
        Complex zi2 = zi.mul(zi);
        Complex numerator = new Complex(b0, 0).add(zi.mul(b1)).add(zi2.mul(b2));
        Complex denominator = new Complex(a0, 0).add(zi.mul(a1)).add(zi2.mul(a2));
        return numerator.div(denominator);
    }
}
