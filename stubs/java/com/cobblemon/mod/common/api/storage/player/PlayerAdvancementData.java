// Stand-in for Cobblemon's PlayerAdvancementData (not the real library): just what this mod calls.
package com.cobblemon.mod.common.api.storage.player;

/** A player's running counters (Kotlin vars: getter and setter). */
public class PlayerAdvancementData {
    private int totalTMLearnedCount;
    private int totalAlphaCaptureCount;

    public int getTotalTMLearnedCount() {
        return totalTMLearnedCount;
    }

    public void setTotalTMLearnedCount(int totalTMLearnedCount) {
        this.totalTMLearnedCount = totalTMLearnedCount;
    }

    public int getTotalAlphaCaptureCount() {
        return totalAlphaCaptureCount;
    }

    public void setTotalAlphaCaptureCount(int totalAlphaCaptureCount) {
        this.totalAlphaCaptureCount = totalAlphaCaptureCount;
    }
}
