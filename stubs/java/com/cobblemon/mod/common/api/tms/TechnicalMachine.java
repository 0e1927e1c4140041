// Stand-in for Cobblemon's TechnicalMachine (not the real library): the TM data TechnicalMachines loads.
package com.cobblemon.mod.common.api.tms;

/** One TM, named by the move it teaches. */
public class TechnicalMachine {
    private final String moveName;

    public TechnicalMachine(String moveName) {
        this.moveName = moveName;
    }
}
