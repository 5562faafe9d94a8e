package com.zalmerix.ecc.fips;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class FIPSManagerTest {

    @Test
    void fipsModeIsRefusedWithoutTheIntegritySignature() {
        FIPSManager manager = FIPSManager.getInstance();
        assertThrows(FIPSException.class, () -> manager.activateFIPSMode(null));
        assertThrows(FIPSException.class, () -> manager.activateFIPSMode(""));
        assertThrows(FIPSException.class, () -> manager.activateFIPSMode("00".repeat(32)));
    }
}
