package com.solvelio.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Md5SignerTest {

    // The bridge's encrypt command answers with this signature: same input, same upper-hex digest.
    @Test
    public void signIsStableUpperHexAndDependsOnInput() {
        String a = Md5Signer.sign("user=1&ts=2");
        assertEquals(a, Md5Signer.sign("user=1&ts=2"));
        assertTrue(a, a.matches("[0-9A-F]{32}"));
        assertEquals(Md5Signer.md5Hex(Md5Signer.md5Hex("user=1&ts=2") + "SIGN_SALT_PLACEHOLDER"), a);
        assertNotEquals(a, Md5Signer.sign("user=1&ts=3"));
    }
}
