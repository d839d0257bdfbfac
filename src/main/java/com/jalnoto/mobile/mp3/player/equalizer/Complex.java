package com.jalnoto.mobile.mp3.player.equalizer;

/**
 * Immutable: every operation returns a new instance and leaves both operands unchanged.
 */
class Complex {
    private final double re;   // the real part
    private final double im;   // the imaginary part

    // create a new object with the given real and imaginary parts
    protected Complex(double real, double imag) {
        re = real;
        im = imag;
    }

    // return a new Complex object whose value is (this + b)
    protected Complex add(Complex b) {
        return new Complex(re + b.re, im + b.im);
    }

    // return a new Complex - the complex conjugate of this.
    // E.g.: (a + bi) => (a - bi)
    protected Complex con() {
        return new Complex(re, -im);
    }

    // return a new Complex which is this value divided by s
    protected Complex div(double s) {
        return new Complex(re / s, im / s);
    }

    // return a new Complex object whose value is (this / b)
    protected Complex div(Complex b) {
        // Multiplies by the conjugate, then divides by |b|². For example, (1+2i)/(1+i) = (3+i)/2 =
        // 1.5+0.5i. A zero divisor gives NaN or infinite parts.
        return this.mul(b.con()).div(b.re * b.re + b.im * b.im);
    }

    // return a new Complex which is this value multiplied by s
    protected Complex mul(double s) {
        return new Complex(re * s, im * s);
    }

    // return a new object whose value is (this * b)
    protected Complex mul(Complex b) {
        return new Complex(re * b.re - im * b.im,
                re * b.im + im * b.re);
    }

    // return the modulus of this complex number
    protected double rho() {
        return Math.sqrt(re * re + im * im);
    }

    // return the argument of this complex number
    protected double theta() {
        // Result lies in (-π, π], with the sign taken from the imaginary part.
        return Math.atan2(im, re);
    }
}
