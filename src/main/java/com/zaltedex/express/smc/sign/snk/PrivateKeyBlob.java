/*
 * Holder for an RSA private key blob. The header and public key parts are created empty; the
 * modulus, primes, CRT values and private exponent start null.
 */
package com.zaltedex.express.smc.sign.snk;

import java.math.BigInteger;

/**
 * keystore中的私钥基本类型结构
 */
public class PrivateKeyBlob {
    public BlobHeader blobheader = new BlobHeader();
    public RSAPubKey rsapubkey = new RSAPubKey();
    public BigInteger modulus; //模
    public BigInteger prime1; //素因子1
    public BigInteger prime2; //素因子2
    public BigInteger coefficient; //系数
    public BigInteger exponent1;
    public BigInteger exponent2;
    public BigInteger privateExponent; //私钥

}
