/*
 * Holder for the RSA public key fields: a magic value, the bit length and the public exponent.
 */
package com.zaltedex.express.smc.sign.snk;

/**
 * 安全密钥x5
 */
public class RSAPubKey {
    public int magic;
    public int bitlen;      //位长度
    public int pubexp;   //公钥
}
