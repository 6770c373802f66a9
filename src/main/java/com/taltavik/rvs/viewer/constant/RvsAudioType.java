/*
 * Audio format codes; PCM is the only one, with code 1.
 */
package com.taltavik.rvs.viewer.constant;

public enum RvsAudioType {
    PCM(1);

    private final int value;

    RvsAudioType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
