/*
 * Stand-in for zxcvbn's result (see Zxcvbn): the 0-4 strength score, which the app may raise.
 */
package com.nulabinc.zxcvbn;

/**
 * Carries only the score, unlike zxcvbn's Strength, which also carries guesses, crack times and
 * feedback.
 */
public class Strength {

    private int score;

    public Strength(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
